/*
 * Stores per-domain key/value cache entries in the cache_data table and answers lookups for
 * intercepted URLs. Callers pass a domain plus a JSON string, which transformJsonToEntity turns
 * into a BuiltinCacheDataItem. Its fileData defaults to "0", and its key loses trailing slashes
 * whenever fileData is not "0", so set, get and remove all build the same (domain, key, fileData)
 * triple. getInterceptUrl instead takes the domain from a page URL's host and accepts more
 * fileData values when the device is offline. All public entry points share one instance and
 * synchronize on it.
 */
package com.baidu.sumeru.blend.builtin.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

public class BuiltinCacheWrapper extends BuiltinDbDao<BuiltinCacheWrapper.BuiltinCacheDataItem>{

	private static final String TAG = BuiltinCacheWrapper.class.getSimpleName();

	public static final String TABLE_NAME_CACHE_DATA = "cache_data";

	public static final String TABLE_FIELD_NAME_ID = "_id";
	public static final String TABLE_FIELD_NAME_CACHE_DOMAIN = "cache_domain"; 
	/**
	 * 格式样例：{"fileData":"1","key":"*","value":{"fileUrl":"./static/test.html"}}
	 */
	public static final String TABLE_FIELD_NAME_CACHE_KEY = "cache_key";
	/**
	 * value可以为多种数据类型：比如加载本地文件:{fileUrl:"./static/test.html"}
	 */
	public static final String TABLE_FIELD_NAME_CACHE_VALUE = "cache_value";
	
	public static final String TABLE_FIELD_NAME_CACHE_FILEDATA = "cache_filedata";
	
	public static final String TABLE_FIELD_NAME_TIMESTAMP = "timestamp";

	public static final String JSON_FIELD_NAME_CACHE_KEY = "key";
	public static final String JSON_FIELD_NAME_CACHE_VALUE = "value";
	public static final String JSON_FIELD_NAME_CACHE_FILEDATA = "fileData";

	/**
	 * fileData values: "0" is the default when the JSON omits fileData, and its keys are never
	 * slash-trimmed; "1" rows are served by getInterceptUrl online or offline; "2" rows are served
	 * only when isNetworkConnected reports 0.
	 */
	private static final String FILEDATA_ON = "1";
	private static final String FILEDATA_OFF = "0";
	private static final String FILEDATA_BOTH = "2";
	/**
	 * Any key URL containing this marker is never looked up, and getInterceptUrl returns null for
	 * it.
	 */
	private static final String BLEND_PASS_ACTION = "blend_action=pass";

	/**
	 * Created lazily by getInstance; the context given on the first call is the one kept for
	 * network checks, and contexts passed later are ignored.
	 */
	private static BuiltinCacheWrapper instance = null;
	private Context context = null;

	private BuiltinCacheWrapper(Context context){
		super(context, BuiltinCacheDataItem.class);
		this.context = context;
	}

	/**
	 * The outer null test skips the lock once the instance exists; the inner one stops two threads
	 * that both saw null from each building an instance.
	 */
	public static BuiltinCacheWrapper getInstance(Context context){
		if(null == instance){
			synchronized (BuiltinCacheWrapper.class) {
				if(null == instance){
					instance = new BuiltinCacheWrapper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the host of url, or null when url is null, empty or has no host, as with a relative
	 * path such as "static/a.html".
	 */
	public static String getDomainFromUrl(String url){
		String domain = null;
		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			if(uri != null){
				domain = uri.getHost();
			}
		}
		return domain;
	}

	/**
	 * Walks back from the last character past every '/': for "a/b//" the index stops at 2, giving
	 * "a/b". An input of only slashes ends at -1 and becomes "", and null or empty input is
	 * returned unchanged.
	 */
	public static String trimSlash(String in){
		if(!TextUtils.isEmpty(in)){
			int firstSlashIndex = in.length() - 1;
			int last = firstSlashIndex;
			while(in.length() > 0 && firstSlashIndex >= 0 &&
					in.charAt(firstSlashIndex) == '/'){
				--firstSlashIndex;
			}
			in = (firstSlashIndex != last ? in.substring(0, firstSlashIndex + 1) : in);
		}
		return in;
	}
	
	/**
	 * 按domainUrl的域名和key查找缓存值：联网时只查fileData为1的数据，断网时查fileData为1或2的数据
	 */
	public synchronized String getInterceptUrl(String doaminUrl, String keyUrl){
		String result = null;
	
		if(!TextUtils.isEmpty(doaminUrl) && !TextUtils.isEmpty(keyUrl) && !keyUrl.contains(BuiltinCacheWrapper.BLEND_PASS_ACTION) ){
			keyUrl = trimSlash(keyUrl);
			String domain = getDomainFromUrl(doaminUrl);
			if(!TextUtils.isEmpty(domain)){
			
				String sql = null;
				String[] selectionArgs = null;
				// Online, only fileData "1" qualifies; offline, "2" is accepted too, so "2" rows
				// are used only while no active network is reported.
				if(1 == isNetworkConnected()){
					sql = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
					TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
					TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?";
					
					selectionArgs = new String[]{domain, keyUrl, FILEDATA_ON};
				}else{
					sql = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
							TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
							"("+TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?"  +" or " 
							+TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?" +")";
							
					selectionArgs = new String[]{domain, keyUrl, FILEDATA_ON,FILEDATA_BOTH};
				}
				LogUtils.d(TAG, "cache.search.sql :"+sql + " ,fileData: " + FILEDATA_ON);
				BuiltinCacheDataItem item = get(sql, selectionArgs);
				if(item != null){
					result = item.cacheValue;
				}
			}
		}
		LogUtils.d(TAG, "getInterceptUrl: doaminUrl="+doaminUrl+",keyUrl="+keyUrl+",result="+result);
		return result;
	}
	
	/**
	 * Returns null for empty arguments or JSON without a key, but "" when the key is valid and no
	 * row matches.
	 */
	public synchronized String get(String domain, String json){
		String result = null;
		if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(json)){

			BuiltinCacheDataItem item = transformJsonToEntity(json);
			if(item != null && !TextUtils.isEmpty(item.cacheKey)){
				// The defaulting and trimming mirror set(); without them, a key saved with
				// trailing slashes under fileData "1" would never be found.
				item.cacheFiledata = TextUtils.isEmpty(item.cacheFiledata)?FILEDATA_OFF:item.cacheFiledata;
				if(!FILEDATA_OFF.equals(item.cacheFiledata)){
					item.cacheKey = trimSlash(item.cacheKey);
				}
				// Matches fileData exactly, unlike getInterceptUrl, so a "2" entry is read back
				// only by asking for "2".
				item  = findItem(domain, item.cacheKey, item.cacheFiledata);
				if(item != null){
					result = item.cacheValue;
				}
				result = (result == null ? "" : result);
			}
		}
		LogUtils.d(TAG, "get: domain="+domain+",json="+json+",result="+result);
		return result;
	}

	private BuiltinCacheDataItem findItem(String cacheDomain, String cacheKey, String cacheFiledata){

		String sql = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
				TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
				TABLE_FIELD_NAME_CACHE_FILEDATA + "=?";

		String[] selectionArgs = new String[]{cacheDomain, cacheKey, cacheFiledata};

		return get(sql, selectionArgs);
	}

	private BuiltinCacheDataItem queryItem(String cacheDomain, String cacheKey, int fileData){
		String sql = null;
		String[] selectionArgs = null;
		if(1 == fileData){
			sql = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
					TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
					TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?";

			selectionArgs = new String[]{cacheDomain, cacheKey, FILEDATA_ON};
		}else{
			sql = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
					TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
					"("+TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?"  +" or "
					+TABLE_FIELD_NAME_CACHE_FILEDATA + "= ?" +")";

			selectionArgs = new String[]{cacheDomain, cacheKey, FILEDATA_ON,FILEDATA_BOTH};
		}

		LogUtils.d(TAG, "cache.search.sql :"+sql	+ " ,fileData: " + FILEDATA_ON);
		return get(sql, selectionArgs);
	}

	/**
	 * If a row with the same domain, key and fileData exists, it is updated; otherwise a new row
	 * is inserted. Returns -1 for unusable input, else the value from update or insert. The domain
	 * always comes from the argument, never the JSON, and timestamp is reset to the current
	 * millisecond time on every write.
	 */
	public synchronized long set(String cacheDomain, String json){
		long result = -1;
		if(!TextUtils.isEmpty(cacheDomain) && !TextUtils.isEmpty(json)){

			BuiltinCacheDataItem item = transformJsonToEntity(json);
			if(item != null && !TextUtils.isEmpty(item.cacheKey)){
				item.cacheDomain = cacheDomain;
				item.timestamp = String.valueOf(System.currentTimeMillis());
				item.cacheFiledata = TextUtils.isEmpty(item.cacheFiledata)?FILEDATA_OFF:item.cacheFiledata;
				if(!FILEDATA_OFF.equals(item.cacheFiledata)){
					item.cacheKey = trimSlash(item.cacheKey);
				}
				if(findItem(cacheDomain, item.cacheKey, item.cacheFiledata) != null){
					String whereClause = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
							TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
							TABLE_FIELD_NAME_CACHE_FILEDATA + "=?";

					String[] whereArgs = new String[]{cacheDomain, item.cacheKey, item.cacheFiledata};
					result = update(item, whereClause, whereArgs);
				}else{
					result = insert(item);
				}
			}
		}
		LogUtils.d(TAG, "set: domain="+cacheDomain+",json="+json+",result="+result);
		return result;
	}

	/**
	 * Deletes the one triple named by the JSON, normalized exactly as in set so the stored key
	 * matches; returns -1 for unusable input.
	 */
	public synchronized int remove(String cacheDomain, String json){
		int result = -1;
		if(!TextUtils.isEmpty(cacheDomain) && !TextUtils.isEmpty(json)){

			BuiltinCacheDataItem item = transformJsonToEntity(json);
			if(item != null && !TextUtils.isEmpty(item.cacheKey)){
				item.cacheFiledata = TextUtils.isEmpty(item.cacheFiledata)?FILEDATA_OFF:item.cacheFiledata;
				if(!FILEDATA_OFF.equals(item.cacheFiledata)){
					item.cacheKey = trimSlash(item.cacheKey);
				}
				String whereClause = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
						TABLE_FIELD_NAME_CACHE_KEY + "=? AND "+
						TABLE_FIELD_NAME_CACHE_FILEDATA + "=?";

				String[] whereArgs = new String[]{cacheDomain, item.cacheKey, item.cacheFiledata};
				result = delete(whereClause, whereArgs);
			}
		}
		LogUtils.d(TAG, "remove: domain="+cacheDomain+",json="+json+",result="+result);
		return result;
	}
	/**
	* 查看网络是否连接，1-连接，0-断开
	*/
	public int isNetworkConnected() {
		  // Returns 1 whenever the connectivity service reports any active network, and 0
		  // otherwise, including when no context is held.
		  boolean mNetWorkState = false;
		    if (context != null) { 
		        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		        if (mNetworkInfo != null) {
		            mNetWorkState = true;
		        }
		    }
		  return mNetWorkState?1:0;
	}
	/**
	 * 删除该域名下指定fileData类型的所有数据
	 */
	public synchronized int removeAll(String cacheDomain, String json){
		// Unlike remove, no key is needed: the JSON only selects fileData (default "0"), and every
		// row of that domain with that fileData is deleted.
		int result = -1;
		if(!TextUtils.isEmpty(cacheDomain) && !TextUtils.isEmpty(json)){

			BuiltinCacheDataItem item = transformJsonToEntity(json);
			if(item != null){
				item.cacheFiledata = TextUtils.isEmpty(item.cacheFiledata)?FILEDATA_OFF:item.cacheFiledata;
				String whereClause = TABLE_FIELD_NAME_CACHE_DOMAIN + "=? AND "+
						TABLE_FIELD_NAME_CACHE_FILEDATA + "=?";

				String[] whereArgs = new String[]{cacheDomain, item.cacheFiledata};
				result = delete(whereClause, whereArgs);
			}
		}
		LogUtils.d(TAG, "removeAll: domain="+cacheDomain+",json="+json+",result="+result);
		return result;
	}


	/**
	 * One row of cache_data. All fields are Strings even where the column type is integer or
	 * bigint; only cacheKey, cacheValue and cacheFiledata name a JSON field, while set fills
	 * cacheDomain and timestamp.
	 */
	@BuiltinDbDao.BuiltinTable(name = TABLE_NAME_CACHE_DATA)
	public static final class BuiltinCacheDataItem{
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_ID, isId = true, type = BuiltinDBHelper.FIELD_TYPE_INTEGER)
		public String _id;
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_CACHE_DOMAIN, type = BuiltinDBHelper.FIELD_TYPE_TEXT)
		public String cacheDomain;
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_CACHE_KEY, type = BuiltinDBHelper.FIELD_TYPE_TEXT, jsonField = JSON_FIELD_NAME_CACHE_KEY)
		public String cacheKey;
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_CACHE_VALUE, type = BuiltinDBHelper.FIELD_TYPE_TEXT, jsonField = JSON_FIELD_NAME_CACHE_VALUE)
		public String cacheValue;
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_CACHE_FILEDATA, type = BuiltinDBHelper.FIELD_TYPE_INTEGER, jsonField = JSON_FIELD_NAME_CACHE_FILEDATA)
		public String cacheFiledata;
		@BuiltinDbDao.BuiltinColumn(name = TABLE_FIELD_NAME_TIMESTAMP, type = BuiltinDBHelper.FIELD_TYPE_TIMESTAMP)
		public String timestamp;
	}
}
