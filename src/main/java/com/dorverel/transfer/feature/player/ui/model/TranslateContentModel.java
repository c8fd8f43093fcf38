package com.dorverel.transfer.feature.player.ui.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.HashMap;
import java.util.List;

/**
 * A cached subtitle translation: id is "<subtitle tag>_<target language>", translateLangMap the
 * translated lines per source language.
 */
@Entity(tableName = "translate_content_model")
public class TranslateContentModel {
    @PrimaryKey
    @NonNull
    private String id = "";
    private HashMap<String, List<String>> translateLangMap = new HashMap<>();
    private long timestamp;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public HashMap<String, List<String>> getTranslateLangMap() {
        return translateLangMap;
    }

    public void setTranslateLangMap(HashMap<String, List<String>> translateLangMap) {
        this.translateLangMap = translateLangMap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
