package com.dorverel.transfer.feature.player.ui.model;

/** How subtitles are drawn: text size (sp) and colour. Kotlin callers use both its getters and its property names. */
public class SubtitleCustomization {
    private int textSize;
    private int color;

    public SubtitleCustomization(int textSize, int color) {
        this.textSize = textSize;
        this.color = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
