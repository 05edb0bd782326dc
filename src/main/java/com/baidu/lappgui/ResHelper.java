/*
 * Maps resource names to integer ids and int arrays of a generated R class. transcodingByName
 * picks the R class, clears both static maps and fills them by walking the nested classes of that
 * R class by reflection. Each static field is keyed by the hash code of a string such as
 * "R.layout.main". The get...ByName methods look a name up in those maps and, on a miss, fall back
 * to a direct reflective read through getResId or getResArrayId. The maps and the R class name are
 * shared static state, so lookups only hit the maps after transcodingByName has run.
 */
package com.baidu.lappgui;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.baidu.lappgui.util.GuiLog;

import java.lang.reflect.Field;

public class ResHelper {

	private static final String TAG = "ResHelper";
	// remember the R class name
	private static String INTERNALR = "com.baidu.lappgui.R";
	
	/**
	 * Scalar ids keyed by the String hash code of "R.<type>.<name>"; two names with equal hash
	 * codes share one slot, and the last put wins.
	 */
	private static SparseIntArray sIdToIdMap = new SparseIntArray();
	/**
	 * int[] field values keyed the same way as sIdToIdMap.
	 */
	private static SparseArray<int[]> sArrayIdToArrayIdMap = new SparseArray<int[]>();
	/**
	 * Returned by the scalar lookups when a name is found neither in the map nor by reflection.
	 */
	private static final int INVALID_RES_ID = -1;
	
    private static final String LAYOUT = "layout";
    private static final String ID = "id";
    private static final String STRING = "string";
    private static final String MENU = "menu";
    private static final String ANIM = "anim";
    private static final String COLOR = "color";
    private static final String DRAWABLE = "drawable";
    private static final String DIMEN = "dimen";
    private static final String STYLE = "style";
    private static final String XML = "xml";
    private static final String ATTR = "attr";
    private static final String STYLEABLE = "styleable";
    private static final String BOOL = "bool";
	
    /**
     * Reads public static field `field` of public nested class rclass$inner, e.g.
     * ("com.baidu.lappgui.R", "layout", "main") reads R$layout.main. Returns INVALID_RES_ID when
     * the class or field is missing, the value is not an Integer, or one of the four caught
     * reflection exceptions occurs; for those the stack trace is printed and nothing is thrown.
     */
    public static int getResId(String rclass, String inner, String field) {
		int id = INVALID_RES_ID;
		try {
			Class<?> c = Class.forName(rclass);
			// getClasses lists only public member classes, so a non-public inner type is never
			// matched here.
			Class<?>[] innerClasses = c.getClasses();
			if (null != innerClasses && innerClasses.length > 0) {
				for (int i = 0; i < innerClasses.length; i++) {
					String name = rclass + "$" +inner;
					GuiLog.d(TAG, "clsName is " + name);
					if (innerClasses[i].getName().equals(name)) {
						Object obj = innerClasses[i].getField(field).get(null);
						if (null != obj && obj instanceof Integer) {
							id = (Integer) obj;
						}
						// Stops at the first class with the matching binary name, whether or not
						// its field held an Integer.
						break;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}
    
    /**
     * Same reflective walk as getResId, but returns the field value as int[] when it is an array
     * and null otherwise.
     */
    public static int[] getResArrayId(String rclass, String inner, String field) {
		int[] id = null;
		try {
			Class<?> c = Class.forName(rclass);
			Class<?>[] innerClasses = c.getClasses();
			if (null != innerClasses && innerClasses.length > 0) {
				for (int i = 0; i < innerClasses.length; i++) {
					String name = rclass + "$" +inner;
					GuiLog.d(TAG, "clsName is " + name);
					if (innerClasses[i].getName().equals(name)) {
						Object obj = innerClasses[i].getField(field).get(null);
						// A non-array value does not end the loop; the walk moves on and finishes
						// with null.
						if (obj.getClass().isArray()) {
							return (int[])obj;
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}
    
	public static int getIdByName(String fRes) {
		String key = "R.id." + fRes;
		// A map hit returns at once; the reflective fallback result is not stored, so each miss
		// repeats the reflection.
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, ID, fRes);
		}
		
		return resId;
	}
	
	public static int getLayoutByName(String fRes) {
		String key = "R.layout." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, LAYOUT, fRes);
		}
		
		return resId;
	}

	public static int getBoolByName(String fRes) {
		String key = "R.bool." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);

		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, BOOL, fRes);
		}

		return resId;
	}

	public static int getDimenByName(String fRes) {
		String key = "R.dimen." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, DIMEN, fRes);
		}
		
		return resId;
	}
	
	public static int getAttrByName(String fRes) {
		String key = "R.attr." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, ATTR, fRes);
		}
		
		return resId;
	}
	
	public static int getStyleByName(String fRes) {
		String key = "R.style." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, STYLE, fRes);
		}
		
		return resId;
	}
	
	public static int getDrawableByName(String fRes) {
		String key = "R.drawable." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, DRAWABLE, fRes);
		}
		
		return resId;
	}
	
	/**
	 * Returns an int field of the styleable class, such as an attribute index, rather than an
	 * array; getStyleableArrayByName returns the arrays.
	 */
	public static int getStyleableByName(String fRes) {
		String key = "R.styleable." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, STYLEABLE, fRes);
		}
		
		return resId;
	}
	
	public static int getStringByName(String fRes) {
		String key = "R.string." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, STRING, fRes);
		}
		
		return resId;
	}
	
	public static int getMenuByName(String fRes) {
		String key = "R.menu." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, MENU, fRes);
		}
		
		return resId;
	}
	
	public static int getXmlByName(String fRes) {
		String key = "R.xml." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, XML, fRes);
		}
		
		return resId;
	}
	
	public static int getAnimByName(String fRes) {
		String key = "R.anim." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, ANIM, fRes);
		}
		
		return resId;
	}
	
	public static int getColorByName(String fRes) {
		String key = "R.color." + fRes;
		int resId = sIdToIdMap.get(key.hashCode(), INVALID_RES_ID);
		
		if (resId == INVALID_RES_ID) {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resId = getResId(INTERNALR, COLOR, fRes);
		}
		
		return resId;
	}
	
	/**
	 * Array counterpart of the scalar lookups: null, not INVALID_RES_ID, signals a miss in both
	 * the map and the reflective fallback.
	 */
	public static int[] getStyleableArrayByName(String fRes) {
		String key = "R.styleable." + fRes;
		int[] resArrayId;
		
		Object obj = sArrayIdToArrayIdMap.get(key.hashCode());
		if (obj != null) {
			resArrayId = (int[]) obj;
		} else {
			GuiLog.d(TAG, "can not found " + fRes + " in Resources MAP");
			resArrayId = getResArrayId(INTERNALR, STYLEABLE, fRes);
		}
		
		return resArrayId;
	}
	
	/**
	 * Clearing first drops entries left from an earlier scan; setRClassName must run before the
	 * scan because getResourceComponent reads INTERNALR.
	 */
	public static void transcodingByName(Context context) {
		sIdToIdMap.clear();
		sArrayIdToArrayIdMap.clear();
		setRClassName(context);
		getResourceComponent(sIdToIdMap, sArrayIdToArrayIdMap);
	}
	
	/**
	 * Switches INTERNALR to the host application's "<package>.R" only when Config.BOOT_FROM is 1;
	 * otherwise the previous value is kept.
	 */
	private static void setRClassName(Context appContext) {
		if (Config.BOOT_FROM == 1) {
			INTERNALR = appContext.getApplicationContext().getPackageName() + ".R";
        	GuiLog.d(TAG, "App start from hybrid, set INTERNALR = " + INTERNALR);
        }
	}
	
	/**
	 * Walks every declared nested class of INTERNALR, non-public ones included, unlike the
	 * getClasses walk in getResId.
	 */
	private static void getResourceComponent(SparseIntArray idMap, 
				SparseArray<int[]> idArrayMap) {
	    try {
            StringBuffer buffer = new StringBuffer();
            Class<?> resClass = Class.forName(INTERNALR);
            Class<?>[] typeClass = resClass.getDeclaredClasses();
            for (Class<?> type : typeClass) {
                Field[] fields = type.getDeclaredFields();
                buffer.setLength(0);
                buffer.append("R").append(".").append(type.getSimpleName())
                        .append(".");
                // The buffer holds the prefix "R.<SimpleName>." and is cut back to preLength
                // before each field name is appended, so field main of class layout yields the key
                // "R.layout.main".hashCode().
                int preLength = buffer.length();
                for (Field f : fields) {
                    // get(null) reads the value as a static field; fields whose value is null are
                    // skipped.
                    Object value = f.get(null);
                    if (value != null) {
                        buffer.setLength(preLength);
                        buffer.append(f.getName());
                        if (value instanceof Integer) {
                        	idMap.put(buffer.toString().hashCode(), (Integer)value);
                        } else if (value.getClass().isArray()) {
                        	idArrayMap.put(buffer.toString().hashCode(), (int[])value);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole scan, leaving the maps with only the entries added
            // before it.
            ex.printStackTrace();
        }
	}
}
