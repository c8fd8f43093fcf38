// Stand-in for the app's in-process event bus (e.l.a.e.d.l.t.b, an obfuscated copy that no registry
// serves): one LiveData a key, posted with a(value), observed with a(owner, observer).
package e.l.a.e.d.l.t;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public final class b {
    private static final Map<String, c<?>> channels = new HashMap<>();

    /** The channel of a key, typed by its values' class. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> c<T> a(String key, Class<T> type) {
        c<?> channel = channels.get(key);
        if (channel == null) {
            channel = new c<T>();
            channels.put(key, channel);
        }
        return (c<T>) channel;
    }

    public static c<Object> b(String key) {
        return a(key, Object.class);
    }

    /** One key's channel. An observer gets the events posted after it starts observing. */
    public static final class c<T> {
        private final MutableLiveData<Event<T>> liveData = new MutableLiveData<>();

        /** Posts the value to the observers on the main thread. */
        public void a(T value) {
            liveData.postValue(new Event<>(value));
        }

        public void a(LifecycleOwner owner, Observer<T> observer) {
            Event<T> current = liveData.getValue();
            liveData.observe(owner, event -> {
                if (event != current) observer.onChanged(event.value);
            });
        }
    }

    private static final class Event<T> {
        final T value;

        Event(T value) {
            this.value = value;
        }
    }
}
