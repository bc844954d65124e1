// Stand-in for IBM's MQTT client (wmqtt) MqttException.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(String message) {
        super(message);
    }
}
