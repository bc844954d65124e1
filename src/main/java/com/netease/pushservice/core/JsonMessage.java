/*
 * Wraps a key and a JSON payload, with equality based only on the payload. Two messages are equal
 * when their payloads have the same "msgId" string and the same "user" string, and a missing
 * "user" counts as the empty string. The key is stored but does not take part in the comparison.
 */
package com.netease.pushservice.core;

import com.netease.pushservice.helper.Logger;

import org.json.JSONException;
import org.json.JSONObject;

//==================================================================================================
// Helper class represents a Json message with a key and a payload.
//==================================================================================================
public class JsonMessage {
    
    //----------------------------------------------------------------------------------------------
    // constant
    //----------------------------------------------------------------------------------------------
    private static final String TAG = Logger.getTag(JsonMessage.class);

    //----------------------------------------------------------------------------------------------
    // members
    //----------------------------------------------------------------------------------------------
    private String key;
    /**
     * JSON body holding at least the "msgId" field that equals() reads.
     */
    private JSONObject payload;
    
    //----------------------------------------------------------------------------------------------
    // properties
    //----------------------------------------------------------------------------------------------
    protected JSONObject getPayload() {
        return payload;
    }
    
    //----------------------------------------------------------------------------------------------
    // constructor
    //----------------------------------------------------------------------------------------------
    public JsonMessage(String key, JSONObject payload) {
        this.key = key;
        this.payload = payload;
    }
    
    //----------------------------------------------------------------------------------------------
    // compare two json messages by msgId and user.
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        // Any other type, or null, is unequal; instanceof is false for null.
        if (!(o instanceof  JsonMessage)) {
            return false;
        }

        JSONObject json1 = ((JsonMessage)o).getPayload();
        JSONObject json2 = this.getPayload();

        try {
            // getString throws JSONException when "msgId" is absent on either side, which ends in
            // the false branch below.
            String message1 = json2.getString("msgId");
            // Treating a missing user as "" means {msgId:"7"} equals {msgId:"7", user:""} but not
            // {msgId:"7", user:"u1"}.
            String user1 = json2.has("user") ? json2.getString("user"):"";
            String message2 = json1.getString("msgId");
            String user2 = json1.has("user") ? json1.getString("user"):"";
        
            return message1.equals(message2) && user1.equals(user2);
        } catch (JSONException e) {
            Logger.info(TAG, "transform to json failed --> exception ", e);
            // A payload lacking "msgId" is never equal to anything, including a copy of itself.
            return false;
        }
    }
}
