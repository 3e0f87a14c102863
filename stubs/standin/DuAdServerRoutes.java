/*
 * Stand-in for the DU ad server: answers a slot's ad list from a JSON file given to it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class DuAdServerRoutes {

    private DuAdServerRoutes() {
    }

    static void register(HttpServer server) {
    }
}
