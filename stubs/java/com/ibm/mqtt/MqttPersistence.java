// Stand-in for IBM's MQTT client (wmqtt) MqttPersistence; the in-process client keeps nothing.
package com.ibm.mqtt;

public interface MqttPersistence {
}
