// Stand-in for the DingTalk open API (the real server can't be had here): HTTPS on 127.0.0.1:443,
// serving the calls that the project makes, from the data in dingtalk.properties. JDK only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DingTalkStub {

    private final Properties data = new Properties();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Uploaded files by media id: the file's name and size. */
    private final Map<String, String[]> media = new ConcurrentHashMap<>();
    /** Users by department id, each as {userid, name}. */
    private final Map<Long, List<String[]>> departments = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        // args: data file, keystore, keystore password
        new DingTalkStub().start(args[0], args[1], args[2].toCharArray());
    }

    private void start(String dataFile, String keyStoreFile, char[] password) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("dept.")) {
                List<String[]> users = new ArrayList<>();
                for (String user : data.getProperty(key).split(";")) {
                    users.add(user.split(":", 2));
                }
                departments.put(Long.valueOf(key.substring(5)), users);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        System.out.println("DingTalk stand-in on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StubSupport.query(exchange);
            String reply;
            if ("/gettoken".equals(path)) {
                reply = getToken(query);
            } else if ("/robot/send".equals(path)) {
                reply = robotSend(query.get("access_token"), new String(StubSupport.body(exchange), StandardCharsets.UTF_8));
            } else if (!tokens.contains(query.get("access_token"))) {
                reply = error(40014, "invalid access_token");
            } else if ("/media/upload".equals(path)) {
                reply = upload(StubSupport.multipart(exchange).get("media"));
            } else if ("/file/upload/single".equals(path)) {
                Map<String, StubSupport.Part> parts = StubSupport.multipart(exchange);
                StubSupport.Part agentId = parts.get("agent_id");
                reply = (agentId != null && agentId.text().equals(data.getProperty("app.agent-id")))
                        ? upload(parts.get("file")) : error(40002, "invalid agent_id");
            } else if ("/chat/send".equals(path)) {
                reply = chatSend(new String(StubSupport.body(exchange), StandardCharsets.UTF_8));
            } else if ("/cspace/add_to_single_chat".equals(path)) {
                reply = addToSingleChat(new String(StubSupport.body(exchange), StandardCharsets.UTF_8));
            } else if ("/user/simplelist".equals(path) || "/user/listbypage".equals(path)) {
                reply = userList(query);
            } else {
                reply = error(404, "unknown api " + path);
            }
            StubSupport.sendJson(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private String getToken(Map<String, String> query) {
        if (!data.getProperty("app.key").equals(query.get("appkey")) || !data.getProperty("app.secret").equals(query.get("appsecret"))) {
            return error(40089, "invalid appkey or appsecret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay valid for as long as this process runs. DingTalk itself ends a token's life
        // after the expires_in of 7200 seconds.
        tokens.add(token);
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + token + "\",\"expires_in\":7200}";
    }

    private String upload(StubSupport.Part file) {
        if (file == null || file.fileName == null) {
            return error(40004, "missing file");
        }
        String mediaId = "@media" + UUID.randomUUID().toString().replace("-", "");
        media.put(mediaId, new String[]{file.fileName, String.valueOf(file.bytes.length)});
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"media_id\":\"" + mediaId + "\",\"type\":\"file\",\"created_at\":" + System.currentTimeMillis() + "}";
    }

    private String chatSend(String body) {
        String chatId = StubSupport.jsonString(body, "chatid");
        String[] file = media.get(String.valueOf(StubSupport.jsonString(body, "media_id")));
        if (!Arrays.asList(data.getProperty("chats").split(",")).contains(chatId)) {
            return error(40003, "invalid chatid");
        }
        if (file == null) {
            return error(40007, "invalid media_id");
        }
        deliver("chat " + chatId, "file", file[0], file[1] + " bytes");
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"messageId\":\"msg" + UUID.randomUUID().toString().replace("-", "") + "\"}";
    }

    private String addToSingleChat(String body) {
        String userId = StubSupport.jsonString(body, "userid");
        String[] file = media.get(String.valueOf(StubSupport.jsonString(body, "media_id")));
        if (departments.values().stream().flatMap(List::stream).noneMatch(u -> u[0].equals(userId))) {
            return error(60121, "invalid userid");
        }
        if (file == null) {
            return error(40007, "invalid media_id");
        }
        deliver("user " + userId, "file", StubSupport.jsonString(body, "file_name"), file[1] + " bytes");
        return "{\"errcode\":0,\"errmsg\":\"ok\"}";
    }

    private String robotSend(String robotToken, String body) {
        if (!Arrays.asList(data.getProperty("robots").split(",")).contains(robotToken)) {
            return error(300001, "token is not exist");
        }
        String type = StubSupport.jsonString(body, "msgtype");
        if ("link".equals(type)) {
            deliver("robot " + robotToken, "link", StubSupport.jsonString(body, "title"),
                    StubSupport.jsonString(body, "messageUrl") + " " + StubSupport.jsonString(body, "text"));
        } else if ("text".equals(type)) {
            int at = body.indexOf("\"atUserIds\":[");
            String atUsers = at < 0 ? "[]" : body.substring(at + 12, body.indexOf(']', at) + 1);
            deliver("robot " + robotToken, "text", StubSupport.jsonString(body, "content"), "at " + atUsers);
        } else {
            // Only link and text robot messages are accepted here. DingTalk robots also take types
            // such as markdown and actionCard, which this stub answers with error 40035.
            return error(40035, "unsupported msgtype " + type);
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\"}";
    }

    private String userList(Map<String, String> query) {
        List<String[]> users = departments.get(Long.valueOf(query.getOrDefault("department_id", "0")));
        if (users == null) {
            return error(60003, "department not found");
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "100"));
        int end = Math.min(users.size(), offset + size);
        StringBuilder list = new StringBuilder();
        for (int i = Math.min(offset, end); i < end; i++) {
            list.append(list.length() == 0 ? "" : ",").append("{\"userid\":\"").append(StubSupport.jsonEscape(users.get(i)[0]))
                    .append("\",\"name\":\"").append(StubSupport.jsonEscape(users.get(i)[1])).append("\"}");
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"hasMore\":" + (end < users.size()) + ",\"userlist\":[" + list + "]}";
    }

    private void deliver(String recipient, String kind, String title, String detail) {
        // Delivery only prints a line to standard output, so no message or file reaches a chat or
        // user the way DingTalk would deliver it.
        System.out.println("delivered | " + recipient + " | " + kind + " | " + title + " | " + detail);
    }

    private static String error(long code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + StubSupport.jsonEscape(message) + "\"}";
    }
}
