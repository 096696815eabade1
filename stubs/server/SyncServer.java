/*
 * Stand-in for the company's synchronization server, which can't be had here. It speaks the
 * protocol of the framework's web-service classes (BaseWS and its subclasses): every call is a form
 * POST with user, pass, db_version, application_version, imei and action, answered in JSON. Its
 * users and tables come from sync.json beside this file; what is uploaded is kept in memory.
 *
 * - download without table: the table list; with table: its rows, paged by offset and row_count,
 *   json_row_size rows to a line, only those changed since filter when partialsync=1;
 * - upload: stores the rows of data and answers their key columns;
 * - check_user: the caller's row; upload_user: stores the users of data and answers the first;
 * - notification, gcm_register and the end-of-synchronization notice: recorded.
 * An unknown user, a wrong password, an unknown table or action and bad data get the error reply
 * [{"ERROR_CODE": ..., "ERROR_MSG": ...}].
 *
 * Run alone from the project root, after mvn test-compile:
 * java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.15.0/gson-2.15.0.jar server.SyncServer [port]
 * (127.0.0.1, port 8080 by default).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncServer {

    static final String NULL = "null";

    /** A table: its label, key columns and rows, with the date each row last changed. */
    static class Table {
        String label;
        final List<String> key = new ArrayList<>();
        final List<JsonObject> rows = new ArrayList<>();
        final List<String> changed = new ArrayList<>();
    }

    private final HttpServer server;
    private final String url;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, String> lastSync = new HashMap<>();
    private final List<Map<String, String>> records = new CopyOnWriteArrayList<>();

    /** Serves on 127.0.0.1 at the port (0: any free one), named host in the urls it hands out. */
    public SyncServer(String host, int port, Path data) throws IOException {
        JsonObject file = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : file.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("user").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement element : file.getAsJsonArray("tables")) {
            JsonObject t = element.getAsJsonObject();
            Table table = new Table();
            table.label = t.get("label").getAsString();
            for (JsonElement k : t.getAsJsonArray("key")) {
                table.key.add(k.getAsString());
            }
            for (JsonElement row : t.getAsJsonArray("rows")) {
                table.rows.add(row.getAsJsonObject());
                table.changed.add(t.get("changed").getAsString());
            }
            tables.put(t.get("name").getAsString(), table);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        url = "http://" + host + ":" + server.getAddress().getPort() + "/ws/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SyncServer server = new SyncServer("127.0.0.1", port, Paths.get("stubs", "server", "sync.json"));
        server.start();
        System.out.println("Synchronization server stand-in on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The main web-service url, to be set as FendavanApplication.setMainWebServiceUrl. */
    public String getUrl() {
        return url;
    }

    /** The forms of the notifications, GCM registrations and end notices received. */
    public List<Map<String, String>> getRecords() {
        return records;
    }

    /** The rows that the table holds now. */
    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(tables.get(table).rows);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StreamingServer.reply(exchange, 405, "");
            return;
        }
        Map<String, String> form = StreamingServer.readForm(exchange);
        String action = form.get("action");
        JsonObject user = users.get(form.get("user"));
        String answer;
        synchronized (this) {
            if (user == null) {
                answer = error(1, "Usuario desconocido");
            } else if (!user.get("pass").getAsString().equals(form.get("pass"))) {
                answer = error(2, "Clave incorrecta");
            } else if ("check_user".equals(action)) {
                answer = "[" + user + "]";
            } else if ("upload_user".equals(action)) {
                answer = uploadUsers(form.get("data"));
            } else if (action == null || "notification".equals(action) || "gcm_register".equals(action)) {
                records.add(form);
                if ("1".equals(form.get("status")) && "2".equals(form.get("sync_action"))) {
                    lastSync.put(form.get("user") + "/" + form.get("table"), now());
                }
                answer = "[]";
            } else if (!"download".equals(action) && !"upload".equals(action)) {
                answer = error(4, "Acción desconocida: " + action);
            } else if ("download".equals(action) && form.get("table") == null) {
                answer = tableList(form.get("user"));
            } else if (!tables.containsKey(form.get("table"))) {
                answer = error(3, "Tabla desconocida: " + form.get("table"));
            } else if ("download".equals(action)) {
                answer = rows(tables.get(form.get("table")), form);
            } else {
                answer = upload(tables.get(form.get("table")), form.get("data"));
            }
        }
        StreamingServer.reply(exchange, 200, answer);
    }

    private String tableList(String user) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("nombreTabla", entry.getKey());
            t.addProperty("etiquetaTabla", entry.getValue().label);
            t.addProperty("numRegistros", String.valueOf(entry.getValue().rows.size()));
            t.addProperty("urlTabla", url + entry.getKey());
            t.addProperty("last_sync_date", lastSync.getOrDefault(user + "/" + entry.getKey(), NULL));
            list.add(t);
        }
        return list.toString();
    }

    private static String rows(Table table, Map<String, String> form) {
        String since = "1".equals(form.get("partialsync")) ? form.get("filter") : null;
        List<JsonObject> wanted = new ArrayList<>();
        for (int i = 0; i < table.rows.size(); i++) {
            if (since == null || table.changed.get(i).compareTo(since) >= 0) {
                wanted.add(table.rows.get(i));
            }
        }
        int from = Math.min(Integer.parseInt(form.get("offset")), wanted.size());
        int to = Math.min(from + Integer.parseInt(form.get("row_count")), wanted.size());
        int lineSize = Integer.parseInt(form.get("json_row_size"));
        StringBuilder body = new StringBuilder();
        JsonArray line = new JsonArray();
        for (JsonObject row : wanted.subList(from, to)) {
            line.add(row);
            if (line.size() == lineSize) {
                body.append(line).append('\n');
                line = new JsonArray();
            }
        }
        if (line.size() > 0) {
            body.append(line).append('\n');
        }
        return body.toString();
    }

    private static String upload(Table table, String data) {
        JsonArray rows = parseArray(data);
        if (rows == null) {
            return error(5, "Datos no válidos");
        }
        JsonArray taken = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject key = new JsonObject();
            for (String column : table.key) {
                if (!row.has(column)) {
                    return error(5, "Falta la columna " + column);
                }
                key.add(column, row.get(column));
            }
            int at = indexOf(table, key);
            if (at < 0) {
                table.rows.add(row);
                table.changed.add(now());
            } else {
                table.rows.set(at, row);
                table.changed.set(at, now());
            }
            taken.add(key);
        }
        return taken.toString();
    }

    private static int indexOf(Table table, JsonObject key) {
        for (int i = 0; i < table.rows.size(); i++) {
            boolean same = true;
            for (String column : key.keySet()) {
                same &= key.get(column).getAsString().equals(table.rows.get(i).get(column).getAsString());
            }
            if (same) {
                return i;
            }
        }
        return -1;
    }

    private String uploadUsers(String data) {
        JsonArray rows = parseArray(data);
        if (rows == null || rows.isEmpty()) {
            return error(5, "Datos no válidos");
        }
        for (JsonElement row : rows) {
            if (!row.getAsJsonObject().has("user") || !row.getAsJsonObject().has("pass")) {
                return error(5, "Faltan el usuario o la clave");
            }
        }
        for (JsonElement row : rows) {
            users.put(row.getAsJsonObject().get("user").getAsString(), row.getAsJsonObject());
        }
        return "[" + rows.get(0) + "]";
    }

    private static JsonArray parseArray(String data) {
        try {
            return JsonParser.parseString(data).getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ERROR_CODE", String.valueOf(code));
        error.addProperty("ERROR_MSG", message);
        return "[" + error + "]";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
