/*
 * Stand-in for the game server: its routes answer 200 with JSON computed from the request (the
 * route, the user id from the path and the request body). Synced basketball scores are kept and
 * make the leader board. For tests, the system property standin.game.status sets another HTTP
 * status, and standin.game.body, when set, is answered as the body as it is.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class GameServerRoutes {

    private static final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private static final AtomicLong sequence = new AtomicLong();

    private GameServerRoutes() {
    }

    static void register(HttpServer server) {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                JsonElement body = parse(StandInServer.readBody(exchange));
                String fixedBody = System.getProperty("standin.game.body");
                int status = Integer.parseInt(System.getProperty("standin.game.status", "200"));
                String answer = fixedBody != null ? fixedBody : compute(path, body).toString();
                StandInServer.answer(exchange, status, "application/json", answer);
            }
        };
        for (String context : new String[]{"/game_center/", "/wallet/", "/game/bonuschest/", "/basketball/", "/stream/"}) {
            server.createContext(context, handler);
        }
    }

    private static JsonElement parse(String text) {
        try {
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static JsonObject compute(String path, JsonElement body) {
        JsonObject result = new JsonObject();
        if (path.startsWith("/stream/")) {
            // analytics records: a sequence number per record, a count for a list
            JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            if (path.equals("/stream/record")) {
                result.addProperty("sequence_number", request.get("stream_name").getAsString() + "-" + sequence.incrementAndGet());
            } else {
                JsonElement records = request.has("records") ? parse(request.get("records").getAsString()) : JsonNull.INSTANCE;
                int count = records.isJsonArray() ? records.getAsJsonArray().size() : 0;
                result.addProperty("record_count", count);
                result.addProperty("failed_record_count", records.isJsonArray() ? 0 : 1);
                sequence.addAndGet(count);
            }
            return result;
        }
        int cut = path.lastIndexOf('/');
        String route = path.substring(1, cut);
        String userId = path.substring(cut + 1);
        result.addProperty("route", route);
        result.addProperty("user_id", userId);
        result.add("request", body);
        if (route.equals("basketball/sync_score") && body.isJsonObject() && body.getAsJsonObject().has("score")) {
            scores.merge(userId, body.getAsJsonObject().get("score").getAsInt(), Math::max);
        } else if (route.equals("basketball/leader_board")) {
            JsonArray board = new JsonArray();
            scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", e.getKey());
                row.addProperty("score", e.getValue());
                board.add(row);
            });
            result.add("leader_board", board);
        }
        return result;
    }
}
