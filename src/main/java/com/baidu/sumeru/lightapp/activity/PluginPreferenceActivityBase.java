/*
 * Subclass of RuntimePreferenceActivityBase with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class PluginPreferenceActivityBase extends RuntimePreferenceActivityBase {
}
