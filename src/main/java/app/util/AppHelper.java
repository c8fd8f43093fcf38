/*
 * Static helpers that gather the app's logging, service lookup, URL encryption, device and
 * save-path settings, and request parameters in one place. Most methods reach their collaborators
 * through getService, which resolves interfaces from ServiceLocator and fails fast when none is
 * registered. Mutable static fields cache the logger, the encryptor, the save paths and the user
 * name. The path and name caches are filled lazily from the "spfile" shared preferences and
 * written back with commit whenever a default is chosen. getCommonParams builds a request map of
 * device, tracking and hardware values, encrypting identifiers through aesEncrypt, and
 * putExtraParams can then merge provider-supplied entries into such a map.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvino.transfer.model.VideoFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.common.util.StringUtil;
import app.config.DebugConfig;
import app.analytics.AnalyticsEvent;
import app.core.api.AnalyticsEventBase;
import app.core.api.AnalyticsEventFactory;
import app.core.module.feature.host.service.AppRuntimeService;
import app.core.module.feature.host.service.DeviceInfoProvider;
import app.core.api.Encryptor;
import app.core.crypto.ContentKeys;
import app.core.crypto.DefaultEncryptor;
import app.core.log.PLogger;
import app.media.local.MediaInfo;
import app.network.NetworkManager;
import app.main.shared.feature.channel.service.AppContextHolder;
import app.player.defaults.DefaultPlatformEntries;
import app.player.media.util.AdvertisingConnection;
import app.player.media.util.AdvertisingInfo;
import app.player.media.util.MediaUtilsKt;
import app.player.model.PlatformEntry;
import app.player.model.PlatformEntryProvider;
import app.lib.core.feature.activation.callback.config.ParamProvider2;
import app.track.info.TrackInfo;
import app.track.info.TrackPrefs;
import app.track.manager.VideoInfoRepository;
import app.service.ServiceLocator;

public class AppHelper {

    /**
     * Set on the first call to getEncryptor and returned unchanged after that.
     */
    public static Encryptor cachedService;
    /**
     * Set from outside this class; while it is null, every log* method falls back to
     * android.util.Log at error level.
     */
    public static PLogger logger;
    /**
     * Cached save directory; while it is empty, getSavePath reloads it from preferences.
     */
    public static String savePath;
    public static String displaySavePath;
    public static int saveOnSdcard;
    public static String userName;
    public static final String ELVINO_DIR_NAME = "elviNo";
    /**
     * These values match android.util.Log's VERBOSE, DEBUG, INFO and WARN constants, so the logger
     * can map them directly.
     */
    private static final int LOG_LEVEL_VERBOSE = 2;
    private static final int LOG_LEVEL_DEBUG = 3;
    private static final int LOG_LEVEL_INFO = 4;
    private static final int LOG_LEVEL_WARN = 5;

    /**
     * Passes the unformatted pattern and args to the logger at info level; only the fallback path
     * formats them here.
     */
    public static void logInfo(String tag, String format, Object... args) {
        if (logger == null) {
            Log.e("PLog", "PLog not init " + formatMessage(format, args));
        } else {
            logger.log(LOG_LEVEL_INFO, tag, format, null, args);
        }
    }

    public static void logVerbose(String tag, String format, Object... args) {
        if (logger == null) {
            Log.e("PLog", "PLog not init " + formatMessage(format, args));
        } else {
            logger.log(LOG_LEVEL_VERBOSE, tag, format, null, args);
        }
    }

    public static void logWarn(String tag, String format, Object... args) {
        if (logger == null) {
            Log.e("PLog", "PLog not init " + formatMessage(format, args));
        } else {
            logger.log(LOG_LEVEL_WARN, tag, format, null, args);
        }
    }

    public static void logDebug(String tag, String format, Object... args) {
        if (logger == null) {
            Log.e("PLog", "PLog not init " + formatMessage(format, args));
        } else {
            logger.log(LOG_LEVEL_DEBUG, tag, format, null, args);
        }
    }

    /**
     * Same as logWarn but hands tr to the logger; the fallback path prints only the message,
     * without the throwable.
     */
    public static void logWarnWithThrowable(String tag, String format, Throwable tr, Object... args) {
        if (logger == null) {
            Log.e("PLog", "PLog not init " + formatMessage(format, args));
        } else {
            logger.log(LOG_LEVEL_WARN, tag, format, tr, args);
        }
    }

    /**
     * With no args the format string is returned as-is, so a literal percent sign in a plain
     * message is not parsed. With args, Locale.ENGLISH keeps digits and separators fixed whatever
     * the device language.
     */
    public static String formatMessage(String format, Object... args) {
        return (args == null || args.length == 0) ? format : String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Prints only when DebugConfig.debug is on; each tag gets the "Mediator" prefix, so tag "Net"
     * logs as "MediatorNet".
     */
    public static void logError(String tag, String msg) {
        if (DebugConfig.debug) {
            Log.e("Mediator" + tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        if (DebugConfig.debug) {
            Log.e("Mediator" + tag, msg, tr);
        }
    }

    public static void logChunkedInfo(String tag, String msg) {
        if (DebugConfig.debug) {
            // Logcat truncates long lines, so the message is printed in 4000-char chunks
            int end;
            // For a 9000-char message the chunks are 0–4000, 4000–8000 and 8000–9000; an empty
            // message logs nothing because the loop never runs.
            for (int start = 0; start < msg.length(); start = end) {
                end = start + 4000;
                String chunk = msg.length() <= end ? msg.substring(start) : msg.substring(start, end);
                Log.i("Mediator" + tag, chunk);
            }
        }
    }

    /**
     * Looks the implementation up in ServiceLocator and throws IllegalStateException naming the
     * interface when none is registered, so callers never receive null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object t = ServiceLocator.getService(clazz);
        if (t == null)
            throw new IllegalStateException("Need impl " + clazz.getSimpleName() + " interface");
        return (T) t;
    }

    /**
     * Synchronized so that concurrent first calls share one instance. The runtime service is asked
     * only until a value is cached, and DefaultEncryptor is used when it supplies none.
     */
    public static synchronized Encryptor getEncryptor() {
        if (cachedService != null) {
            return cachedService;
        }
        cachedService = getService(AppRuntimeService.class).getEncryptor();
        if (cachedService == null) {
            cachedService = new DefaultEncryptor();
        }
        return cachedService;
    }

    /**
     * Null or empty input gives "" without touching the key tables. Otherwise the text goes
     * through aesEncrypt, which returns null on a cipher failure or the input unchanged when no
     * key is found.
     */
    public static String encrypt(String plainUrl) {
        if (TextUtils.isEmpty(plainUrl))
            return "";
        getEncryptor();
        return aesEncrypt(plainUrl);
    }

    /**
     * Example: keyValue("aid", "x9") gives "aid=x9", while a null or empty value gives "" whatever
     * the key.
     */
    public static String keyValue(String str1, String str2) {
        return !TextUtils.isEmpty(str2) ? (str1 + '=' + str2) : "";
    }

    /**
     * Fetched from the runtime service on every call rather than cached.
     */
    public static Context getContext() {
        return getService(AppRuntimeService.class).getContext();
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> paramsMap = new HashMap<>();
        Map<String, String> publicParams = NetworkManager.getPublicParams();
        // Country keys are added only when the network layer has public params and the country
        // switch in the repository config is on; "country" is added only if the public params
        // already contain that key.
        if (publicParams != null && !publicParams.isEmpty() &&
                VideoInfoRepository.getInstance().config.countryEnabled) {
            paramsMap.put("cou", TrackInfo.getInstance().getCountry());
            if (publicParams.containsKey("country")) {
                paramsMap.put("country", TrackInfo.getInstance().getCountry());
            }
        }
        String tempgaid = TrackInfo.getInstance().getAid();
        String tempiid = TrackInfo.getInstance().getGaid();

        // Each identifier is encrypted on its own before being wrapped by keyValue; an empty id,
        // or a null result from encryption, yields an empty pair.
        String tmpaid = AppHelper.encrypt(tempgaid);
        String tmpgaid = AppHelper.encrypt(tempiid);

        tempgaid = keyValue("aid", tmpaid);
        tempiid = keyValue("gaid", tmpgaid);

        // Example: with both pairs present, di is "aid=A,gaid=G"; with no aid it is "gaid=G"; with
        // no gaid it is "aid=A,". The joined string is then encrypted again as a whole.
        String di;
        if (TextUtils.isEmpty(tempgaid)) {
            di = tempiid;
        } else {
            di = tempgaid + "," + tempiid;
        }
        if (!TextUtils.isEmpty(di)) {
            di = encrypt(di);
        } else {
            di = "";
        }
        paramsMap.put("di", di);
        paramsMap.put("sw", String.valueOf(MediaUtilsKt.getScreenWidth(getContext())));
        paramsMap.put("sh", String.valueOf(MediaUtilsKt.getScreenHeight(getContext())));
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        String cupinfos = null;
        try {
            // The first line of /proc/cpuinfo is split once on a colon plus whitespace, so
            // "Processor\t: model 1" yields "model 1". Only I/O exceptions are caught here,
            // leaving cupinfos null, which HashMap stores as a null value.
            reader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(reader);
            cupinfos = bufferedReader.readLine().split(":\\s+", 2)[1];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        paramsMap.put("cpu", cupinfos);

        reader = null;
        bufferedReader = null;
        String mcpuInfos = null;
        int fre = 0;
        try {
            reader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(reader);
            mcpuInfos = bufferedReader.readLine();
            // The file holds the maximum frequency in kHz; any exception leaves fre at 0.
            fre = Integer.parseInt(mcpuInfos.trim());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Integer division turns kHz into MHz, so 1800000 becomes "1800"; a failed read gives "0".
        paramsMap.put("cpuf", String.valueOf(fre / 1000));


        reader = null;
        bufferedReader = null;
        String freq = null;
        try {
            reader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(reader, 8192);
            // The first line of /proc/meminfo looks like "MemTotal: 3809876 kB", so index 1 of the
            // whitespace split is the kB count.
            freq = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The kB count is divided by 1024 and rounded up to MB: 3809876 / 1024 = 3720.58, reported
        // as "3721". If the read failed, freq is null and "0" is reported.
        paramsMap.put("ram", String.valueOf(
                freq != null ? (int) Math.ceil(new Float(Float.valueOf(freq) / (1024)).doubleValue()) : 0));

        String eb = StringUtil.normalize(Build.BRAND);
        paramsMap.put("brd", eb);
        String em = StringUtil.normalize(Build.MODEL);
        paramsMap.put("mod", em);
        String app_name = getContext().getPackageName();
        paramsMap.put("pkg", app_name);

        paramsMap.put("lastver", TrackInfo.getInstance().getLastVersion());
        int firsutOpen = TrackInfo.getInstance().getFirstOpen();
        paramsMap.put("fstopen", String.valueOf(firsutOpen));

        paramsMap.put("instinfo", TrackInfo.getInstance().getInstallInfo());
        paramsMap.put("sub", TrackInfo.getInstance().getSubChannel());
        paramsMap.put("insttime", String.valueOf(TrackInfo.getInstance().getInstallTime()));
        // init runs before prefs is read on each call; a missing "who" key is reported as "0".
        TrackPrefs.init();
        int what = TrackPrefs.prefs.getInt("who", 0);
        paramsMap.put("who", String.valueOf(what));
        return paramsMap;
    }

    /**
     * Merges one provider map into hashMap, chosen by what: 50000 gives sign-in params, 50001
     * common params and 50002 device params. Any other code, a missing provider or a null map
     * leaves hashMap unchanged. Merged entries overwrite keys that are already present.
     */
    public static void putExtraParams(Map<String, String> hashMap, int what) {
        ParamProvider2 paramProvider = VideoInfoRepository.getInstance().config.paramProvider;

        if (paramProvider == null) {
            return;
        }

        Map<String, String> temp = null;
        switch (what) {
            case 50000:
                temp = paramProvider.getSigninParams();
                break;
            case 50001:
                temp = paramProvider.getCommonParams();
                break;
            case 50002:
                temp = paramProvider.getDeviceParams();
                break;
            default:
        }
        if (temp != null) {
            hashMap.putAll(temp);
        }

    }

    /**
     * Skips null and empty names and drops the trailing comma, so ["a", "", null, "b"] gives
     * "a,b". A null list, an empty list or a list holding only blanks gives "".
     */
    public static String joinWithComma(List<String> appPkgNames) {
        String keyValues = "";
        if (appPkgNames != null && !appPkgNames.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String key : appPkgNames) {
                if (key != null && !key.isEmpty()) {
                    sb.append(key).append(',');
                }
            }
            if (sb.length() != 0)
                keyValues = sb.substring(0, sb.length() - 1);
        }
        return keyValues;
    }

    /**
     * Computed once and then cached. getSavePath runs first, so a missing or unwritable stored
     * directory is reset to the default before the comparison. A custom directory is shown through
     * toDisplayPath.
     */
    public static String getDisplaySavePath() {
        if (TextUtils.isEmpty(displaySavePath)) {
            if (getSavePath().equals(getDefaultSavePath())) {
                displaySavePath = getDefaultDisplayPath();
            } else {
                displaySavePath = toDisplayPath(savePath);
            }
        }
        return displaySavePath;
    }

    /**
     * A null or empty code from the provider becomes "".
     */
    public static String getEnterCode() {
        String enterCode = ((DeviceInfoProvider) getService(DeviceInfoProvider.class)).getEnterCode();
        if (TextUtils.isEmpty(enterCode))
            enterCode = "";
        return enterCode;
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked Throwable is rethrown
     * without being declared. The RuntimeException return type lets callers write "throw
     * sneakyThrow(t)", although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Everything before the first "Android" is replaced by "SDCard/", so
     * "/storage/card/Android/data/x" becomes "SDCard/Android/data/x". A path without "Android", or
     * one starting with it at index 0, is returned unchanged.
     */
    public static String toDisplayPath(String shortPath) {
        String realPath = shortPath;
        int index = realPath.indexOf("Android");
        if (index > 0) {
            realPath = "SDCard" + File.separator + realPath.substring(index);
        }
        return realPath;
    }

    public static String getDefaultSavePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ELVINO_DIR_NAME;
    }

    public static String getDefaultDisplayPath() {
        return "Internal Storage" + File.separator + ELVINO_DIR_NAME;
    }

    /**
     * Preferences are read only while the cached savePath is empty. When the stored path is empty,
     * the default path, its display label and a save_on_sdcard of 0 are all written back together.
     */
    public static String getSavePath() {
        if (TextUtils.isEmpty(savePath)) {
            savePath = ResourceUtils.getContext().getSharedPreferences("spfile", 0).getString("save_path", "");

            displaySavePath = ResourceUtils.getContext().getSharedPreferences("spfile", 0)
                    .getString("display_save_path", "");

            saveOnSdcard = ResourceUtils.getContext().getSharedPreferences("spfile", 0).getInt("save_on_sdcard", 0);

            if (TextUtils.isEmpty(savePath)) {
                String localPath = getDefaultSavePath();
                savePath = localPath;
                //存储到默认路径
                ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                        .putString("save_path", localPath).commit();

                displaySavePath = getDefaultDisplayPath();
                //存储到默认路径
                ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                        .putString("display_save_path", displaySavePath).commit();

                saveOnSdcard = 0;
                ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                        .putInt("save_on_sdcard", saveOnSdcard).commit();
            }
        }
        File saveDir = new File(savePath);
        // This check runs on every call, so a stored directory that has vanished or become
        // read-only is replaced by the default and persisted. The default directory itself is not
        // checked.
        if (!saveDir.exists() || !saveDir.canWrite()) {
            String localPath = getDefaultSavePath();
            savePath = localPath;
            //存储到默认路径
            ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                    .putString("save_path", localPath).commit();

            displaySavePath = getDefaultDisplayPath();
            ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                    .putString("display_save_path", displaySavePath).commit();

            saveOnSdcard = 0;
            ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                    .putInt("save_on_sdcard", 0).commit();

        }
        return savePath;
    }

    /**
     * While savePath is empty this returns the cached field, which stays 0 until getSavePath loads
     * it; once a path is cached, the stored preference is read on each call.
     */
    public static int getSaveOnSdcard() {
        if (TextUtils.isEmpty(savePath))
            return saveOnSdcard;
        else
            return ResourceUtils.getContext().getSharedPreferences("spfile", 0).getInt("save_on_sdcard", 0);

    }

    /** This device's id in the transfer protocol (its sid): the session id of the device info. */
    public static String getIspProvider() {
        return getService(DeviceInfoProvider.class).getSessionId();
    }

    public static String getDid() {
        return getService(DeviceInfoProvider.class).getDeviceId();
    }

    public static String getDeviceInfo() {
        String s = ((DeviceInfoProvider) getService(DeviceInfoProvider.class)).getDeviceInfo();
        return s;
    }

    /**
     * Loaded once from preferences; when nothing is stored, the device model becomes the user name
     * and is saved for later runs.
     */
    public static String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            userName = ResourceUtils.getContext().getSharedPreferences("spfile", 0).getString("username", "");
            if (TextUtils.isEmpty(userName)) {
                userName = Build.MODEL;
                ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                        .putString("username", userName).commit();

            }
        }
        String s = userName;
        return s;
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public static void setWlanTransferEnabled(boolean z) {
        ResourceUtils.getContext().getSharedPreferences("spfile", 0).edit()
                .putBoolean("enable_wlan_to_transfer", z).commit();
    }

    public static boolean isWlanToTransferEnabled() {
        return ResourceUtils.getContext().getSharedPreferences("spfile", 0)
                .getBoolean("enable_wlan_to_transfer", false);

    }

    /**
     * Opens the file as a zip archive and returns its archive comment. An unreadable or non-zip
     * file gives "", and an archive without a comment gives the null that ZipFile.getComment
     * returns.
     */
    public static String readZipComment(String apkFilePath) {
        final String TAG = "ZipCommentReader";
        String comment = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(apkFilePath));
            comment = zipFile.getComment();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        logVerbose(TAG, "comment = " + comment, new Object[0]);
        return comment;
    }

    /**
     * Finds this process by pid among the running processes whose names start with the package
     * name. The package's own process gives "main", and a process named "pkg:push" gives "push".
     * Any other case, including a failed lookup, gives "unknow".
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService("activity");
            int id = android.os.Process.myPid();
            String pkgName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == id && processInfo.processName.startsWith(pkgName)) {
                    if (pkgName.equals(processInfo.processName)) {
                        return "main";
                    }
                    String[] processNameArray = processInfo.processName.split(":");
                    if (processNameArray.length > 1) {
                        return processNameArray[processNameArray.length - 1];
                    }

                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "unknow";
    }

    /**
     * Reads ApplicationInfo.sourceDir through the context held by AppContextHolder; a null context
     * gives "".
     */
    public static String getApkPath() {
        Context context = getService(AppContextHolder.class).getContext();
        final String TAG = "ApkUtil";
        String apkPath = "";
        if (context != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                // takes apk file path
                apkPath = appInfo.sourceDir;
            }
            logVerbose(TAG, "apkPath = " + apkPath, new Object[0]);
        }
        return apkPath;
    }

    /**
     * The default entry always comes first, followed by any entries the registered provider
     * supplies; a null provider or list leaves only the default.
     */
    public static List<PlatformEntry> getPlatformEntries() {
        AppContextHolder appContextHolder = getService(AppContextHolder.class);
        PlatformEntryProvider shareProvider = appContextHolder.getEntryProvider();
        ArrayList<PlatformEntry> list = new ArrayList<>();
        list.add(DefaultPlatformEntries.getInstance().defaultEntry);
        if (shareProvider != null) {
            List<PlatformEntry> shares = shareProvider.get();
            if (shares != null && !shares.isEmpty()) {
                list.addAll(shares);
            }
        }
        return list;
    }

    /** The app's factory makes AnalyticsEvents, whose parameter and send forms the callers use. */
    public static AnalyticsEvent getServiceConfig(String channel) {
        AnalyticsEventFactory service = getService(AnalyticsEventFactory.class);
        return (AnalyticsEvent) service.create(channel);
    }

    /**
     * keyIds[index] selects the key string from ContentKeys.keys. If index is not below
     * keys.size(), or the lookup gives null, the input is returned unencrypted.
     */
    public static String aesEncrypt(String plainUrl) {
        int index = ContentKeys.getKeyIndex();
        String strKey = (index < ContentKeys.keys.size()) ? ContentKeys.keys.get(ContentKeys.keyIds[index]) : null;
        if (strKey != null) {
            try {
                // The same bytes serve as the AES key and the 16-byte IV, so the key string must
                // encode to exactly 16 bytes; any other length makes init throw, and the method
                // returns null.
                byte[] raw = strKey.getBytes();
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                final int blockSize = cipher.getBlockSize();
                byte[] data = plainUrl.getBytes();
                int plaintextLength = data.length;
                // NoPadding 要求数据是块大小的整数倍，不足部分补 0
                if (plaintextLength % blockSize != 0) {
                    // Example: 20 bytes with a 16-byte block round up to 32; the extra 12 bytes
                    // stay zero from array creation.
                    plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                }
                byte[] plaintext = new byte[plaintextLength];
                System.arraycopy(data, 0, plaintext, 0, data.length);
                SecretKeySpec keyspec = new SecretKeySpec(raw, "AES");
                // 密钥同时用作 CBC 的初始向量
                IvParameterSpec iv = new IvParameterSpec(raw);
                //参数的意思是选择加密模式，针对加密和解密做相应的运算
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
                byte[] encrypted = cipher.doFinal(plaintext);
                // The output is one byte longer than the ciphertext, e.g. 32 + 1 = 33 bytes.
                // Base64 with DEFAULT flags encodes it with line breaks and a trailing newline.
                byte[] extend = new byte[encrypted.length + 1];
                System.arraycopy(encrypted, 0, extend, 0, encrypted.length);
                // 末尾追加一个字节，标记所用密钥的编号
                byte[] tailArray = new byte[1];
                char[] keyIds = ContentKeys.keyIds;
                if (index < keyIds.length) {
                    tailArray[0] = (byte) keyIds[index];
                } else {
                    throw new IllegalArgumentException(
                            "ContentPrivateKey: out of index");
                }
                System.arraycopy(tailArray, 0, extend, extend.length - 1, 1);
                return Base64.encodeToString(extend, Base64.DEFAULT);
            } catch (Exception e) {
                // Any failure, including a bad key length, is printed and yields null rather than
                // the plain text.
                e.printStackTrace();
                return null;
            }
        }
        return plainUrl;
    }

    /**
     * Rejects the main thread with IllegalStateException, and throws when the store package is
     * absent. It binds to the advertising-id service with flag 1 (BIND_AUTO_CREATE), then reads
     * the id with transaction 1 and the limit-tracking flag with transaction 2.
     */
    public static AdvertisingInfo getAdvertisingIdInfo(Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }
            PackageManager packageManager = context.getPackageManager();

            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed;
                // that exception is rethrown and ends the call.
                packageManager.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            AdvertisingConnection connection = new AdvertisingConnection(null);
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // A false return from bindService means no connection was made, and that is reported
            // as an IOException.
            if (context.bindService(intent, connection, 1)) {
                String advertisingId;
                boolean limitAdTracking;
                try {
                    IBinder binder = connection.getBinder();
                    android.os.Parcel idData = Parcel.obtain();
                    android.os.Parcel idReply = Parcel.obtain();

                    try {
                        // The interface token must be written before the transaction.
                        // readException rethrows any error the remote side reported before the
                        // reply string is read.
                        idData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, idData, idReply, 0);
                        idReply.readException();
                        advertisingId = idReply.readString();
                    } finally {
                        idReply.recycle();
                        idData.recycle();
                    }

                    android.os.Parcel limitData = Parcel.obtain();
                    android.os.Parcel limitReply = Parcel.obtain();


                    try {
                        limitData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        limitData.writeInt(1);
                        binder.transact(2, limitData, limitReply, 0);
                        limitReply.readException();
                        // A nonzero reply int sets limitAdTracking to true.
                        limitAdTracking = 0 != limitReply.readInt();
                    } finally {
                        limitReply.recycle();
                        limitData.recycle();
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Unbinding in finally releases the connection whether the transactions
                    // succeed or throw.
                    context.unbindService(connection);
                }

                return new AdvertisingInfo(advertisingId, limitAdTracking);
            } else {
                throw new IOException("Google Play connection failed");
            }
        } catch (Throwable t) {
            // Every throwable, checked or not, leaves through sneakyThrow, so callers see the
            // original exception even though none is declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies the video file's fields into a new MediaInfo; the path serves as both path and
     * localPath, and type is fixed to "media".
     */
    public static final MediaInfo toMediaInfo(VideoFile it) {
        MediaInfo info = new MediaInfo();
        info.path = it.getPath();
        info.duration = it.getDuration();
        info.size = it.getSize();
        info.localPath = it.getPath();
        info.width = it.getWidth();
        info.height = it.getHeight();
        info.title = it.getName();
        info.type = "media";
        String name;
        // Joins the parent directory of the path with the file name, so "/sdcard/Movies/a.mp4"
        // named "clip.mp4" gives "/sdcard/Movies/clip.mp4". A null name uses "", and a path with
        // no parent yields only the name.
        info.targetPath = new File(new File(it.getPath()).getParent(), (name = it.getName()) == null ? "" : name).getPath();
        return info;
    }
}
