/*
 * Stand-in for the app's backend: users in memory, goods from goods.tsv beside this file.
 * From the project's root: java stubs/server/apiserver/ApiServer.java PORT
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
    private static class User {
        String username, mobile, password, wxCode, token;
    }

    private final HttpServer server;
    private final List<String[]> goods = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> utokens = new HashMap<>();

    public ApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/apiserver/goods.tsv"))) {
            goods.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("port " + new ApiServer(Integer.parseInt(args[0])).getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = exchange.getRequestURI().getRawQuery() + "&"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim());
            }
        }
        String reply = answer(exchange.getRequestURI().getPath(), p);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String path, Map<String, String> p) {
        User user;
        switch (path) {
            case "/api/user/register":
                if (find("username", p.get("username")) != null) return error("用户名已存在");
                if (find("mobile", p.get("mobile")) != null) return error("该手机号已注册");
                user = new User();
                user.username = p.get("username");
                user.mobile = p.get("mobile");
                user.password = p.get("password");
                users.add(user);
                return ok("null");
            case "/api/user/phoneLogin":
                return login(find("mobile", p.get("mobile")), p.get("password"), "手机号或密码错误");
            case "/api/user/login":
                return login(find("username", p.get("username")), p.get("password"), "用户名或密码错误");
            case "/api/user/jxwLogin":
                if (find("token", p.get("token")) == null) return error("登录已失效");
                String key = p.get("token") + "|" + p.get("device");
                utokens.putIfAbsent(key, UUID.randomUUID().toString());
                return ok("{\"utoken\":\"" + utokens.get(key) + "\"}");
            case "/api/user/wechatLogin":
                user = find("wxCode", p.get("code"));
                if (user == null) {
                    user = new User();
                    user.wxCode = p.get("code");
                    users.add(user);
                }
                return loginData(user);
            case "/api/user/bindMobile":
                user = find("token", p.get("token"));
                if (user == null) return error("登录已失效");
                if (find("mobile", p.get("mobile")) != null) return error("该手机号已被绑定");
                user.mobile = p.get("mobile");
                return ok("null");
            case "/api/user/forgetPassword":
                user = find("mobile", p.get("mobile"));
                if (user == null) return error("该手机号未注册");
                user.password = p.get("password");
                return ok("null");
            case "/Api/TaoBaoKe/Search/":
                List<String> rows = new ArrayList<>();
                for (String[] g : goods) {
                    if (g[1].contains(p.get("key"))) {
                        rows.add("{\"goodsId\":\"" + g[0] + "\",\"title\":\"" + g[1] + "\",\"price\":\"" + g[2] + "\"}");
                    }
                }
                int size = Integer.parseInt(p.get("PageSize"));
                int from = Math.min((Integer.parseInt(p.get("PageIndex")) - 1) * size, rows.size());
                return ok("[" + String.join(",", rows.subList(from, Math.min(from + size, rows.size()))) + "]");
            case "/api/taobaoke/GetItemLink/":
                for (String[] g : goods) {
                    if (g[0].equals(p.get("ItemId"))) return ok("{\"link\":\"" + g[3] + "\"}");
                }
                return error("商品不存在");
        }
        return "";
    }

    private String login(User user, String password, String wrong) {
        return user == null || !password.equals(user.password) ? error(wrong) : loginData(user);
    }

    private String loginData(User user) {
        user.token = UUID.randomUUID().toString();
        return ok("{\"token\":\"" + user.token + "\",\"bindmobile\":" + (user.mobile == null ? 1 : 0) + "}");
    }

    private User find(String field, String value) {
        for (User user : users) {
            String v = field.equals("username") ? user.username : field.equals("mobile") ? user.mobile
                    : field.equals("token") ? user.token : user.wxCode;
            if (v != null && v.equals(value)) return user;
        }
        return null;
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"成功\",\"data\":" + data + "}";
    }

    private static String error(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }
}
