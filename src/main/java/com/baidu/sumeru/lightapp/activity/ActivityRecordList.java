/*
 * Keeps one list, shared by the whole process, of launched runtime activities. Each activity is
 * identified by four intent extras, so a new launch that matches a live earlier one is merged into
 * it. tryRegister builds a record from the intent. Unless the launch mode is 0, it searches
 * newest-first for a live equal record. On a match, the older activity gets the new intent through
 * onNewIntent, its task is brought to the front, and the new activity is finished. Records hold
 * weak references, so stale ones are pruned lazily. All list access is synchronized on the
 * singleton.
 */
package com.baidu.sumeru.lightapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class ActivityRecordList {
	private final static String TAG = "ActivityRecordList";
	
    /**
     * Kept in insertion order, oldest first. Scans run from the end, so newer matches win and
     * removing by index does not skip entries.
     */
    private List<ActivityRecord> records = new LinkedList<ActivityRecord>();

    private static ActivityRecordList instance = null;

    private static synchronized ActivityRecordList getInstance() {
        if (instance == null) {
            instance = new ActivityRecordList();
        }
        return instance;
    }

    /**
     * Result of matching a stored record against an activity. INVALID means the stored activity is
     * gone or finishing, and the caller drops that record.
     */
    enum CompareResult {
        COMPARE_EQUAL,

        COMPARE_INEQUAL,

        COMPARE_INVALID;
    }

    /**
     * Weak reference plus the fields that identify a launch. The weak reference means the record
     * never keeps its activity alive.
     */
    private static final class ActivityRecord {
        private int id;
        private WeakReference<Activity> activityRef;

        private int actType;

        private String implName;

        private int launchMode;

        ActivityRecord(final Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
            final Intent intent = activity.getIntent();

            // A missing intent or a missing _runtime_act_impl extra throws here. addRecord turns
            // that into a refused registration.
            if (intent == null) {
                throw new IllegalArgumentException();
            }

            implName = intent.getStringExtra("_runtime_act_impl");
            if (implName == null) {
                throw new IllegalArgumentException();
            }
            
            LogUtils.d(TAG, "ActivityRecordList create ActivityImplRecord mImplName: " + implName);

            // Absent extras default to type -1, mode 1 and id 0. So intents lacking all three
            // still match on the implementation name alone.
            actType = intent.getIntExtra("_act_type", -1);
            launchMode = intent.getIntExtra("_launch_mode", 1);
            id = intent.getIntExtra("_id", 0);
        }

        /**
         * The stored activity is checked first, then all four fields must be equal. For example,
         * impl X, type 2, mode 1 and id 5 on both sides gives EQUAL. If the other intent cannot
         * form a record, the constructor throws and the result is INEQUAL.
         */
        private synchronized CompareResult compare(final Activity mActivity) {
            final Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return CompareResult.COMPARE_INVALID;
            }

            CompareResult result = CompareResult.COMPARE_INEQUAL;
            try {
                ActivityRecord anotherRecord = new ActivityRecord(mActivity);
                if (this.actType == anotherRecord.actType
                        && this.implName.equals(anotherRecord.implName)
                        && this.launchMode == anotherRecord.launchMode
                        && this.id == anotherRecord.id) {
                    result = CompareResult.COMPARE_EQUAL;
                }
            } catch (Throwable e) {
                result = CompareResult.COMPARE_INEQUAL;
            }

            return result;
        }

    }

    /**
     * Returns the newest live equal record, or null. Invalid records met before a match are
     * removed in place, and records older than the match are not examined.
     */
    private synchronized ActivityRecord findRecord(final Activity activity) {
        ActivityRecord record = null;

        for (int i = records.size() - 1; i >= 0; i--) {
            ActivityRecord tmpRecord = records.get(i);
            CompareResult result = tmpRecord.compare(activity);
            if (result == CompareResult.COMPARE_EQUAL) {
                record = tmpRecord;
                break;
            } else if (result == CompareResult.COMPARE_INVALID) {
                //remove expired activity
                records.remove(i);
            }
        }

        return record;
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void bringToFront(final Activity activity) {
		// From API 11 this uses the public ActivityManager call. Below that, the same move is
		// reached by reflection through ActivityManagerNative, and failures are only printed.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			final ActivityManager activityManager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.moveTaskToFront(activity.getTaskId(),
					ActivityManager.MOVE_TASK_WITH_HOME);
		} else {
			try {
			   final Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
		       final Method getDefault = activityManagerNative.getMethod("getDefault", new Class[]{});
			   final Object activityManagerNativeObject = getDefault.invoke(null, new Object[]{});
			   final Method moveTaskToFront = activityManagerNativeObject.getClass().getMethod("moveTaskToFront", new Class[]{int.class});
			   moveTaskToFront.invoke(activityManagerNativeObject, new Object[]{activity.getTaskId()});
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		}
	}

    /**
     * Lazily cached reflective handle to the protected Activity.onNewIntent.
     */
    private static Method onNewIntentMethod = null;
    /**
     * Returns true when a record was added. Returns false when the activity should not stay:
     * either its intent cannot form a record, or a live equal activity already exists.
     */
    private synchronized boolean addRecord(final Activity activity) {
        ActivityRecord record = null;
        try {
            record = new ActivityRecord(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        // launch mode 0 always registers a new record
        if (record.launchMode == 0) {
            LogUtils.d(TAG, "break first ");
            return records.add(record);
        }
        final ActivityRecord existing = findRecord(activity);
        if (existing == null) {
            LogUtils.d(TAG, "break second ");
            return records.add(record);
        } else {
            // The holder is read again from its weak reference. If it is gone or finishing by now,
            // the new activity is kept instead.
            final Activity holder = existing.activityRef.get();
            if (holder == null || holder.isFinishing()) {
                LogUtils.d(TAG, "break third ");
                return records.add(record);
            } else {
                // Redelivery is skipped when the match is this same activity.
                if (holder != activity) {
                    try {
                        if (onNewIntentMethod == null) {
					        onNewIntentMethod = Activity.class.getDeclaredMethod("onNewIntent", new Class[] {Intent.class});
					        onNewIntentMethod.setAccessible(true);
                        }

					    onNewIntentMethod.invoke(holder, new Object[]{activity.getIntent()});
				    } catch (Throwable e) {
					    e.printStackTrace();
				    }
			    }

				// Reuse always ends with false, so tryRegister finishes the duplicate.
				bringToFront(holder);
				LogUtils.d(TAG, "break lastly, return false ");
				return false;
            }
        }
    }

    /**
     * Removes the record pointing to exactly this activity, scanning newest-first. Collected
     * records passed on the way are dropped too.
     */
    private synchronized void removeRecord(final Activity activity) {
        for (int i = records.size() - 1; i >= 0; i--) {
            ActivityRecord tmpRecord = records.get(i);
            Activity savedActivity = tmpRecord.activityRef.get();
                if (activity == savedActivity) {
                    records.remove(i);
                    break;
                } else if (savedActivity == null) {
                    //remove expired activity
                    records.remove(i);
                }
        }
    }

    /**
     * Returns true when the activity may stay. On false the activity is already finished, either
     * as a duplicate or because its intent lacked the needed extras.
     */
    public static boolean tryRegister(final Activity activity) {
    	LogUtils.d(TAG, "ActivityRecodeList onCreate activity: " + activity);
        boolean ok = true;
        final boolean success = getInstance().addRecord(activity);
        if (!success) {
        	if(activity.getIntent() != null){
        		LogUtils.e(TAG, "Need not to create a new activity, destroy " + activity.getClass().toString());
        		ok = false;
        	} else {
        		LogUtils.e(TAG, "Need not to create a new activity, destroy " + activity.getClass().toString());
        		ok = false;
        	}
            activity.finish();
        }
        return ok;
    }

    public static void unregister(Activity activity) {
        getInstance().removeRecord(activity);
    }

    @SuppressWarnings("unused")
	private void finishAll() {
        Iterator<ActivityRecord> it = records.iterator();
        while (it.hasNext()) {
            ActivityRecord record = it.next();
            Activity activity = record.activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
