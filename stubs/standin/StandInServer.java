package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in, for local runs and tests only: the SDK's sign-in and member server, its store, ad
 * network and SMS sender, and the game's server (/game/sid), on localhost with its state in
 * memory. Each request must be signed: verify is the MD5 of its other values and the game key.
 * Run alone: java stubs/standin/StandInServer.java [port]
 */
public class StandInServer {
    static final String GAME_KEY = "game-key-placeholder";
    static final String PRODUCTS = "[{\"product_id\":\"gem_60\",\"price\":30},{\"product_id\":\"gem_300\",\"price\":150}]";

    /** The last SMS code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    public final Set<String> debugWhitelist = new HashSet<>();
    public final Map<String, String> announcements = new HashMap<>(Map.of("tw", "今晚維護", "en", "Maintenance tonight"));
    public final List<String> rewards = new ArrayList<>();
    /** Purchases are unpaid unless a test sets this. */
    public volatile boolean paid;

    private final Map<String, Account> accounts = new HashMap<>(), devices = new HashMap<>(),
            sessions = new HashMap<>(), sids = new HashMap<>();
    private final Map<String, String> fills = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int guests;

    static class Account {
        String name;
        boolean member, mobile;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("Stand-in server on http://localhost:" + port + "/");
        return standIn;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        String answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), form, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (IllegalArgumentException e) {
            answer = "{\"code\":1,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String path, Map<String, String> f, String ip) {
        String verify = f.remove("verify");
        check(md5(String.join("", f.values()) + GAME_KEY).equals(verify), "Bad signature");
        check(f.getOrDefault("game_id", "1001").equals("1001"), "Unknown game");
        switch (path) {
            case "/login": {
                String device = need(f, "device_id");
                Account account = devices.computeIfAbsent(device, d -> {
                    Account guest = new Account();
                    guest.name = "guest" + ++guests;
                    accounts.put(guest.name, guest);
                    return guest;
                });
                String session = UUID.randomUUID().toString(), sid = UUID.randomUUID().toString();
                sessions.put(session, account);
                sids.put(sid, account);
                return ok("account", account.name, "session", session, "sid", sid, "ip", ip, "debug_whitelist",
                        debugWhitelist.contains(device), "mobile_validation", account.mobile, "ccb", "1".equals(f.get("ccb")));
            }
            case "/bind": {
                Account account = session(f);
                String name = need(f, "account");
                need(f, "password");
                check(!account.member, "Account is already bound");
                check(!accounts.containsKey(name), "Account is taken");
                accounts.remove(account.name);
                accounts.put(account.name = name, account);
                account.member = true;
                return ok("account", name);
            }
            case "/status":
                return ok("mobile_validation", session(f).mobile);
            case "/code": {
                session(f);
                String phone = need(f, "phone"), code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok();
            }
            case "/verify": {
                Account account = session(f);
                check(need(f, "code").equals(codes.remove(need(f, "phone"))), "Wrong code");
                account.mobile = true;
                return ok("mobile_validation", true);
            }
            case "/delete": {
                Account account = accounts.remove(need(f, "account"));
                check(account != null, "Unknown account");
                for (Map<String, Account> map : List.of(devices, sessions, sids)) {
                    map.values().removeAll(List.of(account));
                }
                return ok();
            }
            case "/products":
                return ok("products", new StringBuilder(PRODUCTS));
            case "/purchase":
                session(f);
                check(PRODUCTS.contains("\"" + f.get("product_id") + "\""), "Unknown product");
                check(paid, "Payment was not completed");
                return ok("order_id", UUID.randomUUID().toString());
            case "/announcement": {
                String text = announcements.get(f.get("len"));
                check(text != null, "No announcement");
                return ok("content", text);
            }
            case "/ad": {
                String fill = UUID.randomUUID().toString();
                fills.put(fill, need(f, "ad_unit_id"));
                return ok("fill_id", fill, "content", "Rewarded ad for " + f.get("ad_unit_id"));
            }
            case "/reward": {
                String unit = fills.remove(f.get("fill_id"));
                check(unit != null, "Unknown ad fill");
                rewards.add(unit + " " + f.get("role_id") + " " + f.get("order_id") + " " + f.get("extra"));
                return ok();
            }
            case "/game/sid": {
                Account account = sids.get(f.get("sid"));
                check(account != null, "Unknown sid");
                return ok("account", account.name);
            }
            default:
                throw new IllegalArgumentException("Unknown path " + path);
        }
    }

    private Account session(Map<String, String> f) {
        Account account = sessions.get(f.get("session"));
        check(account != null, "Not logged in");
        return account;
    }

    private static String need(Map<String, String> f, String key) {
        check(!f.getOrDefault(key, "").isEmpty(), key + " is required");
        return f.get(key);
    }

    private static void check(boolean holds, String message) {
        if (!holds) {
            throw new IllegalArgumentException(message);
        }
    }

    private static String ok(Object... keysAndValues) {
        StringBuilder json = new StringBuilder("{\"code\":0");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.append(",\"").append(keysAndValues[i]).append("\":")
                    .append(value instanceof String ? "\"" + ((String) value).replace("\"", "\\\"") + "\"" : value);
        }
        return json.append("}").toString();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
