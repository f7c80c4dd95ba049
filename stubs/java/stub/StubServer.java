/*
 * StubServer: a stand-in for the inspection API server, for running and testing the app here.
 * It is not the real service. It serves the calls listed in shared/API.md under /api/v1, starting
 * from the seed data in stubs/seed.json, and keeps tokens, customers, vehicles and inspections in
 * memory. It binds 127.0.0.1 only. Start it alone with `mvn -q test-compile exec:java@stub-server`
 * (see stubs/README.md).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    private static final String[] CUSTOMER_KEYS = {"full_name", "state", "country", "license",
            "license_plate_state", "license_expiration_date", "store_id"};
    private static final String[] VEHICLE_KEYS = {"vin", "make", "model", "year", "description",
            "license", "license_plate_state", "license_expiration_date"};
    private static final String[] ROW_KEYS = {"service_id", "item_type", "qty", "comment"};

    private final HttpServer server;
    private final JsonObject seed;
    private final byte[] icon;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> inspections = new LinkedHashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    /** An error reply: HTTP status plus {code, message, realEx}. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port, Path seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedPath)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        icon = Files.readAllBytes(seedPath.resolveSibling(seed.get("icon").getAsString()));
        for (JsonElement v : seed.getAsJsonArray("vehicles")) {
            vehicles.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. Seed: system property stub.seed. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String env = System.getenv("STUB_PORT");
        int port = Integer.parseInt(System.getProperty("stub.port", env != null ? env : "8089"));
        StubServer stub = start(port);
        System.out.println("Stub inspection API on http://127.0.0.1:" + stub.port() + "/api/v1");
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.matches("/icons/\\d+\\.png")
                    && find("services", Integer.parseInt(path.replaceAll("\\D", ""))) != null) {
                send(ex, 200, "image/png", icon);
                return;
            }
            byte[] image = path.matches("/images/\\d+\\.jpg") ? images.get(Integer.parseInt(path.replaceAll("\\D", ""))) : null;
            if (method.equals("GET") && image != null) {
                send(ex, 200, "image/jpeg", image);
                return;
            }
            if (!path.startsWith("/api/v1/")) {
                throw new Fail(404, "No route " + method + " " + path);
            }
            String route = method + " " + path.substring("/api/v1/".length()).replaceAll("/\\d+$", "/:id");
            String idText = path.replaceAll(".*/", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = body(ex);
            JsonElement reply;
            if (route.equals("POST auth")) {
                reply = login(body);
            } else {
                String token = ex.getRequestHeaders().getFirst("Authorization");
                JsonObject user = token == null ? null : tokens.get(token);
                if (user == null) {
                    throw new Fail(401, "Not authorized");
                }
                reply = route(route, idText, query, body, base, token, user);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            sendError(ex, f.status, f.getMessage(), "");
        } catch (RuntimeException e) {
            sendError(ex, 422, "Unprocessable request", e.toString());
        }
    }

    private JsonElement route(String route, String id, Map<String, String> query, JsonObject body,
                              String base, String token, JsonObject user) {
        switch (route) {
            case "GET user":
                return user(user, token);
            case "DELETE auth":
                tokens.remove(token);
                return new JsonObject();
            case "GET stores":
                JsonArray stores = new JsonArray();
                for (JsonElement s : seed.getAsJsonArray("stores")) {
                    stores.add(pick(s.getAsJsonObject(), "id", "name"));
                }
                return stores;
            case "GET procedures":
                JsonArray procedures = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("procedures")) {
                    if (same(p.getAsJsonObject().get("store_id"), query.get("store_id"))) {
                        procedures.add(pick(p.getAsJsonObject(), "id", "name", "description"));
                    }
                }
                return procedures;
            case "GET procedures/:id":
                return procedure(Integer.parseInt(id), query.get("store_id"), base);
            case "POST customers":
                return saveCustomer(null, body);
            case "PUT customers/:id":
                return saveCustomer(existing(customers, id, "Customer"), body);
            case "POST customers/search":
                return searchCustomers(body);
            case "POST vehicles/search":
                return searchVehicle(body);
            case "GET vehicles":
                return lookupVehicles(query);
            case "POST inspections":
                return saveInspection(null, body, base);
            case "PUT inspections/:id":
                return saveInspection(existing(inspections, id, "Inspection"), body, base);
            case "GET inspections":
                JsonArray list = new JsonArray();
                for (JsonObject inspection : inspections.values()) {
                    if (same(inspection.get("store_id"), query.get("store_id"))) {
                        list.add(inspection(inspection));
                    }
                }
                return list;
            default:
                throw new Fail(404, "No route " + route);
        }
    }

    // ------------------------------------------------------------------ users, stores, procedures

    private JsonElement login(JsonObject body) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("email").equals(body.get("email")) && user.get("password").equals(body.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return user(user, token);
            }
        }
        throw new Fail(401, "Invalid email or password");
    }

    private JsonObject user(JsonObject user, String token) {
        JsonObject out = pick(user, "email", "name", "admin");
        out.addProperty("auth_token", token);
        JsonArray stores = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("stores")) {
            stores.add(pick(find("stores", id.getAsInt()), "id", "name"));
        }
        out.add("stores", stores);
        return out;
    }

    private JsonObject procedure(int id, String storeId, String base) {
        JsonObject procedure = find("procedures", id);
        if (procedure == null || (storeId != null && !same(procedure.get("store_id"), storeId))) {
            throw new Fail(404, "Procedure " + id + " not found");
        }
        JsonObject out = pick(procedure, "id", "name", "description");
        JsonArray rows = new JsonArray();
        for (JsonElement serviceId : procedure.getAsJsonArray("services")) {
            JsonObject service = pick(find("services", serviceId.getAsInt()), "id", "name", "description",
                    "min_price", "max_price", "default_comment", "default_comment_2", "status");
            service.addProperty("icon", base + "/icons/" + serviceId.getAsInt() + ".png");
            JsonObject row = new JsonObject();
            row.add("service", service);
            rows.add(row);
        }
        out.add("procedure_services", rows);
        return out;
    }

    // ------------------------------------------------------------------ customers and vehicles

    private JsonObject saveCustomer(JsonObject customer, JsonObject body) {
        if (body.get("full_name") == null || body.get("full_name").isJsonNull()
                || body.get("full_name").getAsString().trim().isEmpty()) {
            throw new Fail(422, "full_name can't be blank");
        }
        if (customer == null) {
            customer = pick(new JsonObject(), CUSTOMER_KEYS);
            customer.addProperty("id", nextId++);
            customers.put(customer.get("id").getAsInt(), customer);
        }
        copy(body, customer, CUSTOMER_KEYS);
        JsonArray attributes = body.getAsJsonArray("vehicles_attributes");
        for (JsonElement a : attributes != null ? attributes : new JsonArray()) {
            JsonObject attrs = a.getAsJsonObject();
            JsonObject vehicle;
            if (attrs.has("id") && !attrs.get("id").isJsonNull()) {
                vehicle = vehicles.get(attrs.get("id").getAsInt());
                if (vehicle == null) {
                    throw new Fail(404, "Vehicle " + attrs.get("id").getAsString() + " not found");
                }
            } else {
                vehicle = pick(new JsonObject(), VEHICLE_KEYS);
                vehicle.addProperty("id", nextId++);
                vehicles.put(vehicle.get("id").getAsInt(), vehicle);
            }
            copy(attrs, vehicle, VEHICLE_KEYS);
            vehicle.add("owner", customer.get("id"));
        }
        return customer(customer);
    }

    private JsonObject customer(JsonObject customer) {
        JsonObject out = pick(customer, "id");
        copy(customer, out, CUSTOMER_KEYS);
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : vehicles.values()) {
            if (customer.get("id").equals(vehicle.get("owner"))) {
                list.add(pick(vehicle, "id", "vin", "make", "model", "year", "description"));
            }
        }
        out.add("vehicles", list);
        return out;
    }

    /** {vin} or {license}: the customers owning a vehicle with that VIN, or with that plate. */
    private JsonArray searchCustomers(JsonObject body) {
        String vin = text(body.get("vin"));
        String license = text(body.get("license"));
        JsonArray found = new JsonArray();
        for (JsonObject customer : customers.values()) {
            boolean match = vin == null && same(customer.get("license"), license);
            for (JsonObject vehicle : vehicles.values()) {
                if (customer.get("id").equals(vehicle.get("owner"))) {
                    match |= vin != null ? same(vehicle.get("vin"), vin) : same(vehicle.get("license"), license);
                }
            }
            if (match) {
                found.add(customer(customer));
            }
        }
        return found;
    }

    /** {vin} or {license, license_plate_state (initials)}: the newest such vehicle, or []. */
    private JsonElement searchVehicle(JsonObject body) {
        String vin = text(body.get("vin"));
        JsonObject match = null;
        for (JsonObject vehicle : vehicles.values()) {
            if (vin != null ? same(vehicle.get("vin"), vin) : (same(vehicle.get("license"), text(body.get("license")))
                    && same(vehicle.get("license_plate_state"), text(body.get("license_plate_state"))))) {
                match = vehicle;
            }
        }
        if (match == null) {
            return new JsonArray();
        }
        JsonObject out = new JsonObject();
        out.add("MakeName", match.get("make"));
        out.add("ModelName", match.get("model"));
        out.add("Year", match.get("year"));
        out.add("EngineDescription", match.get("description"));
        out.add("VIN", match.get("vin"));
        return out;
    }

    /** ?vin=..&license=..&license_plate_state=(state name): owned vehicles matching VIN or plate. */
    private JsonArray lookupVehicles(Map<String, String> query) {
        String stateName = query.get("license_plate_state");
        JsonElement initials = stateName == null ? null : seed.getAsJsonObject("states").get(stateName);
        JsonArray found = new JsonArray();
        for (JsonObject vehicle : vehicles.values()) {
            JsonObject owner = vehicle.has("owner") ? customers.get(vehicle.get("owner").getAsInt()) : null;
            boolean plate = same(vehicle.get("license"), query.get("license"))
                    && (same(vehicle.get("license_plate_state"), stateName)
                    || same(vehicle.get("license_plate_state"), text(initials)));
            if (owner != null && (same(vehicle.get("vin"), query.get("vin")) || plate)) {
                found.add(vehicle(vehicle.get("id")));
            }
        }
        return found;
    }

    /** {id, vin, make, model, year, description, user_id, name}; nulls for an unknown vehicle. */
    private JsonObject vehicle(JsonElement id) {
        JsonObject vehicle = id.isJsonNull() ? null : vehicles.get(id.getAsInt());
        JsonObject owner = vehicle != null && vehicle.has("owner") ? customers.get(vehicle.get("owner").getAsInt()) : null;
        JsonObject out = pick(vehicle != null ? vehicle : new JsonObject(), "id", "vin", "make", "model", "year", "description");
        out.add("id", id);
        out.add("user_id", owner != null ? owner.get("id") : JsonNull.INSTANCE);
        out.add("name", owner != null ? owner.get("full_name") : JsonNull.INSTANCE);
        return out;
    }

    // ------------------------------------------------------------------ inspections

    private JsonObject saveInspection(JsonObject inspection, JsonObject body, String base) {
        if (inspection == null) {
            inspection = pick(new JsonObject(), "store_id", "vehicle_id", "mileage", "procedure_id");
            inspection.addProperty("id", nextId++);
            inspection.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date()));
            inspection.add("rows", new JsonArray());
            inspections.put(inspection.get("id").getAsInt(), inspection);
        }
        copy(body, inspection, "store_id", "vehicle_id", "mileage", "procedure_id");
        JsonArray rows = inspection.getAsJsonArray("rows");
        JsonArray attributes = body.getAsJsonArray("inspections_services_attributes");
        for (JsonElement a : attributes != null ? attributes : new JsonArray()) {
            JsonObject attrs = a.getAsJsonObject();
            boolean destroy = String.valueOf(text(attrs.get("_destroy"))).matches("1|true");
            JsonObject row = null;
            if (attrs.has("id") && !attrs.get("id").isJsonNull()) {
                for (Iterator<JsonElement> it = rows.iterator(); it.hasNext() && row == null; ) {
                    JsonObject candidate = it.next().getAsJsonObject();
                    if (candidate.get("id").getAsInt() == attrs.get("id").getAsInt()) {
                        row = candidate;
                        if (destroy) {
                            it.remove();
                        }
                    }
                }
                if (row == null) {
                    throw new Fail(404, "Inspection service " + attrs.get("id").getAsString() + " not found");
                }
            } else if (!destroy) {
                row = pick(new JsonObject(), "service_id", "item_type", "qty", "comment", "image_url");
                row.addProperty("id", nextId++);
                row.add("inspection_id", inspection.get("id"));
                rows.add(row);
            }
            if (row == null || destroy) {
                continue;
            }
            copy(attrs, row, ROW_KEYS);
            String image = text(attrs.get("image"));
            if (image != null) {
                images.put(row.get("id").getAsInt(), Base64.getMimeDecoder().decode(image.replaceFirst("^data:[^,]*,", "")));
                row.addProperty("image_url", base + "/images/" + row.get("id").getAsInt() + ".jpg");
            }
        }
        return inspection(inspection);
    }

    private JsonObject inspection(JsonObject inspection) {
        JsonObject out = pick(inspection, "id", "store_id", "vehicle_id", "mileage", "procedure_id", "created_at");
        JsonElement procedureId = inspection.get("procedure_id");
        JsonObject procedure = procedureId.isJsonNull() ? null : find("procedures", procedureId.getAsInt());
        out.add("procedure", procedure != null ? pick(procedure, "id", "name", "description")
                : pick(new JsonObject(), "id", "name", "description"));
        out.add("vehicle", vehicle(inspection.get("vehicle_id")));
        JsonArray rows = new JsonArray();
        for (JsonElement r : inspection.getAsJsonArray("rows")) {
            JsonObject row = r.getAsJsonObject();
            JsonObject service = row.get("service_id").isJsonNull() ? null : find("services", row.get("service_id").getAsInt());
            JsonObject line = pick(row, "id", "inspection_id", "service_id");
            line.add("service_name", service != null ? service.get("name") : JsonNull.INSTANCE);
            copy(row, line, "item_type", "qty", "comment", "image_url");
            rows.add(line);
        }
        out.add("inspections_services", rows);
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** The held entry with that id (from the path), or a 404. */
    private static JsonObject existing(Map<Integer, JsonObject> held, String id, String what) {
        JsonObject entry = held.get(Integer.parseInt(id));
        if (entry == null) {
            throw new Fail(404, what + " " + id + " not found");
        }
        return entry;
    }

    /** The seed entry of that kind ("stores", "procedures", "services") with that id, or null. */
    private JsonObject find(String kind, int id) {
        for (JsonElement e : seed.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new object with just these keys of from (JSON null where from lacks one). */
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, from.has(key) ? from.get(key) : JsonNull.INSTANCE);
        }
        return out;
    }

    /** Copies those of the keys that from has into to. */
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /** The value as text, or null when it is absent, JSON null or blank. */
    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() || value.getAsString().trim().isEmpty() ? null : value.getAsString().trim();
    }

    /** True when value and wanted are the same non-blank text, ignoring case. */
    private static boolean same(JsonElement value, String wanted) {
        return wanted != null && !wanted.trim().isEmpty() && wanted.trim().equalsIgnoreCase(text(value));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private void sendError(HttpExchange ex, int status, String message, String realEx) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.addProperty("realEx", realEx);
        send(ex, status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
