// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt) MqttClient: an in-process client.
package com.ibm.mqtt;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * All clients share one in-process broker (topic -> subscribed clients). A publish reaches every other connected
 * client subscribed to its topic or to "#", on the broker's delivery thread. A client connecting without a clean
 * start resumes a session subscribed to "#", as the push broker keeps its devices' sessions. The broker is on this
 * machine: a server address that does not resolve to it (e.g. a fixed public IP) is never reached.
 */
public class MqttClient implements IMqttClient {
    private static final Map<String, Set<MqttClient>> subscribers = new HashMap<>();
    private static final ExecutorService delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mqtt-broker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String serverURI;
    private volatile boolean connected;
    private MqttSimpleCallback callback;

    private MqttClient(String serverURI) {
        this.serverURI = serverURI;
    }

    public static MqttClient createMqttClient(String serverURI, MqttPersistence persistence) throws MqttException {
        if (serverURI == null || !serverURI.startsWith("tcp://")) {
            throw new MqttException("unsupported server URI: " + serverURI);
        }
        return new MqttClient(serverURI);
    }

    @Override
    public void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQos,
                        String willMessage, boolean willRetain) throws MqttException {
        String host = serverURI.substring(6).replaceAll("[@:][0-9]+$", "");
        try {
            if (!InetAddress.getByName(host).isLoopbackAddress()) {
                throw new MqttException("no broker at " + host);
            }
        } catch (UnknownHostException e) {
            throw new MqttException("unknown host " + host);
        }
        connected = true;
        // Without a clean start this stub subscribes to "#", so every publish arrives; an MQTT
        // broker resumes only the session's own subscriptions.
        if (!cleanStart) {
            subscribe(new String[]{"#"}, new int[]{1});
        }
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        if (!connected) {
            throw new MqttNotConnectedException();
        }
        synchronized (subscribers) {
            for (String topic : topics) {
                if (!subscribers.containsKey(topic)) {
                    subscribers.put(topic, new HashSet<MqttClient>());
                }
                subscribers.get(topic).add(this);
            }
        }
    }

    @Override
    public void publish(final String topic, final byte[] payload, final int qos, final boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, IllegalArgumentException, MqttException {
        if (topic == null || payload == null) {
            throw new IllegalArgumentException("topic and payload are required");
        }
        if (!connected) {
            throw new MqttNotConnectedException();
        }
        Set<MqttClient> receivers = new HashSet<>();
        synchronized (subscribers) {
            // Only the exact topic and a literal "#" match; other wildcards such as "+" get
            // nothing here, unlike an MQTT broker.
            for (String filter : new String[]{topic, "#"}) {
                if (subscribers.containsKey(filter)) {
                    receivers.addAll(subscribers.get(filter));
                }
            }
        }
        receivers.remove(this);
        for (final MqttClient receiver : receivers) {
            delivery.execute(new Runnable() {
                @Override
                public void run() {
                    receiver.arrive(topic, payload.clone(), qos, retained);
                }
            });
        }
    }

    private void arrive(String topic, byte[] payload, int qos, boolean retained) {
        if (!connected || callback == null) {
            return;
        }
        try {
            callback.publishArrived(topic, payload, qos, retained);
        } catch (Exception e) {
            Log.w("MqttClient", serverURI + " " + topic + ": " + e);
        }
    }
}
