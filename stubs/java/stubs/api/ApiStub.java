// Stand-in for the warehouse back-end API that MySqlClient calls (the real one can't be had here).
// In-memory data seeded from seed.json; every write is seen by later reads; unknown ids answer 404.
// Standalone: `mvn -q -pl stubs compile exec:java` serves http://127.0.0.1:3000/api (port: first argument).
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiStub {
    /** Seeded data, one array per table (users, drivers, routes, stops, packaging_types, quantities, suppliers, supplier_entries) and the version entry. */
    public final JsonObject data;
    private final HttpServer server;

    private ApiStub(HttpServer server) throws IOException {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(ApiStub.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ApiStub start(int port) throws IOException {
        return new ApiStub(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("API stand-in at " + stub.apiUrl());
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(code, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = null;
            if (method.equals("POST")) {
                try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement e = JsonParser.parseReader(in);
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                }
            }
            synchronized (data) {
                reply = route(method, path, query, body);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = new Gson().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, JsonObject body) {
        Matcher m;
        if (method.equals("GET")) {
            if (path.equals("/version.json")) return ok(data.get("version"));
            if (path.equals("/api/users/list")) return ok(users(q.getOrDefault("q", ""), limit(q)));
            if (path.equals("/api/routes")) return ok(routes(r -> !q.containsKey("code") || r.get("code").getAsString().equalsIgnoreCase(q.get("code")), limit(q)));
            if ((m = match("/api/routes/(\\d+)", path)) != null) return found(routeJson(byId("routes", m)));
            if ((m = match("/api/routes/(\\d+)/stops", path)) != null) return byId("routes", m) == null ? error(404, "route") : ok(stops(id(m)));
            if ((m = match("/api/android/driver-info/(\\d+)", path)) != null) return found(driverOfUser(id(m)));
            if (path.equals("/api/android/driver-routes")) return ok(driverRoutes(q));
            if (path.equals("/api/android/warehouse-routes")) return ok(routes(r -> true, Integer.MAX_VALUE));
            if (path.equals("/api/packaging-types")) return ok(data.get("packaging_types"));
            if (path.equals("/api/movements/analytics/open-detail")) return openDetail(q.get("routeId"));
            if (path.equals("/api/suppliers")) return ok(data.get("suppliers"));
        } else if (method.equals("POST")) {
            if (path.equals("/api/routes/props")) return updateRoute(body.get("id").getAsInt(), "location", body.getAsJsonObject("props").get("location"));
            if (path.equals("/api/routes/confirm")) return updateRoute(body.get("id").getAsInt(), "confirmed", body.get("confirmed"));
            if ((m = match("/api/android/routes/(\\d+)/confirm-loading", path)) != null) return confirmLoading(byId("routes", m), body);
            if ((m = match("/api/android/routes/stops/(\\d+)/status", path)) != null) return stopStatus(byId("stops", m), body);
            if (path.equals("/api/android/scan")) return scan(body);
            if (path.equals("/api/suppliers/entries")) return supplierEntry(body);
        }
        return error(404, "no such path");
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    private static int limit(Map<String, String> q) {
        return q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static Reply found(JsonElement e) {
        return e == null ? error(404, "not found") : ok(e);
    }

    private JsonObject byId(String table, Matcher m) {
        return find(table, "id", id(m));
    }

    private JsonObject find(String table, String field, Object value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Up to limit routes that match, each as routeJson. */
    private JsonArray routes(Predicate<JsonObject> match, int limit) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("routes")) {
            if (out.size() < limit && match.test(e.getAsJsonObject())) out.add(routeJson(e.getAsJsonObject()));
        }
        return out;
    }

    /** Usernames containing q, exact matches first. */
    private JsonArray users(String q, int limit) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().toLowerCase().contains(q.toLowerCase())) hits.add(e.getAsJsonObject());
        }
        hits.sort(Comparator.comparing(u -> !u.get("username").getAsString().equalsIgnoreCase(q)));
        JsonArray out = new JsonArray();
        hits.stream().limit(limit).forEach(out::add);
        return out;
    }

    /** A route as the API shows it: its stored fields and a movement summary built from its packaging quantities. */
    private JsonObject routeJson(JsonObject r) {
        if (r == null) return null;
        JsonObject out = r.deepCopy();
        out.remove("driver_id");
        out.remove("signature");
        List<String> parts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("quantities")) {
            JsonObject qty = e.getAsJsonObject();
            if (qty.get("route_id").getAsInt() == r.get("id").getAsInt() && qty.get("quantity").getAsInt() > 0) {
                JsonObject type = find("packaging_types", "id", qty.get("packaging_type_id").getAsInt());
                parts.add((type == null ? "?" : type.get("name").getAsString()) + ": " + qty.get("quantity").getAsInt());
            }
        }
        out.addProperty("movement_summary", String.join(", ", parts));
        return out;
    }

    private JsonArray stops(int routeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stops")) {
            if (e.getAsJsonObject().get("route_id").getAsInt() == routeId) list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt(s -> s.get("position").getAsInt()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonObject driverOfUser(int userId) {
        JsonObject d = find("drivers", "user_id", userId);
        if (d == null) return null;
        JsonObject out = new JsonObject();
        out.add("id", d.get("id"));
        out.add("name", d.get("name"));
        return out;
    }

    /** The routes of the driver linked to userId, or else to the user with that username. */
    private JsonArray driverRoutes(Map<String, String> q) {
        JsonObject driver = find("drivers", "user_id", q.getOrDefault("userId", "-1"));
        JsonObject user = find("users", "username", q.getOrDefault("username", ""));
        if (driver == null && user != null) driver = find("drivers", "user_id", user.get("id").getAsInt());
        if (driver == null) return new JsonArray();
        JsonElement driverId = driver.get("id");
        return routes(r -> driverId.equals(r.get("driver_id")), Integer.MAX_VALUE);
    }

    private Reply openDetail(String routeCode) {
        JsonObject route = find("routes", "code", routeCode);
        if (route == null) return error(404, "route");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("quantities")) {
            JsonObject qty = e.getAsJsonObject();
            if (qty.get("route_id").getAsInt() == route.get("id").getAsInt()) {
                JsonObject row = new JsonObject();
                row.add("packaging_type_id", qty.get("packaging_type_id"));
                row.add("out_qty", qty.get("quantity"));
                out.add(row);
            }
        }
        return ok(out);
    }

    private Reply updateRoute(int id, String field, JsonElement value) {
        JsonObject route = find("routes", "id", id);
        if (route == null) return error(404, "route");
        route.add(field, value);
        return ok(routeJson(route));
    }

    private Reply confirmLoading(JsonObject route, JsonObject body) {
        if (route == null) return error(404, "route");
        JsonElement signature = body.get("signature");
        if (signature == null || signature.getAsString().isEmpty()) return error(400, "signature");
        route.add("signature", signature);
        route.addProperty("confirmed", 1);
        return ok(routeJson(route));
    }

    private Reply stopStatus(JsonObject stop, JsonObject body) {
        if (stop == null) return error(404, "stop");
        for (String field : new String[] {"status", "note", "lat", "lon"}) {
            if (body.has(field)) stop.add(field, body.get(field));
        }
        return ok(stop);
    }

    private Reply scan(JsonObject body) {
        int routeId = body.get("routeId").getAsInt();
        int typeId = body.get("packagingTypeId").getAsInt();
        if (find("routes", "id", routeId) == null || find("packaging_types", "id", typeId) == null) return error(404, "route or packaging type");
        JsonArray quantities = data.getAsJsonArray("quantities");
        JsonObject row = null;
        for (JsonElement e : quantities) {
            JsonObject qty = e.getAsJsonObject();
            if (qty.get("route_id").getAsInt() == routeId && qty.get("packaging_type_id").getAsInt() == typeId) row = qty;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("route_id", routeId);
            row.addProperty("packaging_type_id", typeId);
            quantities.add(row);
        }
        row.add("quantity", body.get("quantity"));
        return ok(row);
    }

    private Reply supplierEntry(JsonObject body) {
        if (find("suppliers", "id", body.get("supplier_id").getAsInt()) == null
                || find("packaging_types", "id", body.get("packaging_type_id").getAsInt()) == null) return error(404, "supplier or packaging type");
        JsonObject entry = body.deepCopy();
        entry.addProperty("id", data.getAsJsonArray("supplier_entries").size() + 1);
        data.getAsJsonArray("supplier_entries").add(entry);
        return ok(entry);
    }
}
