/*
 * Carries one asset through a dump. The caller fixes the folder and name, and the dump step fills
 * in the path and result code afterwards.
 */
package com.baidu.android.silentloader;

/**
 * An asset to dump: its folder and name under assets/, where it was dumped and how
 * (0 already valid, 1 copied, 2 copy failed, 3 bad signature).
 */
public class AssetFile {
    private final String folder;
    private final String name;
    private String dumpPath;
    /**
     * Stays 0 until it is set, which is the same value as "already valid".
     */
    private int dumpResult;

    public AssetFile(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    public String getDumpPath() {
        return dumpPath;
    }

    public void setDumpPath(String dumpPath) {
        this.dumpPath = dumpPath;
    }

    public int getDumpResult() {
        return dumpResult;
    }

    public void setDumpResult(int dumpResult) {
        this.dumpResult = dumpResult;
    }
}
