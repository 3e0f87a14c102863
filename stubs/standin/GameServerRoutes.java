/*
 * Stand-in for the game server: its routes answer 200 with JSON computed from the request.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class GameServerRoutes {

    private GameServerRoutes() {
    }

    static void register(HttpServer server) {
    }
}
