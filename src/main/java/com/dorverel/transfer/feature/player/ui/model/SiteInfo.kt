package com.dorverel.transfer.feature.player.ui.model

import android.graphics.drawable.Drawable

/** The web site a video came from; its icon is loaded later. */
class SiteInfo(private val url: String? = null, private val name: String? = null) : java.io.Serializable {

    @Transient
    var icon: Drawable? = null

    fun getUrl(): String? = url

    fun getName(): String? = name
}
