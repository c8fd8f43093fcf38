package standin.cast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a cast device (a TV on the same Wi-Fi; devices are not rebuilt): a small HTTP
 * server on 127.0.0.1 that answers {@code GET /info} with its id and name, the way the player's
 * CastDeviceController finds devices, and takes the controller's calls: {@code POST /play}
 * ({url, title, position, duration}; it fetches the url, and a url it cannot fetch is a media
 * error), {@code /pause}, {@code /resume}, {@code /seek} ({position}), {@code /forward} and
 * {@code /rewind} (10 s), {@code /volume} ({step}), {@code /subtitle} ({url}), {@code /stop};
 * {@code GET /status} reports {state, position, duration, volume, title}: state 1 playing,
 * 2 paused, 4 finished, 9 media error, 0 idle. It decodes nothing: while playing, the position
 * follows the clock.
 */
public class CastDeviceServer {
  public final String id;
  public final String name;
  private HttpServer server;
  private int state;
  private long position;
  private long duration;
  private long playingSince;
  private int volume = 50;
  private String title = "";
  public String subtitleUrl;

  public CastDeviceServer(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /** Starts on a free port of 127.0.0.1 and returns its base URL, ending in "/". */
  public String start() throws IOException {
    server = StandInServer.serve(this::handle);
    return StandInServer.baseUrl(server);
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    byte[] body = new byte[0];
    int code = 200;
    String path = exchange.getRequestURI().getPath();
    try {
      JSONObject request = "POST".equals(exchange.getRequestMethod())
          ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new JSONObject();
      long now = System.currentTimeMillis();
      if (state == 1) {
        position = Math.min(position + now - playingSince, duration > 0 ? duration : Long.MAX_VALUE);
        playingSince = now;
        if (duration > 0 && position >= duration) state = 4;
      }
      switch (path) {
        case "/info":
          body = new JSONObject().put("id", id).put("name", name).toString().getBytes(StandardCharsets.UTF_8);
          break;
        case "/status":
          body = new JSONObject().put("state", state).put("position", position).put("duration", duration)
              .put("volume", volume).put("title", title).toString().getBytes(StandardCharsets.UTF_8);
          break;
        case "/play":
          title = request.optString("title");
          position = request.optLong("position");
          duration = request.optLong("duration");
          playingSince = now;
          state = fetchable(request.optString("url")) ? 1 : 9;
          break;
        case "/pause":
          if (state == 1) state = 2;
          break;
        case "/resume":
          if (state == 2) state = 1;
          break;
        case "/seek":
          position = request.getLong("position");
          break;
        case "/forward":
          position = Math.min(position + 10_000, duration);
          break;
        case "/rewind":
          position = Math.max(position - 10_000, 0);
          break;
        case "/volume":
          volume = Math.max(0, Math.min(100, volume + 10 * request.getInt("step")));
          break;
        case "/subtitle":
          subtitleUrl = request.optString("url");
          break;
        case "/stop":
          state = 0;
          position = 0;
          break;
        default:
          code = 404;
      }
    } catch (JSONException e) {
      code = 400;
    }
    StandInServer.send(exchange, code, body);
  }

  /** Whether the media at url answers, as a TV checks before it plays. */
  private static boolean fetchable(String url) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(2000);
      try (InputStream in = connection.getInputStream()) {
        return connection.getResponseCode() == 200 && in.read() != -1;
      }
    } catch (IOException e) {
      return false;
    }
  }
}
