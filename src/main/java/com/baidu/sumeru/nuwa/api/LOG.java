/*
 * Re-exposes LogUtils in this package without adding any members.
 */
package com.baidu.sumeru.nuwa.api;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

public class LOG extends LogUtils {
}
