/*
 * Launcher target chosen for implementations extending RuntimeConfigchangesActivityBase; all
 * behaviour comes from LightAppActivity.
 */
package com.baidu.sumeru.lightapp.activity;

public class LightAppConfigchangesActivity extends LightAppActivity{

}
