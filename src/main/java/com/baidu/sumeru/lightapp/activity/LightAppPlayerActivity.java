/*
 * Launcher target chosen for RuntimeWebPlayerActivityBase implementations; all behaviour comes
 * from LightAppActivity.
 */
package com.baidu.sumeru.lightapp.activity;

public class LightAppPlayerActivity extends LightAppActivity {

}
