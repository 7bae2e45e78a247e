/*
 * Stand-in for the game's backend server, for the start and the tests: a MockWebServer on this
 * machine that answers the paths of ApiConfig from the form fields posted and keeps accounts,
 * captchas and orders in memory. Not the real server.
 */
package com.fenteria.backend;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Serves every request through one synchronized dispatch: the path loses its leading slash and
 * query, the form body is parsed through HttpUrl into a field map, and the fields and a per-path
 * count are recorded first, so last and count also see dropped or unknown requests. A path flagged
 * by failNext gets a body cut mid-stream; the agreement page is fixed HTML; every other path goes
 * to reply, whose null becomes a 404 and whose map becomes JSON with code and msg first. Under
 * user/ and order/, a path outside FREE is refused with 100004 when the named account holds a
 * token other than the posted one. Accounts, captchas and orders live in maps shared by dispatch
 * and the test accessors under the instance lock, and get is the only way to build the single
 * instance, which also sets api.url.
 */
public class Backend extends Dispatcher {
    /** Common fields and loginName: never part of the role info. */
    private static final List<String> COMMON = Arrays.asList("versionNo", "token", "deviceType", "lang", "appId",
            "phoneModel", "mobileSysVersion", "platformCode", "loginName");
    /** Paths that make or end a login, so they are not held to the current token. */
    private static final List<String> FREE = Arrays.asList("user/touristLogin", "user/platformLogin", "user/register",
            "user/googleLogin", "user/fbLogin", "user/createUser", "user/loginInit", "user/loginOut");
    /** Digits 0-9 as 3x5 pixel masks, top row first. */
    private static final int[] FONT = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};
    private static final String TITLE = "Dig with me";
    /** Held so that its quieter level stays: the server logs every request otherwise. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static Backend instance;

    /** The newest app version (system property latest.version, default 1.0.0); sys/getVersion compares against it. */
    public String latestVersion = System.getProperty("latest.version", "1.0.0");

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Map<String, Map<String, String>> lasts = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private int nextId = 10000;

    private Backend() throws IOException {
        LOG.setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        base = server.url("/").toString();
        System.setProperty("api.url", base);
    }

    /** Starts the server once and points api.url at it. */
    public static synchronized Backend get() {
        try {
            return instance == null ? instance = new Backend() : instance;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The captcha code of an idToken, as a person reads it from the image. */
    public synchronized String codeOf(String idToken) {
        return captchas.get(idToken);
    }

    /** The form fields of the last request to path, or null. */
    public synchronized Map<String, String> last(String path) {
        return lasts.get(path);
    }

    public synchronized int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    /** The next request to path gets a dropped connection. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    /** Forgets accounts, captchas, orders, counts and failures, and restores latestVersion. */
    public synchronized void reset() {
        accounts.clear();
        captchas.clear();
        orders.clear();
        lasts.clear();
        counts.clear();
        failing.clear();
        latestVersion = System.getProperty("latest.version", "1.0.0");
    }

    /**
     * A copy of an account (loginName, password as MD5, userId, token, googleNo, facebookNo, and
     * role: a map of the role info), or null.
     */
    public synchronized Map<String, Object> account(String loginName) {
        Map<String, Object> a = accounts.get(loginName);
        Map<String, Object> copy = a == null ? null : new HashMap<>(a);
        if (copy != null) {
            copy.put("role", new HashMap<>((Map<?, ?>) a.get("role")));
        }
        return copy;
    }

    /** "new", "delivered", or null for an unknown order. */
    public synchronized String orderState(String orderNo) {
        return orders.get(orderNo);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().substring(1).split("\\?")[0];
        Map<String, String> f = new HashMap<>();
        HttpUrl form = HttpUrl.get(base + "?" + request.getBody().readUtf8());
        for (String key : form.queryParameterNames()) {
            f.put(key, form.queryParameter(key));
        }
        lasts.put(path, f);
        counts.put(path, count(path) + 1);
        if (failing.remove(path)) {
            // Cut inside the answer: a connection dropped earlier would be retried by okhttp unseen.
            return new MockResponse().setBody("{\"code\":0,\"msg\":\"\"}")
                    .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        }
        if (path.equals("protocol/index.html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><head><title>User Agreement</title></head><body><p>Terms of use.</p></body></html>");
        }
        Map<String, Object> reply = reply(path, f);
        return reply == null ? new MockResponse().setResponseCode(404)
                : new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new GsonBuilder().disableHtmlEscaping().create().toJson(reply));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> reply(String path, Map<String, String> f) {
        String name = f.get("loginName");
        Map<String, Object> a = name == null ? null : accounts.get(name);
        boolean google = path.equals("user/googleLogin") || "2".equals(f.get("type"));
        String id = f.get(google ? "googleNo" : "facebookNo");
        if (path.matches("(user|order)/.*") && !FREE.contains(path)
                && a != null && a.get("token") != null && !a.get("token").equals(f.get("token"))) {
            return err(100004, "token invalid");
        }
        switch (path) {
            case "sys/init":
                return empty(f.get("appId")) ? err(1, "appId missing")
                        : ok("shareTitle", TITLE, "shareUrl", base + "share", "protocolUrl", base + "protocol/index.html");
            case "sys/getVersion":
                String[] mine = f.get("versionNo").split("\\.");
                String[] latest = latestVersion.split("\\.");
                for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
                    int m = i < mine.length ? Integer.parseInt(mine[i]) : 0;
                    int l = i < latest.length ? Integer.parseInt(latest[i]) : 0;
                    if (m != l) {
                        return ok("data", map("must", m > l ? 0 : mine[0].equals(latest[0]) ? 1 : 2));
                    }
                }
                return ok("data", map("must", 0));
            case "user/createUser":
                String guest = fresh("guest");
                String plain = Long.toString(random.nextLong() >>> 2 | 1L << 61, 36).substring(0, 8);
                add(guest, md5(plain));
                return ok("data", map("loginName", guest, "password", plain));
            case "user/touristLogin":
            case "user/platformLogin":
                return a == null || a.get("password") == null || !a.get("password").equals(lower(f.get("password")))
                        ? err(1, "Wrong account or password") : login(a);
            case "user/register":
                if (empty(name) || empty(f.get("password")) || a != null) {
                    return err(1, a != null ? "Account already exists" : "Account and password are required");
                }
                return login(add(name, lower(f.get("password"))));
            case "user/googleLogin":
            case "user/fbLogin":
                if (empty(id)) {
                    return err(1, "No account id");
                }
                Map<String, Object> b = bound(id, google);
                if (b == null) {
                    b = add(fresh(google ? "google" : "fb"), null);
                    b.put(google ? "googleNo" : "facebookNo", id);
                }
                return login(b);
            case "user/loginInit":
                return ok("data", map("lgFlag", a != null && a.get("token") != null && a.get("token").equals(f.get("token"))));
            case "user/getVerifyCode":
                captchas.remove(f.get("idToken"));
                String idToken = UUID.randomUUID().toString();
                String digits = String.format("%04d", random.nextInt(10000));
                captchas.put(idToken, digits);
                return ok("data", map("idToken", idToken,
                        "imgsrc", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(digits))));
            case "user/getShare":
                String roleName = f.get("roleName");
                HttpUrl.Builder link = HttpUrl.get(base + "share").newBuilder();
                if (!empty(f.get("shareCode"))) {
                    link.addQueryParameter("shareCode", f.get("shareCode"));
                }
                return ok("data", map("content", TITLE + (empty(roleName) ? "" : " - " + roleName), "linkUrl", link.toString()));
            case "order/doGooglePay":
                String state = orders.get(f.get("orderNo"));
                if (state == null || empty(f.get("entrySignData"))) {
                    return err(1, "Unknown order");
                }
                orders.put(f.get("orderNo"), "delivered");
                return ok("result", state.equals("new") ? 1 : 0);
            default:
                break;
        }
        if (a == null) {
            return path.matches("(user|order)/.*") ? err(1, "Unknown account") : null;
        }
        Map<String, String> role = (Map<String, String>) a.get("role");
        switch (path) {
            case "user/loginOut":
                if (a.get("token") != null && a.get("token").equals(f.get("token"))) {
                    a.put("token", null);
                }
                return ok();
            case "user/bindingCheck":
                return ok("data", map("bgFlag", a.get("googleNo") == null && a.get("facebookNo") == null));
            case "user/binding":
                Map<String, Object> other = empty(id) ? null : bound(id, google);
                if (empty(id) || !google && !"1".equals(f.get("type")) || other != null && other != a) {
                    return err(1, empty(id) ? "No account id" : "This id is bound to another account");
                }
                a.put(google ? "googleNo" : "facebookNo", id);
                return ok();
            case "user/updatePassword":
                String digits = captchas.get(f.get("idToken"));
                if (digits == null || !digits.equals(f.get("imgCode"))) {
                    return err(1, "Wrong verification code");
                }
                if (a.get("password") == null || !a.get("password").equals(lower(f.get("oldPassword")))
                        || empty(f.get("password"))) {
                    return err(1, "Wrong password");
                }
                captchas.remove(f.get("idToken"));
                a.put("password", lower(f.get("password")));
                return ok();
            case "user/settingUserInfo":
            case "user/upgradeRoleLevel":
            case "user/updateRoleName":
                for (Map.Entry<String, String> e : f.entrySet()) {
                    if (!COMMON.contains(e.getKey())) {
                        role.put(e.getKey(), e.getValue());
                    }
                }
                return ok();
            case "user/doFbShare":
                if (!"0".equals(f.get("status")) && !"1".equals(f.get("status"))) {
                    return err(1, "Bad share status");
                }
                role.put("shareStatus", f.get("status"));
                return ok();
            case "user/getUserInfo":
                Map<String, Object> info = map("loginName", name, "userId", a.get("userId"));
                info.putAll(role);
                return ok("data", info);
            case "order/getOrderNo":
                if (empty(f.get("productId"))) {
                    return err(1, "No product");
                }
                String orderNo = "GP" + System.currentTimeMillis() + nextId++;
                orders.put(orderNo, "new");
                return ok("orderNo", orderNo);
            default:
                return null;
        }
    }

    private Map<String, Object> add(String loginName, String password) {
        Map<String, Object> a = map("loginName", loginName, "password", password, "userId", String.valueOf(nextId++),
                "token", null, "googleNo", null, "facebookNo", null, "role", new LinkedHashMap<String, String>());
        accounts.put(loginName, a);
        return a;
    }

    /** A loginName no account has. */
    private String fresh(String prefix) {
        while (accounts.containsKey(prefix + nextId)) {
            nextId++;
        }
        return prefix + nextId;
    }

    private Map<String, Object> bound(String id, boolean google) {
        for (Map<String, Object> a : accounts.values()) {
            if (id.equals(a.get(google ? "googleNo" : "facebookNo"))) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> login(Map<String, Object> a) {
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok("data", map("token", a.get("token"), "userId", a.get("userId"), "loginName", a.get("loginName")));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 0, "msg", "");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A grey-scale PNG that shows the four digits of code in black on white. */
    private static byte[] png(String code) {
        int scale = 4, w = 17 * scale, h = 7 * scale;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(pixels);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int gx = x / scale, row = y / scale - 1, col = gx % 4 - 1, digit = gx / 4;
                    boolean ink = row >= 0 && row < 5 && col >= 0 && digit < 4
                            && (FONT[code.charAt(digit) - '0'] >> (14 - row * 3 - col) & 1) == 1;
                    z.write(ink ? 0 : 255);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes("US-ASCII")).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typed);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
