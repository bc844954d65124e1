// Stand-in for IBM's MQTT client (wmqtt) IMqttClient.
package com.ibm.mqtt;

/**
 * Declares only the calls used here; the wmqtt IMqttClient also has others, such as unsubscribe.
 */
public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQos,
                 String willMessage, boolean willRetain) throws MqttException;

    void disconnect() throws MqttPersistenceException;

    boolean isConnected();

    void publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, IllegalArgumentException, MqttException;

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);
}
