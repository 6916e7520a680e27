// Stands in for the library's catalogue web API (remote-api): the five *-detailed-list endpoints behind Basic auth, and the PDFs and covers they link to.
package remoteapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Serves the data folder: GET /NAME-detailed-list answers NAME-detailed-list.json (with "{base}" in its links
 * replaced by this server's own address) to the credentials the app sends, GET /files/X answers files/X.
 */
public class CatalogueServer {
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));

    private final HttpServer server;
    private final File dataDir;

    public CatalogueServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        if (name.endsWith("-detailed-list") && !name.contains("/")) {
            if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, null, new byte[0]);
                return;
            }
            File file = new File(dataDir, name + ".json");
            if (!file.isFile()) {
                send(exchange, 404, null, new byte[0]);
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            body = json.replace("{base}", "http://" + host + "/").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            File file = new File(dataDir, name);
            if (!name.startsWith("files/") || !file.isFile()) {
                send(exchange, 404, null, new byte[0]);
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = name.endsWith(".pdf") ? "application/pdf" : "image/png";
        }
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: CatalogueServer PORT DATA_FOLDER (e.g. 8080 stubs/remote-api). */
    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Catalogue at http://127.0.0.1:" + server.getPort() + "/");
    }
}
