package jp.landetor.paymentrewards.ui

import androidx.compose.ui.graphics.Color

/**
 * Visible only in this file. stripe defaults to null, so specs may omit it.
 */
private data class StoreBrandMarkSpec(
    val label: String,
    val background: Color,
    val foreground: Color,
    val stripe: Color? = null
)
