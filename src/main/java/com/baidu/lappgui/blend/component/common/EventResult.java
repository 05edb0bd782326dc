/*
 * Event payload that a component fills with key/value pairs, or with a whole raw string, and then
 * fires into the page. With DOCUMENT as the target, trigger builds a self-invoking JavaScript
 * snippet. The snippet creates a DOM Event named after the type, sets origin, type and data on it,
 * and dispatches it on document through the component's executeJavascript.
 */
package com.baidu.lappgui.blend.component.common;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * 提供组件一种架构式的向js 发送触发指令方式
 */
public class EventResult {

    /**
     * Properties build up across calls and nothing here clears them, so a reused instance sends
     * its earlier keys again, with updated values replacing old ones.
     */
    private JsonObject result = new JsonObject();
    private String resultString;

    private String type;

    private EventResult() {

    }

    public EventResult(String type) {
        this();
        setEventType(type);
    }

    public void putString(String key, String value) {
        result.addProperty(key, value);
    }

    public void putNumber(String key, Number value) {
        result.addProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        result.addProperty(key, value);
    }

    public void setEventType(String type) {
        this.type = type;
    }

    public String getEventType() {
        return type;
    }

    public void setResultString(String result) {

        resultString = result;

    }

    @Override
    public String toString() {
        // A non-empty raw string from setResultString takes precedence over the JSON object built
        // with the put methods.
        return !TextUtils.isEmpty(resultString) ? resultString : result.toString();
    }

    private void triggerOnDocument(Component component) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(";(function(){");
        //generate event
        buffer.append("var event = document.createEvent('Event');");

        buffer.append("event.initEvent('" + getEventType() + "', false, false);");

        buffer.append("event['origin']='" + component.getId() + "';");

        buffer.append("event['type']='" + getEventType() + "';");

        // escape the JSON text so it stays inside the single-quoted JS literal
        String data = toString().replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");
        // Example: the text {"a":"it's"} becomes {"a":"it\'s"}, which JavaScript reads back as the
        // original JSON before JSON.parse runs.
        buffer.append("event['data']=JSON.parse('" + data + "');");

        //dispatch event
        buffer.append("document.dispatchEvent(event);");

        buffer.append("}());");

        component.executeJavascript(buffer.toString());
    }

    private void triggerOnGlobal() {
    }

    public void trigger(EventTarget target, Component component) {
        // DOCUMENT and GLOBAL are dispatched, and any other target, such as EXACT_NODE, leads to
        // no action here.
        if (target == EventTarget.DOCUMENT) {
            triggerOnDocument(component);
        } else if (target == EventTarget.GLOBAL) {
            triggerOnGlobal();
        }
    }

    public static enum EventTarget {
        DOCUMENT,
        EXACT_NODE,
        GLOBAL,


    }
}
