/*
 * Stand-in for the streaming app's web service (http://streaming.example/web/ws/), which can't be
 * had here. It serves the pages the app calls: the configuration (read from configuracion.json
 * beside this file on each request), sign-up and log-in (a plain stand-in for the sign-in service:
 * users kept in memory), the visualisation-code checks (a billing stand-in: it always answers
 * unpaid), and the GCM id registration. Any other page answers 404.
 *
 * Run alone from the project root: java stubs/server/StreamingServer.java [port]
 * (127.0.0.1, port 80 by default).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request reaches handle, which reads a POST body as a URL-encoded form, pulls
 * identificador, clave and codigo out of its json parameter with a regular expression, and picks
 * the reply from the page and the method; both code checks go through isPaid, which a subclass can
 * override, and the users and registration ids sit in concurrent collections that all requests
 * share.
 */
public class StreamingServer {

    static final String BASE = "/web/ws/";
    static final int RESULT_OK = 0;
    static final int RESULT_IDENTIFICATION = 1;
    static final int RESULT_CODE_NOT_VALID = 5;
    static final int RESULT_CODE_EXPIRED = 6;

    private final HttpServer server;
    private final Path settings;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Set<String> registrationIds = ConcurrentHashMap.newKeySet();

    public StreamingServer(int port, Path settings) throws IOException {
        this.settings = settings;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path settings = Paths.get("stubs", "server", "configuracion.json");
        new StreamingServer(port, settings).start();
        System.out.println("Streaming web service stand-in on http://127.0.0.1:" + port + BASE);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Set<String> getRegistrationIds() {
        return registrationIds;
    }

    /** Whether the code is a paid ticket of the user. This stand-in never sells one. */
    protected boolean isPaid(String user, String code) {
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = post ? readForm(exchange) : new HashMap<>();
        String json = form.getOrDefault("json", "");
        String user = field(json, "identificador");
        String password = field(json, "clave");
        String code = field(json, "codigo");

        if (!post && page.equals("configuracion.json")) {
            reply(exchange, 200, new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
        } else if (post && page.equals("usuario/alta.json")) {
            if (user == null || users.putIfAbsent(user, password) != null) {
                answer(exchange, RESULT_IDENTIFICATION, "El usuario ya existe");
            } else {
                answer(exchange, RESULT_OK, "Usuario creado");
            }
        } else if (post && page.equals("usuario/login.json")) {
            if (user != null && password != null && password.equals(users.get(user))) {
                answer(exchange, RESULT_OK, "Usuario identificado");
            } else {
                answer(exchange, RESULT_IDENTIFICATION, "Usuario o clave incorrectos");
            }
        } else if (post && page.equals("validar/codigo.json")) {
            codeAnswer(exchange, user, code, RESULT_CODE_NOT_VALID, "Código no válido");
        } else if (post && page.equals("caduca/codigo.json")) {
            codeAnswer(exchange, user, code, RESULT_CODE_EXPIRED, "Código caducado");
        } else if (post && page.equals("regId")) {
            String regId = form.get("regId");
            if (regId == null || regId.isEmpty()) {
                reply(exchange, 400, "");
            } else if ("unregister".equals(form.get("action"))) {
                registrationIds.remove(regId);
                reply(exchange, 200, "");
            } else {
                registrationIds.add(regId);
                reply(exchange, 200, "");
            }
        } else {
            reply(exchange, 404, "");
        }
    }

    private void codeAnswer(HttpExchange exchange, String user, String code, int refusal, String message)
            throws IOException {
        if (isPaid(user, code)) {
            answer(exchange, RESULT_OK, "Código válido");
        } else {
            answer(exchange, refusal, message);
        }
    }

    private static void answer(HttpExchange exchange, int result, String message) throws IOException {
        reply(exchange, 200, "{\"resultado\":" + result + ",\"mensaje\":\"" + message + "\"}");
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
