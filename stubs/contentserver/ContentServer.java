/*
 * Stand-in for the content server, which can't be had here. A small HTTP server on the JDK that
 * serves, from the folder stubs/content:
 *   /api/app_settings.json    the app settings (licence) answer: every app is refused
 *   /api/files.json           the list files under lists/<type>/, with their real sizes
 *   /wp-content/themes/uploadhd/iptvNew/<type>/<file>   those list files
 *   /3/movie/<id>             a movie's lookup from movies/<id>.json (404 for an unknown id)
 *   /media/<file>             the small media files under media/
 * Start it alone: java -cp target/classes contentserver.ContentServer [port] [stubs/content]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ContentServer {

    public static final String LIST_PATH = "/wp-content/themes/uploadhd/iptvNew/";

    private final HttpServer server;
    private final File root;
    private final String address;

    public ContentServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/app_settings.json")) {
            send(exchange, 200, appSettings().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/files.json")) {
            send(exchange, 200, fileList().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(LIST_PATH)) {
            sendFile(exchange, new File(root, "lists/" + path.substring(LIST_PATH.length())));
        } else if (path.startsWith("/3/movie/")) {
            sendFile(exchange, new File(root, "movies/" + path.substring("/3/movie/".length()) + ".json"));
        } else if (path.startsWith("/media/")) {
            sendFile(exchange, new File(root, path.substring(1)));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    // A licence server stand-in always refuses
    private String appSettings() {
        return "{\"com.obnevel.peliculasyseries\":[{\"supported\":false,\"view\":true,\"url\":\"" + address + "/app\"}]}";
    }

    // Names, types and addresses hold no characters that JSON must escape
    private String fileList() {
        StringBuilder files = new StringBuilder();
        File[] types = new File(root, "lists").listFiles(File::isDirectory);
        Arrays.sort(types);
        for (File type : types) {
            File[] lists = type.listFiles(File::isFile);
            Arrays.sort(lists);
            for (File list : lists) {
                files.append(files.length() == 0 ? "" : ",")
                        .append("{\"type\":\"").append(type.getName())
                        .append("\",\"file_name\":\"").append(list.getName())
                        .append("\",\"fs\":\"").append(list.length())
                        .append("\",\"file_url\":\"").append(address).append("--").append(type.getName()).append('/').append(list.getName())
                        .append("\"}");
            }
        }
        return "{\"FILES\":[" + files + "]}";
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (inside && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        new ContentServer(port, root).start();
        System.out.println("Content server on port " + port + ", serving " + root);
    }
}
