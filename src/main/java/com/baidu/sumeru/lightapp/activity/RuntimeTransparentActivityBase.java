/*
 * Subclass of RuntimeActivityBase with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class RuntimeTransparentActivityBase extends RuntimeActivityBase {
}
