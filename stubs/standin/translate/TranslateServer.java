package standin.translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the translation web services the player's subtitle translation calls (Google and
 * Bing; the code names no host). It does not translate: {@code POST /translate/<channel>} with
 * {@code {from, to, texts}} answers {@code {texts}} with the same lines, so the app's translation
 * path runs end to end. Anything else is a 400.
 */
public class TranslateServer {
  private HttpServer server;

  /** Starts on a free port of 127.0.0.1 and returns its base URL, ending in "/". */
  public String start() throws IOException {
    server = StandInServer.serve(this::handle);
    return StandInServer.baseUrl(server);
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int code = 400;
    byte[] body = new byte[0];
    try (InputStream in = exchange.getRequestBody()) {
      JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/translate/")) {
        body = new JSONObject().put("texts", request.getJSONArray("texts")).toString().getBytes(StandardCharsets.UTF_8);
        code = 200;
      }
    } catch (JSONException e) {
      // a malformed request stays a 400
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    StandInServer.send(exchange, code, body);
  }
}
