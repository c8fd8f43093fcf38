package app.volume.glide

import android.content.Context
import app.player.media.util.MediaUtilsKt
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import e.h.a.m.c
import java.io.FileNotFoundException
import java.nio.ByteBuffer

/**
 * The cover of a file in the app's encrypted container (the model [c], which the video
 * notification loads): the cover stored in the container. A file that holds none fails to load.
 */
class EncryptedCoverModelLoader(private val context: Context) : ModelLoader<c, ByteBuffer> {
    override fun buildLoadData(model: c, width: Int, height: Int, options: Options): ModelLoader.LoadData<ByteBuffer> =
        ModelLoader.LoadData(ObjectKey(model.path), CoverFetcher(context, model.path))

    override fun handles(model: c): Boolean = true

    class CoverFetcher(private val context: Context, private val path: String) : DataFetcher<ByteBuffer> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            val cover = MediaUtilsKt.loadMediaInfoWithCover(path, false, context)?.coverBytes
            if (cover == null || cover.isEmpty()) {
                callback.onLoadFailed(FileNotFoundException("no cover in $path"))
            } else {
                callback.onDataReady(ByteBuffer.wrap(cover))
            }
        }

        override fun cleanup() {
        }

        override fun cancel() {
        }

        override fun getDataClass(): Class<ByteBuffer> = ByteBuffer::class.java

        override fun getDataSource(): DataSource = DataSource.LOCAL
    }

    class Factory(private val context: Context) : ModelLoaderFactory<c, ByteBuffer> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<c, ByteBuffer> =
            EncryptedCoverModelLoader(context)

        override fun teardown() {
        }
    }
}
