/*
 * Builds the common request parameters and global settings for the networking layer. init must run
 * first. It stores the config and the service providers in static fields and fills baseParams with
 * app, device and locale values. It also picks a bucket and sets up the signing key, the HTTP disk
 * cache and the global callback. Later, getPublicParams returns either the provider's own map or a
 * fresh copy of baseParams with per-call user, session and network values added. getBucket maps
 * the chosen bucket number onto NetworkBucket.
 */
package app.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverel.transfer.feature.base.host.entity.UserEntity;
import com.dorverel.transfer.feature.network.publish.config.AppNetConfig;
import com.dorverel.transfer.feature.network.publish.config.ParamProvider;

import app.core.module.common.base.util.AppInfo;
import app.common.util.StringUtil;
import app.core.module.feature.host.service.AppRuntimeService;
import app.core.module.feature.host.service.DeviceInfoProvider;
import app.core.module.feature.host.service.UserProvider;
import app.player.media.util.MediaUtilsKt;
import app.core.module.feature.network.api.NetworkManagerApi;
import app.core.module.feature.network.core.NetworkCallback;
import app.core.module.feature.network.core.NetworkUtil;
import app.core.module.feature.network.core.cache.DiskCache;
import app.core.module.feature.network.core.cache.HttpCacheManager;
import app.util.AppHelper;

import app.service.ServiceLocator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetworkManager implements NetworkManagerApi {

    public static AppNetConfig config;
    public static Context appContext;
    public static UserProvider userProvider;
    public static DeviceInfoProvider deviceInfo;
    /**
     * Stays -1 when no debug bucket is set and no DeviceInfoProvider is found. In that case no
     * bucket parameter is sent and getBucket returns null.
     */
    public static int bucketId = -1;
    public static Map<String, String> baseParams;

    @Override
    public void init(AppNetConfig config) {
        NetworkManager.config = config;

        userProvider = ServiceLocator.get(UserProvider.class);
        appContext = AppHelper.getService(AppRuntimeService.class).getAppContext();
        deviceInfo = ServiceLocator.get(DeviceInfoProvider.class);

        baseParams = new HashMap<>();
        baseParams.put("anm", config.getAppIdentity());

        // AppInfo is initialised here only when its cached version values are missing.
        String version = AppInfo.versionName;
        if (version == null) {
            AppInfo.init(appContext);
            version = AppInfo.versionName;
        }
        baseParams.put("ver", version);

        long versionCode = AppInfo.versionCode;
        if (versionCode <= 0) {
            AppInfo.init(appContext);
            versionCode = AppInfo.versionCode;
        }
        baseParams.put("verc", String.valueOf(versionCode));


        String countryCode;
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            telephonyManager = null;
        }
        // The country falls back from the SIM to the network, then to the default locale, then to
        // an empty string. A null TelephonyManager throws inside the try, which also ends in an
        // empty string.
        try {
            countryCode = telephonyManager.getSimCountryIso();

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().getCountry();
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCode = "";
        }
        baseParams.put("cou", countryCode);
        long timestamp = System.currentTimeMillis();
        baseParams.put("slan", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        baseParams.put("pf", "android");
        baseParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
        baseParams.put("brd", StringUtil.toSafeString(Build.BRAND));
        baseParams.put("mod", StringUtil.toSafeString(Build.MODEL));


        TelephonyManager manager = null;
        try {
            manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String operator = null;
        if (manager != null) {
            try {
                operator = manager.getNetworkOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The operator may be null here, which a HashMap accepts.
        baseParams.put("isp", operator);
        baseParams.put("pkg", appContext.getPackageName());

        // bucketId
        if(config.getDebugBucketID() != -1){
            bucketId = config.getDebugBucketID() % 100;
            bucketId = Math.abs(bucketId);
        } else if(deviceInfo != null){
            bucketId = deviceInfo.getSessionId().hashCode() % 100;
            bucketId= Math.abs(bucketId);
        }
        if(bucketId != -1){
            baseParams.put("bucket", String.valueOf(bucketId));
        }

        //设置签名的key
        NetworkUtil.signKey = "YOUR_SIGN_KEY";

        // 设置http缓存
        HttpCacheManager cacheManager = HttpCacheManager.getInstance();
        // The disk cache is created and initialised in httpCache under the network cache
        // directory. A non-null filter list from the config replaces the cache's filter
        // parameters.
        File cacheDir = new File(NetworkUtil.getCacheDir(), "httpCache");
        (cacheManager.diskCache = new DiskCache(cacheDir)).init();
        List<String> cacheFilterParams = config.getCacheFilterParams();
        if (cacheFilterParams != null) {
            HttpCacheManager filterManager = HttpCacheManager.getInstance();
            filterManager.filterParams.clear();
            filterManager.filterParams.addAll(cacheFilterParams);
        }

        // 设置Global回调
        NetworkUtil.callback = new NetworkCallback() {
        };
    }





    @Override
    public Map<String, String> getParams() {
        return getPublicParams();
    }


    /**
     * A non-empty map from the config's ParamProvider is returned as it is. Otherwise the default
     * map gets locale, start type and region when they are non-empty, and then the provider's
     * extra parameters, which overwrite any key they share.
     */
    public static Map<String, String> getPublicParams() {
        if (config != null && config.getParamProvider() != null) {
            ParamProvider provider = config.getParamProvider();
            Map<String, String> allPublicParams = provider.getAllPublicParams();
            if (allPublicParams == null || allPublicParams.isEmpty()) {
                Map<String, String> defaultMap = buildDefaultParams();
                String locale = provider.getAppLocale();
                if (!TextUtils.isEmpty(locale)) {
                    defaultMap.put("lan", locale);
                }
                String startType = provider.getStartType();
                if (!TextUtils.isEmpty(startType)) {
                    defaultMap.put("sty", startType);
                }
                String region = provider.getAppRegion();
                if (!TextUtils.isEmpty(region)) {
                    defaultMap.put("reg", region);
                }
                Map<String, String> extra = provider.getExtraPublicParam();
                if (extra != null) {
                    defaultMap.putAll(extra);
                }
                return defaultMap;
            } else {
                return allPublicParams;
            }
        } else {
            return buildDefaultParams();
        }
    }

    /**
     * Copies baseParams, so init must have run first. Each call adds a new random uuid, and uid is
     * added only for a logged-in user with a non-empty uid. Without a DeviceInfoProvider the map
     * stops there. With one, device, session, channel and network values are added, and cou is
     * overwritten by the provider's country.
     */
    public static Map<String, String> buildDefaultParams() {
        HashMap<String, String> map = new HashMap<>(baseParams);
        map.put("uuid", UUID.randomUUID().toString());
        if (userProvider != null && userProvider.isLoggedIn()) {
            UserEntity userEntity = userProvider.getUserEntity();
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getUid())) {
                map.put("uid", userEntity.getUid());
            }
        }
        if(deviceInfo == null){
            return map;
        }
        map.put("sid", deviceInfo.getSessionId());
        map.put("did", deviceInfo.getDeviceId());
        map.put("aid", deviceInfo.getAppId());
        map.put("gaid", deviceInfo.getGaid());
        map.put("cha", deviceInfo.getChannel());
        map.put("sub", deviceInfo.getSubChannel());
        map.put("abslot", deviceInfo.getAbSlot());
        map.put("cou", deviceInfo.getCountry());
        // 网络类型
        map.put("net", MediaUtilsKt.getNetworkTypeName(appContext));
        return map;
    }

    /**
     * Throws IllegalStateException until init has stored a config.
     */
    public static AppNetConfig requireConfig() {
        if (config == null) {
            throw new IllegalStateException("Need Call NetworkManager initNetwork first");
        }
        return config;
    }

    @Override
    public NetworkBucket getBucket() {
        if(bucketId < 0){
            return null;
        }
        if(bucketId < 10){
            return NetworkBucket.values()[bucketId];
        }
        return NetworkBucket.values()[(bucketId / 10) + 9];
    }
}
