// Stand-in for Aliyun OSS (the service can't be had here): plain HTTP on 127.0.0.1 with the
// path-style addresses that the OSS SDK uses for an IP endpoint. Buckets and objects live in
// memory. JDK only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssStub {

    /** Objects by bucket, then by key. */
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // args: port
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new OssStub()::handle);
        server.start();
        System.out.println("OSS stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) {
        try {
            String[] path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/", 2);
            String bucket = path[0];
            String key = path.length > 1 ? path[1] : "";
            String method = exchange.getRequestMethod();
            byte[] body = StubSupport.body(exchange);
            Map<String, byte[]> objects = buckets.get(bucket);
            // The Authorization header is never read, so any access key and secret are accepted.
            // OSS rejects a request whose signature does not match.
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            if (key.isEmpty() && "PUT".equals(method)) {
                if (buckets.putIfAbsent(bucket, new ConcurrentHashMap<>()) != null) {
                    error(exchange, 409, "BucketAlreadyExists", "The requested bucket name is not available.");
                    return;
                }
                System.out.println("bucket created | " + bucket);
                StubSupport.send(exchange, 200, "application/xml", new byte[0]);
            } else if (objects == null) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if ("PUT".equals(method)) {
                objects.put(key, body);
                String etag = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                System.out.println("object stored | " + bucket + "/" + key + " | " + body.length + " bytes");
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                StubSupport.send(exchange, 200, "application/xml", new byte[0]);
            } else if ("GET".equals(method) && objects.containsKey(key)) {
                StubSupport.send(exchange, 200, "application/octet-stream", objects.get(key));
            } else {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + exchange.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>";
        StubSupport.send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
