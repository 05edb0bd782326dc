/*
 * Shares a title, text, link and image through a social share SDK reached by reflection, falling
 * back to the system chooser with a plain-text ACTION_SEND intent. doSocialShare loads the SDK
 * classes through RuntimeFrameworkReflect with the application context, fills a content object,
 * picks a theme constant and shows the share panel over the activity's decor view. Any exception
 * on that path makes it return false. shareApp tries the SDK first and builds the intent only when
 * that returns false.
 */
package com.baidu.lappgui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.lappgui.ResHelper;
import com.baidu.lightapp.internel.support.RuntimeFrameworkReflect;
import com.baidu.sumeru.lightapp.activity.RuntimeActivityBase;

import java.lang.reflect.Method;

/**
 * @Description: 分享接口
 */

public class ShareUtils {
    
    /**
     * 分享
     * @param activity 上下文
     * @param text 文字
     * @param linkUrl 链接
     * @return
     */
    public static boolean shareApp(RuntimeActivityBase activity, String title,String text, String linkUrl, String image_url) {
        //先从反射的分享来
        boolean ret = doSocialShare(activity, title, text, linkUrl, image_url);
        
        // The fallback carries only the text; the title, link and image URL are dropped.
        if (!ret) {
            String content = text;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, content);
            // The same text is also put under "sms_body" so messaging apps that read that extra
            // prefill it.
            send.putExtra("sms_body", content);
            // 包含系统自带的分享
            Intent sendIntent = Intent.createChooser(
                            send, activity.getActivity().getString(ResHelper.getStringByName("runtime_share_channel")));
            // If no activity can handle the chooser, or starting it throws, shareApp reports
            // false.
            try {
                activity.getActivity().startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        
        return ret;
    }
    /**
     * 通过反射调用云分享SDK进行分享
     * @param activity
     * @param content
     * @param url
     */
    public static boolean doSocialShare(RuntimeActivityBase activity, String title,String content, String url, String pic_url) {
        boolean result = false;
        try {
            Class<?> onShareBtnClickListenerClass = RuntimeFrameworkReflect.getClass(
                    activity.getActivity().getApplicationContext(),
                    "com.baidu.cloudsdk.social.share.SocialShare");
            // getInstance is static, so it is invoked with a null receiver; it receives the
            // activity rather than the application context.
            Method getInstance = onShareBtnClickListenerClass.getMethod(
                    "getInstance", Context.class);
            Object getInstanceObject = getInstance.invoke(null,
                    activity.getActivity());

            Class<?> shareContentClass = RuntimeFrameworkReflect.getClass(
                    activity.getActivity().getApplicationContext(),
                    "com.baidu.cloudsdk.social.share.ShareContent");
            // Requires ShareContent to have an accessible no-argument constructor; otherwise the
            // exception is caught below and false is returned.
            Object shareContentObject = shareContentClass.newInstance();
            Method shareTitleMethod = shareContentClass.getMethod("setTitle",
                    String.class);
            // Null title, content and link are replaced with empty strings before being set.
            shareTitleMethod.invoke(shareContentObject, title == null ? "" : title);
            // title
            Method shareContentMethod = shareContentClass.getMethod(
                    "setContent", String.class);
            shareContentMethod.invoke(shareContentObject, content == null ? ""
                    : content);
            // content
            Method setLinkUrlMethod = shareContentClass.getMethod("setLinkUrl",
                    String.class);
            setLinkUrlMethod.invoke(shareContentObject, url == null ? "" : url);
            // link url
            Method setImageUriMethod = shareContentClass.getMethod(
                    "setImageUri", Uri.class);
            // A null image URL becomes Uri.parse(""), an empty Uri rather than null.
            setImageUriMethod.invoke(shareContentObject,
                    Uri.parse(pic_url == null ? "" : pic_url));
            Class<?> themeClass = RuntimeFrameworkReflect.getClass(
                    activity.getActivity().getApplicationContext(),
                    "com.baidu.cloudsdk.social.share.SocialShare$Theme");
            // getEnumConstants returns null for a class that is not an enum; the loop then throws,
            // and the catch makes the method return false.
            Object[] objects = themeClass.getEnumConstants();
            Object obj = null;
            for (Object o : objects) {
                // Constants are matched by their toString value "LIGHT"; if none matches, the
                // first constant is used, and with no constants the theme stays null.
                if ("LIGHT".equals(o.toString())) {
                    obj = o;
                    break;
                }
            }
            if (obj == null && objects.length > 0) {
                obj = objects[0];
            }
            // SocialShare.Theme.LIGHT
            Class<?> IBaiduListenerClass = RuntimeFrameworkReflect.getClass(
                    activity.getActivity().getApplicationContext(),
                    "com.baidu.cloudsdk.IBaiduListener");
            // IBaiduListenerClass listener.
            Method show = onShareBtnClickListenerClass.getMethod("show",
                    View.class, shareContentClass, themeClass,
                    IBaiduListenerClass);
            // The listener argument is null, so no SDK callback arrives; true only means show
            // returned without throwing, not that anything was shared.
            show.invoke(getInstanceObject, activity.getActivity().getWindow()
                    .getDecorView(), shareContentObject, obj, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
