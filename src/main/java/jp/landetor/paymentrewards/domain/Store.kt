/*
 * Describes one store; chainId may be null, coordinates are optional, and aliases and types
 * default to empty sets.
 */
package jp.landetor.paymentrewards.domain

data class Store(
    val id: String,
    val name: String,
    val chainId: String?,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val aliases: Set<String> = emptySet(),
    val jrePointMarker: JrePointMarker = JrePointMarker.NONE,
    val merchantContext: MerchantContext = MerchantContext.RETAIL,
    val types: Set<String> = emptySet()
)
