/*
 * Short-lived activity that hands its launch to another activity and then finishes. When
 * LightAppRuntimeEnvironment reports the runtime available, it starts LightAppPlayerActivity with
 * a fixed implementation class name and the incoming _lightapp_url. Otherwise it asks
 * LightAppStartRuntimeManager for an intent derived from its own and starts that intent if one is
 * returned.
 */
package com.baidu.sumeru.lightapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.baidu.lightapp.internel.LightAppRuntimeEnvironment;
import com.baidu.lightapp.internel.LightAppStartRuntimeManager;
import com.baidu.sumeru.lightapp.sdk.LogUtils;

public class LightAppEnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        if (LightAppRuntimeEnvironment.isRuntimeAvailable(getApplicationContext())) {
            // If the extra is absent this is null, and it is passed on as null.
            String urlInner = getIntent().getStringExtra("_lightapp_url");
            LogUtils.d("LightAppSDK", "push receiver start runtime  URL=" + urlInner);
            Intent intent = new Intent(getApplicationContext(),
                    LightAppPlayerActivity.class);
            intent.putExtra("_runtime_act_impl", "com.baidu.lappgui.LappHostActivity");
            intent.putExtra("_lightapp_url", urlInner);
            // The launch goes through the application context, not this activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else {
            LightAppStartRuntimeManager startManager = new LightAppStartRuntimeManager(getApplicationContext());
            Intent intent = startManager.findIntentOnPerfectRuntime(getIntent(), false);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
        // Finishes in every branch, even when no target intent was found.
        finish();
    }

}
