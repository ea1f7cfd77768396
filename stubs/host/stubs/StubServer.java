/*
 * Stand-in for the news server (rss.newsfeed.example, which can't be had here) and the Twitter
 * API (a sign-in service): one small HTTP server on 127.0.0.1:80. It serves the files under
 * stubs/data for GET and POST, and answers twitter4j's calls from what they send: new tokens, a
 * sign-in page that goes straight on to the app's callback with a verifier, the user of the id
 * asked for, and the posted status echoed back and printed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final File DATA = new File("stubs/data");
    private static final SecureRandom random = new SecureRandom();
    /** The statuses posted to the Twitter stand-in, in order. */
    public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StubServer::file);
        server.createContext("/oauth/", StubServer::oauth);
        server.createContext("/1.1/", StubServer::twitter);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void file(HttpExchange exchange) throws IOException {
        File file = new File(DATA, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
            answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "text/xml",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private static void oauth(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/request_token")) {
            String token = token();
            Matcher callback = Pattern.compile("oauth_callback=\"?([^\"&,]*)").matcher(exchange.getRequestHeaders().getFirst("Authorization")
                    + "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // No OAuth signature or consumer key is checked here, unlike Twitter, which refuses
            // requests it cannot verify.
            callbacks.put(token, callback.find() ? URLDecoder.decode(callback.group(1), StandardCharsets.UTF_8) : "");
            body = "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true";
        } else if (path.endsWith("/authenticate")) {
            // The sign-in page: signs the reader in at once and goes on to the app's callback.
            String token = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
            exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + token());
            answer(exchange, 302, "text/plain", new byte[0]);
            return;
        } else if (path.endsWith("/access_token")) {
            // The id is random on each call, so each sign-in gives a new user, unlike Twitter,
            // which returns the id of the account that signed in.
            long id = 1 + random.nextInt(Integer.MAX_VALUE);
            body = "oauth_token=" + id + "-" + token() + "&oauth_token_secret=" + token()
                    + "&user_id=" + id + "&screen_name=reader" + id;
        } else {
            answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void twitter(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher userId = Pattern.compile("(?:^|&)user_id=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        // Any numeric user_id gets an invented user, where Twitter looks up a real account; a
        // request by screen_name alone falls to the 404 branch.
        if (path.endsWith("/users/show.json") && userId.find()) {
            answer(exchange, 200, "application/json", user(Long.parseLong(userId.group(1))).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/statuses/update_with_media.json")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String status = "";
            int media = 0;
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (part.substring(0, split).contains("name=\"status\"")) {
                    status = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                } else if (part.substring(0, split).contains("name=\"media[]\"")) {
                    media = value.length();
                }
            }
            posted.add(status);
            System.out.println("Twitter stand-in: posted \"" + status + "\" with a " + media + "-byte image");
            // The id is the count of posts so far, created_at is fixed and the author is always
            // user 1, where Twitter gives a unique id, the posting time and the signed-in user.
            String json = "{\"id\":" + posted.size() + ",\"id_str\":\"" + posted.size() + "\",\"text\":"
                    + JSONObject.quote(status) + ",\"created_at\":\"Fri Dec 18 11:00:00 +0000 2026\",\"user\":"
                    + user(1) + "}";
            answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String user(long id) {
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":\"Reader " + id
                + "\",\"screen_name\":\"reader" + id + "\"}";
    }

    private static String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
