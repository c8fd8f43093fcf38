// Stand-in for the app's back-end servers, which are not reachable (every URL in the code is a
// placeholder): a small HTTP server on 127.0.0.1 that the tests start, answering the paths the
// app posts to, in the `{"status":1,"data":...}` envelope the app reads:
// - ad placement config (/api/adserver/mediation/get/): the config in its own file
//   ad_config.json under its data folder;
// - feedback (/api/feedback/feedback/add_feedback): stores each form;
// - upload URL (/sapi/media/mw/upload_tmp): hands out a URL under /upload/ where a PUT stores
//   the file;
// - device activation (/api/dev/device/did, .../signin, .../info): gives each new device id a
//   did, an A/B slot and its first time;
// - DSP attribution (/api/dev/device/attribute): the channel stored for a gaid in
//   attribution.json.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

  public final File dataDir;
  public final List<Map<String, String>> feedbackForms = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<>());
  private HttpServer server;

  public StandInServer(File dataDir) {
    this.dataDir = dataDir;
  }

  /** Starts on a free port of 127.0.0.1 and returns its base URL, ending in "/". */
  public String start() throws IOException {
    dataDir.mkdirs();
    server = serve(this::handle);
    return baseUrl();
  }

  public String baseUrl() {
    return baseUrl(server);
  }

  /** Serves every path with the handler on a free port of 127.0.0.1 (what each stand-in server runs on). */
  public static HttpServer serve(HttpHandler handler) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", handler);
    server.start();
    return server;
  }

  /** The base URL of a server that serve() started, ending in "/". */
  public static String baseUrl(HttpServer server) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Answers with the body (none when empty). */
  public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = readAll(exchange.getRequestBody());
    try {
      if (path.startsWith("/upload/") && "PUT".equals(exchange.getRequestMethod())) {
        File file = new File(dataDir, path.substring(1));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
          out.write(body);
        }
        reply(exchange, 200, ok(new JSONObject()));
        return;
      }
      Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
      switch (path) {
        case "/api/adserver/mediation/get/":
          File config = new File(dataDir, "ad_config.json");
          if (!config.exists()) {
            reply(exchange, 404, "{}");
          } else {
            String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            reply(exchange, 200, ok(new JSONObject(text)));
          }
          return;
        case "/api/feedback/feedback/add_feedback":
          feedbackForms.add(form);
          try (OutputStream out = new FileOutputStream(new File(dataDir, "feedback.jsonl"), true)) {
            out.write((new JSONObject(form) + "\n").getBytes(StandardCharsets.UTF_8));
          }
          reply(exchange, 200, ok(new JSONObject()));
          return;
        case "/sapi/media/mw/upload_tmp":
          String name = form.get("filename") == null ? "file" : form.get("filename");
          String url = baseUrl() + "upload/" + UUID.randomUUID() + "/" + name;
          reply(exchange, 200, ok(new JSONObject().put("url", url)));
          return;
        case "/api/dev/device/did":
        case "/api/dev/device/signin":
        case "/api/dev/device/info":
          reply(exchange, 200, ok(device(form)));
          return;
        case "/api/dev/device/attribute":
          File attribution = new File(dataDir, "attribution.json");
          JSONObject byGaid = attribution.exists()
              ? new JSONObject(new String(Files.readAllBytes(attribution.toPath()), StandardCharsets.UTF_8))
              : new JSONObject();
          JSONObject found = byGaid.optJSONObject(String.valueOf(form.get("gaid")));
          reply(exchange, 200, found == null ? "{\"status\":0}" : ok(found));
          return;
        default:
          reply(exchange, 404, "{}");
      }
    } catch (JSONException e) {
      reply(exchange, 500, "{}");
    }
  }

  /** One record per device id ("aid", else "gaid"), made on its first request. */
  private JSONObject device(Map<String, String> form) throws JSONException {
    String key = form.containsKey("aid") ? form.get("aid") : String.valueOf(form.get("gaid"));
    JSONObject device = devices.get(key);
    boolean reinstall = device != null;
    if (device == null) {
      long now = System.currentTimeMillis();
      device = new JSONObject()
          .put("did", UUID.randomUUID().toString().replace("-", ""))
          .put("gen_time", now)
          .put("abslot", String.valueOf(Math.abs(key.hashCode()) % 100))
          .put("install_time", now);
      devices.put(key, device);
    }
    String country = form.get("cou");
    return new JSONObject(device.toString())
        .put("country", country == null ? "" : country)
        .put("reinstall", reinstall ? 1 : 0);
  }

  private static String ok(JSONObject data) throws JSONException {
    return new JSONObject().put("status", 1).put("data", data).toString();
  }

  private static void reply(HttpExchange exchange, int code, String json) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
  }

  private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return form;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
