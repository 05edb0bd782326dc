/*
 * RuntimeActivityBase subclass whose onCreate only defers to the parent.
 */
package com.baidu.sumeru.lightapp.activity;

import android.os.Bundle;

public class PluginActivityBase extends RuntimeActivityBase {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
