package media

/** What probing a media file found: can it be read at all, and can this player play it. */
class MediaInfo(@JvmField val decodable: Boolean, @JvmField val supported: Boolean)
