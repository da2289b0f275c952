/*
 * Stand-in for the product's download content server: a plain static file server over a folder
 * (by default stubs/server/) on 127.0.0.1, built on the JDK's com.sun.net.httpserver. GET and
 * POST alike answer with the file's bytes and a Content-Length; a missing file gives 404.
 *
 *   java -cp stubs/target/classes stubs.ContentServer [root [port]]   (default stubs/server 8765)
 *
 * Tests may run it in-process: ContentServer.start(root, 0), getPort(), stop().
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer implements HttpHandler {

    private final File root;
    private final HttpServer server;
    private final ExecutorService pool;

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ContentServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", this);
    }

    /** Serves root on 127.0.0.1:port (0 picks a free port) until stop(). */
    public static ContentServer start(File root, int port) throws IOException {
        ContentServer s = new ContentServer(root, port);
        s.server.start();
        return s;
    }

    /** The port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream body = exchange.getRequestBody();
            while (body.read(new byte[1024]) != -1) {
                // drain the request
            }
            String method = exchange.getRequestMethod();
            if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST")) {
                send(exchange, 405, "Method not allowed\n".getBytes("US-ASCII"));
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "Not found\n".getBytes("US-ASCII"));
                return;
            }
            send(exchange, 200, read(file));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type",
                code == 200 ? "application/octet-stream" : "text/plain");
        // -1 sends "Content-Length: 0"; 0 would mean chunked.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        ContentServer s = start(root, port);
        System.out.println("ContentServer: serving " + s.root + " on http://127.0.0.1:" + s.getPort() + "/");
        // The server's own dispatcher thread keeps the JVM running.
    }
}
