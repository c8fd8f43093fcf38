package standin.subtitle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the online subtitle service the player searches (the code names no host): a small
 * HTTP server on 127.0.0.1 over a local folder of subtitle files, one sub-folder per language
 * (ISO 639-2, as "eng/clip.srt").
 * <ul>
 *   <li>{@code GET /search?languages=eng,fre&query=...&page=0}: the files in those languages whose
 *       name contains the query (or is contained in it), 20 a page, as a JSON array of
 *       {@code {name, desc, size, time_ms, format, url}};</li>
 *   <li>{@code GET /file/<lang>/<name>}: the file itself.</li>
 * </ul>
 */
public class SubtitleServer {
  private static final int PAGE = 20;
  public final File dir;
  private HttpServer server;

  public SubtitleServer(File dir) {
    this.dir = dir;
  }

  /** Starts on a free port of 127.0.0.1 and returns its base URL, ending in "/". */
  public String start() throws IOException {
    server = StandInServer.serve(this::handle);
    return StandInServer.baseUrl(server);
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    try {
      if (path.equals("/search")) {
        StandInServer.send(exchange, 200, search(query(exchange.getRequestURI().getRawQuery()), base(exchange)).toString().getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/file/")) {
        File file = new File(dir, path.substring("/file/".length()));
        if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
          StandInServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
          StandInServer.send(exchange, 404, new byte[0]);
        }
      } else {
        StandInServer.send(exchange, 404, new byte[0]);
      }
    } catch (JSONException e) {
      StandInServer.send(exchange, 500, new byte[0]);
    }
  }

  private JSONArray search(Map<String, String> params, String base) throws JSONException {
    String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
    int page = Integer.parseInt(params.getOrDefault("page", "0"));
    JSONArray results = new JSONArray();
    int index = 0;
    for (String lang : params.getOrDefault("languages", "").split(",")) {
      File[] files = new File(dir, lang).listFiles();
      if (lang.isEmpty() || files == null) continue;
      for (File file : files) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String stem = (dot < 0 ? name : name.substring(0, dot)).toLowerCase(Locale.ROOT);
        if (query.isEmpty() || !(stem.contains(query) || query.contains(stem))) continue;
        if (index++ / PAGE != page) continue;
        results.put(new JSONObject()
            .put("name", name)
            .put("desc", lang)
            .put("size", String.valueOf(file.length()))
            .put("time_ms", 0)
            .put("format", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT))
            .put("url", base + "file/" + lang + "/" + name));
      }
    }
    return results;
  }

  private static String base(HttpExchange exchange) {
    return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> params = new HashMap<>();
    if (raw == null) return params;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return params;
  }
}
