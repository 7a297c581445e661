/*
 * Starts an HttpServer on a free loopback port that records each request's body and Content-Type
 * and answers with fixed JSON. The test then checks that HttpBuilder.request POSTs the given JSON,
 * URL-encoded, as the single reqJson form field, and returns the reply unchanged.
 */
package cn.mr.venus.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/** The HttpService requests: one form field reqJson, the reply read back as text. */
public class HttpBuilderTest {

    private HttpServer server;
    private String body;
    private String contentType;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the test reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\\A" delimiter makes the Scanner return the whole body as one token.
            body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] reply = "{\"success\":true,\n\"data\":\"2024-01-02 03:04:05\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsReqJsonAndReturnsTheWholeReply() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/security/mobile/systemUtils/getServerTime.do";

        String reply = new HttpBuilder().request(url, HttpBuilder.HTTP_METHOD_POST, "{\"data\":{\"userId\":\"u1\"}}");

        // Each JSON character is percent-encoded: { as %7B, " as %22, : as %3A.
        assertEquals("reqJson=%7B%22data%22%3A%7B%22userId%22%3A%22u1%22%7D%7D", body);
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", contentType);
        // The newline inside the reply survives, so the reply is returned whole rather than
        // rebuilt line by line.
        assertEquals("{\"success\":true,\n\"data\":\"2024-01-02 03:04:05\"}", reply);
    }
}
