/*
 * Drives the privacy settings screen, reached from the settings list. It clears cookies through
 * the confirmation dialog, and it opens the location permission page.
 */
package com.baidu.lappgui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lappgui.settings.Screens;
import com.baidu.lappgui.settings.SettingsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    /**
     * Opens settings, taps the Privacy row and returns the privacy screen hosted by the intent
     * that tap started.
     */
    private PrivacySettingsActivity openPrivacy() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        Screens.tap(Screens.list(settings.getActivity()), "Privacy");
        return Screens.follow(settings.getActivity(), PrivacySettingsActivity.class);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. A view
     * that is not a ViewGroup ends that branch, and null means no match anywhere.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void clearCookiesAfterConfirm() {
        // Stores a cookie first, so the later hasCookies check can only pass if the clear actually
        // ran.
        CookieManager.getInstance().setCookie("http://example.com", "a=b");
        PrivacySettingsActivity privacy = openPrivacy();
        Screens.tap(Screens.list(privacy.getActivity()), "Clear cookies");
        // The confirm button is found by its text in the latest dialog's window; if no such view
        // exists, performClick throws NullPointerException.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clear").performClick();
        assertFalse(CookieManager.getInstance().hasCookies());
        // The latest toast must report the clearing.
        assertEquals("Cookies cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionPageByAction() {
        PrivacySettingsActivity privacy = openPrivacy();
        Screens.tap(Screens.list(privacy.getActivity()), "Location");
        PrivacyDetailsSettingsActivity details = Screens.follow(privacy.getActivity(), PrivacyDetailsSettingsActivity.class);
        ListView list = Screens.list(details.getActivity());
        // The details list starts with an untitled row, then the permission name and its
        // description.
        assertEquals(Arrays.asList("", "Location", "Apps that may use the location"), Screens.titles(list));
    }
}
