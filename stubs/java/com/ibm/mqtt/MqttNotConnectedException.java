// Stand-in for IBM's MQTT client (wmqtt) MqttNotConnectedException.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException() {
        super("not connected");
    }
}
