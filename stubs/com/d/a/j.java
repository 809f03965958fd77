/*
 * Stand-in for the HTTP client library the app ships under obfuscated names (its connection
 * factory), which can't be had here: hands out plain java.net connections with its timeouts.
 */
package com.d.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Connection factory: a() sets the connect timeout, b() the read timeout, a(URL) opens a
 * connection with both.
 */
public class j {

    private int connectTimeout = 0;
    private int readTimeout = 0;

    /** Connect timeout. */
    public void a(long timeout, TimeUnit unit) {
        connectTimeout = (int) unit.toMillis(timeout);
    }

    /** Read timeout. */
    public void b(long timeout, TimeUnit unit) {
        readTimeout = (int) unit.toMillis(timeout);
    }

    /** Opens (does not yet connect) an HTTP connection to the url. */
    public HttpURLConnection a(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
