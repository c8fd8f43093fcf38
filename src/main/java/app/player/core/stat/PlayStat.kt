/*
 * Builder collects fields one at a time. Data copies them into read-only fields when it is built,
 * so changes to the Builder afterwards leave that Data unchanged.
 */
package app.player.core.stat

/** The statistics identity of one playback, built with a Builder. */
abstract class PlayStat {

    class Builder {
        @JvmField var params: String? = null
        @JvmField var id: String? = null
        @JvmField var source: String? = null
        @JvmField var duration: Long = 0
        @JvmField var startTime: Long = 0
        @JvmField var extra: String? = null
    }

    /**
     * Reads every Builder field once, in the constructor.
     */
    class Data(builder: Builder) : PlayStat() {
        @JvmField val params = builder.params
        @JvmField val id = builder.id
        @JvmField val source = builder.source
        @JvmField val duration = builder.duration
        @JvmField val startTime = builder.startTime
        @JvmField val extra = builder.extra
    }
}
