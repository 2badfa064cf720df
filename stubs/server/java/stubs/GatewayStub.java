/*
 * Stand-in for the positioning cloud's REST gateway (the maker's server). Plain JDK HTTP server on
 * 127.0.0.1, speaking the SDK's wire format:
 *   POST /rest/{api}/ak/{appKey}?_sign={sig}, header wz-acs-timestamp, body gzip of k=v&...
 *   reply {"code":..,"message":..,"data":..}
 * Unknown appKey -> HTTP 404; _sign other than HMAC-SHA256(appSecret, path + timestamp) -> HTTP 403.
 * qxwz.core.allocateDSK issues NTRIP accounts from each app's pool (shared with CasterStub),
 * sdk.core.getSdkServerConfig answers the registered configs, the ShadowService uploads are kept
 * and its queries return them by device, log type, time window and page; every other API goes to one
 * small generic store.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GatewayStub {

    /** An NTRIP account the gateway issued. */
    public static final class Account {
        public long id;
        public String name;
        public String password;
        public String dsk;
        public String dss;
        public long expireTime;
        public boolean toExpire;

        public boolean expired() {
            return expireTime < System.currentTimeMillis();
        }
    }

    private static final Map<String, String> UPLOADS = new HashMap<>();
    private static final Map<String, String> QUERIES = new HashMap<>();

    static {
        UPLOADS.put("sdk.track.createTrack", "track");
        UPLOADS.put("sdk.cloudLog.createCloudLogs", "cloudLogs");
        UPLOADS.put("sdk.waypoint.addWaypoints", "wayPoints");
        UPLOADS.put("sdk.networkFlow.createNetworkFlows", "networkFlows");
        UPLOADS.put("sdk.log.addSdkLogInfo", "logInfo");
        UPLOADS.put("sdk.logInfo.createLogInfo", "logInfo");
        QUERIES.put("sdk.track.queryTracks", "track");
        QUERIES.put("sdk.cloudLog.queryCloudLogs", "cloudLogs");
        QUERIES.put("sdk.waypoint.queryWayPoints", "wayPoints");
        QUERIES.put("sdk.waypoint.locate", "wayPoints");
        QUERIES.put("sdk.networkFlow.queryNetworkFlows", "networkFlows");
        QUERIES.put("sdk.LogInfo.queryLogInfos", "logInfo");
    }

    private final HttpServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Integer> poolSizes = new HashMap<>();
    private final Map<String, Map<String, Account>> accounts = new HashMap<>();
    private final Map<String, String> configs = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> stored = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private long validity;
    private boolean toExpire;

    /** Binds 127.0.0.1 on the given port (0 = any free port) and starts serving. */
    public GatewayStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an app: its secret and how many NTRIP accounts its pool holds. */
    public synchronized void addApp(String appKey, String appSecret, int poolSize) {
        secrets.put(appKey, appSecret);
        poolSizes.put(appKey, poolSize);
    }

    /** How long issued accounts stay valid (negative: already expired) and whether they are about to expire. */
    public synchronized void setAccountValidity(long millis, boolean toExpire) {
        this.validity = millis;
        this.toExpire = toExpire;
    }

    /** Registers a server config (JSON) for deviceId, appKey and sdkType; each may be "*". */
    public synchronized void putServerConfig(String deviceId, String appKey, String sdkType, String config) {
        configs.put(deviceId + "|" + appKey + "|" + sdkType, config);
    }

    /** The account issued under this dsk or user name, if any. */
    public synchronized Account findAccount(String dskOrName) {
        for (Map<String, Account> pool : accounts.values()) {
            for (Account account : pool.values()) {
                if (account.dsk.equals(dskOrName) || account.name.equals(dskOrName)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** What was uploaded or stored under this kind (track, cloudLogs, wayPoints, networkFlows, logInfo, or an API group). */
    public synchronized List<JSONObject> stored(String kind) {
        return new ArrayList<>(stored.getOrDefault(kind, new ArrayList<>()));
    }

    public static String hmacHex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String[] parts = path.split("/");
            // "", "rest", api, "ak", appKey
            if (parts.length != 5 || !"ak".equals(parts[3])) {
                reply(exchange, 404, "{}");
                return;
            }
            String api = parts[2];
            String appKey = parts[4];
            String secret;
            synchronized (this) {
                secret = secrets.get(appKey);
            }
            if (secret == null) {
                reply(exchange, 404, "{}");
                return;
            }
            String timestamp = exchange.getRequestHeaders().getFirst("wz-acs-timestamp");
            String sign = query != null && query.startsWith("_sign=") ? query.substring("_sign=".length()) : null;
            if (timestamp == null || !hmacHex(secret, path + timestamp).equals(sign)) {
                reply(exchange, 403, "{\"error_code\":403,\"error_message\":\"invalid signature\"}");
                return;
            }
            Map<String, String> params = readParams(exchange.getRequestBody());
            JSONObject result = call(appKey, api, params);
            reply(exchange, 200, result.toJSONString());
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"error_code\":500,\"error_message\":\"" + e + "\"}");
        }
    }

    private static Map<String, String> readParams(InputStream body) throws IOException {
        byte[] raw = body.readAllBytes();
        Map<String, String> params = new HashMap<>();
        if (raw.length == 0) {
            return params;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            in.transferTo(out);
        }
        for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject answer(int code, String message, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private synchronized JSONObject call(String appKey, String api, Map<String, String> params) {
        if ("qxwz.core.allocateDSK".equals(api)) {
            return allocate(appKey, params.get("deviceId"));
        }
        if ("sdk.core.getSdkServerConfig".equals(api)) {
            return serverConfig(params.get("contextDeviceId"), params.get("contextAppKey"), params.get("sdkType"));
        }
        if (UPLOADS.containsKey(api)) {
            Object value = JSON.parse(params.get(UPLOADS.get(api)));
            List<JSONObject> list = stored.computeIfAbsent(UPLOADS.get(api), k -> new ArrayList<>());
            if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    list.add((JSONObject) item);
                }
            } else {
                list.add((JSONObject) value);
            }
            return answer(0, "ok", null);
        }
        if (QUERIES.containsKey(api)) {
            // the time window applies to the item's own time; log infos keep a yyyyMMddHHmmss logTime, so not to them
            String time = "wayPoints".equals(QUERIES.get(api)) ? "time" : "createTime";
            boolean window = params.containsKey("beginTime") && !"logInfo".equals(QUERIES.get(api));
            JSONArray found = new JSONArray();
            for (JSONObject item : stored.getOrDefault(QUERIES.get(api), new ArrayList<>())) {
                if ((params.get("deviceId") == null || params.get("deviceId").equals(item.getString("deviceId")))
                        && (params.get("logType") == null || params.get("logType").equals(item.getString("logType")))
                        && (!window || item.getLongValue(time) >= Long.parseLong(params.get("beginTime"))
                        && item.getLongValue(time) <= Long.parseLong(params.get("endTime")))) {
                    found.add(item);
                }
            }
            if (params.containsKey("pageSize")) {
                // pageNum counts from 1
                int size = Integer.parseInt(params.get("pageSize"));
                int from = Math.min(found.size(), (Integer.parseInt(params.get("pageNum")) - 1) * size);
                return answer(0, "ok", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
            }
            return answer(0, "ok", found);
        }
        return generic(api, params);
    }

    private JSONObject allocate(String appKey, String deviceId) {
        Map<String, Account> pool = accounts.computeIfAbsent(appKey, k -> new LinkedHashMap<>());
        Account account = pool.get(deviceId);
        if (account == null) {
            if (pool.size() >= poolSizes.get(appKey)) {
                return answer(1016, "no account left in the pool", null);
            }
            account = new Account();
            account.id = ids.incrementAndGet();
            account.name = "ntrip" + account.id;
            account.password = UUID.randomUUID().toString().substring(0, 8);
            account.dsk = "dsk" + UUID.randomUUID().toString().replace("-", "");
            account.dss = UUID.randomUUID().toString().replace("-", "");
            account.expireTime = System.currentTimeMillis() + validity;
            account.toExpire = toExpire;
            pool.put(deviceId, account);
        }
        if (account.expired()) {
            return answer(21106, "account expired", null);
        }
        return answer(0, "ok", JSON.toJSON(account));
    }

    private JSONObject serverConfig(String deviceId, String appKey, String sdkType) {
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            String[] key = entry.getKey().split("\\|");
            if (matches(key[0], deviceId) && matches(key[1], appKey) && matches(key[2], sdkType)) {
                return answer(0, "ok", entry.getValue());
            }
        }
        return answer(301, "no server config", null);
    }

    private static boolean matches(String registered, String asked) {
        return "*".equals(registered) || registered.equals(asked);
    }

    /**
     * The store for every other API: items kept per group (the API name less its last part);
     * add/create/set keep the params and answer an id, update/delete change or remove the item
     * named by "id", anything else returns the item named by "id" or all of the group's items.
     */
    private JSONObject generic(String api, Map<String, String> params) {
        int dot = api.lastIndexOf('.');
        String group = api.substring(0, dot);
        String verb = api.substring(dot + 1);
        List<JSONObject> items = stored.computeIfAbsent(group, k -> new ArrayList<>());
        JSONObject named = null;
        for (JSONObject item : items) {
            if (params.containsKey("id") && params.get("id").equals(item.getString("id"))) {
                named = item;
            }
        }
        if (verb.startsWith("add") || verb.startsWith("create") || verb.startsWith("set")) {
            JSONObject item = new JSONObject(true);
            item.put("id", ids.incrementAndGet());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                item.put(entry.getKey(), parse(entry.getValue()));
            }
            items.add(item);
            JSONObject id = new JSONObject();
            id.put("id", item.get("id"));
            return answer(0, "ok", id);
        }
        if (verb.startsWith("update") || verb.startsWith("delete")) {
            if (named == null) {
                return answer(301, "not found", null);
            }
            if (verb.startsWith("delete")) {
                items.remove(named);
            } else {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    named.put(entry.getKey(), parse(entry.getValue()));
                }
            }
            return answer(0, "ok", null);
        }
        if (params.containsKey("id")) {
            return named == null ? answer(301, "not found", null) : answer(0, "ok", named);
        }
        return answer(0, "ok", new JSONArray(new ArrayList<Object>(items)));
    }

    private static Object parse(String value) {
        try {
            return JSON.parse(value);
        } catch (RuntimeException e) {
            return value;
        }
    }
}
