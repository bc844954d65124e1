// Stand-in for the push SDK's EventHandler.
package com.netease.pushservice.event;

public interface EventHandler {
    void processEvent(EventData event);
}
