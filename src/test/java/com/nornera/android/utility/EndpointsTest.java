/*
 * Checks two things. First, the URLs and methods that ServiceEndpoints and ApiEndpoints build from
 * their templates. Second, how RequestTaskFactory tasks classify responses from a local JDK
 * HttpServer whose request path gives the status code to return. The ErrorHandlerManager collects
 * every response that is not a success, including a refused connection after the server has
 * stopped. ServerResponses built directly from exceptions then show which errors count as
 * unauthorized.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EndpointsTest
{
    @Test
    public void endpointUrlsAreFilledFromTheirTemplates()
    {
        // The first argument fills the retail segment and the second the map segment of the
        // template.
        Endpoint svg = ServiceEndpoints.retailMapSvgUrl("11", "10");
        assertEquals("GET", svg.getMethod());
        assertEquals("https://maps.backend.example/api/v1/retails/11/retail_maps/10/image/svg", svg.getUrl());
        // The shared template is left as it was.
        assertEquals("https://maps.backend.example/api/v1/retails/12/retail_maps/3/image/svg",
                ServiceEndpoints.retailMapSvgUrl("12", "3").getUrl());
        // The template already holds the host and path, and only the retail id is filled in.
        assertEquals("https://maps.backend.example/api/v1/retails/11/navigation_graph", ServiceEndpoints.navigationGraphUrl("11").getUrl());
        // toString gives the method and the URL separated by one space.
        assertEquals("POST https://location.backend.example/v2/location/locate", ServiceEndpoints.locateUrl().toString());
        assertEquals("POST https://sdk.platform.example/v2/config", ServiceEndpoints.configUrl().toString());
        assertEquals("POST https://adserver.example/api/v3/ad_for", ApiEndpoints.getAdForUrl().toString());
        assertEquals("GET https://events.example/install", ApiEndpoints.getInstallUrl().toString());
    }

    @Test
    public void responsesFollowTheStatusRules() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back when the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String path = exchange.getRequestURI().getPath();
                // The path "/200" becomes status 200, so each test URL chooses its own response
                // code.
                int status = Integer.parseInt(path.substring(1));
                // The body echoes the request method, so the client's verb can be checked from the
                // response.
                byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final List<ServerResponse> failures = new ArrayList<ServerResponse>();
        // Every response that the tasks treat as a failure reaches this handler and is recorded in
        // order.
        ErrorHandlerManager handler = new ErrorHandlerManager()
        {
            @Override
            public void onErrorResponse(ServerResponse response)
            {
                failures.add(response);
            }
        };
        // %s is later filled by format() with the status code the server should return.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/%s";
        try
        {
            // execute() runs the request on the calling thread and returns the response, so the
            // assertions follow directly.
            ServerResponse ok = RequestTaskFactory.create(new RequestConfig(Endpoint.post(base).format(200).build())
                    .setBody("{}".getBytes(StandardCharsets.UTF_8), "application/json"), handler).execute();
            assertTrue(ok.isSuccess());
            assertTrue(ok.isTextContent());
            assertEquals("{\"method\":\"POST\"}", ok.getBodyAsString());
            // 299, the top of the 2xx range, still counts as success.
            assertTrue(RequestTaskFactory.create(new RequestConfig(Endpoint.get(base).format(299)), handler).execute().isSuccess());

            // 300 counts as neither success nor unauthorized.
            ServerResponse redirect = RequestTaskFactory.create(new RequestConfig(Endpoint.get(base).format(300)), handler).execute();
            assertFalse(redirect.isSuccess());
            assertFalse(redirect.isUnauthorized());
            ServerResponse unauthorized = RequestTaskFactory.create(new RequestConfig(Endpoint.get(base).format(401)), handler).execute();
            assertFalse(unauthorized.isSuccess());
            assertTrue(unauthorized.isUnauthorized());
            // Only the 300 and 401 responses reached the handler; the 200 and 299 responses did
            // not.
            assertEquals(2, failures.size());
        }
        finally
        {
            // Stopping in finally frees the port even if an assertion above fails.
            server.stop(0);
        }

        // The port no longer has a listener, so the request fails at connection time.
        String closed = "http://127.0.0.1:" + server.getAddress().getPort() + "/200";
        ServerResponse refused = RequestTaskFactory.create(new RequestConfig(Endpoint.get(closed)), handler).execute();
        assertFalse(refused.isSuccess());
        assertTrue(refused.hasError());
        assertEquals(closed, refused.getRequestUrl());
        // The refused request is handed to the handler as the same ServerResponse instance that
        // execute() returned.
        assertSame(refused, failures.get(2));

        // A response built from NotRegisteredException counts as unauthorized and has no body,
        // while a plain NorneRaException does not count as unauthorized.
        ServerResponse notRegistered = new ServerResponse(new NotRegisteredException("no app id"), closed);
        assertTrue(notRegistered.isUnauthorized());
        assertFalse(new ServerResponse(new NorneRaException("timeout"), closed).isUnauthorized());
        assertNull(notRegistered.getBody());
    }
}
