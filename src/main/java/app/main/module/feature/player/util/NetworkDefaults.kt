@file:JvmName("NetworkDefaults")

package app.main.module.feature.player.util

import app.main.module.feature.network.client.NetworkConfig

/** The connection settings every request of the app starts from. */
fun createDefaultConfig(): NetworkConfig = NetworkConfig()
