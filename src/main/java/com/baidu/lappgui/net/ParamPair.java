/*
 * Immutable pair of a name and a value, used for form parameters and for response headers.
 */
package com.baidu.lappgui.net;

/**
 * A name and its value (request parameter or response header).
 */
public class ParamPair<V> {
    private final String mName;
    private final V mValue;

    public ParamPair(String name, V value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public V getValue() {
        return mValue;
    }
}
