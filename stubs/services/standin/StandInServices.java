package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's three web services (search, NOTAMs, contact), which can't be reached
 * here. It serves them over HTTPS on 127.0.0.1:443 at the paths the app posts to, answering from
 * the posted form fields and data.json beside this file. The test JVM's hosts file (stubs/hosts)
 * points the app's host names here, and it trusts the certificate build/android.sh makes.
 */
public final class StandInServices {

    /** Each accepted contact message is appended here as one JSON line. */
    public static final Path OUTBOX = Paths.get("target/contact-outbox.txt");

    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static boolean started;

    private StandInServices() {
    }

    /** Starts the services once; a server already on the port (another test sandbox's) is kept. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        final JsonObject data = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/services/data.json")), StandardCharsets.UTF_8),
                JsonObject.class);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/stubs.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        // Once Robolectric has installed Conscrypt, the JDK's own TLS server can't be set up.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            started = true;
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));

        // search: the aerodromes whose codes or name contain the term, ignoring case.
        server.createContext("/includes/android_get_adhps_post.php", exchange -> {
            Map<String, String> form = form(exchange);
            String term = form.getOrDefault("term", "").toUpperCase();
            JsonArray results = new JsonArray();
            for (JsonElement adhp : data.getAsJsonArray("adhps")) {
                JsonObject a = adhp.getAsJsonObject();
                if ("get".equals(form.get("sec")) && !term.isEmpty()
                        && (a.get("codeIcao").getAsString().toUpperCase().contains(term)
                        || a.get("codeId").getAsString().toUpperCase().contains(term)
                        || a.get("txtName").getAsString().toUpperCase().contains(term))) {
                    results.add(a);
                }
            }
            reply(exchange, results);
        });

        // NOTAMs: those whose item A is the aerodrome asked for.
        server.createContext("/includes/android_get_notams_post.php", exchange -> {
            Map<String, String> form = form(exchange);
            JsonArray results = new JsonArray();
            for (JsonElement notam : data.getAsJsonArray("notams")) {
                if ("get".equals(form.get("sec"))
                        && notam.getAsJsonObject().get("itemA").getAsString().equals(form.get("ad"))) {
                    results.add(notam);
                }
            }
            reply(exchange, results);
        });

        // contact: a message with a name and a text is kept in the outbox.
        server.createContext("/includes/android_contact_post.php", exchange -> {
            Map<String, String> form = form(exchange);
            boolean success = !form.getOrDefault("Name", "").trim().isEmpty()
                    && !form.getOrDefault("Message", "").trim().isEmpty();
            if (success) {
                Files.write(OUTBOX, (new Gson().toJson(form) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", success);
            send(exchange, answer);
        });

        server.start();
        started = true;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, JsonArray results) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", results.size() > 0);
        answer.add("results", results);
        send(exchange, answer);
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
