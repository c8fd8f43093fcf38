package app.media.subtitle

import java.io.Serializable

/** A subtitle the player can show. */
open class SubtitleEntityBase : Serializable
