package app.core.module.feature.network.core

/** Global hooks of the request layer. */
interface NetworkCallback
