/*
 * Subclass of LightAppActivity with no members of its own.
 */
package com.baidu.sumeru.lightapp.activity;

public class LightAppTransparentActivity extends LightAppActivity {
	
}
