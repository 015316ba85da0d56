package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push service that the Lansavio client talks to (not rebuilt): POST /push/device
 * with the form fields token, provider, alias, tags (comma-separated) and enabled records that
 * device, kept by token, and logs each change. It runs inside SiropServer.
 */
public class PushService implements HttpHandler {

    public static class Device {
        public String provider;
        public String alias;
        public TreeSet<String> tags = new TreeSet<>();
        public boolean enabled;

        @Override
        public String toString() {
            return "provider=" + provider + " alias=" + alias + " tags=" + tags + " notifications=" + (enabled ? "on" : "off");
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public Map<String, Device> devices() {
        return devices;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = SiropServer.parameters(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = form.get("token");
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/push/device")
                || token == null || token.isEmpty()) {
            SiropServer.send(exchange, 400, "{\"success\":0}");
            return;
        }
        Device device = new Device();
        device.provider = form.get("provider");
        device.alias = form.get("alias") == null || form.get("alias").isEmpty() ? null : form.get("alias");
        String tags = form.getOrDefault("tags", "");
        if (!tags.isEmpty()) {
            device.tags.addAll(Arrays.asList(tags.split(",")));
        }
        device.enabled = Boolean.parseBoolean(form.get("enabled"));
        Device previous = devices.put(token, device);
        if (previous == null || !previous.toString().equals(device.toString())) {
            System.out.println("push stand-in: device " + token + " " + device);
        }
        SiropServer.send(exchange, 200, "{\"success\":1}");
    }
}
