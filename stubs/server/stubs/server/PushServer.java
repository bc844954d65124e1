// Stand-in for the push server (not the real service): a client of the in-process MQTT broker (the com.ibm.mqtt
// stand-in) that answers the push SDK's register, bind and cancel_bind, and delivers the backend's pushes
// (server-api.md §5) to the accounts bound there as "<domain>/specify" messages.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements MqttSimpleCallback {
    private static PushServer current;
    private final MqttClient client;
    /** Bound account (lower case) -> its domain. */
    private final Map<String, String> bound = new ConcurrentHashMap<>();
    private long nextId;

    /** Starts a fresh push server (nothing bound) and hands it the backend's pushes. */
    public static synchronized PushServer start(Backend backend) throws MqttException {
        if (current == null) backend.addPushSink((account, json) -> current.push(account, json));
        else current.client.disconnect();
        return current = new PushServer();
    }

    private PushServer() throws MqttException {
        client = MqttClient.createMqttClient("tcp://localhost@6002", null);
        client.registerSimpleHandler(this);
        client.connect("push-server", true, (short) 0, null, 0, null, false);
        client.subscribe(new String[]{"#"}, new int[]{1});
    }

    public boolean isBound(String account) { return bound.containsKey(account.toLowerCase()); }

    @Override
    public void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception {
        String[] t = topic.split("/");
        if (t.length != 2) return;
        JsonObject m = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        String user = m.has("user") ? m.get("user").getAsString() : "", ack;
        switch (t[1]) {
            case "register": ack = "registerack"; break;
            case "bind": case "reg_bind": bound.put(user.toLowerCase(), t[0]); ack = "bindack"; break;
            case "cancel_bind": bound.remove(user.toLowerCase()); ack = "cancel_bindack"; break;
            default: return;
        }
        JsonObject reply = Backend.o("msgId", m.get("msgId"), "code", 200, "user", user);
        client.publish(t[0] + "/" + ack, reply.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private synchronized void push(String account, String json) {
        String domain = bound.get(account.toLowerCase());
        if (domain == null) return;
        JsonArray items = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : items) {
            e.getAsJsonObject().addProperty("msgId", "p" + ++nextId);
            e.getAsJsonObject().addProperty("timestamp", System.currentTimeMillis());
        }
        try {
            client.publish(domain + "/specify", items.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.err.println("push server: " + e);
        }
    }

    @Override
    public void connectionLost() {
    }
}
