// Stand-in for IBM's MQTT client (wmqtt) MqttPersistenceException; the in-process client never throws it.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(String message) {
        super(message);
    }
}
