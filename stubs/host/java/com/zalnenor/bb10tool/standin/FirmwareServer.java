// Stand-in for the firmware download server (www.firmware-host.example): an HTTPS server on
// 127.0.0.1:443 serving the given files. The test JVM maps the host name to 127.0.0.1
// (jdk.net.hosts.file) and trusts the key store named by javax.net.ssl.trustStore, which
// also holds this server's key (alias "firmware").
package com.zalnenor.bb10tool.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests by looking up the request path in a copy of the given map, replying 404
 * with no body when the path is unmapped or not a regular file, else sending the whole file as
 * application/zip. Every path is counted before lookup, so requests() includes misses; start()
 * must precede requests, and close() stops the server.
 */
public class FirmwareServer implements AutoCloseable {
    private final Map<String, File> files;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private HttpsServer server;

    /** files: request path (e.g. "/resources/apk/bbs10_current.zip") → file to serve. */
    public FirmwareServer(Map<String, File> files) {
        this.files = new HashMap<>(files);
    }

    public FirmwareServer start() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "bb10tool").toCharArray();
        if (store == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            counts.merge(path, 1, Integer::sum);
            File f = files.get(path);
            if (f == null || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(f.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** How many requests asked for this path (served or not). */
    public int requests(String path) {
        return counts.getOrDefault(path, 0);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void close() {
        stop();
    }
}
