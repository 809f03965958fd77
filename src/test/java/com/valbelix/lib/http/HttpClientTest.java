/*
 * Exercises HttpClient against a real HTTP server, started on a free loopback port before each
 * test and stopped after it. The server answers every path with the body "answer": status 404 for
 * /missing and 200 otherwise. It records each request as two entries in seen, so request k's
 * method and URI sit at index 2k and its body at 2k+1. The tests drive the client with relative
 * and absolute urls, GET and POST params and an upload item, then check what the server recorded.
 */
package com.valbelix.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String host;
    /** Each request as "METHOD URI", then its body as ISO-8859-1 text. */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into host; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            // The whole body is read before answering. ISO-8859-1 maps each byte to one char, so
            // binary uploads can be compared exactly as strings.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The handler runs on the server's threads, not the test's, so additions to seen are
            // locked.
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                seen.add(new String(body, StandardCharsets.ISO_8859_1));
            }
            byte[] answer = "answer".getBytes();
            // Headers, with the fixed length of answer, must be sent before the body is written.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Guards url building: relative joined to the base with or without "http", absolute kept, GET params appended. */
    @Test
    public void buildsUrls() throws Exception {
        HttpClient client = new HttpClient();
        client.setBaseUrl("http://" + host);
        assertEquals("answer", client.get("a/b").getBody());
        client.setBaseUrl(host);
        client.get("c");
        // A .invalid name never resolves, so reaching the server below proves that absolute urls
        // skip the base.
        client.setBaseUrl("http://unused.invalid/");
        client.get("http://" + host + "d");
        // The value is form-encoded, the space becoming +. It is appended after ?, or after & when
        // the url already has a query, as the /f check shows.
        client.addParam("k", "v w");
        client.get("http://" + host + "e");
        client.get("http://" + host + "f?x=1");
        // Only even indexes are checked, because the odd ones hold the empty GET bodies.
        assertEquals("GET /a/b", seen.get(0));
        assertEquals("GET /c", seen.get(2));
        assertEquals("GET /d", seen.get(4));
        assertEquals("GET /e?k=v+w", seen.get(6));
        assertEquals("GET /f?x=1&k=v+w", seen.get(8));
    }

    /** Guards the error path: a non-2xx answer throws HttpStatusException with the body. */
    @Test
    public void non2xxThrows() throws Exception {
        HttpClient client = new HttpClient();
        client.setBaseUrl("http://" + host);
        try {
            // The server answers /missing with 404, so the client must throw before fail() runs,
            // carrying the response body as its message.
            client.get("missing");
            fail();
        } catch (HttpStatusException e) {
            assertEquals("answer", e.getMessage());
        }
    }

    /** Guards POST bodies: params urlencoded, or multipart fields and file intact (no bytes added before the closing boundary) with progress ending at 100. */
    @Test
    public void postsFormAndMultipart() throws Exception {
        HttpClient client = new HttpClient();
        client.setBaseUrl("http://" + host);
        client.addParam("name", "a b&c");
        // The param becomes the urlencoded body, where & inside a value turns into %26 so it can't
        // split fields.
        client.post("form");
        assertEquals("POST /form", seen.get(0));
        assertEquals("name=a+b%26c", seen.get(1));

        byte[] data = new byte[20000];
        // A fixed seed gives the same 20000 arbitrary bytes each run. Because they are bytes
        // rather than text, any change caused by text encoding breaks the match.
        new Random(7).nextBytes(data);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), data);
        final List<Integer> progress = new ArrayList<Integer>();
        // The callback records each reported percentage in order.
        client.addUploadItem(new UploadItem(file.getPath(), "file", progress::add));
        // The name param is still set from above, so this POST carries both the field and the
        // file.
        client.post("upload");
        file.delete();
        // Index 3 is the second request's body.
        String body = seen.get(3);
        assertTrue(body.contains("name=\"name\"\r\n\r\na b&c\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"));
        // The file's bytes must sit exactly between the part's blank line and the CRLF before the
        // boundary, with nothing added.
        assertTrue(body.contains("\r\n\r\n" + new String(data, StandardCharsets.ISO_8859_1) + "\r\n--"));
        // Only the last reported value is checked.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
