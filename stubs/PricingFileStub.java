// Stand-in for the pricing-center file API (the real server can't be had here): plain HTTP on
// 127.0.0.1. A multipart POST with a file and a token stores the file; a GET of the URL it answers
// returns the same bytes. JDK only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class PricingFileStub {

    private final File folder;
    private final int port;

    private PricingFileStub(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        // args: port, storage folder
        int port = Integer.parseInt(args[0]);
        PricingFileStub stub = new PricingFileStub(new File(args[1]), port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("pricing-center file API stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(folder, exchange.getRequestURI().getPath().replaceFirst("^/files/", ""));
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    StubSupport.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    StubSupport.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, StubSupport.Part> parts = StubSupport.multipart(exchange);
            StubSupport.Part file = parts.get("file");
            StubSupport.Part token = parts.get("token");
            if (file == null || token == null || token.text().isEmpty()) {
                StubSupport.sendJson(exchange, "{\"code\":\"400\",\"message\":\"file and token are required\"}");
                return;
            }
            StubSupport.Part fileName = parts.get("fileName");
            String name = (fileName != null && !fileName.text().isEmpty()) ? fileName.text() : file.fileName;
            String id = UUID.randomUUID().toString().replace("-", "");
            File stored = new File(new File(folder, id), name);
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), file.bytes);
            String url = "http://127.0.0.1:" + port + "/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            System.out.println("uploaded | " + exchange.getRequestURI().getPath() + " | " + name + " | " + file.bytes.length + " bytes | " + url);
            StubSupport.sendJson(exchange, "{\"code\":\"200\",\"data\":\"" + StubSupport.jsonEscape(url) + "\",\"message\":\"ok\"}");
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }
}
