/*
 * Serves local HTTP for tests and lets them wait on the Robolectric main looper. The constructor
 * binds and starts the server, url builds addresses on its port, and handle runs on the server's
 * thread, appending each request URI to the shared requests list that hits counts from the test
 * thread; stop should follow once a test is done.
 */
package com.nornera.android.utility;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Plain HTTP server on 127.0.0.1 for the ad side's tests: records each request; answers paths
 * under /fail with 500, .png paths with a 40x20 PNG, anything else with 200 "ok".
 */
final class TestServer implements HttpHandler
{
    /**
     * Copy-on-write so the server thread can append while a test iterates without a
     * ConcurrentModificationException; entries keep any query string.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    TestServer() throws IOException
    {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    int hits(String path)
    {
        int n = 0;
        for (String request : requests)
        {
            // Counts exact matches and the same path with a query, so hits("/a") counts "/a" and
            // "/a?x=1" but not "/ab" or "/a/b".
            n += request.equals(path) || request.startsWith(path + "?") ? 1 : 0;
        }
        return n;
    }

    void stop()
    {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().toString();
        requests.add(path);
        byte[] body = "ok".getBytes("UTF-8");
        // Checked apart from the suffix, so "/fail.png" gets status 500 with a PNG body.
        int status = path.startsWith("/fail") ? 500 : 200;
        if (path.endsWith(".png"))
        {
            BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            // Headers must be added before sendResponseHeaders commits them.
            exchange.getResponseHeaders().add("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there).
     */
    static void await(Callable<Boolean> condition) throws Exception
    {
        // At most 250 rounds of 20 ms sleep, about 5 s plus idling time; the looper is idled
        // before each check so results posted there are visible.
        for (int i = 0; i < 250; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 5 s");
    }
}
