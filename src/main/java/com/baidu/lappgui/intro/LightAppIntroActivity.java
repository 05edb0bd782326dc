/*
 * Fills one intro screen in two modes chosen by an intent extra. About mode uses fixed resources
 * for the runtime itself; app mode uses PushController's current app info, with defaults wherever
 * that info is missing. The mode flag and the app info set in onCreate decide what the share
 * button sends in onClick.
 */
package com.baidu.lappgui.intro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.ui.BdActionBar;
import com.baidu.lappgui.util.ShareUtils;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;

/**
 * Introduction of the current light app (icon, name, description, QR code) with a share button.
 * Opened from settings with extra pref_about=true it introduces the runtime itself ("about").
 */
public class LightAppIntroActivity extends RuntimeActivityBase implements View.OnClickListener {

    private boolean mIsAbout;

    private LightAppInfo mAppInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so this comes before
        // super.onCreate and the layout.
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout and every view id below are resolved by name at run time, so the layout must
        // carry each name that is looked up.
        super.setContentView(ResHelper.getLayoutByName("runtime_lightapp_intro"));

        // Defaults to false, so any launch without the extra shows the current app.
        mIsAbout = getActivity().getIntent().getBooleanExtra(Constants.IS_FROM_KEY_ABOUT_SETTING, false);

        BdActionBar titleBar = (BdActionBar) getActivity().findViewById(
                ResHelper.getIdByName("runtime_lappintro_titleBar"));
        titleBar.setTitle(getActivity().getString(ResHelper.getStringByName(
                mIsAbout ? "runtime_about_settings" : "runtime_lappintro_titlebar")));
        // The left zone only closes the screen.
        titleBar.setOnLeftZoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ImageView icon = (ImageView) getActivity().findViewById(ResHelper.getIdByName("runtime_lappintro_icon"));
        TextView name = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_lappintro_name"));
        TextView desc = (TextView) getActivity().findViewById(ResHelper.getIdByName("runtime_lappintro_desc"));
        ImageView qrcode = (ImageView) getActivity().findViewById(ResHelper.getIdByName("runtime_lappintro_qrcode"));
        View share = getActivity().findViewById(ResHelper.getIdByName("runtime_lappintro_share"));
        share.setOnClickListener(this);

        if (mIsAbout) {
            icon.setImageResource(ResHelper.getDrawableByName("runtime_about_icon"));
            name.setText(ResHelper.getStringByName("runtime_about_icon_name"));
            desc.setText(ResHelper.getStringByName("runtime_about_icon_desc"));
            qrcode.setImageResource(ResHelper.getDrawableByName("runtime_about_qc_barcode"));
            // About mode returns here and leaves mAppInfo null. onClick tests mIsAbout first, so
            // Share still works in this mode.
            return;
        }

        mAppInfo = PushController.getInstance().getCurrentAppInfo();
        // In app mode the QR code is always the default image, whatever the app.
        qrcode.setImageResource(ResHelper.getDrawableByName("runtime_lappintro_default_qrcode"));
        // The icon falls back to the default drawable when there is no info or no bitmap.
        Bitmap bitmap = mAppInfo == null ? null : mAppInfo.getIconBitmap();
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(ResHelper.getDrawableByName("runtime_lappintro_default_icon"));
        }
        if (mAppInfo == null) {
            name.setText(ResHelper.getStringByName("runtime_lappintro_name_def"));
            desc.setText(ResHelper.getStringByName("runtime_lappintro_desc_def"));
            // With no info, Share is disabled and a short toast is shown on the application
            // context; onClick also checks for null.
            share.setEnabled(false);
            Toast.makeText(getActivity().getApplicationContext(),
                    ResHelper.getStringByName("runtime_lappintro_load_fail"), Toast.LENGTH_SHORT).show();
        } else {
            name.setText(mAppInfo.getTitle());
            // An empty or null description shows the default text instead.
            desc.setText(TextUtils.isEmpty(mAppInfo.getDesc())
                    ? getActivity().getString(ResHelper.getStringByName("runtime_lappintro_desc_def"))
                    : mAppInfo.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        if (mIsAbout) {
            ShareUtils.shareApp(this,
                    getActivity().getString(ResHelper.getStringByName("runtime_about_icon_name")),
                    getActivity().getString(ResHelper.getStringByName("runtime_about_icon_desc")),
                    getActivity().getString(ResHelper.getStringByName("runtime_about_barcode_url")),
                    getActivity().getString(ResHelper.getStringByName("runtime_about_icon_online_url")));
        } else if (mAppInfo != null) {
            // The link is LIGHT_APP_URL_PREFIX + "/" + appid, so appid 123 gives the prefix
            // followed by "/123".
            ShareUtils.shareApp(this, mAppInfo.getTitle(), mAppInfo.getDesc(),
                    Constants.LIGHT_APP_URL_PREFIX + "/" + mAppInfo.getAppid(), mAppInfo.getLogoUrl());
        }
    }
}
