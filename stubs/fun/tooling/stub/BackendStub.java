package fun.tooling.stub;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stands in for the app's backend server, which can't be had here. It serves on 127.0.0.1 the calls
 * of app.api.BackendApi and answers each with a little-endian FlatBuffers table laid out as
 * app.model.table reads it, computed from the request and from what it holds in memory: users by
 * WeChat code, their tokens and membership expiry, the price items and config values, the orders.
 * WeChat's payment can't happen here either: POST paid?id= (or markPaid) marks an order paid, as
 * WeChat's server would tell the backend.
 *
 * Run it with  java -cp <test class path> fun.tooling.stub.BackendStub [port]  and start the app
 * with -Dtooling.api=<the printed URL>.
 */
public final class BackendStub {
    public static final int OK = 100, BAD_CHECKSUM = 101, UNKNOWN_TOKEN = 102, BAD_ITEM = 103,
            NOT_PAID = 104, UNKNOWN_ORDER = 105;
    /** Each paid order extends the buyer's membership by 30 days. */
    public static final long ORDER_MILLIS = 30L * 24 * 60 * 60 * 1000;
    public static final String PARTNER_ID = "1900000109";

    /** A price item; prices are in fen. */
    public record Item(short id, String name, int price, int earlier) {
    }

    private static final class User {
        final String id, name, avatar;
        long expiry;

        User(String id, String name, String avatar) {
            this.id = id; this.name = name; this.avatar = avatar;
        }
    }

    private static final class Order {
        final String id;
        final User buyer;
        final Item item;
        boolean paid;

        Order(String id, User buyer, Item item) {
            this.id = id; this.buyer = buyer; this.item = item;
        }
    }

    /** The config reply's data; tests may change it. */
    public final List<Item> items = new CopyOnWriteArrayList<>(List.of(
            new Item((short) 1, "1 month", 1200, 1500), new Item((short) 2, "12 months", 9900, 9900)));
    public volatile short version = 1;
    public volatile int flag;
    public volatile String noticeText = "Welcome", noticeLink = "https://app.example/notice";

    private final Map<String, User> usersByCode = new HashMap<>(), usersByToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private BackendStub(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving on 127.0.0.1; port 0 takes any free port. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    /**
     * Marks the order paid and extends its buyer's membership, once; false for an unknown order.
     */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) return false;
        if (!order.paid) {
            order.paid = true;
            order.buyer.expiry = Math.max(System.currentTimeMillis(), order.buyer.expiry) + ORDER_MILLIS;
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            byte[] reply;
            try {
                reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        params, exchange.getRequestHeaders().getFirst("token"));
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] answer(String call, Map<String, String> params, String token) {
        User user = token == null ? null : usersByToken.get(token);
        FlatBufferBuilder b = new FlatBufferBuilder();
        switch (call) {
            case "POST /login": {
                String code = params.get("c");
                CRC32 crc = new CRC32();
                crc.update(code.getBytes(StandardCharsets.UTF_8));
                crc.update("sample.example/amigo".getBytes(StandardCharsets.UTF_8));
                if (!String.valueOf(crc.getValue()).equals(params.get("s"))) return code(b, BAD_CHECKSUM);
                int n = usersByCode.size() + 1;
                user = usersByCode.computeIfAbsent(code, c -> new User("u" + n, "WeChat user " + n, ""));
                String newToken = hex(16);
                usersByToken.put(newToken, user);
                int id = b.createString(user.id), tok = b.createString(newToken);
                int name = b.createString(user.name), avatar = b.createString(user.avatar);
                b.startTable(5);
                b.addInt(0, OK, 0);
                b.addOffset(1, id, 0);
                b.addOffset(2, tok, 0);
                b.addOffset(3, name, 0);
                b.addOffset(4, avatar, 0);
                return finish(b, b.endTable());
            }
            case "GET /asset":
                if (user == null) return code(b, UNKNOWN_TOKEN);
                b.startTable(3);
                b.addInt(0, OK, 0);
                // 1 tells the app that the user never joined; 0 would make it ask again.
                b.addLong(2, user.expiry == 0 ? 1 : user.expiry, 0);
                return finish(b, b.endTable());
            case "GET /config": {
                int vector = itemList(b, items);
                int text = noticeText == null ? 0 : b.createString(noticeText);
                int link = noticeLink == null ? 0 : b.createString(noticeLink);
                b.startTable(7);
                b.addInt(0, OK, 0);
                b.addOffset(2, vector, 0);
                b.addShort(3, version, 0);
                b.addInt(4, flag, 0);
                b.addOffset(5, text, 0);
                b.addOffset(6, link, 0);
                return finish(b, b.endTable());
            }
            case "GET /orders": {
                if (user == null) return code(b, UNKNOWN_TOKEN);
                final User buyer = user;
                int vector = itemList(b, orders.values().stream().filter(o -> o.buyer == buyer && o.paid).map(o -> o.item).toList());
                b.startTable(3);
                b.addInt(0, OK, 0);
                b.addOffset(2, vector, 0);
                return finish(b, b.endTable());
            }
            case "POST /order": {
                if (user == null) return code(b, UNKNOWN_TOKEN);
                short id = Short.parseShort(params.get("id"));
                int price = Integer.parseInt(params.get("price"));
                Item item = items.stream().filter(i -> i.id() == id && i.price() == price).findFirst().orElse(null);
                if (item == null) return code(b, BAD_ITEM);
                Order order = new Order(hex(8), user, item);
                orders.put(order.id, order);
                String prepayId = "wx" + hex(12), nonce = hex(8);
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                String sign = md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
                        + "&prepayid=" + prepayId + "&timestamp=" + timeStamp);
                int[] fields = {b.createString(PARTNER_ID), b.createString(prepayId), b.createString(nonce),
                        b.createString(timeStamp), b.createString(sign), b.createString(order.id)};
                b.startTable(8);
                b.addInt(0, OK, 0);
                for (int i = 0; i < fields.length; i++) b.addOffset(2 + i, fields[i], 0);
                return finish(b, b.endTable());
            }
            case "GET /order": {
                Order order = orders.get(params.get("id"));
                return code(b, order == null ? UNKNOWN_ORDER : order.paid ? OK : NOT_PAID);
            }
            case "POST /paid":
                return code(b, markPaid(params.get("id")) ? OK : UNKNOWN_ORDER);
            default:
                return null;
        }
    }

    /** The items as a vector of item tables: id (slot 4), name (6), price (8), earlier price (10). */
    private static int itemList(FlatBufferBuilder b, List<Item> items) {
        int[] tables = new int[items.size()];
        for (int i = 0; i < tables.length; i++) {
            Item item = items.get(i);
            int name = b.createString(item.name());
            b.startTable(4);
            b.addShort(0, item.id(), 0);
            b.addOffset(1, name, 0);
            b.addInt(2, item.price(), 0);
            b.addInt(3, item.earlier(), 0);
            tables[i] = b.endTable();
        }
        return b.createVectorOfTables(tables);
    }

    private static byte[] code(FlatBufferBuilder b, int code) {
        b.startTable(1);
        b.addInt(0, code, 0);
        return finish(b, b.endTable());
    }

    private static byte[] finish(FlatBufferBuilder b, int root) {
        b.finish(root);
        return b.sizedByteArray();
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
