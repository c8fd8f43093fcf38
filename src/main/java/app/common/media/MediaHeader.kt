package app.common.media

/** The header MediaHeaderParser finds at the end of a media file; a plain file has no more. */
open class MediaHeader
