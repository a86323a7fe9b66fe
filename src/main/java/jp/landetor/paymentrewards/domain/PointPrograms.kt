/*
 * Defines the fixed catalogue of supported point programs and a lookup by id. The list is created
 * once, when the object is first used. It is then indexed by id into a private map that get reads.
 * The list order carries the tie-break ranks, while the map serves direct lookups.
 */
package jp.landetor.paymentrewards.domain

/**
 * Singleton whose properties initialize in declaration order on first access, so all must be fully
 * built before byId reads it.
 */
object PointPrograms {
    /**
     * Priorities run 0 through 6 in list order, each used once. Vポイント and Ponta share the same
     * LINE wallet link, whose deepLinkUri and fallbackUri are the same URL.
     */
    val all = listOf(
        PointProgramDefinition(
            id = "rakuten_points",
            displayName = "楽天ポイントカード",
            shortName = "楽天ポイント",
            link = AppLink(
                appLabel = "楽天Pay",
                packageName = "jp.co.rakuten.pay",
                fallbackUri = "https://pay.rakuten.co.jp/",
            ),
            tieBreakPriority = 0,
        ),
        PointProgramDefinition(
            id = "v_points",
            displayName = "モバイルVカード",
            shortName = "Vポイント",
            link = AppLink(
                appLabel = "LINEマイカード",
                packageName = "jp.naver.line.android",
                deepLinkUri = "https://line.me/R/nv/wallet",
                fallbackUri = "https://line.me/R/nv/wallet",
            ),
            tieBreakPriority = 1,
        ),
        PointProgramDefinition(
            id = "ponta",
            displayName = "Pontaカード",
            shortName = "Ponta",
            link = AppLink(
                appLabel = "LINEマイカード",
                packageName = "jp.naver.line.android",
                deepLinkUri = "https://line.me/R/nv/wallet",
                fallbackUri = "https://line.me/R/nv/wallet",
            ),
            tieBreakPriority = 2,
        ),
        PointProgramDefinition(
            id = "d_points",
            displayName = "dポイントカード",
            shortName = "dポイント",
            link = AppLink(
                appLabel = "d払い（dポイントカード）",
                packageName = "com.nttdocomo.keitai.payment",
                fallbackUri = "https://service.smt.docomo.ne.jp/keitai_payment/",
            ),
            tieBreakPriority = 3,
        ),
        PointProgramDefinition(
            id = "jre_point",
            displayName = "JRE POINT",
            shortName = "JRE POINT",
            link = AppLink(
                appLabel = "JRE POINTアプリ",
                packageName = "jp.co.jreast.jrepoint",
                fallbackUri = "https://www.jrepoint.jp/",
            ),
            tieBreakPriority = 4,
        ),
        PointProgramDefinition(
            id = "seven_app",
            displayName = "セブンアプリ（7iD）",
            shortName = "セブンアプリ",
            link = AppLink(
                appLabel = "セブン-イレブンアプリ",
                packageName = "jp.co.sej.app",
                fallbackUri = "https://www.sej.co.jp/products/app/",
            ),
            tieBreakPriority = 5,
        ),
        PointProgramDefinition(
            id = "bic_camera_points",
            displayName = "ビックポイント",
            shortName = "ビックポイント",
            link = AppLink(
                appLabel = "ビックカメラ",
                packageName = "com.biccamera.android.mobile",
                fallbackUri = "https://www.biccamera.com/bc/c/info/app/index.jsp",
            ),
            tieBreakPriority = 6,
        ),
    )

    /**
     * associateBy keeps the last definition for a repeated id; every id in the list is distinct,
     * so the map holds all seven entries. Moving this line above all would make it read all before
     * that list is assigned and fail during initialization.
     */
    private val byId = all.associateBy { it.id }

    /**
     * getValue throws NoSuchElementException for an id not in the catalogue, for example
     * get("unknown"), instead of returning null, so callers must pass ids that appear in all.
     */
    fun get(id: String): PointProgramDefinition = byId.getValue(id)
}
