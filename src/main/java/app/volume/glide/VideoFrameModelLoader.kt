/*
 * Supplies Glide with JPEG bytes of a single video frame for a RetrieverVideoModel. Glide obtains
 * the loader from Factory, and buildLoadData keys the request on the model itself and hands it to
 * VideoFrameFetcher. The fetcher finds the session's player through PlayerPresenter, grabs a frame
 * from its frameRetriever and compresses it. The result reaches Glide through onDataReady or
 * onLoadFailed.
 */
package app.volume.glide

import android.graphics.Bitmap
import player.presenter.PlayerPresenter
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class VideoFrameModelLoader : ModelLoader<RetrieverVideoModel, ByteBuffer> {
    override fun buildLoadData(model: RetrieverVideoModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<ByteBuffer> =
        ModelLoader.LoadData<ByteBuffer>(
            ObjectKey(model),
            VideoFrameFetcher(model)
        )

    override fun handles(model: RetrieverVideoModel): Boolean = true

    class VideoFrameFetcher(private val model: RetrieverVideoModel) : DataFetcher<ByteBuffer> {

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            val presenter = PlayerPresenter.getInstance(model.sessionTag)
            val timeMs = model.timeMs
            val width = model.width
            val height = model.height
            var data: ByteArray? = null
            val player = presenter.playerWrapper
            // A missing player, a missing retriever or a time outside 0 up to the player's
            // duration all end in a load failure; 2500 ms is requested as 2,500,000 µs.
            if (player != null && timeMs >= 0L && timeMs < player.getDuration()) {
                val retriever = player.frameRetriever
                if (retriever != null) {
                    // the retriever expects microseconds
                    val bitmap = retriever.getFrameAtTime(timeMs * 1000L, width, height)
                    if (bitmap != null) {
                        // The compression stream lives on the retriever and is shared by
                        // concurrent fetches, so it is reset and read while holding the
                        // retriever's lock; toByteArray copies the bytes, so later reuse of the
                        // stream leaves this result unchanged.
                        data = synchronized(retriever) {
                            val stream = retriever.outputStream
                                ?: ByteArrayOutputStream().also { retriever.outputStream = it }
                            stream.reset()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                            stream.toByteArray()
                        }
                        // The bitmap is recycled only after its bytes have been copied out.
                        bitmap.recycle()
                    }
                }
            }
            // No frame, or an empty one, is reported to Glide as a load failure, not as data.
            if (data == null || data.isEmpty()) {
                callback.onLoadFailed(IllegalStateException("encrypt index is null"))
            } else {
                callback.onDataReady(ByteBuffer.wrap(data))
            }
        }

        override fun cleanup() {
        }

        override fun getDataClass(): Class<ByteBuffer> {
            return ByteBuffer::class.java
        }

        override fun cancel() {
        }

        /**
         * Reports the frames to Glide as locally sourced data.
         */
        override fun getDataSource(): DataSource = DataSource.LOCAL
    }

    class Factory : ModelLoaderFactory<RetrieverVideoModel, ByteBuffer> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<RetrieverVideoModel, ByteBuffer> {
            return VideoFrameModelLoader()
        }

        override fun teardown() {
        }
    }
}
