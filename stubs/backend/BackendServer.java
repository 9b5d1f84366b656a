// Stand-in for the app's own backend (the server behind HttpClients), which can't be had: a small
// working HTTP server on 127.0.0.1 that keeps users, services, orders, wallets... in memory while
// it runs and answers in the envelope JSONHttpResponseHandler parses. Also the Qiniu upload/CDN
// host and the agreement/help pages.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Start with {@link #start(int)} (0 = a free port; returns the bound port), stop with
 * {@link #stop()}. {@link #baseUrl()} is the value the app's base-URL setting must hold.
 */
public final class BackendServer {

    private static HttpServer server;
    private static Store store;
    private static Router router;

    private BackendServer() {
    }

    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return port();
        }
        router = new Router();
        UserApi.register(router);
        MiscApi.register(router);
        ServiceApi.register(router);
        StandardApi.register(router);
        RequirementApi.register(router);
        ShopApi.register(router);
        MessageApi.register(router);
        OrderApi.register(router);
        WalletApi.register(router);
        RoleApi.register(router);
        FollowApi.register(router);
        FileApi.register(router);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
        final Router routes = router;
        final Store state = store;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                routes.dispatch(exchange, state);
            }
        });
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            store = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The app's base URL for this server, e.g. http://127.0.0.1:8080/api2/ */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api2/";
    }

    /** The running server's state, for tests to check what was stored. */
    public static synchronized Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("backend stand-in listening on " + baseUrl());
    }
}
