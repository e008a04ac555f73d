// Stand-in for a farm device's side of the Bluetooth Wi-Fi pairing (there is no device here). It
// reads the app's JSON messages from the link and answers them: the networks it sees for the list
// request, and for a write of {ssid, passwd} whether it knows the network; a later status read
// says 0 (connected) when the password was the network's, and the network is then kept.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PairingDevice {

    /** Network name to its password, in the order the device lists them. */
    private final Map<String, String> networks = new LinkedHashMap<>();
    private String ssid;
    private String passwd;
    private volatile String joined;

    public PairingDevice(Map<String, String> networks) {
        this.networks.putAll(networks);
    }

    /** The network the device has joined, or null. */
    public String joined() {
        return joined;
    }

    /** Answers the messages read from the app on a thread of its own, until the link closes. */
    public void serve(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            StringBuilder message = new StringBuilder();
            int depth = 0;
            try {
                for (int b = fromApp.read(); b >= 0; b = fromApp.read()) {
                    char c = (char) b;
                    if (depth == 0 && c != '{') continue;
                    message.append(c);
                    if (c == '{') depth++;
                    if (c == '}' && --depth == 0) {
                        String text = new String(message.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        message.setLength(0);
                        toApp.write(answer(new JsonParser().parse(text).getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8));
                        toApp.flush();
                    }
                }
            } catch (IOException e) {
                // the link is gone
            }
        }, "pairing-device");
        thread.setDaemon(true);
        thread.start();
    }

    private JsonObject answer(JsonObject request) {
        String action = request.has("action") ? request.get("action").getAsString() : "";
        JsonElement content = request.get("content");
        JsonObject reply = new JsonObject();
        reply.addProperty("action", action);
        if (!"wifi".equals(request.has("service") ? request.get("service").getAsString() : "")) {
            reply.addProperty("code", 404);
        } else if ("read".equals(action) && content != null && "ssid_list".equals(content.getAsString())) {
            reply.addProperty("code", 200);
            reply.add("content", Json.arr(new ArrayList<>(networks.keySet())));
        } else if ("write".equals(action) && content != null && content.isJsonObject()) {
            ssid = Json.str(content.getAsJsonObject(), "ssid", null);
            passwd = Json.str(content.getAsJsonObject(), "passwd", null);
            reply.addProperty("code", networks.containsKey(ssid) ? 200 : 404);
        } else if ("read".equals(action) && content != null && "status".equals(content.getAsString())) {
            boolean connected = ssid != null && networks.containsKey(ssid) && networks.get(ssid).equals(passwd);
            if (connected) joined = ssid;
            reply.addProperty("code", connected || ssid == null ? 200 : 401);
            JsonObject status = new JsonObject();
            status.addProperty("status", connected ? 0 : 1);
            reply.add("content", status);
        } else {
            reply.addProperty("code", 400);
        }
        return reply;
    }
}
