package app.storage;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Knows where the removable SD card is mounted. savePath caches its root ("" when there is none);
 * MediaMountedReceiver clears it when a card is mounted or ejected and then calls every page
 * callback so the pages showing storage can refresh.
 */
public final class StorageHelper {
    public static volatile String savePath;
    public static final List<Function0<Unit>> pages = new CopyOnWriteArrayList<>();
    private static final StorageHelper INSTANCE = new StorageHelper();

    public static StorageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when file lies on the removable SD card.
     */
    public boolean getExternalSD(File file, Context context) {
        String root = savePath;
        if (root == null) {
            root = "";
            // The first app dir is on primary storage; any other one lies on a removable volume,
            // under <root>/Android/data/<package>/files.
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                if (dirs[i] == null) continue;
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    root = path.substring(0, end);
                    break;
                }
            }
            savePath = root;
        }
        return !root.isEmpty() && file.getAbsolutePath().startsWith(root + File.separator);
    }
}
