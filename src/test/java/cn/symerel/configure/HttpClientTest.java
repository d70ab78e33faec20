package cn.symerel.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.symerel.response.BaseResponse;
import cn.symerel.response.ResponseCode;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HttpClient against a JDK server that echoes each request as "METHOD path?query content-type body";
 * /missing answers 404.
 */
public class HttpClientTest {

    private static HttpServer server;
    private static String base;
    private final HttpClient client = new HttpClient(HttpClientBuilder.create().build());

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = IOUtils.toByteArray(in);
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + (contentType == null ? "-" : contentType.split(";")[0]) + " "
                    + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static void assertResponse(String code, String data, BaseResponse response) {
        assertEquals(code, response.getCode());
        assertEquals(data, response.getData());
    }

    @Test
    public void getAndDelete() {
        assertResponse("200", "GET /items - ", client.doGet(base + "/items"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "a b");
        params.put("page", "2");
        assertResponse("200", "GET /items?name=a+b&page=2 - ", client.doGet(base + "/items", params));
        assertResponse("404", "DELETE /missing - ", client.doDelete(base + "/missing"));
        assertResponse("200", "DELETE /items/1 text/plain gone", client.doDelete(base + "/items/1", "gone"));
    }

    @Test
    public void postStringFileAndJson() throws Exception {
        assertResponse("200", "POST /items text/plain 价格", client.doPost(base + "/items", "价格"));
        File file = folder.newFile("body.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        assertResponse("200", "POST /items - file body", client.doPost(base + "/items", file));
        assertResponse("200", "POST /items application/json {\"id\":7}", client.doPost(base + "/items", Collections.singletonMap("id", 7)));
    }

    @Test
    public void uploadAndResponseBody() throws Exception {
        File file = folder.newFile("upload.csv");
        Files.write(file.toPath(), "a,b".getBytes(StandardCharsets.UTF_8));
        String echoed = (String) client.httpClientUploadFile(base + "/upload", file, Collections.singletonMap("token", "t1")).getData();
        assertTrue(echoed.startsWith("POST /upload multipart/form-data "));
        assertTrue(echoed.contains("filename=\"upload.csv\"") && echoed.contains("a,b") && echoed.contains("name=\"token\""));

        assertEquals("GET /raw - ", new String(client.getResponseBody(base + "/raw"), StandardCharsets.UTF_8));
        assertNull(client.getResponseBody(base + "/missing"));
    }

    @Test
    public void refusedConnectionIsFailure() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/items";
        assertResponse(ResponseCode.FAILURE.getCode(), "IO错误", client.doGet(url));
        assertResponse(ResponseCode.FAILURE.getCode(), "IO错误", client.doPost(url, "x"));
        assertNull(client.getResponseBody(url));
        assertEquals(ResponseCode.FAILURE.getCode(), client.httpClientUploadFile(url, folder.newFile("x.csv"), Collections.emptyMap()).getCode());
    }
}
