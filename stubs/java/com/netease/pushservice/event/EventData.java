// Stand-in for the push SDK's EventData: an event's type, outcome and JSON payload.
package com.netease.pushservice.event;

import org.json.JSONObject;

public class EventData {
    private boolean success;
    private EventType eventType;
    private PushError error;
    private JSONObject json;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public PushError getError() {
        return error;
    }

    public void setError(PushError error) {
        this.error = error;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
