package com.baidu.webkit.sdk.internal;

/**
 * Marks an engine's date sorter.
 */
public interface IDateSorterBridge {
}
