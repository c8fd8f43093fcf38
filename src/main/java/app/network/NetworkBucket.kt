package app.network

/** The A/B bucket of a session: 0 to 9 each alone, then one per ten from 10 to 99. */
enum class NetworkBucket {
    BUCKET_0, BUCKET_1, BUCKET_2, BUCKET_3, BUCKET_4, BUCKET_5, BUCKET_6, BUCKET_7, BUCKET_8, BUCKET_9,
    BUCKET_10_19, BUCKET_20_29, BUCKET_30_39, BUCKET_40_49, BUCKET_50_59, BUCKET_60_69, BUCKET_70_79,
    BUCKET_80_89, BUCKET_90_99
}
