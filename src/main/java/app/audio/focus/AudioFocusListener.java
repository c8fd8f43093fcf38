/*
 * Relays Android audio focus changes to the callback that an AudioFocusManager holds through a
 * weak reference. Each change reads the manager's callbackRef again, and is dropped if that field
 * is null or the callback has already been collected.
 */
package app.audio.focus;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioFocusManager manager;

    public AudioFocusListener(AudioFocusManager manager) {
        this.manager = manager;
    }

    // Focus changes are always delivered to the callback on the main thread.
    @Override
    public void onAudioFocusChange(int focusChange) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            // Off the main thread, the change is posted to a main-looper Handler. callbackRef is
            // then read when the Runnable runs, not when the change arrived.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(manager.callbackRef != null){
                        AudioFocusManager.AudioFocusCallback callback = manager.callbackRef.get();
                        if(callback != null) callback.onFocusChanged(focusChange);
                    }
                }
            });
        } else {
            if(manager.callbackRef != null){
                AudioFocusManager.AudioFocusCallback callback = manager.callbackRef.get();
                if(callback != null) callback.onFocusChanged(focusChange);
            }
        }
    }
}
