/*
 * Holds a plugin's reply as a status ordinal plus a message that is already JSON text, and renders
 * it into the object and callback script the page evaluates. Numbers and booleans become JSON by
 * string concatenation, strings by quoting, and arrays and objects by toString. Error statuses
 * built from text become an error_code/error_info object.
 */
package com.baidu.sumeru.nuwa.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {
    /**
     * Indexed by Status ordinal, so its order must match the Status enum entry for entry.
     */
    public static String[] StatusMessages = new String[]{"No result", "OK", "Class not found", "Illegal access", "Instantiation error", "Malformed url", "IO error", "Invalid action", "JSON error", "Unknown error"};
    private final int status;
    private final String message;
    private boolean keepCallback = false;

    /**
     * OK gives the message "OK". INVALID_ACTION, ordinal 7, gives
     * {"error_code":7,"error_info":"Invalid action"}.
     */
    public PluginResult(Status status) {
        this.status = status.ordinal();
        if (status != Status.OK && status != Status.NO_RESULT) {
            this.message = buildErrorObject(this.status, StatusMessages[this.status]).toString();
        } else {
            this.message = "\"" + StatusMessages[this.status] + "\"";
        }

        System.out.println("PluginResult status: " + this.status + ", message: " + this.message);
    }

    public PluginResult(Status status, float message) {
        this.status = status.ordinal();
        this.message = "" + message;
    }

    public PluginResult(Status status, int message) {
        this.status = status.ordinal();
        this.message = "" + message;
    }

    /**
     * Error statuses put the given text inside an error object; OK and NO_RESULT quote it as a
     * JSON string.
     */
    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        if (status != Status.OK && status != Status.NO_RESULT) {
            this.message = buildErrorObject(this.status, message).toString();
        } else {
            this.message = JSONObject.quote(message);
        }

        System.out.println("PluginResult  status2: " + this.status + ", message2: " + message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONObject data) {
        this.status = status.ordinal();
        this.message = data.toString();
    }

    public PluginResult(Status status, boolean message) {
        this.status = status.ordinal();
        this.message = "" + message;
    }

    private static JSONObject buildErrorObject(int status, String message) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("error_code", status);
            obj.put("error_info", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public int getStatus() {
        return this.status;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean getKeepCallback() {
        return this.keepCallback;
    }

    /**
     * The message is inserted unquoted, so it must already be JSON text. For example, status 1
     * with message "hi" gives {"status":1,"message":"hi","keepCallback":false}.
     */
    public String getJSONString() {
        return "{\"status\":" + this.status + ",\"message\":" + this.message + ",\"keepCallback\":" + this.keepCallback + "}";
    }

    /**
     * Produces nuwa.callbackSuccess("<id>",{...}); with the callback id JSON-quoted.
     */
    public String toSuccessCallbackString(String callbackId) {
        return "nuwa.callbackSuccess(" + JSONObject.quote(callbackId) + "," + this.getJSONString() + ");";
    }

    public String toErrorCallbackString(String callbackId) {
        return "nuwa.callbackError(" + JSONObject.quote(callbackId) + ", " + this.getJSONString() + ");";
    }

    /**
     * Ordinals are the numeric status codes sent to the page: NO_RESULT is 0, OK is 1, ERROR is 9.
     * Reordering the entries changes these codes.
     */
    public static enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR;

        private Status() {
        }
    }
}
