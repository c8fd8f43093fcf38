/*
 * Holds, through a WeakReference, the callback that AudioFocusListener notifies, so this manager
 * alone does not keep the callback reachable.
 */
package app.audio.focus;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class AudioFocusManager {

    public AudioAttributes audioAttributes;

    public AudioFocusRequest focusRequest;

    public AudioManager audioManager;

    /**
     * After the callback is collected, get() returns null and the listener ignores later focus
     * changes.
     */
    public WeakReference<AudioFocusCallback> callbackRef;

    public AudioManager.OnAudioFocusChangeListener focusChangeListener;

    public interface AudioFocusCallback {
        void onFocusChanged(int focusChange);
    }

    public AudioFocusManager(AudioFocusManager.AudioFocusCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }


}
