// Stand-in for the game's API server: a loopback HTTP server speaking HTTPAdapter's AES protocol.
package gameapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import core.AES;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves loopback HTTP requests through one handler. A POST's form field data is decoded with AES
 * and answered by path; the answer goes back AES-encrypted inside a json with success 1, or as
 * success 0 when the json can't be read. A GET gets its raw query encrypted back. At login each
 * new device_id gets the map size plus one as its id, and the values set by AcceptPayments and
 * SetShowAds are carried in the answers.
 */
public class GameApiServer {

    private final HttpServer server;
    // device_id -> player_id
    private final Map<String, Integer> players = new ConcurrentHashMap<String, Integer>();
    private volatile boolean acceptPayments = false;
    private volatile int showAds = 1;

    private GameApiServer(HttpServer server) {
        this.server = server;
    }

    // Port 0 picks a free port.
    public static GameApiServer Start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            GameApiServer api = new GameApiServer(http);
            http.createContext("/", api::Handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String GetUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void Stop() {
        server.stop(0);
    }

    public void AcceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    public void SetShowAds(int value) {
        showAds = value;
    }

    private void Handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String sent = AES.Decode(FormField(form, "data"));
                JSONObject reply = new JSONObject();
                reply.put("success", 1);
                reply.put("data", AES.Encrypt(Answer(exchange.getRequestURI().getPath(), sent)));
                body = reply.toString();
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                body = AES.Encrypt(query == null ? "" : query);
            }
        } catch (JSONException e) {
            // Unreadable json: HTTPAdapter takes success 0 as a failure.
            body = "{\"success\":0}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The answer json for a POST's decoded json; other paths echo it.
    private String Answer(String path, String sent) throws JSONException {
        JSONObject answer = new JSONObject();
        if (path.equals("/login")) {
            String device = new JSONObject(sent).optString("device_id");
            Integer id = players.computeIfAbsent(device, d -> players.size() + 1);
            answer.put("player_id", id);
            answer.put("show_ads", showAds);
            answer.put("stat_path", GetUrl() + "/stat/" + id);
        } else if (path.equals("/payment_check")) {
            answer.put("transaction_id", new JSONObject(sent).optString("transaction_id"));
            answer.put("status", acceptPayments ? "1" : "0");
        } else {
            return sent;
        }
        return answer.toString();
    }

    // One field of an application/x-www-form-urlencoded body, or "" when absent.
    private static String FormField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
