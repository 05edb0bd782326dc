/*
 * Converts a BSslCertificate into a Bundle and back, so restoreState expects a Bundle made by
 * saveState.
 */
package com.baidu.webkit.sdk.internal;

import android.os.Bundle;

import com.baidu.webkit.sdk.BSslCertificate;

/**
 * The separate engine's static SslCertificate members.
 */
public interface ISslCertificateGlobalBridge {
    Bundle saveState(BSslCertificate certificate);

    BSslCertificate restoreState(Bundle bundle);
}
