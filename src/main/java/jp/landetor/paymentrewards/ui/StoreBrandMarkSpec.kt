/*
 * Draws a 44 dp rounded square that identifies a store chain from its chain id. StoreBrandMark
 * first looks the id up in the logo drawable table and shows that image. Failing that, it uses the
 * drawn-mark table: a coloured box with a short text label and an optional bottom stripe. Anything
 * else gets a generic grey mark. An id in both tables would show its logo, since the logo lookup
 * runs first.
 */
package jp.landetor.paymentrewards.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.landetor.paymentrewards.R
import jp.landetor.paymentrewards.domain.ChainIds
import jp.landetor.paymentrewards.domain.StoreCatalog

/**
 * Describes a drawn mark: the label text, the box fill, the text colour, and an optional stripe
 * colour painted along the bottom edge, where null means no stripe.
 */
private data class StoreBrandMarkSpec(
    val label: String,
    val background: Color,
    val foreground: Color,
    val stripe: Color? = null
)

/**
 * Chains with a logo drawable. Chain ids and drawable names differ at family_mart and dotour.
 */
private val logoByChainId: Map<String, Int> = mapOf(
    ChainIds.AKACHAN_HONPO to R.drawable.logo_akachan_honpo,
    ChainIds.BAMIYAN to R.drawable.logo_bamiyan,
    ChainIds.CAFE_DE_CRIE to R.drawable.logo_cafe_de_crie,
    ChainIds.COCOS to R.drawable.logo_cocos,
    ChainIds.DOTOUR to R.drawable.logo_doutor,
    ChainIds.EXCELSIOR to R.drawable.logo_excelsior,
    ChainIds.FAMILY_MART to R.drawable.logo_familymart,
    ChainIds.FRESHNESS to R.drawable.logo_freshness,
    ChainIds.GUSTO to R.drawable.logo_gusto,
    ChainIds.HAMAZUSHI to R.drawable.logo_hamazushi,
    ChainIds.HANAMASA to R.drawable.logo_hanamasa,
    ChainIds.JAPAN_MEAT to R.drawable.logo_japan_meat,
    ChainIds.JONATHAN to R.drawable.logo_jonathan,
    ChainIds.KAPPA_SUSHI to R.drawable.logo_kappa_sushi,
    ChainIds.KFC to R.drawable.logo_kfc,
    ChainIds.LAWSON to R.drawable.logo_lawson,
    ChainIds.MATSUNOYA to R.drawable.logo_matsunoya,
    ChainIds.MATSUYA to R.drawable.logo_matsuya,
    ChainIds.MCDONALDS to R.drawable.logo_mcdonalds,
    ChainIds.MINISTOP to R.drawable.logo_ministop,
    ChainIds.MOS_BURGER to R.drawable.logo_mos_burger,
    ChainIds.OK to R.drawable.logo_ok,
    ChainIds.OZEKI to R.drawable.logo_ozeki,
    ChainIds.POPLAR to R.drawable.logo_poplar,
    ChainIds.SAIZERIYA to R.drawable.logo_saizeriya,
    ChainIds.SEICOMART to R.drawable.logo_seicomart,
    ChainIds.SEVEN_ELEVEN to R.drawable.logo_seven_eleven,
    ChainIds.SHABUYO to R.drawable.logo_shabuyo,
    ChainIds.SUKIYA to R.drawable.logo_sukiya,
    ChainIds.SUSHIRO to R.drawable.logo_sushiro,
    ChainIds.TOBU_STORE to R.drawable.logo_tobu_store,
    ChainIds.TOKYU_STORE to R.drawable.logo_tokyu_store,
    ChainIds.UESHIMA to R.drawable.logo_ueshima,
    ChainIds.YOSHINOYA to R.drawable.logo_yoshinoya,
    ChainIds.ZETTERIA to R.drawable.logo_zetteria,
)

/**
 * Chains without a logo drawable get a drawn mark; unknown stores get UNKNOWN_MARK.
 */
private val markByChainId: Map<String, StoreBrandMarkSpec> = mapOf(
    ChainIds.KURA_SUSHI to StoreBrandMarkSpec("くら", Color(0xFF1A2A5E), Color.White, stripe = Color(0xFFD4A017)),
    ChainIds.MY_BASKET to StoreBrandMarkSpec("まいばす", Color(0xFF2E7D32), Color.White, stripe = Color(0xFFFFC107)),
    ChainIds.JR_EAST to StoreBrandMarkSpec("JR", Color(0xFF008A3E), Color.White),
    ChainIds.BIC_CAMERA to StoreBrandMarkSpec("ビック", Color(0xFFD50000), Color.White, stripe = Color(0xFF0D47A1)),
)

/**
 * Fallback for a null chain id or one found in neither table: a grey box labelled 店 with no
 * stripe.
 */
private val UNKNOWN_MARK = StoreBrandMarkSpec("店", Color(0xFF616161), Color.White)

/**
 * A null chainId skips both lookups and always draws UNKNOWN_MARK.
 */
@Composable
internal fun StoreBrandMark(chainId: String?, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(8.dp)
    val logo = chainId?.let(logoByChainId::get)
    if (logo != null) {
        // The accessibility description prefers the catalog's canonical chain name and falls back
        // to the raw id when that lookup returns null.
        Image(
            painter = painterResource(logo),
            contentDescription = StoreCatalog.canonicalChainName(chainId) ?: chainId,
            modifier = modifier.size(MARK_SIZE).clip(shape),
        )
        // Returning here keeps the drawn-mark branch from also rendering after the logo.
        return
    }
    // Example: KURA_SUSHI has no logo entry, so it gets the くら mark with its stripe, while an id
    // absent from both maps gets UNKNOWN_MARK.
    val spec = chainId?.let(markByChainId::get) ?: UNKNOWN_MARK
    // Clipping before the background keeps the fill, and the stripe drawn inside this box, within
    // the rounded corners.
    Box(modifier.size(MARK_SIZE).clip(shape).background(spec.background), contentAlignment = Alignment.Center) {
        Text(spec.label, color = spec.foreground, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // The stripe is a 5 dp full-width bar aligned to the bottom edge, drawn over the label
        // because Box stacks its children.
        spec.stripe?.let { Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(5.dp).background(it)) }
    }
}

/**
 * Shared edge length for both logo images and drawn marks, so every chain's mark takes the same
 * space.
 */
private val MARK_SIZE = 44.dp
