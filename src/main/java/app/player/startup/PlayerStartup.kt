package app.player.startup

import android.app.Application
import app.ads.NoOpAdCallback
import app.config.RemoteConfig
import app.service.ServiceLocator
import app.volume.glide.EncryptedCoverModelLoader
import app.volume.glide.RetrieverVideoModel
import app.volume.glide.VideoFrameModelLoader
import com.bumptech.glide.Glide
import e.h.a.m.c
import player.cast.ApolloInitializer
import player.cast.FavoriteService
import player.cast.FavoriteServiceImpl
import player.cast.PlayerOverlay
import player.cast.PlayerService
import player.cast.PlayerServiceImpl
import java.nio.ByteBuffer

/** What the player needs at the app's start: its config, engine settings and services. */
object PlayerStartup {
    @JvmStatic
    fun start(app: Application) {
        RemoteConfig.init(app)
        ApolloInitializer.initialize(app)
        ServiceLocator.register(PlayerService::class.java, PlayerServiceImpl(app))
        ServiceLocator.register(PlayerOverlay::class.java, NoOpAdCallback())
        ServiceLocator.register(FavoriteService::class.java, FavoriteServiceImpl())
        // Video frames of the playing session (RetrieverVideoModel) load through Glide.
        Glide.get(app).registry.prepend(RetrieverVideoModel::class.java, ByteBuffer::class.java, VideoFrameModelLoader.Factory())
        // Covers stored in the app's encrypted container (the notification's model c).
        Glide.get(app).registry.prepend(c::class.java, ByteBuffer::class.java, EncryptedCoverModelLoader.Factory(app))
    }
}
