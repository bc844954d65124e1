// Stand-in for the push SDK's MessageType: the message kinds, whose names are the MQTT topics.
package com.netease.pushservice.core;

public enum MessageType {
    register, registerack, bind, bindack, cancel_bind, cancel_bindack, ordinary, ordinaryack,
    reportInfo, reportInfoack, ack, verify, reconnect, reconnect2, reconnect2_ack, offline,
    uninstall, uninstallack, reg_bind, ping, pong, broadcast, attachment, specify,
    service_connect, service_disconnect, service_connect_failed, service_send_failed,
    service_heartbeat_failed
}
