/*
 * Stand-in for the DU ad server. Its data is the JSON file named by the system property
 * duad.ads.file, read on each request:
 *   {"config": {"logPriority": 1, ..., "list": [{"sid": 7, "priority": ["download"], "wt": {...}}]},
 *    "ads": {"7": [{"id": 1, "pkg": "...", "title": "...", ...}]}}
 * GET /adunion/slot/getSrcPrio?sid=7,8 answers {"datas": config with the list of those slots};
 * GET /adunion/slot/ads?sid=7&pn=1&ps=10 answers page pn (ps ads) of the slot's ads as
 * {"datas": {"sId": 7, "logId": "...", "list": [{"ads": [...]}]}}. No file: 503.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DuAdServerRoutes {

    private DuAdServerRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/adunion/slot/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String file = System.getProperty("duad.ads.file");
                    if (file == null || !Files.exists(Paths.get(file))) {
                        StandInServer.answer(exchange, 503, "text/plain", "no ad data");
                        return;
                    }
                    JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                    String path = exchange.getRequestURI().getPath();
                    JSONObject datas;
                    if (path.endsWith("/getSrcPrio")) {
                        datas = slotConfigs(data.optJSONObject("config"), query.get("sid"));
                    } else if (path.endsWith("/ads")) {
                        datas = ads(data.optJSONObject("ads"), query);
                    } else {
                        StandInServer.answer(exchange, 404, "text/plain", "no route " + path);
                        return;
                    }
                    StandInServer.answer(exchange, 200, "application/json", new JSONObject().put("datas", datas).toString());
                } catch (Exception e) {
                    StandInServer.answer(exchange, 500, "text/plain", e.toString());
                }
            }
        });
    }

    private static JSONObject slotConfigs(JSONObject config, String sids) throws Exception {
        JSONObject datas = new JSONObject(config == null ? "{}" : config.toString());
        JSONArray all = datas.optJSONArray("list");
        JSONArray list = new JSONArray();
        List<String> wanted = Arrays.asList(sids == null ? new String[0] : sids.split(","));
        for (int i = 0; all != null && i < all.length(); i++) {
            if (wanted.contains(String.valueOf(all.getJSONObject(i).optInt("sid")))) {
                list.put(all.getJSONObject(i));
            }
        }
        return datas.put("list", list);
    }

    private static JSONObject ads(JSONObject ads, Map<String, String> query) throws Exception {
        String sid = query.get("sid");
        int page = Math.max(1, parse(query.get("pn"), 1));
        int size = Math.max(0, parse(query.get("ps"), 10));
        JSONArray all = ads == null ? null : ads.optJSONArray(sid);
        JSONArray pageAds = new JSONArray();
        for (int i = (page - 1) * size; all != null && i < all.length() && i < page * size; i++) {
            pageAds.put(all.get(i));
        }
        return new JSONObject().put("sId", parse(sid, 0)).put("logId", sid + "-" + page + "-" + System.currentTimeMillis())
                .put("list", new JSONArray().put(new JSONObject().put("ads", pageAds)));
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
