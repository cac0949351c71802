// Stand-in for the game's slots server (/share_track) and Facebook's Graph API, neither of which
// can be reached here: one small HTTP server on 127.0.0.1 for runs and tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    /** The parameters of each /share_track request, in the order they came. */
    public final List<Map<String, String>> shareTracks = new CopyOnWriteArrayList<>();

    private final JSONObject accounts;
    private final HttpServer http;

    /** accounts: by access token, each holding Graph objects by path (me, me/friends, ...). */
    public StandInServer(int port, JSONObject accounts) throws IOException {
        this.accounts = accounts;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        // Parameters come only from the query; the Graph API also reads a POST's form body.
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("share_track")) {
            shareTracks.add(params);
            boolean known = params.containsKey("target_link") && params.containsKey("packagename");
            answer(exchange, 200, new JSONObject().put("code", known ? 0 : 1));
            return;
        }

        JSONObject account = accounts.optJSONObject(String.valueOf(params.remove("access_token")));
        boolean post = exchange.getRequestMethod().equals("POST");
        if (account == null || !(post ? path.equals("me/feed") : account.has(path))) {
            answer(exchange, 400, new JSONObject().put("error", new JSONObject().put("message", "unknown token or path " + path)));
        } else if (post) {
            if (!account.has(path)) {
                account.put(path, new JSONObject().put("data", new JSONArray()));
            }
            JSONArray feed = account.getJSONObject(path).getJSONArray("data");
            feed.put(new JSONObject(params));
            answer(exchange, 200, new JSONObject().put("id", "post_" + feed.length()));
        } else {
            // With no fields the whole stored object is returned, where the Graph API gives only
            // defaults, such as id and name for me.
            JSONObject object = account.getJSONObject(path);
            String fields = params.get("fields");
            if (fields != null && object.has("data")) {
                JSONArray data = object.getJSONArray("data");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    kept.put(only(data.getJSONObject(i), fields));
                }
                object = new JSONObject().put("data", kept);
            } else if (fields != null) {
                object = only(object, fields);
            }
            answer(exchange, 200, object);
        }
    }

    /** The fields named, such as "id, name" or "picture.width(50).height(50),name". */
    private static JSONObject only(JSONObject object, String fields) throws JSONException {
        JSONObject kept = new JSONObject();
        for (String field : fields.split(",")) {
            // Modifiers after a dot or parenthesis are dropped and the stored value returned as
            // is; the Graph API shapes the field by them.
            String name = field.trim().split("[.(]")[0];
            if (object.has(name)) {
                kept.put(name, object.get(name));
            }
        }
        return kept;
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
