package app.player.controller;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The type of the remote list of install sources for which the controls hide the slogan icon. */
public class SloganIconListType extends TypeToken<List<String>> {
    public final VideoControllerView controller;

    public SloganIconListType(VideoControllerView controller) {
        this.controller = controller;
    }
}
