/*
 * Subclasses supply onLoaded. loadFiles sets the shared key, dumps each asset in list order,
 * records the returned path on that asset, and then calls onLoaded once with the same list.
 */
package com.baidu.android.silentloader;

import android.content.Context;

import java.util.List;

/**
 * Dumps signed assets to a directory through {@link SilentManager} and hands the results to
 * {@link #onLoaded(List)}.
 */
public abstract class FileDumper {
    private final Context context;
    private final String publicKey;
    private final String targetDir;

    public FileDumper(Context context, String publicKey, String targetDir) {
        this.context = context;
        this.publicKey = publicKey;
        this.targetDir = targetDir;
    }

    protected abstract void onLoaded(List<AssetFile> files);

    public void loadFiles(List<AssetFile> files) {
        // The key is static state, so it is set before the loop; every dumpFile call then sees
        // this dumper's key.
        SilentManager.setKey(publicKey);
        for (AssetFile f : files) {
            f.setDumpPath(SilentManager.dumpFile(context, f.getFolder(), f.getName(), targetDir, f));
        }
        onLoaded(files);
    }
}
