// Stand-in, not the real server: the campus-board API server and banner site, for tests and the start.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the campus-board API server and for the site that serves the school banners; not
 * the real server. It listens on a loopback port and keeps accounts, sessions, posts, spots and
 * reports in memory. The schools come from stubs/schools.csv (slug, pretty name, full name and
 * the e-mail domain that puts a registering user in that school). Verification codes are printed
 * on the console in place of a mail.
 */
public class ApiServer {
    private final Map<String, String[]> schools = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    /** The ids of the reported posts, in the order reported. */
    public final List<String> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private static class Account {
        String name, password, school, code;
        boolean active;
        final Set<Integer> spotted = new LinkedHashSet<>();
    }

    private static class Post {
        int id, istcount;
        String school, author, location, content, postdate;
    }

    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        List<String> lines = Files.readAllLines(Paths.get("stubs/schools.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] school = line.split(",");
            api.schools.put(school[0], school);
        }
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code that register printed for that user, as the user reads it from the mail. */
    public synchronized String verificationCode(String username) {
        return accounts.get(username).code;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean isPost = exchange.getRequestMethod().equals("POST");
        byte[] reply;
        int code = 200;
        if (path.startsWith("/home/") && path.endsWith("/banner.jpg")) {
            String[] school = schools.get(path.substring(6, path.length() - 11));
            reply = school == null ? new byte[0] : banner(school[0]);
            code = school == null ? 404 : 200;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            String query;
            try (InputStream in = exchange.getRequestBody()) {
                query = isPost ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
            }
            try {
                reply = route(path, isPost, parse(query)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private Object route(String path, boolean isPost, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/platform/schools":
                JSONObject list = new JSONObject();
                for (String[] s : schools.values()) {
                    list.put(s[0], new JSONObject().put("slug", s[0]).put("pretty", s[1]).put("full", s[2]));
                }
                return list;
            case "/users":
                return p.containsKey("verificationCode") ? activate(p) : register(p);
            case "/login":
                return login(p);
            case "/session":
                Account user = signedIn(p);
                return user == null ? fail("Your session has expired") : ok().put("school", user.school);
            case "/posts":
                return isPost ? addPost(p) : listPosts(p);
            case "/ist":
                return isPost ? spot(p) : spotted(p);
            case "/report":
                reports.add(p.get("postId"));
                return ok();
            default:
                return fail("Unknown request " + path);
        }
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.get("username"), email = p.get("email"), password = p.get("password");
        if (username == null || email == null || password == null || username.isEmpty() || password.isEmpty()) {
            return fail("Please complete all fields");
        }
        if (accounts.containsKey(username)) {
            return fail("That user name is taken");
        }
        Account account = new Account();
        for (String[] s : schools.values()) {
            if (email.toLowerCase().endsWith("@" + s[3])) {
                account.school = s[0];
            }
        }
        if (account.school == null) {
            return fail("That e-mail address belongs to no school");
        }
        account.name = username;
        account.password = password;
        account.code = String.format("%06d", random.nextInt(1000000));
        accounts.put(username, account);
        System.out.println("Verification code for " + username + " <" + email + ">: " + account.code);
        return ok().put("username", username);
    }

    private JSONObject activate(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("username"));
        if (account == null || !account.code.equals(p.get("verificationCode"))) {
            return fail("Wrong verification code");
        }
        account.active = true;
        return ok();
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account account = accounts.get(p.get("username"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return fail("Wrong user name or password");
        }
        if (!account.active) {
            return fail("Activate your account first");
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, account.name);
        return ok().put("sessionId", sessionId).put("school", account.school);
    }

    /** The account whose session id the request carries, or null. */
    private Account signedIn(Map<String, String> p) {
        String username = p.get("username");
        return username != null && username.equals(sessions.get(p.get("sessionId"))) ? accounts.get(username) : null;
    }

    /**
     * A school's posts, newest first counted from "from" up to "to", or the user's own posts; the
     * reply lists them oldest first.
     */
    private JSONArray listPosts(Map<String, String> p) throws JSONException {
        List<Post> chosen = new ArrayList<>();
        String school = p.get("school");
        Account user = school == null ? signedIn(p) : null;
        for (Post post : posts) {
            if (school != null ? post.school.equals(school) : user != null && post.author.equals(user.name)) {
                chosen.add(post);
            }
        }
        if (school != null) {
            int to = Math.min(chosen.size(), Integer.parseInt(p.get("to")));
            int from = Math.min(to, Integer.parseInt(p.get("from")));
            chosen = chosen.subList(chosen.size() - to, chosen.size() - from);
        }
        JSONArray reply = new JSONArray();
        for (Post post : chosen) {
            reply.put(new JSONObject().put("id", post.id).put("location", post.location).put("content", post.content)
                    .put("istcount", post.istcount).put("postdate", post.postdate));
        }
        return reply;
    }

    private JSONObject addPost(Map<String, String> p) throws JSONException {
        Account user = signedIn(p);
        if (user == null) {
            return fail("Your session has expired");
        }
        Post post = new Post();
        post.id = posts.size() + 1;
        post.school = user.school;
        post.author = user.name;
        post.location = p.get("location");
        post.content = p.get("content");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        post.postdate = format.format(new Date());
        posts.add(post);
        return ok().put("id", post.id);
    }

    private JSONObject spot(Map<String, String> p) throws JSONException {
        Account user = signedIn(p);
        if (user == null) {
            return fail("Your session has expired");
        }
        for (Post post : posts) {
            if (String.valueOf(post.id).equals(p.get("postId"))) {
                if (!user.spotted.add(post.id)) {
                    return fail("You have spotted that post already");
                }
                post.istcount++;
                return ok();
            }
        }
        return fail("No such post");
    }

    private JSONObject spotted(Map<String, String> p) throws JSONException {
        Account user = signedIn(p);
        return user == null ? fail("Your session has expired") : ok().put("istposts", new JSONArray(user.spotted));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 200);
    }

    private static JSONObject fail(String reason) throws JSONException {
        return new JSONObject().put("status", 400).put("reason", reason);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** A plain JPEG in one colour per school. */
    private static byte[] banner(String slug) throws IOException {
        BufferedImage image = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((slug.hashCode() & 0xffff) / 65536f, 0.6f, 0.55f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
