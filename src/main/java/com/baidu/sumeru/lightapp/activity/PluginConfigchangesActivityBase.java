/*
 * Subclass of RuntimeConfigchangesActivityBase with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class PluginConfigchangesActivityBase extends RuntimeConfigchangesActivityBase {
}
