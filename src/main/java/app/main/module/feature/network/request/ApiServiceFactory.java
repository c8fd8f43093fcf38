package app.main.module.feature.network.request;

import android.content.Context;

import com.dorverel.share.transfer.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services bound to one host. {@link #serverUrl} is the setting that names the app's
 * server: prefs "server", key "base_url", else the string resource server_base_url.
 */
public class ApiServiceFactory {

  private final Retrofit retrofit;

  public ApiServiceFactory(String host) {
    retrofit = new Retrofit.Builder()
        .baseUrl(host.endsWith("/") ? host : host + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  public <T> T create(Class<T> service) {
    return retrofit.create(service);
  }

  public static String serverUrl(Context context) {
    return context.getSharedPreferences("server", Context.MODE_PRIVATE)
        .getString("base_url", context.getString(R.string.server_base_url));
  }
}
