package app.player.startup

import android.app.Application
import app.ads.NoOpAdCallback
import app.config.RemoteConfig
import app.service.ServiceLocator
import player.cast.ApolloInitializer
import player.cast.PlayerOverlay
import player.cast.PlayerService
import player.cast.PlayerServiceImpl

/** What the player needs at the app's start: its config, engine settings and services. */
object PlayerStartup {
    @JvmStatic
    fun start(app: Application) {
        RemoteConfig.init(app)
        ApolloInitializer.initialize(app)
        ServiceLocator.register(PlayerService::class.java, PlayerServiceImpl(app))
        ServiceLocator.register(PlayerOverlay::class.java, NoOpAdCallback())
    }
}
