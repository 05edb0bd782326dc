/*
 * Looks up string and dimension resources by name in the app's own package, so callers can refer
 * to resources without generated constants.
 */
package unnamed;

import android.content.Context;

public final class ResourceUtil {
    public static String getString(Context context, String str) {
        return context.getResources().getString(
                getResourceId(context, "string", str));
    }

    public static float getDimension(Context context, String str) {
        return context.getResources().getDimension(
                getResourceId(context, "dimen", str));
    }

    public static int getResourceId(Context context, String resourceCat,
                                    String attrNme) {
        // Null or blank arguments are rejected up front with NullPointerException, even when the
        // type or name is only whitespace.
        if (context == null) {
            throw new NullPointerException("the context is null");
        }
        if (null == resourceCat || resourceCat.trim().length() == 0) {
            throw new NullPointerException("the type is null or empty");
        }
        if (null == attrNme || attrNme.trim().length() == 0) {
            throw new NullPointerException("the attrNme is null or empty");
        }
        // getIdentifier returns 0 when no resource matches, and getString or getDimension then
        // throws Resources.NotFoundException.
        return context.getResources().getIdentifier(attrNme, resourceCat,
                context.getApplicationContext().getPackageName());
    }

}
