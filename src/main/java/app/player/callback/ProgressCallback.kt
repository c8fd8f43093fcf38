/*
 * Reports a task's progress with a size, then its success and a description.
 */
package app.player.callback

interface ProgressCallback {
    fun onProgress(progress: Float, size: Long)
    fun onResult(success: Boolean, desc: String)
}
