/*
 * Web view used by the runtime. On construction it allows universal access from file URLs, tags
 * the user agent with " BlendUI" and with an optional value from the app manifest, and tries to
 * switch off the web engine's thread check by reflection. It also exposes setters for night mode,
 * image loading and SPDY, and nudges the scroll position on every touch-down.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.nuwa.api.NuwaInterface;
import com.baidu.webkit.sdk.BWebSettings;

import java.lang.reflect.Field;

public class BlendWebView extends NuwaWebview{
	public BlendWebView(Context c) {
		super(c);
		init(c);
	}
	
	public BlendWebView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}
	
    public BlendWebView(NuwaInterface nuwa) {
        super(nuwa);
        init(nuwa.getActivity());
    }
    
    /**
     * All three constructors end here, so every instance gets the same settings; the NuwaInterface
     * constructor uses that interface's Activity as the context.
     */
    private void init(Context context) {
    	BWebSettings settings = getSettings();
		settings.setAllowUniversalAccessFromFileURLs(true);
		// The tags add up: a base agent "UA" becomes "UA BlendUI", then "UA BlendUI X" when the
		// manifest holds X.
		settings.setUserAgentString(settings.getUserAgentString() + " BlendUI");
		
		final String userAgent = getBlendUserAgent(context);
        if (userAgent != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " "
                    + userAgent);
        }
        
        tryDisableThreadCheck(context);
    }
    
    /**
     * 设置是否开启夜间模式
     *
     * @param enable
     */
    public void setNightMode(boolean enable) {
        getSettings().setNightModeEnabled(enable);
    }
    
    /**
     * disable为true，则不自动加载图片，否则自动加载图片
     * @param disable
     */
    public void setImagesAutomaticLoad(boolean disable) {
        // The flag is inverted: passing true turns automatic image loading off.
        getSettings().setLoadsImagesAutomatically(!disable);
    }
    
    /**
     * @brief 设置是否启用SPDY连接
     * @param enable
     *            是否启动
     * 	启用时同时将图片质量切换为LOW_COMPRESS
     */
   
    public void setSpdy(boolean enable) {
    	BWebSettings settings = getSettings();
    	
    	settings.setEnableSpdy(enable);    	
    	if (enable) {
    		// Turning SPDY off leaves the image quality as it was.
    		settings.setImgQuality(BWebSettings.BImgQuality.LOW_COMPRESS);    
    	}
    }
  
    /**
     * Reads the string under GlobalConstants.RUNTIME_UESER_AGENT_KEY from this app's manifest
     * meta-data. A failed lookup or a missing entry gives null, and init then adds nothing.
     */
    private String getBlendUserAgent(Context context) {
    	try {
        	PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info != null) {
	        	Bundle bundle = info.metaData;
	            if (bundle != null) {
	            	return bundle.getString(GlobalConstants.RUNTIME_UESER_AGENT_KEY);
	            }
            }
        } catch (Exception e) {
        }
    	
        return null;
    }

    /**
     * @brief 尝试解除底层线程校验（hook）
     *
     */
    private void tryDisableThreadCheck(Context context) {
    	
        // Looks for mWebViewWrapper on the grandparent class of BlendWebView, then for
        // sEnforceThreadChecking on the superclass of the wrapper's class, and sets that field to
        // false on the wrapper. If either field is absent, getDeclaredField throws
        // NoSuchFieldException, which is only printed, and the view keeps working with the check
        // still in place.
        final Class webViewClass = BlendWebView.class.getSuperclass().
                getSuperclass();
        Object wrapper;
        try {
        	Field webViewWrapper = webViewClass.getDeclaredField("mWebViewWrapper");
        	if (null != webViewWrapper) {
        		webViewWrapper.setAccessible(true);
        		wrapper = webViewWrapper.get(this);
        		final Class wrapperClass = wrapper.getClass().getSuperclass();
        		Field sEnforceThreadChecking = wrapperClass.getDeclaredField(
	            		"sEnforceThreadChecking");
	            if (null != sEnforceThreadChecking) {
	            	sEnforceThreadChecking.setAccessible(true);
	            	sEnforceThreadChecking.set(wrapper, false);
	            }
        	}
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按下时先将滚动位置下移1再复位，然后交给父类处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int offset_y = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), offset_y);
        }
        return super.onTouchEvent(event);
    }
}
