package app.ad.core

/** The parallel loader's name for the callback its load takes. */
typealias AdCancelListener = AdLoadCallback
