/*
 * Supplies the player's data source factory, answers queries about the current segment from
 * mediaInfo, and relays extractor and parse callbacks to an optional delegate or listener.
 * createHttpSource builds the HttpSource, keeps it in httpSource and sets this object as the
 * factory's extractorDelegate. The sniffer hook a(String, long) later reads the encryption index
 * through that same httpSource. Segment and delegate queries return 0, false or null when
 * mediaInfo or delegate is unset.
 */
package app.media.exo;

import android.content.Context;
import android.net.Uri;

import app.player.media.util.MediaUtilsKt;
import app.media.kit.library.player.source.SegmentInfo;
import app.media.kit.play.core.extractor.callback.ExtractorCallback;
import app.media.kit.play.core.player.listener.EncryptListener;
import app.media.kit.play.core.player.listener.ParseListener;
import app.media.kit.play.core.util.LazyUtils;
import app.media.kit.library.player.util.LogUtils;
import app.common.media.AudioSegmentInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class ExoMediaSource implements e.l.a.c.d1.x.g, ExtractorCallback, EncryptionAware {

    private static final String TAG = "ExoMediaSource";

    public e.l.a.c.d1.x.g delegate;

    public ParseListener parseListener;

    public EncryptListener encryptListener;

    public AudioSegmentInfo mediaInfo;
    public int trackIndex;
    public CallbackHolder callbackHolder;
    public Uri uri;
    /**
     * Set to true once the sniffer hook sees an encrypted tail; nothing here resets it.
     */
    public boolean encryptionDetected = false;
    public HttpSource httpSource;


    /**
     * Wraps the HTTP factory in CachedMediaSource only when caching is requested and CacheManager
     * has a cache; otherwise the plain HTTP factory is returned. That factory is built in both
     * cases.
     */
    public final e.l.a.c.l1.o.a_2 createSourceWithCache(Context context, boolean cacheSupport,
                                                         Map<String, String> headers) {
        if (cacheSupport) {
            e.l.a.c.l1.d0.c cache = CacheManager.getInstance(context).getCache();
            if (cache != null) {
                return new CachedMediaSource(cache, createHttpSource(context, headers), 2);
            }
        }
        return createHttpSource(context, headers);
    }


    @Override
    public boolean w() {
        return mediaInfo != null;
    }

    @Override
    public int z() {
        return trackIndex;
    }

    @Override
    public long u() {
        return mediaInfo != null ? mediaInfo.offset : 0;
    }

    @Override
    public int v() {
        return mediaInfo != null ? mediaInfo.size : 0;
    }

    @Override
    public int s() {
        // A zero or negative count is reported as 0, so -1 becomes 0.
        return mediaInfo != null && mediaInfo.count > 0 ? mediaInfo.count : 0;
    }




    /**
     * Forwards to the delegate first, then reports encryption only when the uri scheme is
     * supported or uri is null, and the path's last 12 characters pass isNemoEncrypt. A path of 12
     * characters or fewer never matches.
     */
    @Override
    public boolean a(String path, long bytes) {
        LogUtils.log(TAG, "onSniffer brand=" + path + "--available=" + bytes);
        if (delegate != null) {
            delegate.a(path, bytes);
        }

        //检查scheme是否支持
        if (uri != null && !LazyUtils.isSupportedScheme(uri.getScheme())) {
            return false;
        }
        //检查后缀是否已加密
        if (path != null && path.length() > 12 && MediaUtilsKt.isNemoEncrypt(path.substring(path.length() - 12))) {
            // Relies on createHttpSource having run, since httpSource is read here without a null
            // check.
            DefaultHttpDataSourceX dataSource = httpSource.dataSource;
            AudioSegmentInfo info = null;
            //初始化加密索引
            try {
                // Without an index spec, info stays null and the listener is skipped, yet the
                // method still returns true; a failed index read is only logged.
                if (dataSource.encryptIndexSpec != null) {
                    dataSource.prepareEncryptIndex(bytes);
                    dataSource.readEncryptIndex(dataSource.encryptIndexSpec);
                    info = dataSource.encryptInfo;
                }
            } catch (e.l.a.c.l1.w_2.c ex) {
                e.l.a.c.m1.o.b("DefaultHttpDataSourceX", "initEncryptIndex error=" + ex.toString());
            }
            if (encryptListener != null && info != null) {
                encryptListener.onMediaInfo(info);
            }
            encryptionDetected = true;
            return true;
        }
        return false;
    }

    @Override
    public void a(long moovSize, long bytes) {
        LogUtils.log(TAG, "onMoovReaded moovSize=" + moovSize + "--available=" + bytes);
        if (delegate != null) {
            delegate.a(moovSize, bytes);
        }
    }

    /**
     * Same tail test as the sniffer hook without its side effects: true only for paths longer than
     * 12 characters whose last 12 pass isNemoEncrypt.
     */
    @Override
    public boolean d(String path) {
        LogUtils.log(TAG, "isEncryption");
        boolean result = false;
        //检查后缀是否已加密
        if (path != null && path.length() > 12) {
            String token = path.substring(path.length() - 12);
            if (MediaUtilsKt.isNemoEncrypt(token)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void a(List<SegmentInfo> indexModels) {
        if (delegate != null) {
            delegate.a(indexModels);
        }
    }

    /////////////////////////////////delegate hook////////////////////////////////////////////////////
    @Override
    public int q() {
        return delegate != null ? delegate.q() : 0;
    }

    @Override
    public boolean c() {
        return delegate != null && delegate.c();
    }

    @Override
    public Object e(int index) throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        return delegate != null ? delegate.e(index) : null;
    }

    @Override
    public Object A() throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        return delegate != null ? delegate.A() : null;
    }


    /////////////////////////////////ExtractorCallback hook////////////////////////////////////////////////////
    @Override
    public void b(int errorCode, int extractorIndex) {
        // This hook and the three after it log, then pass their arguments unchanged to
        // parseListener, doing nothing more when it is null.
        LogUtils.log(TAG, "hitParseIndexModel");
        if (this.parseListener != null) {
           this.parseListener.onHitParseIndexModel(errorCode, extractorIndex);
        }
    }

    @Override
    public void a(long time) {
        LogUtils.log(TAG, "ffmpegParseTime");
        if (this.parseListener != null) {
            this.parseListener.onFfmpegParseTime(time);
        }
    }

    @Override
    public void e() {
        LogUtils.log(TAG, "onNoneAvailableExtractor");
        if (this.parseListener != null) {
           this.parseListener.onNoneAvailableExtractor();
        }
    }

    @Override
    public void c(int errorCode, int extractorIndex) {
        LogUtils.log(TAG, "ffmpegParseErrorCode");
        if (this.parseListener != null) {
           this.parseListener.onFfmpegParseErrorCode(errorCode, extractorIndex);
        }
    }


    public e.l.a.c.l1.o.a_2 createHttpSource(Context context, Map<String, String> headers) {
        String userAgent;
        // The built-in user agent applies when headers is null, empty or lacks User-Agent;
        // otherwise the caller's value is used, and the whole map is also added to
        // requestProperties.
        if (headers == null || headers.isEmpty() || !headers.containsKey("User-Agent")) {
            userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-J700F Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/86.0.4240.75 Mobile Safari/537.36";
        } else {
            userAgent = headers.get("User-Agent");
        }
        // Each call replaces httpSource, so the sniffer hook reads the index through the most
        // recently built source.
        httpSource = new HttpSource(userAgent, null, 8000,
                8000, true);
        if (headers != null && !headers.isEmpty()) {
            httpSource.requestProperties.a(headers);
        }
        HttpMediaSource source = new HttpMediaSource(context, httpSource);
        source.extractorDelegate = this;
        return source;
    }

}
