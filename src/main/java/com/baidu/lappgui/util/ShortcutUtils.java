package com.baidu.lappgui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.baidu.lappgui.Constants;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.ResHelper;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.sumeru.lightapp.activity.GeneralActivityImpl;

import java.util.List;

/**
 * Static helpers that add or remove launcher home-screen shortcuts for light apps by sending
 * broadcasts. They also check whether a shortcut already exists by querying the launcher's
 * favorites provider, and build the shortcut icon bitmap.
 */
public class ShortcutUtils {
    private static final String TAG = ShortcutUtils.class.getSimpleName();

    // 为第一次安装应用添加小程序商店图标到桌面
    private static final String KEY_STORE_SHORTCUT_ADDED = "store_shortcut_added";
    /**
     * Name of the private preferences file. The shortcut flags in it are stored as strings, not
     * booleans.
     */
    private static final String SHARED_PREFERENCES_NAME_SHORTCUT = "com.baidu.lightapp.shortcut";
    private static final String VALUE_ENABLED = "enable";
    private static final String VALUE_DISABLED = "disable";
    /**
     * Returned when a key is absent. Because it differs from VALUE_ENABLED, getShortcut reads
     * false until setShortcut(true) has written "enable".
     */
    private static final String VALUE_DEFAULT = "default";

    /**
     * Extra set to true on every launch intent built here, so the started activity can tell it was
     * opened from a home-screen shortcut.
     */
    public static final String KEY_FROM_SHORTCUT = "fromShortcut";

    /** 发送快捷方式到Home桌面 */
    public static void sendShortcutToHome(final Activity activity, final LightAppInfo appinfo) {
        if (activity == null || appinfo == null)
            return;
        // The store shortcut is attempted before every app shortcut. Its preference flag limits it
        // to one broadcast per install.
        sendStoreToDesktop(activity);
        // Without a cached icon, the shortcut is sent only from the fetch callback, and only if
        // the fetch produced a bitmap. Otherwise nothing is sent and the caller is not told.
        if (appinfo.getIconBitmap() == null) {
            PushController.getInstance().getLightAppIcon(appinfo, new PushController.IconFetchListener() {
                @Override
                public void onIconFetched(LightAppInfo appinfo) {
                    if (appinfo.getIconBitmap() != null) {
                        sendShortcutImpl(activity, appinfo);
                    }
                }
            });
        } else {
            sendShortcutImpl(activity, appinfo);
        }
    }

    /**
     * Deduplicates by title only. If any favorites row already has this title, no broadcast is
     * sent, even for a different app with the same name.
     */
    private static void sendShortcutImpl(Activity activity, LightAppInfo appinfo) {
        if (!isShortcutInstalled(activity.getApplicationContext(), appinfo)) {
            // 生成快捷方式
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 是否覆盖
            shortcutIntent.putExtra("duplicate", false);
            // 显示在桌面上的名
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appinfo.getTitle());
            // The icon is resized for the screen density, rounded, and then has the overlay
            // drawable drawn on top.
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, coverBaiduIcon(activity, appinfo.getIconBitmap()));

            // 点击快捷图片，运行啊传递过来的意图
            // 生成一个open mainActivity 的intent
            Intent intent = GeneralActivityImpl.getNewIntentSingle(activity.getApplicationContext(),
                    Constants.RUNTIME_ENTRY_ACTIVITY);;
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Replaces the component set by getNewIntentSingle with the calling activity's class,
            // so the shortcut relaunches whichever activity invoked this method.
            intent.setComponent(new ComponentName(activity, activity.getClass()));
            // 传入参数
            intent.putExtra("_lightapp_url", "http://m.lightapp.example/lightapp/" + appinfo.getAppid());
            // add for from appshortcut
            intent.putExtra(KEY_FROM_SHORTCUT, true);

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // Fire-and-forget: the launcher's reply, if any, is not observed. A launcher that
            // ignores the action leaves no shortcut and raises no error.
            activity.sendBroadcast(shortcutIntent);
        }
    }

    // 发送应用商店到desktop
    private static void sendStoreToDesktop(Activity activity) {
        // The label is looked up by resource name at runtime. It is both the shortcut title and
        // the key for the installed check.
        String strStore = activity.getString(ResHelper.getStringByName("runtime_shortcut_store"));
        // Both conditions must hold: the flag was never set to "enable", and no favorites row has
        // the store label.
        if (!getShortcut(activity, KEY_STORE_SHORTCUT_ADDED)
                && !isShortcutInstalled(activity.getApplicationContext(), strStore)) {
            // The flag is written before the broadcast. If the launcher drops the broadcast, the
            // store shortcut is still never retried.
            setShortcut(activity, KEY_STORE_SHORTCUT_ADDED, true);
            // 生成快捷方式
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 是否覆盖
            shortcutIntent.putExtra("duplicate", false);
            // 显示在桌面上的名
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strStore);
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
                    ResHelper.getDrawableByName("runtime_store"));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);

            // 点击快捷图片，运行啊传递过来的意图
            // 生成一个open mainActivity 的intent
            Intent intent = GeneralActivityImpl.getNewIntentSingle(activity.getApplicationContext(),
                    Constants.RUNTIME_ENTRY_ACTIVITY);;
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(activity, activity.getClass()));
            // 传入参数
            intent.putExtra("_lightapp_url", Constants.LIGHT_APP_STORE);
            // add for from appshortcut
            intent.putExtra(KEY_FROM_SHORTCUT, true);

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            activity.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * LayerDrawable draws its array in order, so the rounded app icon is the bottom layer and the
     * overlay resource covers it.
     */
    private static Bitmap coverBaiduIcon(Activity activity, Bitmap bmp) {
        Bitmap bmpIcon = resizeBitmapToDesktop(activity, bmp);
        Bitmap bmpCover = BitmapFactory.decodeResource(activity.getResources(),
                ResHelper.getDrawableByName("runtime_baidu"));
        Drawable[] array = new Drawable[] {
                new BitmapDrawable(activity.getResources(), bmpIcon),
                new BitmapDrawable(activity.getResources(), bmpCover) };
        LayerDrawable layerDrawable = new LayerDrawable(array);
        // The output size is the layer drawable's intrinsic size, which is the largest intrinsic
        // size among its layers.
        return drawableToBitamp(layerDrawable);
    }

    /**
     * Rasterizes at the drawable's intrinsic size. ARGB_8888 keeps transparency for non-opaque
     * drawables, and RGB_565 is used when the drawable reports OPAQUE. Both intrinsic dimensions
     * must be positive, or createBitmap throws.
     */
    private static Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap  = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                       : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sends the launcher's uninstall action, naming the shortcut by title. The target intent is
     * built the same way as at install, but without the URL and fromShortcut extras.
     */
    public static void delShortcut(Activity activity, LightAppInfo appitem) {
        if (appitem != null) {
            Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 快捷方式名称
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appitem.getTitle());
            Intent intent = GeneralActivityImpl.getNewIntentSingle(activity.getApplicationContext(),
            		Constants.RUNTIME_ENTRY_ACTIVITY);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(activity, activity.getClass()));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            activity.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * Returns false when context or app info is null. Otherwise it checks by the app's title.
     */
    public static boolean isShortcutInstalled(Context context, LightAppInfo appitem) {
        boolean isInstalled = false;
        if (context != null && appitem != null) {
            String title = appitem.getTitle();
            isInstalled = isShortcutInstalled(context, title);
        }
        return isInstalled;
    }

    /**
     * Authorities are tried in this order: launcher read, launcher write, launcher3 read,
     * launcher3 write. The first match wins.
     */
    private static boolean isShortcutInstalled(Context context, String title) {
        boolean isInstalled = false;
        String AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        if (AUTHORITY == null) {
            AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (AUTHORITY == null) {
            AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
        }
        if (AUTHORITY == null) {
            AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher3.permission.WRITE_SETTINGS");
        }
        // When no authority is found, execution continues. String concatenation then puts the text
        // "null" in the URI, and the query returns null or throws; either way the result stays
        // false.
        if (AUTHORITY == null) {
            GuiLog.e(TAG, "no authority");
        }
        try {
            // Selection uses a bound "title=?" argument, so titles with quotes need no escaping.
            final String CONTENT_URI = "content://" + AUTHORITY + "/favorites?notify=true";
            Uri CONTENT_URI_URI = Uri.parse(CONTENT_URI);
            Cursor c = context.getContentResolver()
                        .query(CONTENT_URI_URI,
                        null, "title=?", new String[] { title }, null);
            // Any count above zero counts as installed. Several rows with the same title still
            // give true.
            if (c != null && c.getCount() > 0) {
                isInstalled = true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // Any failure is logged and treated as not installed, for example a SecurityException
            // when the app lacks the launcher permission.
            GuiLog.e(TAG, e.getMessage());
        }

        GuiLog.d(TAG, title + " isInstalled is " + isInstalled);

        return isInstalled;
    }

    //通过Permission取得com.android.launcher的Authority
    private static String getAuthorityFromPermission(Context context, String permission) {
        String Authority = null;
        if (permission != null) {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs != null) {
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            // The read permission is checked before the write permission for each
                            // provider, though either one returns immediately.
                            if (permission.equals(provider.readPermission)) {
                                Authority = provider.authority;
                                return Authority;
                            }
                            if (permission.equals(provider.writePermission)) {
                                Authority = provider.authority;
                                return Authority;
                            }
                        }
                    }
                }
            }
        }
        return Authority;
    }

    /**
     * Stores "enable" or "disable". commit() writes synchronously, so a following getShortcut sees
     * the new value.
     */
    private static void setShortcut(Context ctx, String key, boolean shortcut) {
        SharedPreferences shared = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME_SHORTCUT,
                                  Activity.MODE_PRIVATE);
        String strshortcut = shortcut ? VALUE_ENABLED : VALUE_DISABLED;
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, strshortcut);
        editor.commit();
    }

    private static boolean getShortcut(Context ctx, String key) {
        SharedPreferences shared = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME_SHORTCUT,
                                  Activity.MODE_PRIVATE);
        // Only the exact string "enable" reads as true. A missing key yields "default", and
        // "disable" also yields false.
        return VALUE_ENABLED.equals(shared.getString(key, VALUE_DEFAULT));
    }

    /**
     * Picks the icon size and corner radius from the density bucket. For example, DENSITY_HIGH
     * gives 72x72 with radius 15, and XXHIGH gives 144x144 with radius 21. Any density not listed,
     * such as 420 dpi, falls to 90x90 with radius 13.
     */
    private static Bitmap resizeBitmapToDesktop(Context context, Bitmap bitmap) {
        final int dpi = Utility.getDensityDpi(context);
        int w = 96;
        int h = 96;
        int radius = 17;
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                w = h = 36;
                radius = 12;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                w = h = 48;
                radius = 13;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                w = h = 72;
                radius = 15;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                w = h = 96;
                radius = 17;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                w = h = 144;
                radius = 21;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                w = h = 192;
                radius = 25;
                break;
            default:
                w = h = 90;
                radius = 13;
                break;
        }
        // Scaling with filter=false uses nearest-neighbour sampling, so heavy downscaling can look
        // jagged.
        Drawable drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, false));
        // ARGB_8888 lets the area outside the rounded corners stay fully transparent.
        Bitmap dstBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 目标位图
        Canvas canvas = new Canvas(dstBitmap);
        // 创建矩形区域
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gray only acts as an opaque mask. After SRC_IN it is replaced by icon pixels
        // wherever the icon has coverage.
        paint.setColor(Color.GRAY); // 灰色
        // 画一个与矩形区域一致的圆角矩形
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // 显示前后图像的交集部分，显示后者
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 绘制图像对象
        drawable.setBounds(0, 0, w, h);
        // Drawing now goes into an offscreen layer. When restored, that layer is merged onto the
        // rounded rectangle using the paint's SRC_IN mode, which keeps icon pixels only inside the
        // rectangle's alpha.
        canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
        drawable.draw(canvas);

        // 显示后者，前者在后者基础上显示被部分覆盖
        canvas.restore();
        // The restore above is what performs the masked merge. Without it, the returned bitmap
        // would hold only the gray rounded rectangle.
        return dstBitmap;
    }
}
