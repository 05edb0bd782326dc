/*
 * Subclass of RuntimeTransparentActivityBase with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class PluginTransparentActivityBase extends RuntimeTransparentActivityBase {
}
