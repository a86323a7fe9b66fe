package jp.landetor.paymentrewards.data

/**
 * The last resolved position, kept to bias text searches and to measure picked stores.
 */
data class StoreSearchCoordinate(
    val latitude: Double,
    val longitude: Double,
)
