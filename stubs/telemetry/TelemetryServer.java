// Stand-in for the telemetry server that the monitoring service polls: a loopback HTTP server
// that records scans per QR id and serves the newest one.
package telemetry;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelemetryServer {
  static final String PATH = "/api/v1/telemetry/events/";

  public final HttpServer server;
  /** The newest scan of each QR id, as its JSON object. */
  private final Map<String, String> latest = new ConcurrentHashMap<>();
  private final AtomicInteger lastId = new AtomicInteger();

  /** Serves GET and POST on PATH + qrId for requests bearing the token; port 0 picks a free one. */
  public TelemetryServer(int port, String token) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, exchange -> {
      String qrId = exchange.getRequestURI().getPath().substring(PATH.length());
      int code = 200;
      String body;
      if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        code = 401;
        body = "{\"success\": false}";
      } else if ("POST".equals(exchange.getRequestMethod())) {
        String scan = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        record(qrId, number(scan, "latitude"), number(scan, "longitude"), number(scan, "accuracy"));
        body = "{\"success\": true}";
      } else {
        body = "{\"success\": true, \"latestLocation\": " + latest.getOrDefault(qrId, "null") + "}";
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(code, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  /** Records a scan of qrId under the next id, stamped now; the numbers are JSON literals. */
  public void record(String qrId, String latitude, String longitude, String accuracy) {
    latest.put(qrId, "{\"id\": " + lastId.incrementAndGet() + ", \"timestamp\": \"" + Instant.now()
        + "\", \"latitude\": " + latitude + ", \"longitude\": " + longitude + ", \"accuracy\": " + accuracy + "}");
  }

  /** The number under key in a flat JSON object, or 0 when it has none. */
  private static String number(String json, String key) {
    Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.eE+-]+)").matcher(json);
    return m.find() ? m.group(1) : "0";
  }

  /** Arguments: port and token. */
  public static void main(String[] args) throws IOException {
    TelemetryServer telemetry = new TelemetryServer(Integer.parseInt(args[0]), args[1]);
    System.out.println("Telemetry stand-in on http://localhost:" + telemetry.server.getAddress().getPort());
  }
}
