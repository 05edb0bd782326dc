/*
 * Subclass of RuntimeTabActivityBase with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class PluginTabActivityBase extends RuntimeTabActivityBase {
}
