package com.dorverel.transfer.feature.player.ui.model

/** How subtitles are drawn: text size (sp) and colour. */
class SubtitleCustomization(private var textSize: Int, private var color: Int) {
    fun getTextSize() = textSize
    fun setTextSize(size: Int) {
        textSize = size
    }
    fun getColor() = color
    fun setColor(color: Int) {
        this.color = color
    }
}
