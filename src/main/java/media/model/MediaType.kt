/*
 * Maps each media kind to an integer code, VIDEO 0, AUDIO 1.
 */
package media.model

enum class MediaType(val code: Int) {
    VIDEO(0),
    AUDIO(1)
}
