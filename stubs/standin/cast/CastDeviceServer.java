package standin.cast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a cast device (a TV on the same Wi-Fi; devices are not rebuilt): a small HTTP
 * server on 127.0.0.1 that answers {@code GET /info} with its id and name, the way the player's
 * CastDeviceController finds devices.
 */
public class CastDeviceServer {
  public final String id;
  public final String name;
  private HttpServer server;

  public CastDeviceServer(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /** Starts on a free port of 127.0.0.1 and returns its base URL, ending in "/". */
  public String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] body = new byte[0];
    int code = 404;
    if (exchange.getRequestURI().getPath().equals("/info")) {
      try {
        body = new JSONObject().put("id", id).put("name", name).toString().getBytes(StandardCharsets.UTF_8);
        code = 200;
      } catch (JSONException e) {
        code = 500;
      }
    }
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
