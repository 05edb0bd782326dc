/*
 * Holds one light app's server-supplied details (ids, logo and thumbnail URLs, title, description,
 * entry, permissions) plus local state such as order, deletion and icon bytes. DataProcessor fills
 * a new instance from JSON, and compareTo sorts instances by order. readExternal and writeExternal
 * persist it through Java object streams in one fixed field order. Context-derived values
 * (resources and the pixel icon size) come from initAfterReadFromStorage; the Context constructors
 * call it, but an instance built with the no-arg constructor has neither until it is called. The
 * Drawable icon, intent, source, context and the sync, shortcut and ready flags are not persisted.
 */
package com.baidu.lappgui.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.lappgui.util.GuiLog;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @brief App数据 来自服务器端
 * */
public class LightAppInfo implements Externalizable, Comparable<LightAppInfo> {
	/**
	 * Externalizable streams still carry this value, so changing it stops previously stored
	 * instances from deserializing.
	 */
	private static final long serialVersionUID = 3423123453L;
	private static final String TAG = LightAppInfo.class.getSimpleName();
	/**
	 * String fields start as empty strings, though setters and readExternal may still store null.
	 */
	protected String appid = "";
	protected String apikey = "";
	protected String logoUrl = "";
	protected String thumbnails_L = "";
	protected String thumbnails_M = "";
	protected String thumbnails_S = "";
	protected String thumbnails_XL = "";
	protected String mTitle = "";
	protected String desc = "";
	protected String tplid = "";
	protected String entry = "";
	protected String pattern = "";
	/**
	 * Shared by reference with setPerms callers and copyTo targets; writeExternal treats null like
	 * an empty list.
	 */
	protected ArrayList<String> perms = new ArrayList<String>();
	protected boolean isLink = true;
	protected boolean showShadow = false;
	protected boolean mRemovable = true;
	protected boolean mMovable = true;
    protected boolean isDeleted = false;
    /**
     * Not written by writeExternal, so it reads back as false after deserialization.
     */
    private boolean hasSyncToServer = false;
    /**
     * 标识当前appinfo是否是刚创建的,true标识是刚创建的
     */
    protected boolean mIsNew = true;
    
    private boolean mNotifyAllowed;
    
    private boolean mHasShortcut = false;
    
    /**
     * Not persisted either, so a deserialized instance starts as not ready.
     */
    protected boolean mIsReady = false;
    
    private long mSubTime;
    /**
     * Sort key used by compareTo; persisted.
     */
    private int mOrder;
	protected Resources mResources;
	protected int mIconSize;
	protected Drawable mIcon;
	protected Intent mIntent;
	
	/**
	 * Raw encoded image bytes that getIconBitmap decodes; persisted with a length prefix.
	 */
	private byte[] mIconData;

	/**
	 * Instance this one was built from through the copying constructor; not persisted.
	 */
	protected LightAppInfo mSource;

	private Context mContext;
	/**
	 * Public no-arg constructor needed by Externalizable for deserialization. It leaves mResources
	 * null and mIconSize 0 until readExternal or initAfterReadFromStorage runs.
	 */
	public LightAppInfo() {
		super();
	}

	public LightAppInfo(Context context) {
		super();

		mContext = context;
        initAfterReadFromStorage(context);
	}
	
	/**
	 * Copies only appid and title from site and keeps site as the source. A null site throws
	 * NullPointerException at site.getAppid().
	 */
	public LightAppInfo(Context context, LightAppInfo site) {
		this(context);

		setSource(site);
		setAppid(site.getAppid());
		setTitle(site.getTitle());
	}
	
	/**
	 * Recomputes context-dependent state and overwrites any mIconSize restored by readExternal
	 * with 48 dip converted for this device.
	 */
	public void initAfterReadFromStorage(Context context) {
	    mResources = context.getResources();
        mIconSize = DipToPixels(context, 48);
    }
	
	 /**
	  * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 48 dip at density
	  * 1.5 gives 72.5, stored as 72; at density 2.625 it gives 126.5, stored as 126.
	  */
	 public static int DipToPixels(Context context, int dip) {
	        float SCALE = context.getResources().getDisplayMetrics().density;
	        float valueDips = dip;
	        return (int) (valueDips * SCALE + 0.5f);
	    }
	
	public void setContext(Context context){
	    mContext = context;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	
	/**
	 * 返回logo的网址
	 **/
	public String getLogoUrl() {
		return logoUrl;
	}
	
	/**
	 * 设置logo的网址
	 **/
	public void setLogoUrl(String logo_src) {
		this.logoUrl = logo_src;
	}
	
	
	
	public String getThumbnails_L() {
		return thumbnails_L;
	}


	public void setThumbnails_L(String thumbnails_L) {
		this.thumbnails_L = thumbnails_L;
	}


	public String getThumbnails_M() {
		return thumbnails_M;
	}


	public void setThumbnails_M(String thumbnails_M) {
		this.thumbnails_M = thumbnails_M;
	}


	public String getThumbnails_S() {
		return thumbnails_S;
	}


	public void setThumbnails_S(String thumbnails_S) {
		this.thumbnails_S = thumbnails_S;
	}


	public String getThumbnails_XL() {
		return thumbnails_XL;
	}


	public void setThumbnails_XL(String thumbnails_XL) {
		this.thumbnails_XL = thumbnails_XL;
	}


	public String getTitle() {
		return mTitle;
	}

	
	
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getTplid() {
		return tplid;
	}

	public void setTplid(String tplid) {
		this.tplid = tplid;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public ArrayList<String> getPerms() {
		return perms;
	}

	public void setPerms(ArrayList<String> perms) {
		this.perms = perms;
	}
	
	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean isLink) {
		this.isLink = isLink;
	}
	
	public boolean isShowShadow() {
		return showShadow;
	}

	public void setShowShadow(boolean showShadow) {
		this.showShadow = showShadow;
	}

	public boolean isRemovable() {
		return mRemovable;
	}

	public boolean getMovable() {
		return mMovable;
	}

	public void setMovable(boolean movable) {
		mMovable = movable;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Sets square bounds from 0 to mIconSize on a non-null drawable before storing it, so the icon
	 * size must already be set. A null icon just clears the stored one.
	 */
	public void setIcon(Drawable icon) {
		if (icon != null) {
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.right = mIconSize;
			bounds.top = 0;
			bounds.bottom = mIconSize;
			icon.setBounds(bounds);
		}

		mIcon = icon;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	public LightAppInfo getSource() {
		return mSource;
	}

	public void setSource(LightAppInfo source) {
		this.mSource = source;
	}
	public int getIconSize() {
		return mIconSize;
	}

	/**
	 * Decodes mIconData on every call with no caching. It returns null when no bytes are stored,
	 * and BitmapFactory also returns null when the bytes cannot be decoded.
	 */
	public Bitmap getIconBitmap() {
		Bitmap bm = null;
		if (mIconData != null) {
			bm = BitmapFactory.decodeByteArray(mIconData, 0, mIconData.length, null);
		}
		return bm;
	}
	
	public byte[] getIconData() {
	    return mIconData;
	}
	
	public void setIconData(byte[] iconData) {
	    mIconData = iconData;
	}

	/**
	 * Reads fields in exactly the order writeExternal writes them. Adding or reordering a field
	 * means changing both methods together, and streams written before the change no longer read
	 * correctly.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	    // A count of n is followed by n string objects; a count of 0 gives an empty list, never
	    // null.
	    int perLens = in.readInt();
		perms = new ArrayList<String>(perLens);
		while (perLens-- > 0) {
			perms.add((String)in.readObject());
		}
		appid = (String)in.readObject();
		apikey = (String)in.readObject();
		logoUrl = (String)in.readObject();
		thumbnails_L = (String)in.readObject();
		thumbnails_M = (String)in.readObject();
		thumbnails_S = (String)in.readObject();
		thumbnails_XL = (String)in.readObject();
		mTitle = (String)in.readObject();
		desc = (String)in.readObject();
		tplid = (String)in.readObject();
		entry = (String)in.readObject();
		pattern = (String)in.readObject();
		
		isLink = in.readBoolean();
		showShadow = in.readBoolean();
		mRemovable = in.readBoolean();
		mMovable = in.readBoolean();
		mIsNew = in.readBoolean();
		isDeleted = in.readBoolean();
		// Restores the icon size saved at write time; calling initAfterReadFromStorage replaces it
		// with the current device's value.
		mIconSize = in.readInt();
		
		mSubTime = in.readLong();
		mOrder = in.readInt();
		
		mNotifyAllowed = in.readBoolean();
        int dataLength = in.readInt();
        GuiLog.d(TAG, "mIconData len:" + dataLength);
        // A stored length of 0 leaves mIconData as it was, which is null for a freshly constructed
        // instance. So an empty array written out comes back as null.
        if(dataLength > 0){
            mIconData = new byte[dataLength];
            in.readFully(mIconData, 0, mIconData.length);
        }
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Null and empty permission lists both write a count of 0, so readExternal restores either
		// as an empty list.
		if(perms == null || perms.size() == 0) {
			out.writeInt(0);
		} else {
			out.writeInt(perms.size());
			for (String s : perms) {
				out.writeObject(s);
			}
		}
		
		out.writeObject(appid);
		out.writeObject(apikey);
		out.writeObject(logoUrl);
		out.writeObject(thumbnails_L);
		out.writeObject(thumbnails_M);
		out.writeObject(thumbnails_S);
		out.writeObject(thumbnails_XL);
		out.writeObject(mTitle);
		out.writeObject(desc);
		out.writeObject(tplid);
		out.writeObject(entry);
		out.writeObject(pattern);
		
		out.writeBoolean(isLink);
		out.writeBoolean(showShadow);
		out.writeBoolean(mRemovable);
		out.writeBoolean(mMovable);
		out.writeBoolean(mIsNew);
		out.writeBoolean(isDeleted);
		out.writeInt(mIconSize);
		
		out.writeLong(mSubTime);
		out.writeInt(mOrder);
		
        out.writeBoolean(mNotifyAllowed);

        // The length prefix is always written, 0 for null, so the reader knows how many raw bytes
        // follow.
        if(mIconData != null){
            GuiLog.d("PackageManager", "mIconData len:" + mIconData.length);  
            out.writeInt(mIconData.length);
            if(mIconData.length > 0){
                out.write(mIconData);
            }
        }else{
            out.writeInt(0);
        }
	}
	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public boolean isHasSyncToServer() {
        return hasSyncToServer;
    }

    public void setHasSyncToServer(boolean hasSyncToServer) {
        this.hasSyncToServer = hasSyncToServer;
    }

    public boolean isNotifyAllowed() {
        return mNotifyAllowed;
    }

    public void setNotifyAllowed(boolean notifyAllowed) {
        this.mNotifyAllowed = notifyAllowed;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public void setReady(boolean isReady) {
        this.mIsReady = isReady;
    }
    
    public long getTime(){
    	return mSubTime;
    }
    
    public void setTime(long time){
    	this.mSubTime = time;
    }
	

    /**
     * Sorts ascending by mOrder. For example, order 2 against order 5 gives -1, and 5 against 2
     * gives 1; no secondary key breaks ties.
     */
    @Override
    public int compareTo(LightAppInfo another) {
        // Compares by order only; equal orders compare as 0.
        return mOrder < another.getOrder() ? -1 : (mOrder == another.getOrder() ? 0 : 1);
    }

    public void addShortcut(boolean hasShortcut) {
        mHasShortcut = hasShortcut;
    }
    

	/**
	 * Copies the server-supplied strings, the perms list reference and isLink into site, so both
	 * objects then share one perms list. Order, flags, icon data and context-derived fields are
	 * left untouched. Returns false only for a null site.
	 */
	public boolean copyTo(LightAppInfo site) {
		if (site == null)
			return false;

		site.setAppid(appid);
		site.setApikey(apikey);
		site.setLogoUrl(logoUrl);
		site.setThumbnails_L(thumbnails_L);
		site.setThumbnails_M(thumbnails_M);
		site.setThumbnails_S(thumbnails_S);
		site.setThumbnails_XL(thumbnails_XL);
		site.setTitle(mTitle);
		site.setDesc(desc);
		site.setTplid(tplid);
		site.setEntry(entry);
		site.setPattern(pattern);
		site.setPerms(perms);
		site.setLink(isLink);
		return true;

	}


    /**
     * Includes the source's own toString and the full icon byte array, so the output can be long.
     */
    @Override
    public String toString() {
        return "LightAppInfo [appid=" + appid + ", apikey=" + apikey + ", logoUrl=" + logoUrl + ", thumbnails_L="
                + thumbnails_L + ", thumbnails_M=" + thumbnails_M + ", thumbnails_S=" + thumbnails_S
                + ", thumbnails_XL=" + thumbnails_XL + ", mTitle=" + mTitle + ", desc=" + desc + ", tplid=" + tplid
                + ", entry=" + entry + ", pattern=" + pattern + ", perms=" + perms + ", isLink=" + isLink
                + ", showShadow=" + showShadow + ", mRemovable=" + mRemovable + ", mMovable=" + mMovable
                + ", mResources=" + mResources + ", mIconSize=" + mIconSize + ", mIcon=" + mIcon + ", mIntent="
                + mIntent + ", mIconData=" + Arrays.toString(mIconData) + ", mNotifyAllowed=" + mNotifyAllowed
                + ", mSource=" + mSource + ", mContext=" + mContext + ", isDeleted=" + isDeleted + ", hasSyncToServer="
                + hasSyncToServer + ", mIsNew=" + mIsNew + ", mHasShortcut=" + mHasShortcut + ", mIsReady=" + mIsReady
                + ", mSubTime=" + mSubTime + "]";
    }
}
