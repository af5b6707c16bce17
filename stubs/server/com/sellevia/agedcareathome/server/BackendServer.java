/*
 * MockWebServer hands each request to the synchronized dispatch. dispatch serves WebSocket
 * upgrades, /files/ and /page/ itself, and otherwise runs the route that routes() registered for
 * the path. A route reads the Req that parse filled and finds the caller through session(r). It
 * then returns data for the envelope, or throws Fail for a failed one. All state lives in this
 * object, and the socket open and close callbacks lock on it too. After an order is created, each
 * change of its status goes through setStatus. The static hooks reach the state only over HTTP, so
 * they also work when another copy is serving the port.
 */
package com.sellevia.agedcareathome.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A stand-in for the app's back-end, NOT the real server. It answers every endpoint of
 * AgedCareApi from in-memory state started from seed.json, on 127.0.0.1:8866 (AppConstants.SERVER):
 * accounts and the AES login key, addresses, family and account switch, orders that move through
 * their statuses, bills, complaints, uploads served back under /files/, news, the four card
 * applications (CardDesk), the WebSocket at /zhyl/websocket/{token} and the weather route.
 * Every reply is the envelope {status, code, msg, data}; an unknown or missing TOKEN gets "10009".
 * Tests call {@link #ensureStarted()}; {@link #main} runs it alone. Test hooks: advanceOrder,
 * advanceCard, decideCard, pushStaff, pushMessage, which call GET /test/order, /test/card and
 * /test/push (usable with curl too). SMS codes are always seed.json's smsCode (123456).
 */
public class BackendServer extends Dispatcher {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8866;
    public static final String BASE = "http://" + HOST + ":" + PORT + "/";
    static final Gson GSON = new Gson();
    static final String[] ORDER_FLOW = {"1001", "1003", "1005", "1007", "1008", "1009"};
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static BackendServer instance;
    private static boolean elsewhere;

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A failed call: the envelope gets status false and this code and message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String msg) {
            this("500", msg);
        }

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply sent as it is, without the envelope (weather). */
    static class Raw {
        final JsonElement body;

        Raw(JsonElement body) {
            this.body = body;
        }
    }

    static class Account {
        JsonObject info;
        String password, role;
        double money, gift;
        final List<JsonObject> addresses = new ArrayList<>(), bills = new ArrayList<>(), complaints = new ArrayList<>();
        final List<JsonObject> parents = new ArrayList<>(), sons = new ArrayList<>(), apps = new ArrayList<>();
        final Map<String, JsonObject> cardsInUse = new HashMap<>();
        String cancelDay = "";
        int cancelCount;
        String regId;

        String name() {
            return s(info, "loginAccount");
        }
    }

    static class Session {
        final String account, preAccount;

        Session(String account, String preAccount) {
            this.account = account;
            this.preAccount = preAccount;
        }
    }

    /** The parsed request: query, form and multipart text fields in p, a JSON body in json. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        String token, msg = "操作成功", fileName;
        byte[] file;

        String p(String k) {
            return p.get(k);
        }

        int i(String k, int def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    final MockWebServer server = new MockWebServer();
    final JsonObject seed;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final LinkedList<byte[]> keys = new LinkedList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<WebSocket, String> sockets = new IdentityHashMap<>();
    final SecureRandom random = new SecureRandom();
    final CardDesk cards;
    int seq = 100, versionAsked;

    BackendServer() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@/", BASE);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            e.getAsJsonObject().addProperty("content", BASE + "page/" + s(e.getAsJsonObject(), "id"));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = register(u);
            a.role = u.has("role") ? s(u, "role") : "YY_OLDMAN";
            a.money = u.get("money").getAsDouble();
            a.gift = u.get("gift").getAsDouble();
            for (JsonElement ad : u.getAsJsonArray("addresses")) {
                JsonObject address = ad.getAsJsonObject().deepCopy();
                address.addProperty("id", ++seq);
                a.addresses.add(address);
            }
        }
        cards = new CardDesk(this);
        routes();
    }

    /**
     * Starts the server in this process once; later calls return the running one. When the port
     * is already taken by another copy (a second Robolectric sandbox class loader, or a standalone
     * run) that copy serves, and this returns null.
     */
    public static synchronized BackendServer ensureStarted() {
        if (instance == null && !elsewhere) {
            try {
                BackendServer b = new BackendServer();
                QUIET.setLevel(Level.WARNING);
                b.server.setDispatcher(b);
                b.server.start(InetAddress.getByName(HOST), PORT);
                instance = b;
            } catch (BindException e) {
                elsewhere = true;
            } catch (Exception e) {
                throw new IllegalStateException("back-end replacement did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("Back-end replacement listening on " + BASE + " (seed accounts zhangsan/123456, lisi/123456)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test hooks (through the /test/ routes)

    /** Sets an order's status; a null status moves it one step along 1001-1003-1005-1007-1008-1009. */
    public static String advanceOrder(String orderNo, String status) {
        return hook("test/order?orderNo=" + orderNo + (status == null ? "" : "&status=" + status));
    }

    /** Moves a card application one audit step; after the last step it is approved (card in use). */
    public static String advanceCard(String formCode) {
        return hook("test/card?formCode=" + formCode);
    }

    /** Approves a card application (a card in use follows) or rejects it with the reason. */
    public static String decideCard(String formCode, boolean approve, String reason) {
        return hook("test/card?formCode=" + formCode + "&approve=" + approve + (reason == null ? "" : "&reason=" + encode(reason)));
    }

    /** Pushes a staff frame to the sockets of this token (null: every socket). */
    public static String pushStaff(String token) {
        return hook("test/push" + (token == null ? "" : "?token=" + token));
    }

    /** Pushes {"type":"message","data":text} to the sockets of this token (null: every socket). */
    public static String pushMessage(String token, String text) {
        return hook("test/push?message=" + encode(text) + (token == null ? "" : "&token=" + token));
    }

    /** The push registration id the account's last login sent (regId). */
    public static String registrationId(String account) {
        return hook("test/regid?account=" + account);
    }

    /** Sets the server's version record (null: keeps it); answers how many version checks were served. */
    public static int setVersion(String oldVersion) {
        return Integer.parseInt(hook("test/version" + (oldVersion == null ? "" : "?oldVersion=" + oldVersion)));
    }

    /** Calls a /test/ route and answers its data; a failed envelope throws. */
    static String hook(String pathAndQuery) {
        ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!reply.get("status").getAsBoolean()) throw new IllegalStateException(s(reply, "msg"));
                return s(reply, "data");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        if (path.startsWith("zhyl/websocket/")) {
            return new MockResponse().withWebSocketUpgrade(new Socket(url.pathSegments().get(2)));
        }
        if (path.startsWith("files/")) return file(String.join("/", url.pathSegments().subList(1, url.pathSegments().size())));
        if (path.startsWith("page/")) return page(url.pathSegments().get(1));
        Route route = routes.get(path);
        if (route == null) return reply(404, envelope(false, "404", "接口不存在:" + path, null));
        Req r = new Req();
        try {
            parse(request, r);
            Object data = route.handle(r);
            if (data instanceof Raw) return reply(200, ((Raw) data).body);
            return reply(200, envelope(true, "200", r.msg, data));
        } catch (Fail f) {
            return reply(200, envelope(false, f.code, f.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            return reply(200, envelope(false, "500", "服务器错误:" + e, null));
        }
    }

    static JsonObject envelope(boolean status, String code, String msg, Object data) {
        JsonObject o = obj("status", status, "code", code, "msg", msg);
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static MockResponse reply(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(GSON.toJson(body));
    }

    static void parse(RecordedRequest request, Req r) throws Exception {
        r.token = request.getHeader("TOKEN");
        HttpUrl url = request.getRequestUrl();
        for (String n : url.queryParameterNames()) r.p.put(n, url.queryParameter(n));
        byte[] body = request.getBody().readByteArray();
        String type = request.getHeader("Content-Type") == null ? "" : request.getHeader("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        } else if (type.startsWith("application/json") && body.length > 0) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int cut = part.indexOf("\r\n\r\n");
                if (cut < 0) continue;
                String head = part.substring(0, cut);
                byte[] content = part.substring(cut + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fileName.find()) {
                    r.fileName = fileName.group(1);
                    r.file = content;
                } else if (name.find()) {
                    r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        if (r.json == null) r.json = new JsonObject();
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    Session session(Req r) {
        Session s = r.token == null ? null : sessions.get(r.token);
        if (s == null) throw new Fail("10009", "登录已过期，请重新登录");
        return s;
    }

    Account user(Req r) {
        return accounts.get(session(r).account);
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        accountRoutes();
        addressAndFamilyRoutes();
        serviceRoutes();
        orderRoutes();
        cards.routes();
        on("zhyl-old/code/updateFile", this::upload);
        on("zhyl-old/code/updateCardFile", this::upload);
        on("zhyl/yygl/mh/mhinfo/getMobileGrid.do", this::news);
        on("v3/weather/now.json", this::weather);
        on("zhyl-old/code/getVersion", r -> {
            versionAsked++;
            return seed.get("version");
        });
        on("test/version", r -> {
            if (r.p("oldVersion") != null) seed.getAsJsonObject("version").addProperty("oldVersion", r.p("oldVersion"));
            return versionAsked;
        });
        on("zhyl-provider/index/getPushMessage", r -> {
            long pending = user(r).apps.stream().filter(cards::pending).count();
            return pending > 0 ? "您有" + pending + "项办证申请正在审核中。" + s(seed, "notice") : s(seed, "notice");
        });
        on("test/order", r -> {
            advanceOrderLocked(r.p("orderNo"), r.p("status"));
            return s(orders.get(r.p("orderNo")), "orderStatus");
        });
        on("test/card", r -> {
            if (r.p("approve") == null) cards.advance(r.p("formCode"));
            else cards.decide(r.p("formCode"), Boolean.parseBoolean(r.p("approve")), r.p("reason"));
            return cards.app(r.p("formCode"));
        });
        on("test/regid", r -> accounts.get(r.p("account")).regId);
        on("test/push", r -> {
            for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
                if (r.p("token") == null || r.p("token").equals(e.getValue())) {
                    if (r.p("message") == null) sendStaff(e.getKey(), e.getValue(), null);
                    else e.getKey().send(obj("type", "message", "data", r.p("message")).toString());
                }
            }
            return sockets.size();
        });
    }

    void advanceOrderLocked(String orderNo, String status) {
        JsonObject o = orders.get(orderNo);
        if (o == null) throw new Fail("订单不存在");
        setStatus(o, status == null ? next(s(o, "orderStatus")) : status);
    }

    void accountRoutes() {
        on("zhyl/yygl/login/getpk", r -> {
            byte[] key = new byte[16];
            random.nextBytes(key);
            keys.addFirst(key);
            if (keys.size() > 50) keys.removeLast();
            return Base64.getEncoder().encodeToString(key);
        });
        on("zhyl/yygl/login/cklogin", this::login);
        on("zhyl-old/code/registeredSendSms", r -> sms(r, r.p("phone")));
        on("zhyl-old/code/addFamilySendSms", r -> sms(r, r.p("phone")));
        on("zhyl/yygl/remote/u/sendchphonemsg", r -> {
            user(r);
            return sms(r, r.p("newPhone"));
        });
        on("zhyl/yygl/remote/u/sendmsg", r -> {
            Account a = accounts.values().stream().filter(x -> x.name().equals(r.p("loginAccount")) || x.info.get("oldHandset").getAsString()
                    .equals(r.p("loginAccount"))).findFirst().orElseThrow(() -> new Fail("该账号不存在"));
            return sms(r, s(a.info, "oldHandset"));
        });
        on("zhyl-old/old/registeredOld", r -> {
            JsonObject b = r.json;
            if (s(b, "loginAccount") == null || accounts.containsKey(s(b, "loginAccount"))) throw new Fail("该账号已被注册");
            checkCode(s(b, "oldHandset"), s(b, "verCode"));
            Account a = register(b);
            a.role = "YY_OLDMAN";
            a.money = seed.get("newUserHours").getAsDouble();
            bill(a, "1", a.money, "政府补贴发放", "新用户服务时长", null);
            r.msg = "注册成功";
            return null;
        });
        on("zhyl/yygl/remote/u/repass", r -> {
            Account a = accounts.values().stream().filter(x -> r.p("oldPhone") != null && r.p("oldPhone").equals(s(x.info, "oldHandset")))
                    .findFirst().orElseThrow(() -> new Fail("该手机号未注册"));
            checkCode(r.p("oldPhone"), r.p("msgCode"));
            a.password = r.p("newPass");
            return null;
        });
        on("zhyl/yygl/remote/u/chpass", r -> {
            Account a = user(r);
            if (!a.password.equals(r.p("oldPass"))) throw new Fail("原密码错误");
            a.password = r.p("newPass");
            return null;
        });
        on("zhyl/yygl/remote/u/chphone", r -> {
            Account a = user(r);
            if (!a.password.equals(r.p("oldPass"))) throw new Fail("密码错误");
            checkCode(r.p("newPhone"), r.p("msgCode"));
            a.info.addProperty("oldHandset", r.p("newPhone"));
            a.info.addProperty("oldPhone", r.p("newPhone"));
            return null;
        });
        Route info = r -> {
            Account a = user(r);
            JsonObject o = a.info.deepCopy();
            o.addProperty("accountBalance", String.valueOf(a.money));
            return o;
        };
        on("zhyl-old/old/findPersonalInfo", info);
        on("zhyl-old/old/findLoginOldByCode", info);
        on("zhyl-old/old/updateOld", r -> {
            Account a = user(r);
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (!e.getKey().equals("loginAccount") && !e.getKey().equals("testIdCard") && !e.getKey().equals("accountBalance")) {
                    a.info.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        on("zhyl-old/old/findAccoutByCode", r -> {
            Account a = user(r);
            return obj("totalAmount", a.money + a.gift, "accout", a.money, "gift", a.gift);
        });
        on("zhyl-old/order/getBilllist", r -> {
            Account a = user(r);
            String type = r.p("type") == null ? "3" : r.p("type");
            String start = r.p("starTime"), end = r.p("endTime");
            long from = start == null || start.isEmpty() ? 0 : parseDay(start);
            long to = end == null || end.isEmpty() ? Long.MAX_VALUE : parseDay(end) + 86400000L;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : a.bills) {
                long t = b.get("transactionTime").getAsLong();
                if ((type.equals("3") || type.equals(s(b, "kind"))) && t >= from && t < to) list.add(0, b);
            }
            return page(list, r.i("pageIndex", 1), r.i("pageSize", 10), "data", "count");
        });
    }

    Object login(Req r) throws Exception {
        String translev = r.p("translev");
        String account = null, password = null;
        for (byte[] key : keys) {
            String a = decrypt(r.p("loginAccount"), key);
            if (a != null && accounts.containsKey(a)) {
                account = a;
                password = translev == null ? decrypt(r.p("loginPass"), key) : null;
                break;
            }
        }
        if (account == null) throw new Fail("用户名或密码错误");
        Account a = accounts.get(account);
        String target = account;
        if (translev == null) {
            if (!a.password.equals(password)) throw new Fail("用户名或密码错误");
            return loginBean(a, null, null, r.p("regId"));
        }
        Session current = session(r);
        if ("0".equals(translev)) {
            boolean member = accounts.get(current.account).parents.stream().anyMatch(f -> target.equals(s(f, "account")));
            if (!member) throw new Fail("该账号不是您可切换的家庭成员");
            return loginBean(a, current.account, translev, r.p("regId"));
        }
        if (!account.equals(current.preAccount)) throw new Fail("不是原始账号");
        return loginBean(a, null, translev, r.p("regId"));
    }

    JsonObject loginBean(Account a, String preAccount, String translev, String regId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(a.name(), preAccount));
        a.regId = regId;
        return obj("userName", s(a.info, "oldName"), "loginAccount", a.name(), "stid", s(a.info, "stid"), "privs", "OLDMAN",
                "token", token, "oldAge", s(a.info, "oldAge"), "translev", translev, "auditStatus", "1", "msgpushkey", regId,
                "isValid", "1", "preAccount", preAccount, "yylx", a.role);
    }

    static String decrypt(String base64, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    Object sms(Req r, String phone) {
        if (phone == null || phone.isEmpty()) throw new Fail("手机号不能为空");
        smsCodes.put(phone, s(seed, "smsCode"));
        r.msg = "验证码已发送至" + phone;
        return null;
    }

    void checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail("验证码错误");
        smsCodes.remove(phone);
    }

    /** Creates an account from a RegisterBean-shaped object (the seed users use the same shape). */
    Account register(JsonObject b) {
        Account a = new Account();
        a.password = s(b, "password");
        a.info = b.deepCopy();
        for (String k : new String[]{"password", "verCode", "msgId", "idCard", "money", "gift", "role", "addresses"}) a.info.remove(k);
        String id = s(b, "idCard") == null ? "" : s(b, "idCard");
        a.info.addProperty("testIdCard", id);
        a.info.addProperty("oldPhone", s(b, "oldHandset"));
        a.info.addProperty("street", s(b, "hjstreet"));
        a.info.addProperty("community", s(b, "hjcommunity"));
        String home = (s(b, "city") == null ? "" : s(b, "city")) + s(b, "hjstreet") + s(b, "hjcommunity") + s(b, "road");
        a.info.addProperty("oldHjAddress", home);
        if (s(b, "oldJzAddress") == null) a.info.addProperty("oldJzAddress", home);
        if (id.length() == 18) {
            Calendar now = Calendar.getInstance();
            int year = Integer.parseInt(id.substring(6, 10)), md = Integer.parseInt(id.substring(10, 14));
            int age = now.get(Calendar.YEAR) - year - ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md ? 1 : 0);
            a.info.addProperty("birthday", id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
            a.info.addProperty("oldAge", String.valueOf(age));
            a.info.addProperty("oldSex", (id.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        }
        a.info.addProperty("stid", "OLD" + (++seq));
        accounts.put(a.name(), a);
        return a;
    }

    void bill(Account a, String kind, double money, String title, String explain, JsonObject order) {
        a.bills.add(obj("kind", kind, "typeName", kind.equals("1") ? "收入" : "支出", "transactionTime", System.currentTimeMillis(),
                "money", kind.equals("1") ? money : -money, "title", title, "transactionType", order == null ? "发放" : "交易", "giveType", title,
                "userName", order == null ? s(a.info, "oldName") : s(order, "providerName"), "explain", explain,
                "orderNo", order == null ? null : s(order, "orderNo")));
    }

    void addressAndFamilyRoutes() {
        on("zhyl-old/address/findListBy", r -> user(r).addresses);
        on("zhyl-old/address/save", r -> {
            Account a = user(r);
            JsonObject ad = r.json.deepCopy();
            ad.addProperty("id", ++seq);
            a.addresses.add(ad);
            fixDefault(a, "1".equals(s(ad, "isDefault")) ? ad : null);
            return ad;
        });
        on("zhyl-old/address/updateAddress", r -> {
            Account a = user(r);
            JsonObject ad = address(a, s(r.json, "id"));
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) ad.add(e.getKey(), e.getValue());
            fixDefault(a, "1".equals(s(ad, "isDefault")) ? ad : null);
            return ad;
        });
        on("zhyl-old/address/deleteAddress", r -> {
            Account a = user(r);
            a.addresses.remove(address(a, r.p("addressId")));
            fixDefault(a, null);
            return null;
        });
        on("zhyl-old/old/updateDefaultDz", r -> {
            Account a = user(r);
            fixDefault(a, address(a, r.p("addressId")));
            return null;
        });
        on("zhyl-old/family/getYlrgxDict", r -> {
            user(r);
            return seed.get("relations");
        });
        on("zhyl-old/family/getFamily", r -> {
            Account a = user(r);
            return obj("parent", a.parents, "son", a.sons);
        });
        on("zhyl-old/family/addFamilyAccount", r -> {
            Account a = user(r);
            String target = s(r.json, "familyAccount");
            Account member = accounts.get(target);
            if (member == null || member == a) throw new Fail("该账号不存在");
            checkCode(s(r.json, "phone"), s(r.json, "verCode"));
            if (a.parents.stream().anyMatch(f -> target.equals(s(f, "account"))) || a.sons.stream().anyMatch(f -> target.equals(s(f, "account")))) {
                throw new Fail("该成员已添加");
            }
            String relation = s(r.json, "relation");
            boolean son = false;
            for (JsonElement e : seed.getAsJsonArray("sonRelations")) son |= e.getAsString().equals(relation);
            (son ? a.sons : a.parents).add(obj("name", s(member.info, "oldName"), "relation", relation, "account", target));
            return null;
        });
    }

    JsonObject address(Account a, String id) {
        for (JsonObject ad : a.addresses) if (s(ad, "id").equals(id)) return ad;
        throw new Fail("地址不存在");
    }

    /** Keeps exactly one default address: the given one, else the current one, else the first. */
    void fixDefault(Account a, JsonObject chosen) {
        if (chosen == null) chosen = a.addresses.stream().filter(x -> "1".equals(s(x, "isDefault"))).findFirst()
                .orElse(a.addresses.isEmpty() ? null : a.addresses.get(0));
        for (JsonObject ad : a.addresses) ad.addProperty("isDefault", ad == chosen ? "1" : "0");
    }

    JsonObject defaultAddress(Account a) {
        return a.addresses.stream().filter(x -> "1".equals(s(x, "isDefault"))).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- services and providers

    void serviceRoutes() {
        on("zhyl-old/code/getServiceItems", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement code : seed.getAsJsonArray("homeServices")) list.add(service(code.getAsString()));
            return list;
        });
        on("zhyl/yygl/servicecat/getServiceCatChildren", r -> seed.get("categories"));
        on("zhyl-old/old/createOrderData", r -> {
            Account a = user(r);
            JsonObject d = obj("money", a.money, "oldAddress", defaultAddress(a), "serviceTime", serviceTime());
            if (r.p("serviceCode") != null) {
                d.add("servicecat", serviceOrFail(r.p("serviceCode")));
                d.add("staffs", staffTypes(r.p("serviceCode")));
            }
            return d;
        });
        on("zhyl-old/old/staffInfoByCodeAndStreet", r -> {
            user(r);
            serviceOrFail(r.p("serviceCode"));
            return staffTypes(r.p("serviceCode"));
        });
        on("zhyl-old/provider/findProviders", r -> {
            user(r);
            String code = s(r.json, "serviceCode"), type = s(r.json, "staffType") == null ? "3" : s(r.json, "staffType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject st : stores(code)) {
                if (type.equals("3")) rows.add(pick(st, "providerCode", "providerName", "businessImage", "intro", "leaderPhone", "endOrder",
                        "totalScore", "address", "telephone", "qualification"));
                else for (JsonElement e : st.getAsJsonArray("staff")) {
                    JsonObject p = e.getAsJsonObject();
                    if (type.equals(s(p, "staffType"))) rows.add(obj("providerCode", s(p, "staffCode"), "providerName", s(p, "userName"),
                            "businessImage", s(p, "headImgPath"), "intro", s(st, "providerName") + " " + staffTypeName(type),
                            "leaderPhone", s(p, "phoneNumber"), "endOrder", s(st, "endOrder"), "totalScore", s(st, "totalScore"),
                            "address", s(st, "address"), "telephone", s(p, "phoneNumber"), "qualification", s(st, "qualification")));
                }
            }
            int limit = r.json.has("limit") && r.json.get("limit").getAsInt() > 0 ? r.json.get("limit").getAsInt() : 6;
            return page(rows, r.json.has("page") ? r.json.get("page").getAsInt() : 1, limit, "data", "count");
        });
        on("zhyl-old/provider/findCompanyInfoByCode", r -> {
            user(r);
            JsonObject st = store(r.p("code"));
            JsonObject o = pick(st, "providerCode", "providerName", "businessImage", "intro", "leaderPhone", "endOrder", "totalScore",
                    "address", "telephone", "qualification");
            o.addProperty("imgUrl", s(st, "businessImage"));
            try {
                double m = metres(Double.parseDouble(r.p("addressLat")), Double.parseDouble(r.p("addressLon")),
                        st.get("lat").getAsDouble(), st.get("lon").getAsDouble());
                o.addProperty("distance", String.valueOf(Math.round(m)));
            } catch (RuntimeException ignored) {
                // no usable coordinates: the screen shows its own fallback
            }
            return o;
        });
        on("zhyl-old/provider/findServiceInfoByCode", r -> {
            user(r);
            JsonArray list = new JsonArray();
            for (JsonElement code : store(r.p("code")).getAsJsonArray("services")) {
                JsonObject svc = service(code.getAsString());
                list.add(obj("serviceName", s(svc, "serviceName"), "imgUrl", s(svc, "serviceImg")));
            }
            return list;
        });
        on("zhyl-old/provider/findReviewsByCompanyCode", r -> {
            user(r);
            List<JsonElement> newest = new ArrayList<>();
            for (JsonElement e : store(r.p("code")).getAsJsonArray("reviews")) newest.add(0, e);
            return newest;
        });
    }

    JsonObject service(String code) {
        for (JsonElement cat : seed.getAsJsonArray("categories")) {
            for (JsonElement c : cat.getAsJsonObject().getAsJsonArray("children")) {
                if (s(c.getAsJsonObject(), "serviceCode").equals(code)) return c.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject serviceOrFail(String code) {
        JsonObject svc = code == null ? null : service(code);
        if (svc == null) throw new Fail("服务项目不存在");
        return svc;
    }

    JsonObject store(String code) {
        for (JsonElement e : seed.getAsJsonArray("stores")) if (s(e.getAsJsonObject(), "providerCode").equals(code)) return e.getAsJsonObject();
        throw new Fail("服务商不存在");
    }

    /** The providers offering the service (all providers for a null or empty code). */
    List<JsonObject> stores(String code) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject st = e.getAsJsonObject();
            boolean offers = code == null || code.isEmpty();
            for (JsonElement c : st.getAsJsonArray("services")) offers |= c.getAsString().equals(code);
            if (offers) list.add(st);
        }
        return list;
    }

    String staffTypeName(String type) {
        return seed.getAsJsonArray("staffTypes").get(Integer.parseInt(type) - 1).getAsString();
    }

    /** StaffModel rows 1 volunteer, 2 neighbour, 3 provider: price and availability per mode. */
    JsonArray staffTypes(String code) {
        JsonObject svc = serviceOrFail(code);
        String orientation = s(svc, "serviceOrientation");
        String[] prices = {s(svc, "volunteerPrice"), s(svc, "societyPrice"), s(svc, "professionalPrice")};
        JsonArray list = new JsonArray();
        for (int t = 1; t <= 3; t++) {
            int count = 0;
            for (JsonObject st : stores(code)) {
                if (t == 3) count++;
                else for (JsonElement p : st.getAsJsonArray("staff")) if (s(p.getAsJsonObject(), "staffType").equals(String.valueOf(t))) count++;
            }
            boolean g = orientation.contains("G") && count > 0, sv = orientation.contains("S") && count > 0;
            list.add(obj("typeCode", String.valueOf(t), "typeMsg", staffTypeName(String.valueOf(t)), "price", prices[t - 1],
                    "g", String.valueOf(g), "s", String.valueOf(sv), "gCount", g ? count : 0, "sCount", sv ? count : 0, "whetherOrders", "1"));
        }
        return list;
    }

    /** Seven days from today; index is the first slot today at least an hour ahead (-1: none). */
    JsonObject serviceTime() {
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance();
        String limit = fmt(System.currentTimeMillis() + 3600000L, "HH:mm");
        for (int i = 0; i < 7; i++) {
            days.add(fmt(c.getTimeInMillis(), "yyyy-MM-dd"));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonArray hhmm = seed.getAsJsonArray("hhmm");
        int index = -1;
        for (int j = hhmm.size() - 1; j >= 0; j--) if (hhmm.get(j).getAsString().compareTo(limit) >= 0) index = j;
        if (fmt(System.currentTimeMillis() + 3600000L, "yyyy-MM-dd").compareTo(days.get(0).getAsString()) > 0) index = -1;
        return obj("dd", days, "hhmm", hhmm, "index", index, "begin", Integer.parseInt(hhmm.get(0).getAsString().substring(0, 2)),
                "end", Integer.parseInt(hhmm.get(hhmm.size() - 1).getAsString().substring(0, 2)));
    }

    // ---------------------------------------------------------------- orders

    void orderRoutes() {
        on("zhyl-old/order/sendOrder", this::sendOrder);
        on("zhyl-old/order/findingAllBy", r -> {
            Account a = user(r);
            boolean current = !"2".equals(r.p("orderType"));
            String name = r.p("serviceName") == null ? "" : r.p("serviceName");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders.values()) {
                if (a.name().equals(s(o, "userCode")) && isCurrent(o) == current && s(o, "serviceName").contains(name)) list.add(0, withTimes(o));
            }
            return page(list, r.i("pageIndex", 1), r.i("pageSize", 6), "data", "count");
        });
        on("zhyl-old/order/selectOrderByNo", r -> {
            JsonObject o = order(user(r), r.p("orderNo"));
            return obj("consTime", hms(System.currentTimeMillis() - o.get("createMs").getAsLong()), "order", withTimes(o));
        });
        on("zhyl-old/order/findOrderStatus", r -> {
            JsonObject o = order(user(r), r.p("orderNo"));
            String status = s(o, "orderStatus");
            if (status.compareTo("1007") < 0) setStatus(o, next(status));
            return s(o, "orderStatus");
        });
        on("zhyl-old/order/findCurrentDayCancelNum", r -> cancelCount(user(r)));
        on("zhyl-old/order/oldCancelOrder", r -> {
            Account a = user(r);
            JsonObject o = order(a, r.p("orderNo"));
            if (s(o, "orderStatus").compareTo("1007") >= 0) throw new Fail("订单当前状态无法取消");
            setStatus(o, "2020");
            a.cancelCount = cancelCount(a) + 1;
            double hours = Double.parseDouble(s(o, "accountMoney"));
            if (hours > 0) {
                a.money += hours;
                bill(a, "1", hours, "订单取消退回", s(o, "serviceName"), null);
            }
            return null;
        });
        on("zhyl-old/order/changeOrderType", r -> {
            JsonObject o = order(user(r), r.p("orderNo"));
            if (s(o, "orderStatus").compareTo("1005") >= 0) throw new Fail("订单已接单，无法变更");
            o.addProperty("staffType", r.p("staffType"));
            o.remove("zhylServiceStaff");
            return null;
        });
        on("zhyl-old/orderReviews/addReviews", r -> {
            Account a = user(r);
            JsonObject o = order(a, s(r.json, "orderNo"));
            if (!"1009".equals(s(o, "orderStatus"))) throw new Fail("订单当前状态无法评价");
            JsonObject review = pick(r.json, "evaComment", "evaFwzlLevel", "evaFwtdLevel", "evaSmzsLevel");
            o.add("zhylOrderReviewsVo", review);
            setStatus(o, "1010");
            if (o.has("companyCode")) {
                JsonObject st = store(s(o, "companyCode"));
                JsonObject row = review.deepCopy();
                for (Object[] kv : new Object[][]{{"id", ++seq}, {"createName", s(a.info, "oldName")}, {"createNameImg", s(a.info, "oldPinPath")},
                        {"createTime", now()}, {"orderNo", s(o, "orderNo")}, {"serviceType", s(o, "serviceName")}, {"staffType", s(o, "staffType")}}) {
                    row.add((String) kv[0], GSON.toJsonTree(kv[1]));
                }
                st.getAsJsonArray("reviews").add(row);
                double sum = 0;
                JsonArray all = st.getAsJsonArray("reviews");
                for (JsonElement e : all) {
                    JsonObject v = e.getAsJsonObject();
                    sum += (num(v, "evaFwzlLevel") + num(v, "evaFwtdLevel") + num(v, "evaSmzsLevel")) / 3;
                }
                st.addProperty("totalScore", String.format("%.1f", sum / all.size()));
            }
            return null;
        });
        on("zhyl-old/complain/getComplainList", r -> {
            List<JsonObject> list = new ArrayList<>(user(r).complaints);
            java.util.Collections.reverse(list);
            return page(list, r.i("pageIndex", 1), r.i("pageSize", 6), "data", "count");
        });
        on("zhyl-old/complain/addComplain", r -> {
            Account a = user(r);
            JsonObject o = order(a, r.p("orderNo"));
            if (r.p("comComment") == null || r.p("comComment").trim().isEmpty()) throw new Fail("投诉内容不能为空");
            a.complaints.add(obj("orderNo", s(o, "orderNo"), "serviceName", s(o, "serviceName"),
                    "contactName", o.has("zhylServiceStaff") ? s(o.getAsJsonObject("zhylServiceStaff"), "userName") : null,
                    "createTime", now(), "delFlag", "0", "comComment", r.p("comComment"), "comBack", null,
                    "comImgs", r.p("comImgs") == null ? "" : r.p("comImgs")));
            return null;
        });
    }

    Object sendOrder(Req r) {
        Account a = user(r);
        JsonObject b = r.json;
        JsonObject svc = serviceOrFail(s(b, "serviceTypeCode"));
        if (cancelCount(a) >= 3) throw new Fail("今日已取消3次订单，无法继续下单");
        JsonObject address = address(a, s(b, "messageId"));
        String orderType = s(b, "orderType"), staffType = s(b, "staffType");
        double price = b.has("servicePrice") ? num(b, "servicePrice") : 0;
        JsonObject o = pick(b, "orderType", "staffType", "serviceTime", "everydayTime", "dateSection1", "dateSection2", "servicePrice",
                "serviceQuantity", "contactName", "contactPhone", "contactAddress", "contactStreet", "contactCommunity", "contactMark",
                "companyCode", "staffCode");
        String orderNo = fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + (++seq);
        long t = System.currentTimeMillis();
        for (Object[] kv : new Object[][]{{"id", seq}, {"orderNo", orderNo}, {"userCode", a.name()}, {"createMs", t},
                {"orderCreateTime", fmt(t, "yyyy-MM-dd HH:mm:ss")}, {"serviceName", s(svc, "serviceName")}, {"serviceCode", s(svc, "serviceCode")},
                {"serviceTypeCode", Integer.parseInt(s(svc, "serviceCode"))}, {"serviceUnit", s(svc, "serviceUnit")}, {"imgUrl", s(svc, "serviceImg")},
                {"addressLatitude", s(address, "addressLat")}, {"addressLongitude", s(address, "addressLon")}, {"serviceTotalPrice", s(b, "servicePrice")},
                {"isQuick", false}, {"quick", false}, {"companyId", 0}, {"staffId", 0}}) {
            o.add((String) kv[0], GSON.toJsonTree(kv[1]));
        }
        String unit = "101".equals(orderType) ? "小时" : "元";
        o.add("serviceType", obj("priceBilling", s(b, "servicePrice") + unit + "/" + s(svc, "serviceUnit"), "billing", s(svc, "serviceUnit"),
                "price", s(b, "servicePrice"), "content", s(svc, "serviceDesc")));
        if (s(b, "staffCode") != null) assignStaff(o, s(b, "staffCode"));
        else if (s(b, "companyCode") != null) assignCompany(o, store(s(b, "companyCode")));
        String msg = "下单成功";
        double hours = 0, cash = price;
        if ("101".equals(orderType)) {
            hours = Math.min(price, a.money);
            cash = (price - hours) * seed.get("hourPrice").getAsDouble();
            a.money -= hours;
            if (hours > 0) bill(a, "2", hours, s(svc, "serviceName"), "订单扣除服务时长", o);
            if (cash > 0) msg = "-" + String.format("%.2f", cash);
        }
        o.addProperty("accountMoney", String.valueOf(hours));
        o.addProperty("cashMoney", String.valueOf(cash));
        o.addProperty("orderStatus", "1001");
        orders.put(orderNo, o);
        for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
            Session s = sessions.get(e.getValue());
            if (s != null && s.account.equals(a.name())) sendStaff(e.getKey(), e.getValue(), address);
        }
        return obj("status", true, "msg", msg, "orderNo", orderNo);
    }

    JsonObject order(Account a, String orderNo) {
        JsonObject o = orderNo == null ? null : orders.get(orderNo);
        if (o == null || !a.name().equals(s(o, "userCode"))) throw new Fail("订单不存在");
        return o;
    }

    static boolean isCurrent(JsonObject o) {
        return s(o, "orderStatus").compareTo("1009") < 0;
    }

    static String next(String status) {
        for (int i = 0; i < ORDER_FLOW.length - 1; i++) if (ORDER_FLOW[i].equals(status)) return ORDER_FLOW[i + 1];
        return status;
    }

    int cancelCount(Account a) {
        String today = fmt(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!today.equals(a.cancelDay)) {
            a.cancelDay = today;
            a.cancelCount = 0;
        }
        return a.cancelCount;
    }

    /** Sets the status and fills what the status implies: provider, staff, start and end of service. */
    void setStatus(JsonObject o, String status) {
        o.addProperty("orderStatus", status);
        if (status.compareTo("2000") > 0) return;
        long t = System.currentTimeMillis();
        if (status.compareTo("1003") >= 0 && !o.has("zhylCompanyInfo")) {
            List<JsonObject> list = stores(s(o, "serviceCode"));
            JsonObject best = list.get(0);
            double lat = Double.parseDouble(s(o, "addressLatitude")), lon = Double.parseDouble(s(o, "addressLongitude"));
            for (JsonObject st : list) {
                if (metres(lat, lon, st.get("lat").getAsDouble(), st.get("lon").getAsDouble())
                        < metres(lat, lon, best.get("lat").getAsDouble(), best.get("lon").getAsDouble())) best = st;
            }
            assignCompany(o, best);
        }
        if (status.compareTo("1005") >= 0 && !o.has("zhylServiceStaff")) {
            JsonArray staff = store(s(o, "companyCode")).getAsJsonArray("staff");
            JsonObject chosen = staff.get(0).getAsJsonObject();
            for (JsonElement e : staff) if (s(e.getAsJsonObject(), "staffType").equals(s(o, "staffType"))) chosen = e.getAsJsonObject();
            assignStaff(o, s(chosen, "staffCode"));
        }
        if (status.compareTo("1007") >= 0 && !o.has("startMs")) {
            o.addProperty("startMs", t);
            o.addProperty("actualServiceTime", fmt(t, "yyyy-MM-dd HH:mm:ss"));
        }
        if (status.compareTo("1008") >= 0 && !o.has("endMs")) {
            o.addProperty("endMs", t);
            o.addProperty("serviceEndTime", fmt(t, "yyyy-MM-dd HH:mm:ss"));
        }
        if (status.equals("1009")) {
            JsonObject st = store(s(o, "companyCode"));
            st.addProperty("endOrder", String.valueOf(Integer.parseInt(s(st, "endOrder")) + 1));
        }
    }

    void assignCompany(JsonObject o, JsonObject st) {
        o.addProperty("companyCode", s(st, "providerCode"));
        o.addProperty("providerName", s(st, "providerName"));
        o.addProperty("companyId", st.get("id").getAsInt());
        o.add("zhylCompanyInfo", obj("companyName", s(st, "providerName"), "leaderPhone", s(st, "leaderPhone"),
                "businessImage", s(st, "businessImage"), "totalScore", s(st, "totalScore"), "endOrder", s(st, "endOrder")));
    }

    void assignStaff(JsonObject o, String staffCode) {
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("staff")) {
                JsonObject staff = p.getAsJsonObject();
                if (!s(staff, "staffCode").equals(staffCode)) continue;
                if (!o.has("zhylCompanyInfo")) assignCompany(o, e.getAsJsonObject());
                o.addProperty("staffId", staff.get("id").getAsInt());
                o.add("zhylServiceStaff", pick(staff, "userName", "phoneNumber", "headImgPath", "sex"));
                return;
            }
        }
        throw new Fail("服务人员不存在");
    }

    /** A copy with the running times the screens count from ("HH:MM:SS"). */
    static JsonObject withTimes(JsonObject o) {
        JsonObject c = o.deepCopy();
        if (o.has("startMs")) {
            long end = o.has("endMs") ? o.get("endMs").getAsLong() : System.currentTimeMillis();
            c.addProperty("serviceTimes", hms(end - o.get("startMs").getAsLong()));
        }
        return c;
    }

    // ---------------------------------------------------------------- files, news, weather

    Object upload(Req r) {
        user(r);
        if (r.file == null) throw new Fail("没有上传文件");
        String type = r.p("type") == null ? "file" : r.p("type");
        String name = (++seq) + "_" + (r.fileName == null ? "upload.jpg" : r.fileName.replaceAll("[^A-Za-z0-9._-]", ""));
        files.put(type + "/" + name, r.file);
        return BASE + "files/" + type + "/" + name;
    }

    /** Serves an upload; a missing seed picture is drawn on the spot in a colour from its name. */
    MockResponse file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null && name.startsWith("seed/")) {
            try {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f)));
                g.fillRect(0, 0, 96, 96);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                bytes = out.toByteArray();
                files.put(name, bytes);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (bytes == null) return new MockResponse().setResponseCode(404);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    MockResponse page(String id) {
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (!s(n, "id").equals(id)) continue;
            String html = "<html><head><meta charset=\"utf-8\"><title>" + s(n, "title") + "</title></head><body><h2>" + s(n, "title")
                    + "</h2><p>" + s(n, "fromSource") + " " + s(n, "publishDate") + "</p><p>" + s(n, "body") + "</p></body></html>";
            return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8").setBody(html);
        }
        return new MockResponse().setResponseCode(404);
    }

    Object news(Req r) {
        String code = r.p("code") == null ? "" : r.p("code"), text = r.p("text");
        boolean sub = "1".equals(r.p("flag"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            String type = s(n, "typeCode");
            if ((type.equals(code) || sub && type.startsWith(code + "_")) && (text == null || s(n, "title").contains(text))) {
                list.add(pick(n, "id", "title", "note", "fromSource", "publishDate", "img", "content", "typeCode"));
            }
        }
        list.sort((x, y) -> s(y, "publishDate").compareTo(s(x, "publishDate")));
        return page(list, r.i("page", 1), r.i("rows", 10), "rows", "total");
    }

    /** Seniverse-shaped weather computed from the location and the date. */
    Object weather(Req r) {
        String location = r.p("location") == null ? s(seed.getAsJsonObject("city"), "name") : r.p("location");
        JsonObject city = seed.getAsJsonObject("city");
        String path = location.equals(s(city, "name")) ? s(city, "path") : location + ",中国";
        String day = fmt(System.currentTimeMillis(), "yyyy-MM-dd");
        int h = Math.abs((location + day).hashCode());
        String[][] kinds = {{"晴", "0"}, {"多云", "4"}, {"阴", "9"}, {"小雨", "13"}};
        int temp = city.getAsJsonArray("monthTemps").get(Calendar.getInstance().get(Calendar.MONTH)).getAsInt() + h % 5 - 2;
        JsonObject result = obj("location", obj("id", "WTW" + Math.abs(location.hashCode() % 100000), "name", location, "country", "CN",
                "path", path, "timezone", "Asia/Shanghai", "timezone_offset", "+08:00"),
                "now", obj("text", kinds[h % 4][0], "code", kinds[h % 4][1], "temperature", String.valueOf(temp)),
                "last_update", fmt(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "+08:00");
        JsonArray results = new JsonArray();
        results.add(result);
        return new Raw(obj("results", results));
    }

    // ---------------------------------------------------------------- WebSocket

    class Socket extends WebSocketListener {
        final String token;

        Socket(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (BackendServer.this) {
                if (!sessions.containsKey(token)) {
                    ws.close(4009, "10009");
                    return;
                }
                sockets.put(ws, token);
                sendStaff(ws, token, null);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            synchronized (BackendServer.this) {
                sockets.remove(ws);
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (BackendServer.this) {
                sockets.remove(ws);
            }
        }
    }

    /** Sends the staff within nearMeters of the place (default: the user's default address, else the city). */
    void sendStaff(WebSocket ws, String token, JsonObject place) {
        Session session = sessions.get(token);
        if (session == null) return;
        if (place == null) place = defaultAddress(accounts.get(session.account));
        JsonObject city = seed.getAsJsonObject("city");
        double lat = place == null ? city.get("lat").getAsDouble() : Double.parseDouble(s(place, "addressLat"));
        double lon = place == null ? city.get("lon").getAsDouble() : Double.parseDouble(s(place, "addressLon"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("staff")) {
                JsonObject st = p.getAsJsonObject();
                long m = Math.round(metres(lat, lon, st.get("lat").getAsDouble(), st.get("lon").getAsDouble()));
                if (m > seed.get("nearMeters").getAsInt()) continue;
                JsonObject bean = pick(st, "staffCode", "userName", "phoneNumber", "sex", "headImgPath", "staffType");
                bean.addProperty("providerName", s(e.getAsJsonObject(), "providerName"));
                bean.addProperty("latitude", s(st, "lat"));
                bean.addProperty("longitude", s(st, "lon"));
                bean.addProperty("distance", m);
                near.add(bean);
            }
        }
        near.sort((x, y) -> Long.compare(x.get("distance").getAsLong(), y.get("distance").getAsLong()));
        ws.send(obj("type", "staff", "isBack", true, "data", near).toString());
    }

    void tell(Account a, String text) {
        for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
            Session s = sessions.get(e.getValue());
            if (s != null && s.account.equals(a.name())) e.getKey().send(obj("type", "message", "data", text).toString());
        }
    }

    // ---------------------------------------------------------------- small helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) c.add(k, o.get(k).deepCopy());
        return c;
    }

    /** One 1-based page of the list, as {listKey: [...], totalKey: size}. */
    static JsonObject page(List<?> list, int page, int size, String listKey, String totalKey) {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
        return obj(listKey, GSON.toJsonTree(list.subList(from, Math.min(list.size(), from + size))), totalKey, list.size());
    }

    static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static String now() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    static long parseDay(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
    }

    static String hms(long ms) {
        long sec = Math.max(0, ms / 1000);
        return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lon2 - lon1) * p / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }
}
