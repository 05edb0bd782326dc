/*
 * Groups engine packages by framework version code for compatibility selection. Families are kept
 * in descending order of the minor code from CommonUtils.getMinorVerCode. Within a family, each
 * ZeusInfo is kept in descending string order of its kernel version name. addNew drops entries
 * with null arguments or a frame/kernel mismatch, then either joins an existing family or inserts
 * a new one at its sorted position.
 */
package com.baidu.webkit.sdk.internal.zeus;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.baidu.webkit.sdk.internal.CommonUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Zeus兼容策略
 */
public class CompatZeusEngineGroup {
    
    /**
     * Invariant: the minor codes strictly decrease along the list, and no two families share a
     * minor code.
     */
    private List<ZeusFamily> mZeusFamily = new LinkedList<ZeusFamily>();
    
    /**
     * 添加一个Zeus包到兼容策略
     * 
     * @param zeusVerName Zeus内核版本
     * @param zeusVerCode Zeus框架版本
     * @param ri ResolveInfo
     */
    public void addNew(
            Context context, String zeusVerName, String zeusVerCode, ResolveInfo ri) {
        if (zeusVerName == null || zeusVerCode == null || ri == null) {
            return;
        }
        
        // 检查Zeus版本和框架版本的匹配性
        boolean ret = WebKitVersionZeus.isFrameAndKernelMatch(
                zeusVerCode, zeusVerName, false);
        if (!ret) {
            return;
        }
        
        // Families are matched on the minor code only. Two codes with the same minor value share
        // one family, which keeps the code string of whichever was added first.
        long zeusVerCodeIntNew = CommonUtils.getMinorVerCode(zeusVerCode);
        
        int i = 0;
        Iterator<ZeusFamily> iter = this.iterator();
        while (iter.hasNext()) {
            ZeusFamily curZeusFamily = iter.next();
            long zeusVerCodeIntCur = CommonUtils.getMinorVerCode(
                    curZeusFamily.getZeusVerCode());
            // For example, with families at minor codes 5 and 3, a new 4 passes 5 (i becomes 1)
            // and is inserted at index 1, giving 5, 4, 3. A new 3 joins the existing family, and a
            // new 2 is appended at index 2.
            if (zeusVerCodeIntNew == zeusVerCodeIntCur) {
                // 新版本和已有版本相同，按Zeus版本降序插入
                addNewZeusInfo(curZeusFamily, context, zeusVerName, ri);
                return;
            } else if (zeusVerCodeIntNew > zeusVerCodeIntCur) {
                // 新版本大于当前版本，插入当前位置，并按Zeus版本降序插入ZeusInfo
                addNewZeusFamily(i, context, zeusVerName, zeusVerCode, ri);
                return;
            }
            i++;
        }
        // 新版本插入队尾，并按Zeus版本降序插入ZeusInfo
        addNewZeusFamily(i, context, zeusVerName, zeusVerCode, ri);
    }
    
    private void addNewZeusFamily(int index, Context context, String zeusVerName,
            String zeusVerCode, ResolveInfo ri) {
        ZeusFamily newZeusFamily = new ZeusFamily(zeusVerCode);
        mZeusFamily.add(index, newZeusFamily);
        addNewZeusInfo(newZeusFamily, context, zeusVerName, ri);
    }
    
    private void addNewZeusInfo(ZeusFamily curZeusFamily,
            Context context, String zeusVerName, ResolveInfo ri) {
        ZeusInfo newZeusInfo = new ZeusInfo(context, zeusVerName, ri);
        curZeusFamily.addNewZeusInfo(newZeusInfo);
    }
    
    /**
     * This returns the live list's iterator, so removing through it changes the group itself.
     */
    public Iterator<ZeusFamily> iterator() {
        return mZeusFamily.iterator();
    }
    
    public static class ZeusFamily {
        
        private String mZeusVerCode;
        private List<ZeusInfo> mZeusInfoList;
        
        public ZeusFamily(String zeusVerCode) {
            mZeusVerCode = zeusVerCode;
            mZeusInfoList = new LinkedList<ZeusInfo>();
        }
        
        public void addNewZeusInfo(ZeusInfo newZeusInfo) {
            if (newZeusInfo == null) {
                return;
            }
            
            int i = 0;
            Iterator<ZeusInfo> iter = this.iterator();
            while (iter.hasNext()) {
                ZeusInfo curZeusInfo = iter.next();
                // compareTo is a plain string comparison, so "1.10" sorts before "1.9". An equal
                // name is inserted ahead of the existing one, so the most recently added entry
                // comes first.
                int ret = newZeusInfo.getZeusVerName().compareTo(curZeusInfo.getZeusVerName());
                if (ret >= 0) {
                    // 新版本大于或等于当前版本，插入当前位置
                    addNewZeusInfo(i, newZeusInfo);
                    return;
                }
                i++;
            }
            // 新版本插入队尾
            addNewZeusInfo(i, newZeusInfo);
        }
        
        private void addNewZeusInfo(int index, ZeusInfo newZeusInfo) {
            mZeusInfoList.add(index, newZeusInfo);
        }
        
        public String getZeusVerCode() {
            return mZeusVerCode;
        }
        
        public Iterator<ZeusInfo> iterator() {
            return mZeusInfoList.iterator();
        }
    }
    
    public static class ZeusInfo {
        
        private String mZeusVerName;
        private String mZeusLibPath;
        private ResolveInfo mResolveInfo;
        
        public ZeusInfo(Context context, String zeusVerName, ResolveInfo ri) {
            mZeusVerName = zeusVerName;
            mResolveInfo = ri;
            // The library path is derived from the activity's package name, so ri must carry a
            // non-null activityInfo.
            mZeusLibPath = UtilsZeus.getDownloadLibPathForPkg(
                    context, ri.activityInfo.packageName);
        }
        
        public String getZeusVerName() {
            return mZeusVerName;
        }
        
        public String getZeusLibPath() {
            return mZeusLibPath;
        }
        
        public ResolveInfo getResolveInfo() {
            return mResolveInfo;
        }
    }
}
