/*
 * Stand-in for the app's backend, which can't be had here: a small working server on JDK's
 * com.sun.net.httpserver with users in memory and the goods of goods.tsv beside this file.
 * Start it alone from the project's root with `java stubs/server/apiserver/ApiServer.java PORT`
 * and point an app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; the app's
 * URLs (host api.example) stay as written. Replies are {"code":0,"msg":"…","data":…}; an error is
 * a non-zero code with a msg.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private static final String GOODS = "stubs/server/apiserver/goods.tsv";

    private static class User {
        String username;
        String mobile;
        String password;
        String wxCode;
        String token;
    }

    private final HttpServer server;
    private final List<String[]> goods = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    //token|device -> utoken
    private final Map<String, String> utokens = new HashMap<>();

    public ApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(GOODS), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                goods.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on port " + new ApiServer(Integer.parseInt(args[0])).getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = parse(query == null ? body : query + "&" + body);
        String reply = answer(exchange.getRequestURI().getPath(), p);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.startsWith("{") ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
            }
        }
        return map;
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/user/register":
                return register(p);
            case "/api/user/phoneLogin":
                return login(find("mobile", p.get("mobile")), p.get("password"), "手机号或密码错误");
            case "/api/user/login":
                return login(find("username", p.get("username")), p.get("password"), "用户名或密码错误");
            case "/api/user/jxwLogin":
                return utoken(p);
            case "/api/user/wechatLogin":
                return wechatLogin(p.get("code"));
            case "/api/user/bindMobile":
                return bindMobile(p);
            case "/api/user/forgetPassword":
                return forgetPassword(p);
            case "/Api/TaoBaoKe/Search/":
                return search(p);
            case "/api/taobaoke/GetItemLink/":
                return itemLink(p.get("ItemId"));
            default:
                return "not found";
        }
    }

    private String register(Map<String, String> p) {
        if (isEmpty(p.get("username")) || isEmpty(p.get("mobile")) || isEmpty(p.get("password"))) {
            return error("请填写完整的注册信息");
        }
        if (find("username", p.get("username")) != null) {
            return error("用户名已存在");
        }
        if (find("mobile", p.get("mobile")) != null) {
            return error("该手机号已注册");
        }
        User user = new User();
        user.username = p.get("username");
        user.mobile = p.get("mobile");
        user.password = p.get("password");
        users.add(user);
        return ok("注册成功", "null");
    }

    private String login(User user, String password, String wrong) {
        if (user == null || user.password == null || !user.password.equals(password)) {
            return error(wrong);
        }
        return loginData(user);
    }

    private String loginData(User user) {
        user.token = UUID.randomUUID().toString();
        return ok("登录成功", "{\"token\":" + quote(user.token) + ",\"username\":" + quote(user.username)
                + ",\"bindmobile\":" + (user.mobile == null ? 1 : 0) + "}");
    }

    private String utoken(Map<String, String> p) {
        if (find("token", p.get("token")) == null) {
            return error("登录已失效，请重新登录");
        }
        if (isEmpty(p.get("device"))) {
            return error("设备号不能为空");
        }
        String key = p.get("token") + "|" + p.get("device");
        if (!utokens.containsKey(key)) {
            utokens.put(key, UUID.randomUUID().toString().replace("-", ""));
        }
        return ok("成功", "{\"utoken\":" + quote(utokens.get(key)) + "}");
    }

    private String wechatLogin(String code) {
        if (isEmpty(code)) {
            return error("微信授权失败");
        }
        User user = find("wxCode", code);
        if (user == null) {
            user = new User();
            user.wxCode = code;
            user.username = "wx_" + code;
            users.add(user);
        }
        return loginData(user);
    }

    private String bindMobile(Map<String, String> p) {
        User user = find("token", p.get("token"));
        if (user == null) {
            return error("登录已失效，请重新登录");
        }
        if (isEmpty(p.get("mobile"))) {
            return error("请输入手机号码");
        }
        User owner = find("mobile", p.get("mobile"));
        if (owner != null && owner != user) {
            return error("该手机号已被绑定");
        }
        user.mobile = p.get("mobile");
        return ok("绑定成功", "null");
    }

    private String forgetPassword(Map<String, String> p) {
        User user = find("mobile", p.get("mobile"));
        if (user == null) {
            return error("该手机号未注册");
        }
        if (isEmpty(p.get("password"))) {
            return error("请输入密码");
        }
        user.password = p.get("password");
        return ok("密码修改成功", "null");
    }

    private String search(Map<String, String> p) {
        String key = p.get("key") == null ? "" : p.get("key");
        int index;
        int size;
        try {
            index = Integer.parseInt(p.get("PageIndex"));
            size = Integer.parseInt(p.get("PageSize"));
        } catch (NumberFormatException e) {
            return error("分页参数错误");
        }
        List<String> rows = new ArrayList<>();
        for (String[] g : goods) {
            if (g[1].contains(key)) {
                rows.add("{\"goodsId\":" + quote(g[0]) + ",\"title\":" + quote(g[1])
                        + ",\"price\":" + quote(g[2]) + "}");
            }
        }
        int from = Math.min(Math.max(index - 1, 0) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        return ok("成功", "[" + String.join(",", rows.subList(from, to)) + "]");
    }

    private String itemLink(String id) {
        for (String[] g : goods) {
            if (g[0].equals(id)) {
                return ok("成功", "{\"link\":" + quote(g[3]) + "}");
            }
        }
        return error("商品不存在");
    }

    private User find(String field, String value) {
        if (value == null) {
            return null;
        }
        for (User user : users) {
            String v = field.equals("username") ? user.username : field.equals("mobile") ? user.mobile
                    : field.equals("token") ? user.token : user.wxCode;
            if (value.equals(v)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(String msg, String data) {
        return "{\"code\":0,\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String error(String msg) {
        return "{\"code\":1,\"msg\":" + quote(msg) + ",\"data\":null}";
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
