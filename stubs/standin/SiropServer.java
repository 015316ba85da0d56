package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sirop backend: a small working HTTP server on 127.0.0.1 that serves the six
 * .php endpoints of cl.melteno.siropcl.network.API with the query parameters it names. Channels,
 * their keys and their notifications come from a JSON data file (see sirop-data.json beside this
 * folder), read again on each request, so an edited file takes effect while the app runs. Users and
 * subscriptions are kept in memory while the server runs. The push service stand-in (PushService)
 * is served on the same port under /push/. Each request and its answer is logged.
 *
 * Run: standin.SiropServer DATA_FILE [PORT], port 8642 by default.
 */
public class SiropServer {

    public static final int DEFAULT_PORT = 8642;
    private static final String[] NOTIFICATION_FIELDS = {"id", "fecha", "titulo", "cuerpo",
            "textocompartir", "direccion", "tipodetalle", "detalle", "latitud", "longitud", "grifos",
            "clavepalabras", "clavefoto"};

    public final PushService push = new PushService();
    private final HttpServer httpServer;
    private final File dataFile;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    private SiropServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/push/", push);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public static SiropServer start(File dataFile, int port) throws IOException {
        return new SiropServer(dataFile, port);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("sirop stand-in on http://127.0.0.1:" + (args.length > 1 ? args[1] : DEFAULT_PORT) + "/");
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            JsonArray channels = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("canales");
            answer = answer(exchange.getRequestURI().getPath().substring(1),
                    parameters(exchange.getRequestURI().getRawQuery()), channels);
            if (answer == null) {
                status = 404;
                answer = error("no such endpoint");
            }
        } catch (Exception e) {
            status = 500;
            answer = error("data file unreadable: " + e);
        }
        System.out.println("sirop stand-in: " + exchange.getRequestURI() + " -> " + status + " " + answer);
        send(exchange, status, answer.toString());
    }

    private synchronized JsonElement answer(String endpoint, Map<String, String> query, JsonArray channels) {
        String username = query.get("usuario");
        JsonObject channel = findChannel(channels, query.get("canal"));
        switch (endpoint) {
            case "registrousuarios.php": {
                String password = query.get("clave1");
                if (username == null || username.isEmpty() || users.containsKey(username)
                        || password == null || password.isEmpty() || !password.equals(query.get("clave2"))) {
                    return status(0);
                }
                JsonObject user = status(1);
                for (String field : new String[]{"usuario", "nombreusuario", "mail", "telefono"}) {
                    user.addProperty(field, query.get(field));
                }
                users.put(username, user);
                passwords.put(username, password);
                return user;
            }
            case "loginusuarios.php": {
                String password = passwords.get(username);
                return password != null && password.equals(query.get("clave")) ? users.get(username) : status(0);
            }
            case "agregarcanales.php": {
                if (channel == null || !users.containsKey(username) || !channel.get("clave").getAsString().equals(query.get("clave"))) {
                    return status(0);
                }
                subscriptions.computeIfAbsent(username, name -> new LinkedHashSet<>()).add(query.get("canal"));
                return channelAnswer(channel);
            }
            case "comprobarcanales.php": {
                JsonArray subscribed = new JsonArray();
                for (String channelName : subscriptions.getOrDefault(username, new LinkedHashSet<>())) {
                    JsonObject subscribedChannel = findChannel(channels, channelName);
                    if (subscribedChannel != null) {
                        subscribed.add(channelAnswer(subscribedChannel));
                    }
                }
                return subscribed;
            }
            case "eliminarcanal.php": {
                Set<String> channelNames = subscriptions.get(username);
                return status(channelNames != null && channelNames.remove(query.get("canal")) ? 1 : 0);
            }
            case "listanotificaciones.php": {
                List<JsonObject> notifications = new ArrayList<>();
                if (channel != null && channel.has("notificaciones")) {
                    for (JsonElement stored : channel.getAsJsonArray("notificaciones")) {
                        JsonObject notification = new JsonObject();
                        for (String field : NOTIFICATION_FIELDS) {
                            JsonElement value = stored.getAsJsonObject().get(field);
                            notification.addProperty(field, value == null || value.isJsonNull() ? "" : value.getAsString());
                        }
                        notification.addProperty("canal", channel.get("canal").getAsString());
                        notification.addProperty("nombrecanal", channel.get("nombrecanal").getAsString());
                        notifications.add(notification);
                    }
                }
                // Newest (highest id) first.
                notifications.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
                JsonArray answer = new JsonArray();
                notifications.forEach(answer::add);
                return answer;
            }
            default:
                return null;
        }
    }

    private static JsonObject findChannel(JsonArray channels, String channelName) {
        for (JsonElement channel : channels) {
            if (channel.getAsJsonObject().get("canal").getAsString().equals(channelName)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject channelAnswer(JsonObject channel) {
        JsonObject answer = status(1);
        for (String field : new String[]{"canal", "nombrecanal", "foto", "linkresumen"}) {
            answer.addProperty(field, channel.has(field) ? channel.get(field).getAsString() : "");
        }
        return answer;
    }

    private static JsonObject status(int success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    static Map<String, String> parameters(String encoded) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                parameters.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
