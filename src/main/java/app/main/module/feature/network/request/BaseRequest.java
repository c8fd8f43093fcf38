/*
 * execute turns the builder into one OkHttp call. Params go into a form POST or a GET query, and
 * the call is enqueued. The reply body is parsed with Gson into the subclass's type argument, and
 * the listener is called on the main thread. Every failure goes through deliverFailure. It uses
 * code -1 for a bad URL or an IO error, -2 for a parse error, and the HTTP status otherwise. A
 * RetryRequestListener with retries left makes it run execute again instead.
 */
package app.main.module.feature.network.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.lib.core.feature.network.retry.RetryRequestListener;
import app.main.module.feature.network.client.Request;
import app.main.module.feature.network.client.callback.RequestListener;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends the builder's params to host + api and hands the parsed reply of type T to its listener.
 */
public class BaseRequest<T> {

  public final Request.RequestBuilder<T> builder;

  public BaseRequest(Request.RequestBuilder<T> builder) {
    this.builder = builder;
  }

  public boolean dataNeedDecode() {
    return false;
  }

  /** The T of the subclass, e.g. BaseRequestEntity&lt;DidEntity&gt;. */
  public Type resovleClazzInfo() {
    // Reads the first type argument of the direct superclass, so the concrete class must directly
    // extend a parameterized BaseRequest; an instance of BaseRequest itself is not parameterized
    // and the cast throws.
    return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
  }

  public void execute() {
    String host = builder.host == null ? "" : builder.host;
    String api = builder.api == null ? "" : builder.api;
    if (host.endsWith("/") && api.startsWith("/")) {
      api = api.substring(1);
    }
    HttpUrl url = HttpUrl.parse(host + api);
    // HttpUrl.parse returns null for text that is not an http or https URL, such as an empty host;
    // this fails without touching the network.
    if (url == null) {
      deliverFailure(-1, "bad url: " + host + api);
      return;
    }
    okhttp3.Request.Builder request = new okhttp3.Request.Builder();
    Map<String, String> params = builder.params;
    if (builder.method == 2) {
      FormBody.Builder form = new FormBody.Builder();
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          // Params with a null value are left out of the form.
          if (entry.getValue() != null) {
            form.add(entry.getKey(), entry.getValue());
          }
        }
      }
      request.url(url).post(form.build());
    } else {
      HttpUrl.Builder query = url.newBuilder();
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          // In the query, a null value adds the name without "=value".
          query.addQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      request.url(query.build());
    }
    // The timeout covers the whole call, from connecting to reading the body; with no config it is
    // 15000 ms.
    long timeout = builder.config == null ? 15_000 : builder.config.timeoutMillis;
    OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
    client.newCall(request.build()).enqueue(new Callback() {
      @Override
      public void onFailure(@NonNull Call call, @NonNull IOException e) {
        deliverFailure(-1, e.getMessage());
      }

      @Override
      public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read before the status check so that an error reply's text becomes the
        // failure message.
        String body = response.body() == null ? "" : response.body().string();
        if (!response.isSuccessful()) {
          deliverFailure(response.code(), body);
          return;
        }
        T result;
        try {
          // An empty body parses to null, and that null reaches onSuccess.
          result = new Gson().fromJson(body, resovleClazzInfo());
        } catch (RuntimeException e) {
          deliverFailure(-2, e.getMessage());
          return;
        }
        // OkHttp calls back on its own thread, so the listener call is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
          if (builder.listener != null) {
            builder.listener.onSuccess(result);
          }
        });
      }
    });
  }

  private void deliverFailure(int code, String message) {
    RequestListener<T> listener = builder.listener;
    // retry() counts down, so retryCount 2 gives the first attempt plus two more, then onFailure.
    // The retry starts at once, with no delay.
    if (listener instanceof RetryRequestListener && ((RetryRequestListener<T>) listener).retry()) {
      execute();
      return;
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      if (listener != null) {
        listener.onFailure(code, message);
      }
    });
  }
}
