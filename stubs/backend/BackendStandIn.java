/*
 * Stand-in for the app's backend (its sign-in, licence, billing and advertisement server), which
 * can't be had: a plain HTTP server on the JDK's com.sun.net.httpserver that lets the app's code
 * run. The app reaches it through the system property server.url. It is not a rebuild of the
 * backend: the sign-in and licence endpoints always refuse and billing always answers unpaid.
 *
 * Start: java -cp target/classes backend.BackendStandIn port=8080 [version=N] [message=TEXT url=URL] [apks=DIR]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BackendStandIn {
    // Every sign-in and licence endpoint refuses, each with its own message
    public static final Map<String, String> REFUSALS = new HashMap<>();

    static {
        REFUSALS.put("customer_register_new", "Registration is not available: the code could not be verified.");
        REFUSALS.put("forgetpwd", "No registration was found for this mobile number.");
        REFUSALS.put("android_q_forgetpwd", "No registration was found for this email and code.");
        REFUSALS.put("getPassword", "No password could be sent to this email.");
        REFUSALS.put("getCode", "No payment was received for this code.");
    }

    public final HttpServer server;
    public final Integer currentVersion;
    public final String advertMessage;
    public final String advertUrl;
    public final File apkFolder;

    public BackendStandIn(int port, Integer currentVersion, String advertMessage, String advertUrl, File apkFolder) throws IOException {
        this.currentVersion = currentVersion;
        this.advertMessage = advertMessage;
        this.advertUrl = advertUrl;
        this.apkFolder = apkFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php/api/", this::api);
        server.createContext("/uploads/apks/", this::apk);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/index.php/api/".length());
        exchange.getRequestBody().readAllBytes();
        String reply;
        if (REFUSALS.containsKey(name)) {
            reply = "{\"response\":\"failure\",\"message\":" + quote(REFUSALS.get(name)) + "}";
        } else if (name.equals("advertise") && advertMessage != null) {
            reply = "{\"response\":\"success\",\"message\":" + quote(advertMessage) + ",\"url\":" + quote(advertUrl) + "}";
        } else if (name.equals("app_version") && currentVersion != null) {
            reply = "{\"current_version\":" + currentVersion + "}";
        } else {
            reply = "{\"response\":\"failure\"}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    public void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/uploads/apks/".length());
        File file = apkFolder == null ? null : new File(apkFolder, name);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    public static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            options.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        String version = options.get("version");
        String apks = options.get("apks");
        BackendStandIn standIn = new BackendStandIn(Integer.parseInt(options.getOrDefault("port", "8080")),
                version == null ? null : Integer.valueOf(version), options.get("message"), options.get("url"),
                apks == null ? null : new File(apks));
        System.out.println("Backend stand-in on http://127.0.0.1:" + standIn.port());
    }
}
