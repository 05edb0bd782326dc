/*
 * Converts between three views of a grant set: permission names from a manifest, a bit mask, and a
 * stored string "<bits>|<appName>" kept in the lightapp_permission preferences under the app id.
 * PermissionInfo holds the names and derives the mask on demand, so getPermission and the
 * is...Required checks always reflect the current set. Stored grants survive restarts, while
 * temporary grants live only in mTempPermissions for the life of the singleton. The same
 * preferences file also holds one boolean under _location_state, which the listing method skips.
 */
package com.baidu.sumeru.lightapp.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.webkit.CookieManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Permissions light apps hold for plugins. A plugin's manifest.xml names what it needs
 * (<permission name="camera"/>, names contacts, camera, location, system); the user grants them
 * through the GUI. Grants of subscribed apps are kept in preferences, the others only in memory.
 * Bits: contacts 1, camera 2, location 4, system 8.
 */
public class PermissionManager {

    public static final int PERMISSION_CONTACTS = 1;
    public static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_LOCATION = 4;
    public static final int PERMISSION_SYSTEM = 8;

    /**
     * Index i names bit 1 << i, so the order here must match the PERMISSION_ constants.
     */
    private static final String[] NAMES = {"contacts", "camera", "location", "system"};

    private static final String PREFS_NAME = "lightapp_permission";
    private static final String KEY_LOCATION_STATE = "_location_state";
    private static final String NAME_SEPARATOR = "|";

    private static PermissionManager sInstance = null;

    private final SharedPreferences mPrefs;
    /**
     * Temporary grants by app id, kept as raw bit masks; they are lost when the process ends.
     */
    private final HashMap<String, Integer> mTempPermissions = new HashMap<String, Integer>();

    public static class PermissionInfo {
        private final Set<String> permissions = new HashSet<String>();
        private String appName = "";

        /**
         * Names are copied in unchanged; names outside NAMES stay in the set and in toString but
         * add no bit.
         */
        public PermissionInfo(Set<String> permissions) {
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }

        /**
         * Example: bits 5 (1 | 4) gives {contacts, location}; bits beyond the four known ones are
         * ignored.
         */
        PermissionInfo(int bits) {
            for (int i = 0; i < NAMES.length; i++) {
                if ((bits & (1 << i)) != 0) {
                    permissions.add(NAMES[i]);
                }
            }
        }

        public Set<String> toSet() {
            return new HashSet<String>(permissions);
        }

        public int getPermission() {
            // Example: {camera, system, foo} gives 2 | 8 = 10; the unknown name foo adds nothing.
            int bits = 0;
            for (int i = 0; i < NAMES.length; i++) {
                if (permissions.contains(NAMES[i])) {
                    bits |= 1 << i;
                }
            }
            return bits;
        }

        /** nothing here needs the user's consent */
        public boolean isSafe() {
            // An empty set, or one holding only unknown names, counts as needing no consent.
            return getPermission() == 0;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public boolean isTelephonyRequired() {
            return (getPermission() & PERMISSION_CONTACTS) != 0;
        }

        public boolean isCameraRequired() {
            return (getPermission() & PERMISSION_CAMERA) != 0;
        }

        public boolean isLocationRequired() {
            return (getPermission() & PERMISSION_LOCATION) != 0;
        }

        public boolean isDeviceRequired() {
            return (getPermission() & PERMISSION_SYSTEM) != 0;
        }

        @Override
        public String toString() {
            return "PermissionInfo{appName=" + appName + ", permissions=" + permissions + "}";
        }
    }

    private PermissionManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PermissionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionManager(context);
        }
        return sInstance;
    }

    /** the permissions a plugin manifest asks for; none when it can't be read */
    public PermissionInfo parsePermissions(String manifestPath) {
        Set<String> set = new HashSet<String>();
        FileReader reader = null;
        try {
            reader = new FileReader(manifestPath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Walks every event, so permission tags anywhere in the document count, not only those
            // under a particular parent.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "permission".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null) {
                        // Trimmed so that " camera " matches; duplicate names collapse in the set.
                        set.add(name.trim());
                    }
                }
            }
        } catch (Exception e) {
            // A missing or malformed file is only logged; names read before the failure are kept.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new PermissionInfo(set);
    }

    /** stored grants of a subscribed app, null if none */
    public synchronized PermissionInfo queryPermission(String appId) {
        String value = mPrefs.getString(appId, null);
        // Example: a stored "6|demo" decodes to camera and location with app name demo.
        return value == null ? null : decode(value);
    }

    public synchronized HashMap<String, PermissionInfo> queryPermission() {
        HashMap<String, PermissionInfo> map = new HashMap<String, PermissionInfo>();
        // getAll also returns the location flag, which is skipped; every other string entry is
        // taken as a permission record.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (!KEY_LOCATION_STATE.equals(entry.getKey()) && entry.getValue() instanceof String) {
                map.put(entry.getKey(), decode((String) entry.getValue()));
            }
        }
        return map;
    }

    public synchronized void deleteLAPermission(String appId) {
        mPrefs.edit().remove(appId).commit();
    }

    public synchronized void setLAPermission(String appName, String appId, PermissionInfo info) {
        // Replaces the whole record; e.g. camera and location for app "demo" store "6|demo".
        mPrefs.edit().putString(appId, info.getPermission() + NAME_SEPARATOR + appName).commit();
    }

    /** grants or withdraws one permission bit of a stored app */
    public synchronized void setLAPermission(String appId, int bit, boolean granted) {
        // Only apps that already have a stored record are changed; unknown ids are ignored.
        PermissionInfo info = queryPermission(appId);
        if (info == null) {
            return;
        }
        // Example: a stored 6 with bit 1 granted gives 7, and withdrawing bit 2 from 6 gives 4;
        // the app name is kept.
        int bits = granted ? info.getPermission() | bit : info.getPermission() & ~bit;
        mPrefs.edit().putString(appId, bits + NAME_SEPARATOR + info.getAppName()).commit();
    }

    public synchronized PermissionInfo getLATempPermission(String appId) {
        Integer bits = mTempPermissions.get(appId);
        return bits == null ? null : new PermissionInfo(bits);
    }

    public synchronized void setLATempPermission(String appId, int bits) {
        mTempPermissions.put(appId, bits);
    }

    public boolean queryLocationState() {
        return mPrefs.getBoolean(KEY_LOCATION_STATE, true);
    }

    public void setLocationState(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_LOCATION_STATE, enabled).commit();
    }

    public void clearCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    /** message data: "appid" and its "permission" bits */
    public void updatePermission(Message msg) {
        Bundle data = msg.getData();
        String appId = data.getString("appid");
        if (appId != null) {
            // Always grants: the bits in the message are ORed into the stored mask and never
            // removed, and nothing happens for an app without a stored record.
            setLAPermission(appId, data.getInt("permission"), true);
        }
    }

    private static PermissionInfo decode(String value) {
        int sep = value.indexOf(NAME_SEPARATOR);
        int bits = 0;
        try {
            // A value without a separator is read whole as the mask; e.g. "3" gives contacts and
            // camera with an empty name.
            bits = Integer.parseInt(sep < 0 ? value : value.substring(0, sep));
        } catch (NumberFormatException e) {
            // An unparsable mask falls back to 0, so the record decodes as holding no permission.
            e.printStackTrace();
        }
        PermissionInfo info = new PermissionInfo(bits);
        // Only the first | splits the value, so an app name may itself contain |.
        info.setAppName(sep < 0 ? "" : value.substring(sep + 1));
        return info;
    }
}
