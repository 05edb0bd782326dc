/*
 * Keeps the launcher's in-memory list of subscribed light apps and builds it from two sources: the
 * push service's current subscriptions and a serialized cache file in a directory obtained with
 * getDir. loadData reads both, copies each cached entry's "new" flag and order onto the matching
 * push entry, and returns the merged list without touching mList; the caller then stores it with
 * setDataList. writeToStorage later serializes mList back as a count followed by that many
 * objects, the same layout readFromStorage expects. getSubscribeList filters out deleted entries,
 * sorts the rest and renumbers their order, while unSubscribe goes straight to the push service
 * and reports the outcome through a listener.
 */
package com.baidu.lappgui.myapp;

import android.content.Context;

import com.baidu.android.pushservice.IPushLightappListener;
import com.baidu.android.pushservice.PushLightapp;
import com.baidu.lappgui.PushController;
import com.baidu.lappgui.data.LightAppInfo;
import com.baidu.lappgui.data.SubscribeAppEntity;
import com.baidu.lappgui.util.APIUtils;
import com.baidu.lappgui.util.GuiLog;
import com.baidu.lappgui.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The controller of subscribe data. */
public class DataController {

    private static final String TAG = "DataController";

    /**
     * readFromStorage and writeToStorage each build the cache path from this folder name and
     * SHARD_NAME, so both must change together or the cache is never found again.
     */
    private static final String SHARD_FOLDER = "package_manager_list";

    private static final String SHARD_NAME = "data.dat";

    /**
     * succussed is true only when the push service reports error code 0.
     */
    public interface OnUnSubscribeListener {
        public void onUnSubscribe(LightAppInfo info, boolean succussed);
    }

    /**
     * Replaced wholesale by setDataList and may hold entries marked deleted; hasSubScribe and
     * getSubscribeList skip those, but writeToStorage writes every entry.
     */
    private List<LightAppInfo> mList = new ArrayList<LightAppInfo>();
    private Context mContext;

    /** Constructor. */
    public DataController(Context context) {
        // Holds the application context rather than the passed one, so the controller does not
        // keep a caller such as an Activity alive.
        mContext = context.getApplicationContext();
    }

    /** Find the {@link LightAppInfo} by appid. */
    public LightAppInfo findAppInfoById(String appId) {
        // Linear search; a null id returns null, and with duplicate ids the first match in list
        // order wins.
        if (appId != null) {
            for (LightAppInfo info : mList) {
                if (appId.equals(info.getAppid())) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean hasSubScribe(String appid) {
        LightAppInfo info = findAppInfoById(appid);
        // An entry that is present but marked deleted counts as not subscribed.
        return info != null && !info.isDeleted();
    }

    /** Unsubscribe the {@link LightAppInfo}. */
    public static void unSubscribe(final Context context, final LightAppInfo item,
            final OnUnSubscribeListener callback) {
        // A null item or a missing push client returns without ever invoking the callback, so the
        // caller gets no result in those cases.
        if (item == null) {
            return;
        }

        String packageName = context.getPackageName();
        PushController controller = PushController.getInstance();

        PushLightapp push = controller.getPush();
        if (push == null) {
            GuiLog.e(TAG, "unSubscribe.PushLightapp is null");
            return;
        }

        push.unsubscribeLight(item.getAppid(), packageName,
                new IPushLightappListener() {

                    @Override
                    public void initialComplete(PushLightapp push) {
                    }

                    @Override
                    public void onUnbindLightResult(int errorCode,
                            String errorMsg) {
                    }

                    @Override
                    public void onUnsubscribeResult(int errorCode,
                            String errorMsg) {
                        // Only the unsubscribe result is forwarded; the other listener methods are
                        // left empty.
                        if (callback != null) {
                            callback.onUnSubscribe(item, errorCode == 0);
                        }
                    }

                    @Override
                    public void onSubscribeResult(int errorCode,
                            String errorMsg) {
                    }
                });
    }

    public List<LightAppInfo> getSubscribeList() {
        List<LightAppInfo> origin = mList;
        List<LightAppInfo> result = new ArrayList<LightAppInfo>();
        for (LightAppInfo info : origin) {
            if (!info.isDeleted()) {
                result.add(info);
            }
        }

        // Sorting uses LightAppInfo's natural ordering.
        Collections.sort(result);

        // The renumbering mutates the same objects held in mList, so three kept entries end up
        // with orders 0, 1 and 2 by sorted position, and a later writeToStorage saves that
        // numbering.
        int order = 0;
        for (LightAppInfo info : result) {
            info.setOrder(order++);
        }

        return result;
    }

    /** Set new list to the {@code DataController}. */
    public void setDataList(List<LightAppInfo> info) {
        // A null or empty list is ignored and mList keeps its previous contents, so an empty
        // loadData result never clears the list.
        if (info == null || info.size() == 0) {
            return;
        }

        // The elements are copied into mList; later changes to the passed list itself do not
        // affect the controller.
        this.mList.clear();
        this.mList.addAll(info);
    }

    /** Load new subscribe data. */
    public List<LightAppInfo> loadData() {
        // Does file I/O and a push-service query, so it is meant to run off the main thread, as
        // DelayedInitializer does.
        List<LightAppInfo> cached = readFromStorage();
        List<LightAppInfo> latest = readFromPush();

        List<LightAppInfo> result = new ArrayList<LightAppInfo>();
        // The push list decides membership: with cache {A, B} and push {B, C}, the result is B
        // carrying its cached flag and order, plus C with whatever the LightAppInfo constructor
        // set; A is dropped.
        for (LightAppInfo item : latest) {
            String appid = item.getAppid();
            if (appid != null) {
                for (LightAppInfo info : cached) {
                    if (appid.equals(info.getAppid())) {
                        item.setNew(info.isNew());
                        item.setOrder(info.getOrder());
                        // The first cached match wins if the cache holds duplicate ids.
                        break;
                    }
                }
            }
            result.add(item);
        }

        return result;
    }

    /** Read the subscribe list from the push service. */
    private List<LightAppInfo> readFromPush() {
        final PushController controller = PushController.getInstance();
        List<SubscribeAppEntity> origin = controller.getSubscribeList(mContext);
        List<LightAppInfo> result = new ArrayList<LightAppInfo>();
        // A null list from the push controller yields an empty result.
        if (origin != null) {
            for (SubscribeAppEntity entity : origin) {
                // Only the key, id, logo URL and title come from the entity; every other field
                // keeps its constructor value.
                LightAppInfo info = new LightAppInfo(mContext);
                info.setApikey(entity.apiKey);
                info.setAppid(entity.appId);
                info.setLogoUrl(entity.appLogo_M);
                info.setTitle(entity.appName);
                result.add(info);
            }
        }

        return result;
    }

    /** Read from local cache not a effective operation in main thread. */
    private List<LightAppInfo> readFromStorage() {
        InputStream in = null;
        ObjectInputStream oin = null;

        // Initialize from local storage.
        List<LightAppInfo> result = new ArrayList<LightAppInfo>();

        // Any exception, such as a missing file on first run, a failed cast or a truncated stream,
        // is logged and the entries read before it are still returned.
        try {
            File dir = mContext.getDir(SHARD_FOLDER, Context.MODE_PRIVATE);
            dir = dir.getAbsoluteFile();
            String abPath = dir + File.separator + SHARD_NAME;
            File file = new File(abPath);

            in = new FileInputStream(file);
            oin = new ObjectInputStream(in);

            // The leading int is the entry count written by writeToStorage; the loop reads exactly
            // that many objects.
            int size = oin.readInt();

            while (size-- > 0) {
                LightAppInfo info = (LightAppInfo) oin.readObject();
                // Each deserialized object is handed the current context before it is used.
                info.initAfterReadFromStorage(mContext);
                result.add(info);
            }

        } catch (Exception e) {
            GuiLog.w(TAG, "readAppListFromStorage read file exception");
        } finally {
            // The object stream is closed before the underlying file stream it wraps.
            Utility.closeSafely(oin);
            Utility.closeSafely(in);
        }

        return result;
    }

    /** Write current data into local cache, not a effective operation in main thread. */
    public void writeToStorage() {
        OutputStream out = null;
        ObjectOutputStream oout = null;

        File dir = mContext.getDir(SHARD_FOLDER, Context.MODE_PRIVATE);
        dir = dir.getAbsoluteFile();
        String abPath = dir + File.separator + SHARD_NAME;
        File file = new File(abPath);

        try {
            // Creates the file on first write so the permission change below has something to act
            // on.
            if (!file.exists()) {
                file.createNewFile();
            }

            // Enable the file to be read by other process.
            if (APIUtils.hasGingerbread()) {
                // Passing false as the second argument grants read access to everyone, not just
                // the owner; setReadable itself only exists from Gingerbread on, hence the version
                // check.
                file.setReadable(true, false);
            }

            // FileOutputStream truncates existing contents, so each call rewrites the whole cache.
            out = new FileOutputStream(file);

            oout = new ObjectOutputStream(out);
            // Writes the count first so readFromStorage knows how many objects follow; all of
            // mList is written, deleted entries included.
            oout.writeInt(mList.size());

            for (LightAppInfo info : mList) {
                oout.writeObject(info);
            }

        } catch (FileNotFoundException e) {
            // Failures are only printed; a partly written file is left in place, and
            // readFromStorage then returns whatever entries it can read.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(oout);
            Utility.closeSafely(out);
        }
    }
}
