/*
 * Plain holder for one download progress report: bytes received, total bytes and speed, all as
 * integers.
 */
package com.baidu.lappgui.plugin;

public class ProgressData {
    
    // 已下载内容大小
    public int dlSize;
    
    // 内容总大小
    public int totalSize;
    
    // 下载内容速度
    public int speed;
    
    ProgressData(int dlSize, int totalSize, int speed){
        this.dlSize  = dlSize;
        this.totalSize = totalSize;
        this.speed  = speed;
    }
}
