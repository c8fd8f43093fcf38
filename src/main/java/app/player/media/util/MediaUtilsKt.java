/*
 * Static helpers for a media player: unit and screen conversions, network and URI checks,
 * preference access, toasts, file and stream I/O, bitmap blurring and play-statistics reporting.
 * Some groups share state. Every campaign getter and setter calls initCampaignPrefs before it
 * touches the static preferences field. The toast helpers reuse one static Toast that ensureToast
 * creates. Encrypted-media reads start at loadMediaInfo, loadMediaInfoWithCover or
 * isValidMediaPath: a content URI goes through the ContentResolver as a stream, any other path is
 * opened as a RandomAccessFile, and the header and trailer readers retry with short sleeps. The
 * FFmpeg helpers reach a handler class only through reflection, and the report methods build a
 * PlayStat.Data from a DownloadTask and queue a report task on TaskExecutor's worker.
 */
package app.player.media.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo;
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo;
import com.dorverel.transfer.feature.player.base.R;
import com.dorverel.transfer.feature.player.ui.model.SiteInfo;

import app.service.ServiceLocator;
import app.common.core.log.error.ErrorLogger;
import app.common.core.storage.StorageUtils;
import app.common.core.task.executor.TaskExecutor;
import app.common.core.task.ffmpeg.FfmpegProgressListener;
import app.common.CommonEnv;
import app.common.env.prefs.SharedPrefsUtils;
import app.util.GsonUtils;
import app.common.env.ui.LongToastResTask;
import app.common.env.ui.ShortToastResTask;
import app.common.env.ui.ShortToastTextTask;
import app.common.env.ui.UiThread;
import app.common.media.AudioSegmentInfo;
import app.common.media.MediaHeader;
import app.common.media.parser.EncryptedHeader;
import app.common.media.parser.MediaHeaderParser;
import app.gen.support.text.StringBuilderHelper;
import app.kit.analytics.BehaviorReporter;
import e.a.a.a.a.c.util.IdPrefixChecks;
import e.a.a.a.a.c.util.PreferenceStore;
import e.a.a.a.a.c.util.SharedPrefsHolder;
import app.player.core.common.util.style.blur.BlurOptions;
import app.player.local.DownloadTask;
import app.player.core.model.PlayerVideoInfo;
import app.player.core.model.insets.FitSystemInsetsListener;
import player.cast.PlayerService;
import app.player.core.session.PlayCounters;
import app.player.core.session.VideoStat;
import app.player.core.stat.DurationReportTask;
import app.player.core.stat.PlayEventReportTask;
import app.player.core.stat.PlayStat;
import app.player.core.stat.PlayerController;
import app.player.core.stat.ProgressReportTask;
import app.player.core.stat.source.PlayDataSource;
import app.player.data.prefs.StringStore;
import app.analytics.AnalyticsEvent;
import common.feedback.FeedbackNavigation;
import app.main.shared.feature.channel.service.AppContextHolder;
import app.player.media.filter.FilterConfig;
import app.player.media.filter.UrlFilter;
import app.player.options.config.FfmpegConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import w.b0.StringsKt;
import w.r.CollectionsKt;
import w.v.c.Intrinsics;

public class MediaUtilsKt {
    /**
     * Set lazily by initCampaignPrefs to the campaign_attribution preference file. The setters
     * also lock on this object, so it must be non-null before any of them runs.
     */
    public static SharedPreferences preferences;
    public static String lastUrl;
    public static String lastTitle;
    /**
     * One Toast, built by ensureToast from the application context and reused by showShortToast,
     * showShortToastRes and showLongToastRes, so repeated calls show the same toast again instead
     * of creating new ones.
     */
    public static Toast toast;

    /**
     * Shows the dialog only when unwrapping context finds an AppCompatActivity, because it needs
     * that activity's support fragment manager; without one the call does nothing. Any exception
     * thrown by show is swallowed.
     */
    public static void showFragment(DialogFragment dialogFragment, Context context, String str, int i) {
        // Bit 2 of i follows the Kotlin default-argument convention: when set, the tag is treated
        // as omitted and replaced by an empty default. showFragmentSimple passes 2 to get this.
        if ((i & 2) != 0) {
            str = "";
        }
        FragmentActivity activity = getAppCompatActivity(context);
        if (activity != null) {
            try {
                dialogFragment.show(activity.getSupportFragmentManager(), str);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Unboxes bool, so a null Boolean throws NullPointerException before anything is stored.
     */
    public static void setBooleanSetting(String str, Boolean bool) {
        PreferenceStore.putBoolean(str, bool.booleanValue());
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The float result is truncated, not rounded, so 1.9 px
     * becomes 1. Compare dpToPxInt, which rounds.
     */
    public static int dpToPx(Context context, float f) {
        return (int) TypedValue.applyDimension(1, f, context.getResources().getDisplayMetrics());
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntSetting(String str) {
        return PreferenceStore.getInt(str, 0);
    }

    public static String normalizeFilePath(String str) {
        if (isNullOrEmpty(str)) {
            return "";
        }
        Uri uri = Uri.parse(str.trim());
        String scheme = uri.getScheme();
        // No scheme, the file scheme, or a URI with no path all mean str may be a plain
        // file-system path, so it is tested as a File. The untrimmed str is used for that test.
        if (scheme == null || scheme.equals("file") || isNullOrEmpty(uri.getPath())) {
            File file = new File(str);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        }
        return uri.getPath();
    }

    /**
     * Gets the singleton through the static getInstance and asks it isRunning. Any failure reads
     * as not running, including a missing class or method, or an exception inside the call.
     */
    public static boolean isFfmpegRunning() {
        try {
            Class<?> cls = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
            Object invoke = cls.getMethod("getInstance", new Class[0]).invoke((Object) null, new Object[0]);
            return ((Boolean) cls.getMethod("isRunning", new Class[0]).invoke(invoke, new Object[0])).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static final String formatCoverId(String coverId) {
        return "" + coverId + "";
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Uses Display.getWidth. getRealScreenHeight instead reads real metrics, so the two helpers
     * can measure different areas.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
    }

    /**
     * Checks isAvailable, not isConnected, so a network that is available but still connecting
     * counts as connected; getNetworkTypeName and getConnectedNetworkInfo test isConnected
     * instead. A null context, no active network or any exception from the system service gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                return false;
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static final boolean isRtlLayout(Context context) {
        // The player_base SharedPreferences is cached in SharedPrefsHolder.prefs on the first
        // call, so later calls skip the lookup.
        if (SharedPrefsHolder.prefs == null) {
            SharedPrefsHolder.prefs = context.getSharedPreferences("player_base", 0);
        }
        SharedPreferences sharedPreferences = SharedPrefsHolder.prefs;
        // A stored null is turned into an empty string on the next line before it is processed
        // further.
        String string = sharedPreferences.getString("language", "");
        String str = (String) CollectionsKt.a(StringsKt.a(string != null ? string : "", new String[]{"_"}, false, 2, 2));
        // No language chosen in the app: the layout direction of the device's own locale decides.
        if (str.isEmpty()) {
            return context.getResources().getInteger(R.integer.angle_rtl_180) == 180;
        }
        if (!Intrinsics.a((Object) str, (Object) "") && !Intrinsics.a((Object) str, (Object) "") && context.getResources().getInteger(R.integer.angle_rtl_180) != 180) {
            return false;
        }
        return true;
    }

    /**
     * The comparison ignores case, so "HTTP" and "Https" match. A null or empty scheme is false.
     * isRemoteUrlArray relies on this to tell network sources from local ones.
     */
    public static boolean isNetworkScheme(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if ("http".equalsIgnoreCase(str) || "https".equalsIgnoreCase(str) || "".equalsIgnoreCase(str) || "".equalsIgnoreCase(str) || "ftp".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * Any '=' disqualifies str, so "a?b=1" gives false while "a?b" gives true. Null or empty is
     * also false.
     */
    public static boolean isPlainUrl(String str) {
        if (TextUtils.isEmpty(str) || str.contains("=")) {
            return false;
        }
        return true;
    }

    /**
     * Matches prefixes only and is case-sensitive. The mobile host is accepted over http or https,
     * the www host only over https.
     */
    public static boolean isYoutubeWatchUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.startsWith("https://m.youtube.com/watch?v=") || str.startsWith("http://m.youtube.com/watch?v=") || str.startsWith("https://www.youtube.com/watch?v=");
    }

    public static final boolean isYoutubeLink(String str) {
        return isYoutubeWatchUrl(str) || hasLinkPrefix(str);
    }

    public static boolean hasLinkPrefix(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.startsWith("");
    }

    /**
     * Decodes %XX escapes and '+' as a space using UTF-8. A malformed escape prints the error and
     * returns the input unchanged. A null input also lands in the catch and comes back as null.
     */
    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * A watch URL takes its id from a query parameter. getQueryParameter throws
     * UnsupportedOperationException for non-hierarchical URIs, and that case falls through to an
     * empty result. For other links that pass hasLinkPrefix, the substring after a fixed offset of
     * 17 characters is returned. null means neither form produced a value.
     */
    public static final String extractYoutubeId(String str) {
        if (isYoutubeWatchUrl(str)) {
            if (!TextUtils.isEmpty(str)) {
                Uri parse = Uri.parse(str);
                if (parse != null) {
                    try {
                        return parse.getQueryParameter("");
                    } catch (UnsupportedOperationException unused) {
                    }
                }
            }
            return "";
        }
        if (hasLinkPrefix(str) && hasLinkPrefix(str)) {
            int start = str.indexOf("") + 17;
            int length = str.length();
            // The bounds check keeps substring from throwing when the string is no longer than the
            // offset.
            if (start > 0 && start < length) {
                return str.substring(start, length);
            }
        }
        return null;
    }

    /**
     * Same conversion as dpToPx, but through the static CommonEnv.context, so callers need no
     * Context. That field must be set before the first call, or getResources throws
     * NullPointerException.
     */
    public static final int dpToPxGlobal(int i) {
        Context applicationContext = CommonEnv.context;
        Resources resources = applicationContext.getResources();
        return (int) TypedValue.applyDimension(1, (float) i, resources.getDisplayMetrics());
    }

    /**
     * Takes two readings of elapsedRealtime. It returns the second reading when it is not earlier
     * than the first and less than 600000 ms (10 minutes) after it, and the first reading
     * otherwise.
     */
    public static long getSafeElapsedTime() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long elapsedRealtime2 = SystemClock.elapsedRealtime();
        if (elapsedRealtime2 >= elapsedRealtime && elapsedRealtime2 - elapsedRealtime < 600000L) {
            return elapsedRealtime2;
        }
        return elapsedRealtime;
    }

    /**
     * Returns the MD5 of bArr as 32 lowercase hex characters. Each byte is masked to 0..255 and
     * values below 16 get a leading '0', so 0x0a becomes "0a" rather than "a". Null input, or a
     * platform without MD5, gives null.
     */
    public static String digestHex(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bArr);
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
    }

    /**
     * Only enabled is set; every other field keeps the FfmpegConfig constructor's defaults.
     */
    public static FfmpegConfig createDefaultConfig() {
        FfmpegConfig ffmpegConfig = new FfmpegConfig();
        ffmpegConfig.enabled = true;
        return ffmpegConfig;
    }

    /**
     * Uses the same reflective lookup as isFfmpegRunning to call stopFFmpeg. Failures are logged
     * under the tag FFmpegInvoke instead of being thrown, so callers can stop unconditionally.
     */
    public static void stopFfmpeg() {
        try {
            Class<?> cls = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
            Object invoke = cls.getMethod("getInstance", new Class[0]).invoke((Object) null, new Object[0]);
            cls.getMethod("stopFFmpeg", new Class[0]).invoke(invoke, new Object[0]);
        } catch (Exception e) {
            StringBuilderHelper.logWithCause(e, StringBuilderHelper.newBuilder("FFmpeg release error="), "FFmpegInvoke");
        }
    }

    /**
     * Compares the trailer text read by isMp4File and isMp4Stream with "NEMO ENCRYPT", which is
     * exactly the 12 characters those readers take from the end of a file.
     */
    public static boolean isNemoEncrypt(String str) {
        return "NEMO ENCRYPT".equals(str) || "".equals(str);
    }

    /**
     * Joins with commas and no spaces: {3, 14, 15} gives "3,14,15". Null or empty input gives an
     * empty string.
     */
    public static String joinIds(long[] jArr) {
        if (jArr == null || jArr.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jArr.length; i++) {
            sb.append(jArr[i]);
            if (i != jArr.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity appears. Reaching a
     * context that is not a wrapper, such as the bare application ContextImpl, ends the walk with
     * null.
     */
    public static final Activity getHostActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * getRealMetrics measures the whole display without subtracting window decor, unlike the
     * Display.getHeight used by getScreenHeight.
     */
    public static int getRealScreenHeight(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * A non-empty str is judged by StringBuilderHelper.isExistingPath alone. Empty or null gives
     * false without calling it.
     */
    public static boolean isSupportedLink(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return StringBuilderHelper.isExistingPath(str);
    }

    /**
     * Milliseconds since j on the elapsedRealtime clock. A result that is negative, or 600000 ms
     * or more, triggers a second reading, which is returned without further checks.
     */
    public static long elapsedSince(long j) {
        long elapsedRealtime = SystemClock.elapsedRealtime() - j;
        if (elapsedRealtime < 0L || elapsedRealtime >= 600000L) {
            return SystemClock.elapsedRealtime() - j;
        }
        return elapsedRealtime;
    }

    /**
     * Runs the getprop shell command with str appended and returns the first line of its output.
     * An exec or read failure is logged and gives null. The reader is closed after reading and
     * again in finally; closing an already closed BufferedReader does nothing.
     */
    public static String getSystemProp(String str) {
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec("getprop " + str);
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (IOException e) {
            Log.e("", "Unable to read prop " + str, e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Rounds by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5, which becomes 28. A
     * null context gives 0 instead of throwing.
     */
    public static int dpToPxInt(Context context, float f) {
        if (context == null) {
            return 0;
        }
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Exact, case-sensitive match on "content". This choice sends the media readers either through
     * the ContentResolver or to RandomAccessFile on a normalized path.
     */
    public static boolean isContentScheme(String str) {
        if (isNullOrEmpty(str)) {
            return false;
        }
        Uri parse = Uri.parse(str);
        if (parse == null || parse.getScheme() == null || !"content".equals(parse.getScheme())) {
            return false;
        }
        return true;
    }

    /**
     * commit writes synchronously and reports whether the value was stored. Locking on the shared
     * preferences object serializes concurrent setters. initCampaignPrefs must run first, because
     * synchronizing on a null field would throw.
     */
    public static boolean setLongSetting(String str, long j) {
        initCampaignPrefs();
        synchronized (preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(str, j);
            return editor.commit();
        }
    }

    /**
     * Same pattern as setLongSetting: init, lock, then a synchronous commit whose result is
     * returned.
     */
    public static boolean setStringSetting(String str, String str2) {
        initCampaignPrefs();
        synchronized (preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(str, str2);
            return editor.commit();
        }
    }

    /**
     * Uses Display.getHeight, like getScreenWidth. getRealScreenHeight gives the full display
     * height instead.
     */
    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getHeight();
    }

    /**
     * Compares Loopers, so a worker thread without a Looper (myLooper is null) reads as not main.
     * The toast helpers use this to choose between showing directly and posting.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True when uri has no scheme or the file scheme and its path is outside /android_asset/.
     * content, http and other schemes all give false.
     */
    public static boolean isRemoteUri(Uri uri) {
        String scheme = uri.getScheme();
        if ((TextUtils.isEmpty(scheme) || "file".equals(scheme)) && !uri.getPath().startsWith("/android_asset/")) {
            return true;
        }
        return false;
    }

    /**
     * Returns "unknown" when there is no context, no manager or a lookup error, and "no_net" when
     * nothing is connected. Otherwise the label comes from the connection type: 1 is
     * ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE. Any other type gives "unknown".
     */
    public static String getNetworkTypeName(Context context) {
        if (context == null) {
            return "unknown";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return "unknown";
        }
        NetworkInfo activeNetworkInfo;
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception unused) {
            return "unknown";
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return "no_net";
        }
        int type = activeNetworkInfo.getType();
        if (type == 1) {
            return "wifi";
        }
        if (type == 0) {
            // Mobile subtypes are grouped by TelephonyManager network-type constants into three
            // labels; for example, 13 is NETWORK_TYPE_LTE. Subtype 0 breaks out to "unknown", and
            // any subtype not listed gives "no_net".
            switch (activeNetworkInfo.getSubtype()) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return "";
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return "";
                case 13:
                    return "";
                default:
                    return "no_net";
            }
        }
        return "unknown";
    }

    /**
     * Uses scaledDensity, so the user's font-size setting scales the result. It rounds by adding
     * 0.5 before truncating.
     */
    public static int spToPx(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    /**
     * Like getHostActivity, but stops only at an AppCompatActivity. A plain Activity is passed
     * over and the walk goes on to its base context.
     */
    public static final AppCompatActivity getAppCompatActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Requires strictly increasing values, minimum < medium < maximum. Equal neighbours throw too,
     * so (1, 1, 3) fails on the first check.
     */
    public static void checkZoomLevels(float minimumZoom, float mediumZoom, float maximumZoom) {
        if (minimumZoom >= mediumZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        }
        if (mediumZoom >= maximumZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    /**
     * On the main thread, with a toast available and usable text, the shared toast is shown
     * directly and returned. Otherwise a ShortToastTextTask is posted to the UI handler and null
     * is returned. null is also returned after any exception.
     */
    public static Toast showShortToast(Context context, String str) {
        try {
            // A null message passes the text check; only non-null text that is empty after
            // trimming is rejected. Rejected text also takes the posted route.
            if (isMainThread() && ensureToast(context) && (str != null ? !TextUtils.isEmpty(str.trim()) : true)) {
                toast.setText(str);
                // Duration 0 is Toast.LENGTH_SHORT.
                toast.setDuration(0);
                toast.show();
                return toast;
            }
            ShortToastTextTask task = new ShortToastTextTask(str);
            UiThread.Holder.handler.post(task);
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up, and drops sub-second
     * remainders. For 3725000 ms: 3725 s gives seconds 5, then 62 minutes splits into minutes 2
     * and hours 1, so the result is "01:02:05". A negative input gives an empty string.
     */
    public static String formatDuration(long j) {
        if (j < 0L) {
            return "";
        }
        if (j == 0L) {
            return "00:00";
        }
        long j2 = j / 1000L;
        int seconds = ((int) j2) % 60;
        long j3 = j2 / 60L;
        int hours = 0;
        int minutes;
        if (j3 > 0L) {
            int i3 = (int) j3;
            minutes = i3 % 60;
            hours = i3 / 60;
        } else {
            minutes = 0;
        }
        if (hours > 0) {
            return formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
        }
        if (minutes > 0) {
            return formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
        }
        // Any positive duration below one second shows as "00:01", so only exactly zero shows
        // "00:00". For example, 500 ms gives seconds 0 and therefore "00:01".
        if ("00".equals(formatTwoDigits(seconds))) {
            return "00:01";
        }
        return StringBuilderHelper.newBuilder("00:").append(formatTwoDigits(seconds)).toString();
    }

    /**
     * Reads five band levels from the equalizer preference file, keys slide1 to slide5 for bands 0
     * to 4, with 0 for a missing key. Each is cast to short before setBandLevel. Any exception
     * stops the remaining bands silently, so bands already set keep their new values.
     */
    public static final void applyEqualizerBands(Equalizer equalizer, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("equalizer", 0);
        try {
            equalizer.setBandLevel((short) 0, (short) sharedPreferences.getInt("slide1", 0));
            equalizer.setBandLevel((short) 1, (short) sharedPreferences.getInt("slide2", 0));
            equalizer.setBandLevel((short) 2, (short) sharedPreferences.getInt("slide3", 0));
            equalizer.setBandLevel((short) 3, (short) sharedPreferences.getInt("slide4", 0));
            equalizer.setBandLevel((short) 4, (short) sharedPreferences.getInt("slide5", 0));
        } catch (Exception unused) {
        }
    }

    public static boolean isFloatingPlayEnabled() {
        // The feature is off when the key has never been written.
        return PreferenceStore.getBoolean("sw_floting_play", false);
    }

    /**
     * Returns a PermissionChecker code, where PERMISSION_GRANTED is 0. Below API 23, or with no
     * usable context, it returns 0 (granted), because runtime permissions start at API 23.
     */
    public static int getStoragePermission(Context context) {
        if (context != null && context.getApplicationContext() != null && Build.VERSION.SDK_INT >= 23) {
            return PermissionChecker.checkSelfPermission(context.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        }
        return 0;
    }

    public static final void fitSystemUi(View view, int i) {
        Rect rect = new Rect();
        // A fresh Rect is created on each call and handed to the listener together with view and
        // mode i, so each view gets its own Rect.
        view.setOnApplyWindowInsetsListener(new FitSystemInsetsListener(view, rect, i));
    }

    /**
     * Extracts extensions from one or two paths. When z is false, the extension of strArr[0] goes
     * in first and that of strArr[1] (if present) in second. When z is true, strArr[0]'s extension
     * goes in second and first stays empty. getUrlPair and getFileSizes use the same layout.
     */
    public static Pair<String, String> getFileNameParts(String[] strArr, boolean z) {
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        String str = "";
        String str2;
        if (!z) {
            // An extension is the text after the last dot, cut at the first '?': "a.mp4?x=1" gives
            // "mp4". A path without a dot gives an empty string, and null or empty input gives
            // null.
            String[] split = strArr[0].split("\\.");
            String first;
            if (split.length > 1) {
                first = split[split.length - 1];
                if (!TextUtils.isEmpty(first) && first.contains("?")) {
                    first = first.substring(0, first.indexOf("?"));
                }
            } else {
                first = "";
            }
            if (strArr.length > 1) {
                String[] split2 = strArr[1].split("\\.");
                if (split2.length > 1) {
                    String str3 = split2[split2.length - 1];
                    str = !TextUtils.isEmpty(str3) && str3.contains("?") ? str3.substring(0, str3.indexOf("?")) : str3;
                }
            }
            str2 = str;
            str = first;
        } else {
            String[] split3 = strArr[0].split("\\.");
            if (split3.length > 1) {
                str2 = split3[split3.length - 1];
                if (!TextUtils.isEmpty(str2) && str2.contains("?")) {
                    str2 = str2.substring(0, str2.indexOf("?"));
                }
            } else {
                str2 = "";
            }
        }
        return Pair.create(str, str2);
    }

    /**
     * Flag 2 is Base64.NO_WRAP. The decoded bytes are read as UTF-8. null gives an empty string.
     * Malformed Base64 throws IllegalArgumentException out of this method, because only the
     * encoding exception is caught.
     */
    public static String decodeBase64Text(String str) {
        if (str != null) {
            try {
                return new String(Base64.decode(str, 2), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Unboxes bool for the default, so a null default throws NullPointerException.
     */
    public static boolean getBooleanSetting(String str, Boolean bool) {
        return PreferenceStore.getBoolean(str, bool.booleanValue());
    }

    /**
     * Kotlin default-argument bridge. A non-null obj marks a super call, which this target
     * rejects. Bit 2 of i means str2 was omitted, so an empty default is passed instead.
     */
    public static String getStringOrDefault$default(StringStore stringStore, String str, String str2, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getString");
        }
        return stringStore.getString(str, (i & 2) != 0 ? "" : str2);
    }

    /**
     * Reads the encryption info of an encrypted media file at a path or content URI. It returns
     * null for empty input, a failed open, or a header that is not an EncryptedHeader.
     * getAudioInfoCached calls it at most once per data source.
     */
    public static AudioSegmentInfo loadMediaInfo(String str, Context context) {
        AudioSegmentInfo info = null;
        if (!isNullOrEmpty(str)) {
            if (isContentScheme(str)) {
                AssetFileDescriptor assetFileDescriptor = null;
                FileInputStream fileInputStream = null;
                try {
                    assetFileDescriptor = openAssetFileDescriptor(str, context);
                    if (assetFileDescriptor != null) {
                        fileInputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                        info = readMediaStream(fileInputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream wraps the descriptor's FileDescriptor, so it is closed first and
                    // the descriptor after it.
                    closeQuietly((Closeable) fileInputStream);
                    closeDescriptor(assetFileDescriptor);
                }
            } else {
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(normalizeFilePath(str), "r");
                    info = readMediaFile(randomAccessFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly((Closeable) randomAccessFile);
                }
            }
        }
        return info;
    }

    /**
     * Resolves the application context through ServiceLocator's AppContextHolder. Every campaign
     * getter and setter calls this first, because preferences stays null until it runs.
     */
    public static void initCampaignPrefs() {
        if (preferences == null) {
            preferences = SharedPrefsUtils.getPreferences(ServiceLocator.get(AppContextHolder.class).getAppContext(), "campaign_attribution");
        }
    }

    /**
     * Sends one audio_detach analytics event with type "start", both paths, the free memory size,
     * the external memory path, the source file's suffix and i as core_type. Every value is put as
     * a string.
     */
    public static void reportAudioDetach(String str, String str2, Context context, int i) {
        AnalyticsEvent event = (AnalyticsEvent) ServiceLocator.newEvent("audio_detach");
        event.put("type", "start");
        event.put("source_path", str);
        event.put("result_path", str2);
        event.put("available_memory_size", String.valueOf(StorageUtils.getAvailableMemorySize()));
        event.put("extend_memory_path", StorageUtils.getExtendMemoryPath(context));
        event.put("suffix", StorageUtils.getSuffix(str));
        event.put("core_type", String.valueOf(i));
        event.send();
    }

    /**
     * Copies the task's stat params (URL-encoded by buildQueryString), id, source, video duration
     * and start time into a PlayStat.Data. downloadTask and its videoInfo must be non-null.
     */
    public static PlayStat toDownloadInfo(DownloadTask downloadTask) {
        PlayStat.Builder builder = new PlayStat.Builder();
        builder.params = buildQueryString(downloadTask.statParams);
        builder.id = downloadTask.id;
        builder.source = downloadTask.source;
        builder.duration = downloadTask.videoInfo.durationTime;
        builder.startTime = downloadTask.startTime;
        return new PlayStat.Data(builder);
    }

    /**
     * Same first/second layout as getFileNameParts, but with the raw strings. z false gives
     * (strArr[0], strArr[1] or empty). z true gives (empty, strArr[0]). Null or empty input gives
     * null.
     */
    public static Pair<String, String> getUrlPair(String[] strArr, boolean z) {
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        String str = "";
        String str2;
        if (!z) {
            String first = strArr[0];
            if (strArr.length > 1) {
                str = strArr[1];
            }
            str2 = str;
            str = first;
        } else {
            str2 = strArr[0];
        }
        return Pair.create(str, str2);
    }

    /**
     * The string is resolved with context.getString on the main thread. Off the main thread, or
     * when i is 0 (no resource), a ShortToastResTask is posted and null is returned.
     */
    public static Toast showShortToastRes(Context context, int i) {
        try {
            if (isMainThread() && ensureToast(context) && i != 0) {
                ensureToast(context);
                toast.setText(context.getString(i));
                toast.setDuration(0);
                toast.show();
                return toast;
            }
            ShortToastResTask task = new ShortToastResTask(i);
            UiThread.Holder.handler.post(task);
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Big-endian, ByteBuffer's default order: 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    /**
     * Reads the first four bytes big-endian; a shorter array throws BufferUnderflowException.
     * bytesToIntBE gives the same value by shifting.
     */
    public static int bytesToInt(byte[] bArr) {
        return ByteBuffer.wrap(bArr).getInt();
    }

    /**
     * A missing key returns str2, the caller's default.
     */
    public static String getStringSetting(String str, String str2) {
        initCampaignPrefs();
        return preferences.getString(str, str2);
    }

    /**
     * Same rounding as dpToPxInt, but without its null check, so a null context throws.
     */
    public static int dpToPxRounded(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int getClickDownloadCount() {
        return PreferenceStore.getInt("click_download_music_count", 0);
    }

    /**
     * Cuts list into pieces of at most size elements. With 7 items and size 3, chunkCount is 3 and
     * the pieces are [0,3), [3,6) and [6,7). An empty list, or a size below 1, gives an empty
     * result.
     */
    public static final <T> List<List<T>> splitList(List<? extends T> list, int size) {
        List result = new ArrayList<>();
        if (!list.isEmpty() && size > 0) {
            // A list that fits in one piece is copied into a new list. Longer lists produce
            // subList views, which still read through to the original list and reflect later
            // changes to it.
            if (list.size() <= size) {
                List chunk = new ArrayList<>();
                chunk.addAll(list);
                result.add(chunk);
            } else {
                int chunkCount;
                if (list.size() % size == 0) {
                    chunkCount = list.size() / size;
                } else {
                    chunkCount = list.size() / size + 1;
                }
                for (int i = 0; i < chunkCount; i++) {
                    // Only the last piece ends at list.size(), so it takes the remainder.
                    result.add(i < chunkCount - 1 ? list.subList(i * size, (i + 1) * size)
                            : list.subList(i * size, list.size()));
                }
            }
        }
        return result;
    }

    /**
     * Returns the active network when it is connected. If isConnected itself throws, the active
     * info is returned anyway. A missing ConnectivityManager, or an exception while getting the
     * active network, gives null before any fallback.
     */
    public static NetworkInfo getConnectedNetworkInfo(Context context) {
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager == null) {
                Log.w("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
                return null;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                try {
                    if (activeNetworkInfo.isConnected()) {
                        return activeNetworkInfo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return activeNetworkInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Fall back to any other connected network.
        try {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i] != null && allNetworkInfo[i].isConnected()) {
                        return allNetworkInfo[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only arrays of exactly 16 bytes can compare equal. Null, any other length, or differing
     * lengths give false.
     */
    public static boolean bytesEqual(byte[] bArr, byte[] bArr2) {
        if (bArr == null || bArr2 == null || bArr.length != 16 || bArr.length != bArr2.length) {
            return false;
        }
        for (int i = 0; i < bArr.length; i++) {
            if (bArr[i] != bArr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the whole array as UTF-8. isMp4File and isMp4Stream pass it the 12 trailer bytes.
     */
    public static String bytesToString(byte[] bArr) {
        int length = bArr.length;
        return bArr.length < 0 + length ? null : new String(bArr, 0, length, Charset.forName("UTF-8"));
    }

    public static boolean ensureToast(Context context) {
        // Built from the application context rather than the passed one, so the shared toast
        // outlives any screen. It returns false only when no toast exists yet and context is null.
        if (toast == null && context != null) {
            toast = Toast.makeText(context.getApplicationContext(), "", 0);
        }
        return toast != null;
    }

    /**
     * Reads encryption info from a RandomAccessFile in up to three parse attempts. An
     * EncryptedHeader returns its info at once. A parse that does not throw ends the loop with
     * null. Null input gives null.
     */
    public static AudioSegmentInfo readMediaFile(RandomAccessFile randomAccessFile) {
        if (randomAccessFile == null) {
            return null;
        }
        boolean failed = false;
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                MediaHeader header = new MediaHeaderParser(randomAccessFile).parse();
                if (header instanceof EncryptedHeader) {
                    return ((EncryptedHeader) header).readInfoFromFile(randomAccessFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            // The loop only continues after some attempt has thrown.
            if (!failed) {
                break;
            }
            if (attempt < 2) {
                // The main thread waits 1 ms and other threads 10 ms between attempts. No wait
                // follows the third attempt.
                long delay = Looper.getMainLooper() == Looper.myLooper() ? 1L : 10L;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Registers listener on the reflectively obtained handler, then runs executeFFmpeg(strArr, j)
     * and returns its int result. Unlike isFfmpegRunning and stopFfmpeg, reflection failures reach
     * the caller as the declared checked exceptions.
     */
    public static int executeFfmpegTask(FfmpegProgressListener listener, String[] strArr, long j) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
        Object invoke = cls.getMethod("getInstance", new Class[0]).invoke((Object) null, new Object[0]);
        cls.getMethod("setOnProgressListener", new Class[]{FfmpegProgressListener.class}).invoke(invoke, new Object[]{listener});
        return (Integer) cls.getMethod("executeFFmpeg", new Class[]{String[].class, long.class}).invoke(invoke, new Object[]{strArr, j});
    }

    /**
     * Strips any query first, then returns the text from the last dot, dot included: "a/b.mp4?x=1"
     * gives ".mp4". No dot gives null. A dot in a directory name also counts, so "a.b/c" gives
     * ".b/c".
     */
    public static String getFileExtension(String str) {
        if (str == null) {
            return null;
        }
        int indexOf = str.indexOf("?");
        if (indexOf != -1) {
            str = str.substring(0, indexOf);
        }
        int lastIndexOf = str.lastIndexOf(".");
        if (lastIndexOf != -1) {
            return str.substring(lastIndexOf);
        }
        return null;
    }

    /**
     * Copies info.dataLength bytes, starting at headerLength + offset, from str into a new file at
     * str2 through a 10 KB buffer. For example, header 64, offset 0 and length 25000 seek to 64
     * and read 10240, 10240, then 4520 bytes.
     */
    public static boolean decryptToFile(AudioSegmentInfo info, String str, String str2) {
        if (info == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return false;
        }
        byte[] bArr = new byte[10240];
        RandomAccessFile randomAccessFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            randomAccessFile = new RandomAccessFile(str, "r");
            // A zero or negative dataLength returns true without creating str2.
            if (info.dataLength > 0) {
                fileOutputStream = new FileOutputStream(str2);
                randomAccessFile.seek(info.headerLength + info.offset);
                int copied = 0;
                while (copied < info.dataLength) {
                    // If the source ends early, read returns -1 and the following write throws, so
                    // a truncated source ends in false. Both files are closed in finally either
                    // way.
                    int read = randomAccessFile.read(bArr, 0, Math.min(bArr.length, info.dataLength - copied));
                    copied += read;
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
            }
            return true;
        } catch (Exception e) {
            Log.e("DecryptTool", "decrypt error=" + e.toString());
            return false;
        } finally {
            StorageUtils.closeSilently(randomAccessFile);
            StorageUtils.closeSilently(fileOutputStream);
        }
    }

    /**
     * Entries with an empty or null key or value are dropped. A null or empty map gives an empty
     * string, but a map whose entries are all dropped gives "{}".
     */
    public static String mapToJsonString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<String, String> next : map.entrySet()) {
            if (!TextUtils.isEmpty(next.getKey()) && !TextUtils.isEmpty(next.getValue())) {
                try {
                    jSONObject.putOpt(next.getKey(), next.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jSONObject.toString();
    }

    /**
     * The stream version of readMediaFile: the same three attempts, the same EncryptedHeader
     * check, and the same 1 ms or 10 ms waits between failed attempts. A new parser is built on
     * the same stream for each attempt.
     */
    public static AudioSegmentInfo readMediaStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        boolean failed = false;
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                MediaHeader header = new MediaHeaderParser(inputStream).parse();
                if (header instanceof EncryptedHeader) {
                    return ((EncryptedHeader) header).readInfoFromStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            if (!failed) {
                break;
            }
            if (attempt < 2) {
                long delay = Looper.getMainLooper() == Looper.myLooper() ? 1L : 10L;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Opens the source the same way loadMediaInfo does, but only checks for the 12-byte trailer
     * marker through isMp4Stream or isMp4File. Any open or read failure gives false.
     */
    public static boolean isValidMediaPath(String str, Context context) {
        boolean result = false;
        if (!isNullOrEmpty(str)) {
            if (isContentScheme(str)) {
                AssetFileDescriptor assetFileDescriptor = null;
                FileInputStream fileInputStream = null;
                try {
                    assetFileDescriptor = openAssetFileDescriptor(str, context);
                    if (assetFileDescriptor != null) {
                        fileInputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                        result = isMp4Stream(fileInputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly((Closeable) fileInputStream);
                    closeDescriptor(assetFileDescriptor);
                }
            } else {
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(normalizeFilePath(str), "r");
                    result = isMp4File(randomAccessFile);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly((Closeable) randomAccessFile);
                }
            }
        }
        return result;
    }

    /**
     * Kotlin default-argument bridge. Bits 4, 8, 16 and 32 of i mark str2, bool, num and str3 as
     * omitted and substitute null, false, null and null. activity and str are always passed
     * through.
     */
    public static void openFeedback$default(FeedbackNavigation feedbackNavigation, Activity activity, String str, String str2, Boolean bool, Integer num, String str3, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: openFeedback");
        }
        feedbackNavigation.openFeedback(activity, str, (i & 4) != 0 ? null : str2, (i & 8) != 0 ? Boolean.valueOf(false) : bool,
                (i & 16) != 0 ? null : num, (i & 32) != 0 ? null : str3);
    }

    /**
     * Only the first filter whose prefix starts str is used. Every occurrence of that prefix is
     * removed, not just the leading one, and the rest goes to apply: prefix "x:" turns "x:abc"
     * into apply("abc"). If apply throws, str comes back unchanged and no later filter is tried. A
     * null list returns str.
     */
    public static String applyUrlFilters(String str, List<UrlFilter> list) {
        if (list == null) {
            return str;
        }
        for (UrlFilter filter : list) {
            if (!str.startsWith(filter.getPrefix())) {
                continue;
            }
            String stripped = str.replace(filter.getPrefix(), "");
            try {
                str = filter.apply(stripped);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        return str;
    }

    /**
     * Creates and compiles a shader of the given GL type and returns its handle. It returns 0 when
     * glCreateShader fails, which includes having no current GL context on the calling thread, and
     * also when compilation fails.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            // 35713 is GL_COMPILE_STATUS
            GLES20.glGetShaderiv(shader, 35713, compiled, 0);
            // On a failed compile, the info log is printed before the shader is deleted, because
            // the log belongs to that shader object and is lost once it is deleted.
            if (compiled[0] == 0) {
                Log.e("ZGDanmaku", "ES20_ERROR:Could not compile shader " + type + ":");
                Log.e("ZGDanmaku", "ES20_ERROR:\n" + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static boolean isEmptySequence(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Only the first URL's scheme is checked. getAudioInfoCached uses this to avoid reading
     * headers of network sources.
     */
    public static boolean isRemoteUrlArray(String[] strArr) {
        if (strArr == null || strArr.length == 0) {
            return false;
        }
        Uri parse = Uri.parse(strArr[0]);
        if (parse != null && parse.getScheme() != null) {
            return isNetworkScheme(parse.getScheme());
        }
        return false;
    }

    /**
     * Returns true only when close finished without throwing. Null, or a close that throws, gives
     * false.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            closeable.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same init, lock and synchronous-commit pattern as the other campaign setters.
     */
    public static boolean setIntSetting(String str, int i) {
        initCampaignPrefs();
        synchronized (preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(str, i);
            return editor.commit();
        }
    }

    /**
     * Values 0 to 9 go to concatNumber with a "0" prefix and values 10 and up with no prefix.
     * Negative values give an empty string. formatDuration relies on 0 mapping to "00".
     */
    public static String formatTwoDigits(int i) {
        if (i >= 0 && i < 10) {
            return StringBuilderHelper.concatNumber("0", i);
        }
        if (i >= 10) {
            return StringBuilderHelper.concatNumber("", i);
        }
        return "";
    }

    /**
     * Draws bitmap at 1/sampling scale into a new ARGB_8888 bitmap, tints it with options.color in
     * SRC_ATOP mode and blurs it. It then scales the result back to options.width by
     * options.height. With 400 by 300 and sampling 4, the blur runs on 100 by 75 pixels.
     */
    public static Bitmap applyBitmapFilter(Context context, Bitmap bitmap, BlurOptions options) {
        int sampling = options.sampling;
        int scaledWidth = options.width / sampling;
        int scaledHeight = options.height / sampling;
        for (int size : new int[]{scaledWidth, scaledHeight}) {
            // Integer division can reach 0 (for example width 3 with sampling 4), and createBitmap
            // rejects a zero size, so null is returned first.
            if (size == 0) {
                return null;
            }
        }
        Bitmap target;
        try {
            target = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError unused) {
            // If the smaller bitmap cannot be allocated, the source bitmap becomes the target and
            // is drawn on and blurred in place.
            target = bitmap;
        }
        target.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        Canvas canvas = new Canvas(target);
        int scale = options.sampling;
        canvas.scale(1.0f / scale, 1.0f / scale);
        Paint paint = new Paint();
        // Flags 3 is Paint.ANTI_ALIAS_FLAG combined with FILTER_BITMAP_FLAG, so the downscale is
        // filtered instead of sampled pixel by pixel.
        paint.setFlags(3);
        paint.setColorFilter(new PorterDuffColorFilter(options.color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        try {
            blurBitmap(context, target, options.radius);
        } catch (RSRuntimeException unused2) {
            // When RenderScript is unavailable or rejects the radius, fastBlur runs with reuse
            // allowed, so target is blurred in place on the CPU.
            target = fastBlur(target, options.radius, true);
        }
        if (options.sampling == 1) {
            return target;
        }
        // The scaled-up copy is returned and the intermediate bitmap is recycled, so the caller
        // owns only the result.
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(target, options.width, options.height, true);
        target.recycle();
        return createScaledBitmap;
    }

    /**
     * Returns null for a null string or context, and for an Activity that is finishing or
     * destroyed, so no read starts for a screen that is going away. Resolver errors, such as a
     * missing document or a denied permission, are printed and give null. The caller must close
     * the descriptor, as the readers here do through closeDescriptor.
     */
    public static AssetFileDescriptor openAssetFileDescriptor(String str, Context context) {
        if (str == null || context == null) {
            return null;
        }
        boolean isActivity = context instanceof Activity;
        if (isActivity && ((Activity) context).isFinishing()) {
            return null;
        }
        if (isActivity && ((Activity) context).isDestroyed()) {
            return null;
        }
        try {
            return context.getContentResolver().openAssetFileDescriptor(Uri.parse(str), "r");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a PlayStat.Data from the task. It queues a PlayEventReportTask only when the player
     * has a data source and a video stat whose startTime is non-zero. Track, duration, position
     * and URL values are read on the calling thread when the task is constructed, not later on the
     * worker.
     */
    public static void dispatchTaskEvent(DownloadTask downloadTask, PlayerController player) {
        if (downloadTask == null) {
            return;
        }
        PlayStat.Builder builder = new PlayStat.Builder();
        builder.params = buildQueryString(downloadTask.statParams);
        builder.id = downloadTask.id;
        builder.source = downloadTask.source;
        PlayStat.Data statData = new PlayStat.Data(builder);
        if (player != null && player.dataSource != null && player.getVideoStat() != null) {
            VideoStat videoStat = player.getVideoStat();
            if (videoStat.startTime != 0L) {
                TaskExecutor.runOnWorker(new PlayEventReportTask(player.dataSource, statData, videoStat, player.getPlayerType(),
                        player.context, player.getVideoTrack(), player.getAudioTrack(), player.getTrackGroup(),
                        player.getDuration(), player.getCurrentPosition(), player.getPlayUrl()));
            }
        }
    }

    /**
     * XORs the bytes of str (platform default charset) with a repeating key, byte i with key[i %
     * key.length], then writes each result byte as two hex characters, high nibble first. config
     * only gates the transform: a null config or empty str returns str unchanged.
     */
    public static String encodeWithKey(String str, FilterConfig config) {
        if (!TextUtils.isEmpty(str) && config != null) {
            byte[] bytes = str.getBytes();
            byte[] key = "XOR_KEY_PLACEHOLDER".getBytes();
            int length = bytes.length;
            byte[] xored = new byte[length];
            for (int i = 0; i < bytes.length; i++) {
                xored[i] = (byte) (bytes[i] ^ key[i % key.length]);
            }
            String hex;
            if (length == 0) {
                hex = "";
            } else {
                char[] chars = new char[length << 1];
                int pos = 0;
                for (int i = 0; i < length; i++) {
                    int value = xored[i] & 0xff;
                    chars[pos++] = HexUtils.hexDigits[value >>> 4];
                    chars[pos++] = HexUtils.hexDigits[value & 0xf];
                }
                hex = new String(chars);
            }
            if (TextUtils.isEmpty(hex)) {
                return "";
            }
            str = StringBuilderHelper.concat("", hex);
        }
        return str;
    }

    /**
     * Joins entries as key=value separated by '&', URL-encoding only the values in UTF-8, where a
     * space becomes '+'. {a="x y", b=null} gives "a=x+y". Entries with a null key or value are
     * skipped without a stray '&', and order follows the map's iteration order. A null map ends in
     * the catch and gives an empty string.
     */
    public static synchronized String buildQueryString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            boolean z = false;
            for (Map.Entry<String, String> next : map.entrySet()) {
                String str = next.getKey();
                String str2 = next.getValue();
                if (!(str == null || str2 == null)) {
                    if (z) {
                        sb.append("&");
                    }
                    z = true;
                    sb.append(str);
                    sb.append("=");
                    sb.append(URLEncoder.encode(str2, "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Assembles a big-endian int from the first four bytes, each masked to 0..255 so sign
     * extension cannot spread into higher bits: {0, 0, 1, 2} gives 258. Fewer than four bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToIntBE(byte[] bArr) {
        int high = (bArr[0] & 255) << 24 | (bArr[1] & 255) << 16 | (bArr[2] & 255) << 8;
        return bArr[3] & 255 | high;
    }

    /**
     * Reports watched time, marks the first play of qualifying ids, then queues a
     * DurationReportTask under the same startTime gate as dispatchTaskEvent. downloadTask may be
     * null, which returns early, but player must not be.
     */
    public static void reportVideoDuration(DownloadTask downloadTask, PlayerController player, String str) {
        if (downloadTask == null) {
            return;
        }
        PlayStat.Builder builder = new PlayStat.Builder();
        builder.params = buildQueryString(downloadTask.statParams);
        builder.id = downloadTask.id;
        builder.source = downloadTask.source;
        builder.extra = str;
        PlayStat.Data statData = new PlayStat.Data(builder);
        VideoStat videoStat = player.getVideoStat();
        long playedDuration = videoStat.playedDuration;
        // The absolute value counts a backward seek as watched time too: played 30000, resume
        // position 10000 and current position 25000 give 30000 + 15000 = 45000 ms.
        long duration = Math.abs(player.getCurrentPosition() - videoStat.resumePosition) + playedDuration;
        BehaviorReporter.instance.report("video_duration", duration);
        // reportCount 0 means no report has gone out yet for this stat, so only the first report
        // of a matching id triggers markFirstPlay.
        if (videoStat.reportCount == 0L && IdPrefixChecks.isType1Id(downloadTask.id)) {
            ServiceLocator.get(PlayerService.class).markFirstPlay();
        }
        if (player.dataSource != null && player.getVideoStat() != null) {
            VideoStat currentStat = player.getVideoStat();
            if (currentStat.startTime != 0L) {
                TaskExecutor.runOnWorker(new DurationReportTask(player.dataSource, statData, currentStat, player.getPlayerType(),
                        player.context, player.getVideoTrack(), player.getAudioTrack(), player.getDuration(),
                        player.getCurrentPosition(), player.getPlayUrl(), player.probeResult, player.getDecoderType()));
            }
        }
    }

    /**
     * Flattens a JSON object into a map. Empty keys and values are skipped. Values are URL-decoded
     * when z is set and then passed through applyUrlFilters. Text that is not a JSON object gives
     * null. An error on a later key returns the map filled so far, because the map is created
     * before the loop.
     */
    public static Map<String, String> parseJsonToMap(String str, boolean z, List<UrlFilter> list) {
        HashMap<String, String> map = null;
        try {
            JSONObject jSONObject = new JSONObject(str);
            Iterator keys = jSONObject.keys();
            map = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String string = jSONObject.getString(key);
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                if (z) {
                    string = urlDecode(string);
                }
                map.put(key, applyUrlFilters(string, list));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void closeDescriptor(AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SimpleDateFormat uses the default locale and time zone. An invalid pattern is caught and
     * gives null.
     */
    public static String formatDate(long time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing key returns j, the caller's default.
     */
    public static long getLongSetting(String str, long j) {
        initCampaignPrefs();
        return preferences.getLong(str, j);
    }

    /**
     * Returns the full printed trace, causes included, except that an UnknownHostException
     * anywhere in the cause chain gives an empty string.
     */
    public static String stackTraceToString(Throwable th) {
        if (th == null) {
            return "";
        }
        for (Throwable cause = th; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnknownHostException) {
                return "";
            }
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        th.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Reads from the buffer's position to its limit as little-endian 64-bit values and sums them,
     * wrapping on overflow. Leftover bytes short of 8 are ignored. byteBuffer's own byte order is
     * switched to little-endian as a side effect, but its position is not moved.
     */
    public static long sumLongs(ByteBuffer byteBuffer) {
        LongBuffer asLongBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        long j = 0L;
        while (asLongBuffer.hasRemaining()) {
            j += asLongBuffer.get();
        }
        return j;
    }

    @TargetApi(18)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // Runs RenderScript's intrinsic blur in place on bitmap. The input allocation wraps the
        // bitmap with usage 1 (USAGE_SCRIPT), the output shares its type, and copyTo writes the
        // result back. ScriptIntrinsicBlur accepts radii above 0 up to 25, so other values throw
        // RSIllegalArgumentException, an RSRuntimeException that applyBitmapFilter catches to fall
        // back to fastBlur.
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            output = Allocation.createTyped(renderScript, input.getType());
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            // Every RenderScript object is destroyed in finally, so native resources are released
            // even when a step throws.
            if (renderScript != null) {
                renderScript.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
    }

    /**
     * Duration 1 is Toast.LENGTH_LONG. Otherwise it matches showShortToastRes: off the main
     * thread, or when i is 0, it posts a LongToastResTask instead and returns null.
     */
    public static Toast showLongToastRes(Context context, int i) {
        try {
            if (isMainThread() && ensureToast(context) && i != 0) {
                ensureToast(context);
                toast.setText(context.getString(i));
                toast.setDuration(1);
                toast.show();
                return toast;
            }
            LongToastResTask task = new LongToastResTask(i);
            UiThread.Holder.handler.post(task);
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Parses text such as "A=1&b=2" into an insertion-ordered map with lower-cased keys, using c
     * between pairs and c2 between key and value. It returns null when str is empty or contains no
     * c2 at all. Values are URL-decoded when z is set, then passed through applyUrlFilters.
     */
    public static Map<String, String> parseKeyValues(String str, char c, char c2, boolean z, List<UrlFilter> list) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        int indexOf = str.indexOf(c2);
        int indexOf2 = str.indexOf(c);
        if (indexOf < 0) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        if (indexOf2 > 0) {
            // c is passed to split as a regular expression, so it must not be a metacharacter such
            // as '.' or '|'. A c found only at index 0 leaves the string unsplit.
            parts.addAll(Arrays.asList(str.split(String.valueOf(c))));
        } else {
            parts.add(str);
        }
        HashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        for (String part : parts) {
            int indexOf3 = part.indexOf(c2);
            // Pairs with c2 at their start or end, such as "=1" or "a=", are skipped. The value
            // keeps any further c2, so "a=b=c" maps a to "b=c".
            if (indexOf3 > 0 && indexOf3 != part.length() - 1) {
                String key = part.substring(0, indexOf3);
                String value = part.substring(indexOf3 + 1);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (z) {
                        value = urlDecode(value);
                    }
                    linkedHashMap.put(key.toLowerCase(), applyUrlFilters(value, list));
                }
            }
        }
        return linkedHashMap;
    }

    /**
     * Sizes in bytes, in the same first/second layout as getFileNameParts. A missing file reports
     * -1, and when z is true the first size is always -1.
     */
    public static Pair<Long, Long> getFileSizes(String[] strArr, boolean z) {
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        long j = -1L;
        long j2;
        if (!z) {
            File file = new File(strArr[0]);
            long length = file.exists() ? file.length() : -1L;
            if (strArr.length > 1) {
                File file2 = new File(strArr[1]);
                if (file2.exists()) {
                    j = file2.length();
                }
            }
            j2 = j;
            j = length;
        } else {
            File file3 = new File(strArr[0]);
            j2 = file3.exists() ? file3.length() : -1L;
        }
        return Pair.create(j, j2);
    }

    /**
     * Zips the file or directory at str into str2. Entry names are relative to str's parent, so
     * zipping /a/b gives entries under b. An IOException leaves through rethrowUnchecked, so
     * callers see it without a throws clause.
     */
    public static void zipFile(String str, String str2) {
        try {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(str2));
            File file = new File(str);
            addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
            zipOutputStream.finish();
            zipOutputStream.close();
        } catch (IOException e) {
            // rethrowUnchecked never returns. The throw only ends the branch for the method's
            // control flow.
            throw MediaUtilsKt.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Uses binary units with the pattern #.00, so 1536 gives "1.50KB" and 500 gives "500.00B". The
     * decimal separator follows the default locale. Zero gives an empty string, and negative sizes
     * fall into the bytes branch.
     */
    public static String formatFileSize(long j) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (j == 0L) {
            return "";
        }
        if (j < 1024L) {
            return decimalFormat.format((double) j) + "B";
        } else if (j < 1048576L) {
            return decimalFormat.format(j / 1024.0d) + "KB";
        } else if (j < 1073741824L) {
            return decimalFormat.format(j / 1048576.0d) + "MB";
        } else {
            return decimalFormat.format(j / 1.073741824E9d) + "GB";
        }
    }

    public static void setStatusBarMode(Activity activity, int i) {
        setSystemUiMode(activity.getWindow(), i);
    }

    /**
     * Mode 0 clears all system UI flags, but only if every bit of the 5894 mask is currently set.
     * Any other mode applies that mask only when not all of its bits are set, so repeated calls do
     * not reset it.
     */
    public static void setSystemUiMode(Window window, int i) {
        View decorView = window.getDecorView();
        if (i == 0) {
            if (isFullscreen(window)) {
                decorView.setSystemUiVisibility(0);
            }
        } else if (!isFullscreen(window)) {
            decorView.setSystemUiVisibility(5894);
        }
    }

    /**
     * Recursive. str is the fixed base directory with a trailing separator, and str2 is the path
     * relative to it, which becomes the entry name. Files are streamed in 4 KB chunks. A non-empty
     * directory adds no entry of its own and recurses into each child.
     */
    public static void addToZip(String str, String str2, ZipOutputStream zipOutputStream) throws IOException {
        if (zipOutputStream == null) {
            return;
        }
        File file = new File(StringBuilderHelper.concat(str, str2));
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(str2);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                zipOutputStream.putNextEntry(zipEntry);
                byte[] bArr = new byte[4096];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(bArr, 0, read);
                }
                zipOutputStream.closeEntry();
            } finally {
                fileInputStream.close();
            }
            return;
        }
        String[] list = file.list();
        // An empty directory gets an entry ending in the separator, so it still appears after
        // extraction.
        if (list.length <= 0) {
            zipOutputStream.putNextEntry(new ZipEntry(StringBuilderHelper.newBuilder(str2).append(File.separator).toString()));
            zipOutputStream.closeEntry();
        }
        for (int i = 0; i < list.length; i++) {
            addToZip(str, StringBuilderHelper.newBuilder(str2).append(File.separator).append(list[i]).toString(), zipOutputStream);
        }
    }

    /**
     * Joins entries that have a non-empty key and value as key, c2, value, separated by c, and
     * puts str in front when anything was written. {a=1, b=2} with "?", '&' and '=' gives
     * "?a=1&b=2". With no usable entry the result is an empty string and no prefix is added.
     * Nothing is encoded.
     */
    public static String joinMapEntries(Map<String, String> map, String str, char c, char c2) {
        String str2 = "";
        if (map == null || map.isEmpty()) {
            return str2;
        }
        StringBuilder sb = null;
        for (Map.Entry<String, String> next : map.entrySet()) {
            if (!TextUtils.isEmpty(next.getKey()) && !TextUtils.isEmpty(next.getValue())) {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(next.getKey());
                    sb.append(c2);
                    sb.append(next.getValue());
                } else {
                    sb.append(c);
                    sb.append(next.getKey());
                    sb.append(c2);
                    sb.append(next.getValue());
                }
            }
        }
        if (!(sb == null || TextUtils.isEmpty(str))) {
            sb.insert(0, str);
        }
        if (sb != null) {
            str2 = sb.toString();
        }
        return str2;
    }

    /**
     * Reads the asset one byte at a time into memory and decodes it as UTF-8. A failure is logged
     * through ErrorLogger and gives an empty string. A failure after decoding returns the decoded
     * text.
     */
    public static String loadAssetText(String fileName, Resources resources) {
        String text = "";
        try {
            InputStream inputStream = resources.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read();
                if (read == -1) {
                    break;
                }
                outputStream.write(read);
            }
            byte[] bytes = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();
            text = new String(bytes, "UTF-8");
            return text.replaceAll("", "\n");
        } catch (Exception e) {
            ErrorLogger.log("loadFromAssetsFile", e);
        }
        return text;
    }

    /**
     * Returns a new array of i2 bytes starting at index i. A null array, a negative start, a
     * non-positive length or a range past the end gives null. With 10 bytes and i = 8, i2 = 2
     * succeeds and i2 = 3 fails.
     */
    public static byte[] copyRange(byte[] bArr, int i, int i2) {
        if (bArr == null || i < 0 || i2 <= 0 || i > bArr.length || i + i2 > bArr.length) {
            return null;
        }
        byte[] bArr2 = new byte[i2];
        System.arraycopy(bArr, i, bArr2, 0, i2);
        return bArr2;
    }

    // Stack blur over the RGB channels; alpha is kept.
    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        // With canReuseInBitmap false, a mutable copy is blurred and the input is left alone. With
        // true, the input is overwritten, so it must be mutable or setPixels throws.
        Bitmap target = bitmap;
        if (!canReuseInBitmap) {
            target = bitmap.copy(bitmap.getConfig(), true);
        }
        // A radius below 1 gives null rather than an unblurred bitmap.
        if (radius < 1) {
            return null;
        }
        try {
            int w = target.getWidth();
            int h = target.getHeight();
            int wh = w * h;
            int[] pix = new int[wh];
            target.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            // div is the window width: radius 2 gives a 5-pixel window.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // divsum is the sum of the triangular weights, ((div + 1) / 2) squared. Radius 2 gives
            // 9 = 1 + 2 + 3 + 2 + 1. dv maps every weighted sum up to 255 times divsum straight to
            // its average, so each pixel costs a table lookup instead of a division.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            int[] dv = new int[divsum * 256];
            for (int i = 0; i < divsum * 256; i++) {
                dv[i] = i / divsum;
            }
            // stack is a ring buffer of the pixels in the window. stackpointer marks its centre
            // slot.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;
            int yi = 0;
            int yw = 0;
            // First pass: each row is blurred horizontally into r, g and b. Indices are clamped to
            // 0..wm, so edge pixels repeat past both ends.
            for (int y = 0; y < h; y++) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                // When the window moves one pixel, every pixel at or left of centre loses one
                // weight and every pixel right of it gains one. The weighted sum is therefore
                // updated with the out sums and in sums instead of being recomputed.
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                for (int i = -radius; i <= radius; i++) {
                    int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                int stackpointer = radius;
                for (int x = 0; x < w; x++) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    // The slot radius places behind the centre holds the pixel leaving the window.
                    // It is subtracted from the out sums and then refilled with the entering
                    // pixel.
                    int[] sir = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    // vmin caches, per column, the clamped index of the pixel entering the window.
                    // It is computed on the first row and reused for every later row.
                    if (y == 0) {
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    int p = pix[yw + vmin[x]];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    // After the centre advances, the new centre pixel moves from the rising side
                    // (in sums) to the falling side (out sums).
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi++;
                }
                yw += w;
            }
            // Second pass: the row results are blurred vertically, column by column, and written
            // back into pix.
            for (int x = 0; x < w; x++) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                // yp holds row offsets and starts radius rows above the image. It is clamped to
                // row 0 and stops advancing at the last row, so rows beyond either edge repeat the
                // edge row.
                int yp = -radius * w;
                for (int i = -radius; i <= radius; i++) {
                    int index = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[index];
                    sir[1] = g[index];
                    sir[2] = b[index];
                    int rbs = r1 - Math.abs(i);
                    rsum += r[index] * rbs;
                    gsum += g[index] * rbs;
                    bsum += b[index] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                    if (i < hm) {
                        yp += w;
                    }
                }
                int stackpointer = radius;
                int pixelIndex = x;
                for (int y = 0; y < h; y++) {
                    // The mask keeps the top byte of the original pixel while the three averaged
                    // channels fill the low bytes.
                    pix[pixelIndex] = pix[pixelIndex] & ~0xffffff | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] sir = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0) {
                        // In this pass vmin stores a row offset (row times w) instead of a column
                        // index. It is filled while column 0 is processed.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }
                    int p = vmin[y] + x;
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    pixelIndex += w;
                }
            }
            target.setPixels(pix, 0, w, 0, 0, w, h);
            return target;
        } catch (OutOfMemoryError unused) {
            return bitmap;
        }
    }

    /**
     * True only when every bit of the 5894 mask is set in the decor view's visibility. Extra bits
     * do not matter.
     */
    public static boolean isFullscreen(Window window) {
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        return (systemUiVisibility | 5894) == systemUiVisibility;
    }

    /**
     * Maps a database VideoInfo, and its optional history record, into a PlayerVideoInfo. Missing
     * values get defaults: 0 for numbers, null for subtitle and track ids, 1 for videoMode, an
     * empty string for title and path, and false for encrypted. Ext-map fields missing from the
     * map become null.
     */
    public static final PlayerVideoInfo toPlayerVideo(VideoInfo videoInfo) {
        Integer num;
        Long l;
        Integer num2;
        Integer num3;
        Integer num4;
        SiteInfo siteInfo;
        PlayerVideoInfo playerVideoInfo = new PlayerVideoInfo();
        playerVideoInfo.audioPath = videoInfo.getAudioPath();
        playerVideoInfo.durationTime = videoInfo.getDurationTime();
        VideoHistoryInfo historyInfo = videoInfo.getHistoryInfo();
        playerVideoInfo.currentPos = historyInfo != null ? historyInfo.getCurrentPos() : 0L;
        VideoHistoryInfo historyInfo2 = videoInfo.getHistoryInfo();
        playerVideoInfo.subtitleColor = (historyInfo2 == null || (num4 = historyInfo2.getSubttitleColor()) == null) ? 0 : num4.intValue();
        VideoHistoryInfo historyInfo3 = videoInfo.getHistoryInfo();
        playerVideoInfo.subtitleOffset = (historyInfo3 == null || (l = historyInfo3.getSubbtitleOffset()) == null) ? 0L : l.longValue();
        VideoHistoryInfo historyInfo4 = videoInfo.getHistoryInfo();
        playerVideoInfo.subtitlePath = historyInfo4 != null ? historyInfo4.getSubbtitlePath() : null;
        VideoHistoryInfo historyInfo5 = videoInfo.getHistoryInfo();
        playerVideoInfo.subtitleTextSize = (historyInfo5 == null || (num3 = historyInfo5.getSubbtitleTextSize()) == null) ? 0 : num3.intValue();
        VideoHistoryInfo historyInfo6 = videoInfo.getHistoryInfo();
        playerVideoInfo.selectSubtitleIdOrPath = historyInfo6 != null ? historyInfo6.getSelectSubtitleIdOrPath() : null;
        VideoHistoryInfo historyInfo7 = videoInfo.getHistoryInfo();
        playerVideoInfo.audioTrackId = historyInfo7 != null ? historyInfo7.getAudioTrackId() : null;
        VideoHistoryInfo historyInfo8 = videoInfo.getHistoryInfo();
        playerVideoInfo.decoderType = (historyInfo8 == null || (num2 = historyInfo8.getDecoderType()) == null) ? 0 : num2.intValue();
        VideoHistoryInfo historyInfo9 = videoInfo.getHistoryInfo();
        playerVideoInfo.videoMode = (historyInfo9 == null || (num = historyInfo9.getVideoMode()) == null) ? 1 : num.intValue();
        VideoHistoryInfo historyInfo10 = videoInfo.getHistoryInfo();
        playerVideoInfo.playTime = historyInfo10 != null ? historyInfo10.getPlayTime() : 0L;
        playerVideoInfo.height = videoInfo.getHeight();
        playerVideoInfo.width = videoInfo.getWidth();
        String title = videoInfo.getTitle();
        if (title == null) {
            title = "";
        }
        playerVideoInfo.title = title;
        playerVideoInfo.size = videoInfo.getSize();
        String path = videoInfo.getPath();
        if (path == null) {
            path = "";
        }
        playerVideoInfo.path = path;
        playerVideoInfo.id = videoInfo.getId();
        playerVideoInfo.rotationDegrees = videoInfo.getRotationDegrees();
        Boolean isEncrpypted = videoInfo.isEncrpypted();
        playerVideoInfo.encrypted = isEncrpypted != null ? isEncrpypted.booleanValue() : false;
        // collected only records whether a collection record exists.
        playerVideoInfo.collected = videoInfo.getCollectionInfo() != null;
        Map<String, String> extMapInfo = videoInfo.getExtMapInfo();
        String siteInfoJson = extMapInfo != null ? extMapInfo.get("key_ext_site_info") : null;
        // The site info JSON comes from the ext map. A parse exception is printed and leaves
        // siteInfo null instead of failing the whole mapping.
        try {
            siteInfo = (SiteInfo) GsonUtils.fromJson(siteInfoJson, SiteInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            siteInfo = null;
        }
        playerVideoInfo.siteInfo = siteInfo;
        Map<String, String> extMapInfo2 = videoInfo.getExtMapInfo();
        playerVideoInfo.referrer = extMapInfo2 != null ? extMapInfo2.get("key_ext_referrer") : null;
        Map<String, String> extMapInfo3 = videoInfo.getExtMapInfo();
        playerVideoInfo.pageUrl = extMapInfo3 != null ? extMapInfo3.get("key_ext_pageUrl") : null;
        Map<String, String> extMapInfo4 = videoInfo.getExtMapInfo();
        playerVideoInfo.parseFid = extMapInfo4 != null ? extMapInfo4.get("key_ext_parseFid") : null;
        Map<String, String> extMapInfo5 = videoInfo.getExtMapInfo();
        playerVideoInfo.header = extMapInfo5 != null ? extMapInfo5.get("key_ext_Header") : null;
        Map<String, String> extMapInfo6 = videoInfo.getExtMapInfo();
        String playSpeed = null;
        if (extMapInfo6 != null) {
            playSpeed = extMapInfo6.get("key_ext_play_speed");
        }
        // A missing speed defaults to 1. A stored value that is not a number throws
        // NumberFormatException out of this method.
        playerVideoInfo.playSpeed = Float.parseFloat(playSpeed == null ? "1" : playSpeed);
        // A saved position at or past the duration is reset to 0, so finished videos start over
        // instead of opening at the end.
        if (playerVideoInfo.currentPos >= videoInfo.getDurationTime()) {
            playerVideoInfo.currentPos = 0L;
        }
        playerVideoInfo.loadDetail = videoInfo.isLoadDetail();
        playerVideoInfo.thumbnailPath = videoInfo.getThumbnailPath();
        return playerVideoInfo;
    }

    /**
     * Builds a loopback URL with type=decrypt, the path percent-encoded by Uri.encode, and
     * pure_audio_mode set to 1 or 0.
     */
    public static String buildDecryptUrl(String str, boolean z) {
        return StringBuilderHelper.newBuilder("http://127.0.0.1:59999?type=decrypt&path=").append(Uri.encode(str)).append("&")
                .append("pure_audio_mode").append("=").append(z ? 1 : 0).toString();
    }

    /**
     * Reads the icon of an APK archive without installing it. The path must exist. Pointing
     * sourceDir and publicSourceDir at the archive lets loadIcon load resources from it. An icon
     * that is not a BitmapDrawable, such as an adaptive icon, throws ClassCastException, which is
     * caught and gives null.
     */
    public static Bitmap loadApkIcon(Context context, String sourceDir) {
        Bitmap bitmap = null;
        if (!StringBuilderHelper.isExistingPath(sourceDir)) {
            return null;
        }
        try {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(sourceDir, 1);
            if (packageArchiveInfo != null) {
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                applicationInfo.sourceDir = sourceDir;
                applicationInfo.publicSourceDir = sourceDir;
                bitmap = ((BitmapDrawable) applicationInfo.loadIcon(context.getPackageManager())).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Counts each report in PlayCounters.progressReportCount, then queues a ProgressReportTask
     * with the time elapsed since the stat's startTime. A null player, a player without a data
     * source, a stat that is not PlayStat.Data, or a startTime of 0 or less sends nothing.
     */
    public static void reportProgress(PlayStat playStat, PlayerController player) {
        if (player != null && player.dataSource != null && (playStat instanceof PlayStat.Data)) {
            PlayStat.Data statData = (PlayStat.Data) playStat;
            long startTime = statData.startTime;
            if (startTime <= 0L) {
                return;
            }
            PlayCounters.progressReportCount++;
            long elapsed = elapsedSince(startTime);
            TaskExecutor.runOnWorker(new ProgressReportTask(player.dataSource, statData, player.getVideoStat(), player.getPlayerType(), player.context, elapsed));
        }
    }

    /**
     * Passes false, so it never triggers a read and only returns whatever getAudioInfoCached has
     * already stored.
     */
    public static AudioSegmentInfo getAudioInfo(PlayDataSource dataSource, Context context) {
        return getAudioInfoCached(dataSource, context, false);
    }

    /**
     * Like loadMediaInfo, but also reads the cover stored right after the data, coverLength bytes
     * at offset + headerLength + dataLength. z chooses between a decoded Bitmap in cover and the
     * raw bytes in coverBytes. A missing or short cover leaves both fields unset and still returns
     * info.
     */
    public static AudioSegmentInfo loadMediaInfoWithCover(String str, boolean z, Context context) {
        AudioSegmentInfo info = null;
        if (isNullOrEmpty(str)) {
            return null;
        }
        if (isContentScheme(str)) {
            AssetFileDescriptor assetFileDescriptor = null;
            FileInputStream fileInputStream = null;
            try {
                assetFileDescriptor = openAssetFileDescriptor(str, context);
                if (assetFileDescriptor == null) {
                    return null;
                }
                fileInputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                info = readMediaStream(fileInputStream);
                if (info == null) {
                    return null;
                }
                closeQuietly((Closeable) fileInputStream);
                closeDescriptor(assetFileDescriptor);
                // Reopen to read the cover that follows the audio data.
                assetFileDescriptor = openAssetFileDescriptor(str, context);
                if (assetFileDescriptor == null) {
                    return info;
                }
                fileInputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
                int coverLength = info.coverLength;
                // Offset 0, header 64, data 25000 and cover 3000 give a cover offset of 25064, so
                // the source must be at least 28064 bytes long before reading.
                long coverOffset = info.offset + info.headerLength + info.dataLength;
                if (fileInputStream.getChannel() != null && fileInputStream.getChannel().size() >= coverLength + coverOffset
                        && fileInputStream.skip(coverOffset) == coverOffset) {
                    byte[] bArr = new byte[coverLength];
                    if (fileInputStream.read(bArr) == coverLength) {
                        if (z) {
                            info.cover = BitmapFactory.decodeByteArray(bArr, 0, coverLength);
                        } else {
                            info.coverBytes = bArr;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly((Closeable) fileInputStream);
                closeDescriptor(assetFileDescriptor);
            }
        } else {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(normalizeFilePath(str), "r");
                info = readMediaFile(randomAccessFile);
                if (info == null) {
                    return null;
                }
                long coverOffset = info.offset + info.headerLength + info.dataLength;
                int coverLength = info.coverLength;
                // The file branch seeks directly to the cover, without reopening, because
                // RandomAccessFile allows random access.
                if (randomAccessFile.length() >= coverLength + coverOffset) {
                    randomAccessFile.seek(coverOffset);
                    byte[] bArr2 = new byte[coverLength];
                    randomAccessFile.read(bArr2);
                    if (z) {
                        info.cover = BitmapFactory.decodeByteArray(bArr2, 0, coverLength);
                    } else {
                        info.coverBytes = bArr2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly((Closeable) randomAccessFile);
            }
        }
        return info;
    }

    /**
     * Remote sources are never read; their mediaInfo is returned as it is. For local sources, with
     * z set, only urls[0] is read, and at most once. mediaInfoLoaded stays true even when the read
     * found nothing, so a null result is not retried.
     */
    public static AudioSegmentInfo getAudioInfoCached(PlayDataSource dataSource, Context context, boolean z) {
        if (dataSource == null || context == null) {
            return null;
        }
        if (isRemoteUrlArray(dataSource.urls)) {
            return dataSource.mediaInfo;
        }
        if (dataSource.mediaInfo == null && z && !dataSource.mediaInfoLoaded) {
            dataSource.mediaInfo = loadMediaInfo(dataSource.urls[0], context);
            dataSource.mediaInfoLoaded = true;
        }
        return dataSource.mediaInfo;
    }

    /**
     * True only when the file existed and no longer exists after delete. A missing file gives
     * false.
     */
    public static boolean deleteFileOk(String str) {
        if (str == null) {
            return false;
        }
        File file = new File(str);
        if (file.exists()) {
            file.delete();
            return !file.exists();
        }
        return false;
    }

    public static final boolean isContentUriVideo(PlayerVideoInfo playerVideoInfo) {
        String str = playerVideoInfo.path;
        if ((str == null || str.length() == 0 ? 1 : 0) == 0) {
            return StringsKt.c(str, "content://", false, 2);
        }
        return false;
    }

    // Encrypted files end with a 12-byte marker.
    public static boolean isMp4File(RandomAccessFile randomAccessFile) {
        // Reads the final 12 bytes and tests them with isNemoEncrypt. A file shorter than 12 bytes
        // is false. An exception allows up to five attempts, waiting 1 ms on the main thread or 10
        // ms elsewhere, with no wait after the fifth.
        if (randomAccessFile == null) {
            return false;
        }
        byte[] bArr = new byte[12];
        for (int i = 0; i < 5; i++) {
            try {
                long length = randomAccessFile.length();
                if (length < 12L) {
                    return false;
                }
                randomAccessFile.seek(length - 12L);
                randomAccessFile.read(bArr);
                return isNemoEncrypt(bytesToString(bArr));
            } catch (Exception e) {
                e.printStackTrace();
                if (i < 4) {
                    long delay = Looper.getMainLooper() == Looper.myLooper() ? 1L : 10L;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only a FileInputStream exposes a size, through its channel. Any other stream keeps size 0
     * and gives false. skip counts from the current position, so the stream must be at its start
     * for the last 12 bytes to be the ones read. Retries follow the same five-attempt scheme as
     * isMp4File.
     */
    public static boolean isMp4Stream(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        byte[] bArr = new byte[12];
        for (int i = 0; i < 5; i++) {
            try {
                long size = 0L;
                if (inputStream instanceof FileInputStream) {
                    FileChannel channel = ((FileInputStream) inputStream).getChannel();
                    if (channel != null) {
                        size = channel.size();
                    }
                }
                if (size < 12L) {
                    return false;
                }
                long skip = size - 12L;
                if (inputStream.skip(skip) != skip) {
                    return false;
                }
                if (inputStream.read(bArr) != 12) {
                    return false;
                }
                return isNemoEncrypt(bytesToString(bArr));
            } catch (Exception e) {
                e.printStackTrace();
                if (i < 4) {
                    long delay = Looper.getMainLooper() == Looper.myLooper() ? 1L : 10L;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decodes in two passes. The bounds pass reads only the dimensions. The sample size is then
     * the shorter side divided by i, at least 1, and i must be positive. A 4000 by 3000 image with
     * i = 500 gives 6, which BitmapFactory rounds down to a power of two, 4, so the result is 1000
     * by 750.
     */
    public static Bitmap decodeSampled(byte[] bArr, int i) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[12288];
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
        int i2 = options.outWidth;
        int i3 = options.outHeight;
        int i4 = i2 < i3 ? i2 / i : i3 / i;
        if (i4 < 1) {
            i4 = 1;
        }
        if (i4 < 1) {
            i4 = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i4;
        return BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
    }

    /**
     * Closes in argument order, skipping nulls and ignoring IOException. Other exceptions stop the
     * loop. copyFile passes each channel before its stream.
     */
    public static void closeAll(Closeable... closeableArr) {
        if (closeableArr != null) {
            for (Closeable closeable : closeableArr) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException unused) {
                    }
                }
            }
        }
    }

    /**
     * Validates both files before touching either. It throws for a null, missing or directory
     * source, for identical canonical paths, for a parent that cannot be created, and for a
     * read-only or directory destination. z copies the source's last-modified time after a
     * successful copy.
     */
    public static void copyFile(File file, File file2, boolean z) throws IOException {
        if (file == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (file2 == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!file.exists()) {
            throw new FileNotFoundException("Source '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("Source '" + file + "' exists but is a directory");
        }
        if (file.getCanonicalPath().equals(file2.getCanonicalPath())) {
            throw new IOException("Source '" + file + "' and destination '" + file2 + "' are the same");
        }
        File parentFile = file2.getParentFile();
        // mkdirs returns false when the directory already exists, so isDirectory is checked before
        // failing.
        if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IOException("Destination '" + parentFile + "' directory cannot be created");
        }
        if (file2.exists() && !file2.canWrite()) {
            throw new IOException("Destination '" + file2 + "' exists but is read-only");
        }
        if (file2.exists() && file2.isDirectory()) {
            throw new IOException("Destination '" + file2 + "' exists but is a directory");
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(file2);
            inputChannel = fileInputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();
            long size = inputChannel.size();
            long transferFrom;
            for (long j = 0L; j < size; j += transferFrom) {
                long remaining = size - j;
                // transferFrom writes at offset j in the output but reads from the input channel's
                // current position, which advances with each transfer, so the two stay aligned.
                // Each chunk is capped at 31457280 bytes (30 MB). A transfer that moves nothing
                // ends the loop early.
                transferFrom = outputChannel.transferFrom(inputChannel, j, remaining > 31457280L ? 31457280L : remaining);
                if (transferFrom == 0L) {
                    break;
                }
            }
        } finally {
            closeAll(outputChannel, fileOutputStream, inputChannel, fileInputStream);
        }
        // The lengths are compared after both files are closed, so a short copy surfaces as an
        // IOException instead of passing silently.
        long length = file.length();
        long length2 = file2.length();
        if (length != length2) {
            throw new IOException("Failed to copy full contents from '" + file + "" + file2 + "' Expected length: " + length + " Actual: " + length2);
        }
        if (z) {
            file2.setLastModified(file.lastModified());
        }
    }

    public static boolean isRegularFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    public static String getMediaType(boolean z) {
        return z ? "video_to_audio" : "video";
    }

    public static final void showFragmentSimple(DialogFragment dialogFragment, Context context) {
        // Mask 2 makes showFragment replace the null tag with its empty default.
        showFragment(dialogFragment, context, null, 2);
    }

    public static final boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static final boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * The channel info of an APK comment as a map: a JSON object of strings (v2), else the plain
     * channel name under "channel"; with entries, only their keys.
     */
    public static Map<String, String> parseChannelMap(String info, boolean v2, List<app.core.module.feature.install.model.ChannelEntry> entries) {
        // Malformed JSON gives null rather than an empty map. optString turns non-string values
        // into text, so a nested object is kept as its JSON string.
        Map<String, String> all = new HashMap<>();
        // When v2 is set but info does not start with '{' (for example, with leading whitespace),
        // info is treated as a plain channel name.
        if (v2 && info.startsWith("{")) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(info);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    all.put(key, json.optString(key));
                }
            } catch (org.json.JSONException e) {
                return null;
            }
        } else {
            all.put("channel", info.trim());
        }
        if (entries == null || entries.isEmpty()) {
            return all;
        }
        Map<String, String> picked = new HashMap<>();
        for (app.core.module.feature.install.model.ChannelEntry entry : entries) {
            // Entry keys absent from the parsed map are left out, not added with an empty value.
            if (all.containsKey(entry.key)) {
                picked.put(entry.key, all.get(entry.key));
            }
        }
        return picked;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs and the original
        // checked exception propagates as it is. zipFile picks RuntimeException for T, so it needs
        // no throws clause.
        throw (T) thrown;
    }
}
