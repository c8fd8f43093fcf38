// Stands for a LiveData event bus (LiveEventBus style) under its obfuscated name e.l.a.e.d.l.t.b
// (served by no registry): b(key).a(value) posts an event on a named channel, a(key, type).a(owner,
// observer) hears the events posted after it starts observing, while the owner is active.
package e.l.a.e.d.l.t;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public final class b {
    private static final Map<String, Channel<?>> CHANNELS = new HashMap<>();

    private b() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Channel<T> a(String key, Class<T> type) {
        Channel<?> channel = CHANNELS.get(key);
        if (channel == null) {
            channel = new Channel<T>();
            CHANNELS.put(key, channel);
        }
        return (Channel<T>) channel;
    }

    public static Channel<Object> b(String key) {
        return a(key, Object.class);
    }

    public static final class Channel<T> {
        private final MutableLiveData<T> data = new MutableLiveData<>();
        /** Counts the events posted, so an observer skips the one already there when it starts. */
        private int posted;

        /** Posts an event (from any thread). */
        public void a(T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                posted++;
                data.setValue(value);
            } else {
                new android.os.Handler(Looper.getMainLooper()).post(() -> a(value));
            }
        }

        public void a(LifecycleOwner owner, Observer<T> observer) {
            final int seen = posted;
            data.observe(owner, new Observer<T>() {
                private int last = seen;

                @Override
                public void onChanged(T value) {
                    if (posted != last) {
                        last = posted;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
