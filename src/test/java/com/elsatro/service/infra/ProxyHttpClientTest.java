/*
 * Starts a JDK HttpServer on a loopback port that the system picks, sends one GET through
 * ProxyHttpClient built with a fixed agent string, and checks the status, the body and the
 * User-Agent the server saw. It then makes the no-argument call and requires a further request to
 * raise IllegalStateException. The server is stopped in finally, so a failed assertion does not
 * leave it listening.
 */
package com.elsatro.service.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.wallet.core.restframework.a.ProxyHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** A request through ProxyHttpClient reaches a local server, and a() shuts the client down. */
@RunWith(RobolectricTestRunner.class)
public class ProxyHttpClientTest {

    @Test
    public void aRequestReachesTheServerUntilTheClientIsShutDown() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-slot array lets the handler lambda store the header it saw, because a captured
        // local cannot be reassigned inside a lambda.
        final String[] agent = {null};
        server.createContext("/ping", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = "pong".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The port is read back after start because binding to port 0 picks a free one.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            ProxyHttpClient client = new ProxyHttpClient(RuntimeEnvironment.getApplication(), "elsatro-test");
            HttpResponse response = client.a(new HttpGet(url));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("pong", EntityUtils.toString(response.getEntity()));
            assertEquals("elsatro-test", agent[0]);

            client.a();
            try {
                client.a(new HttpGet(url));
                fail("a shut-down client still sent a request");
            } catch (IllegalStateException expected) {
                // the connection manager is shut down
            }
        } finally {
            server.stop(0);
        }
    }
}
