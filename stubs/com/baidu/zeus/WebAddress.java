/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.WebAddress. That engine is
 * an outside renderer downloaded and loaded at run time; it never installs here, so the app stays
 * on the original engine and no code runs this. It parses the address with the platform's
 * android.net.WebAddress, whose getters and setters it inherits.
 */
package com.baidu.zeus;

public class WebAddress extends android.net.WebAddress {
    public WebAddress(String address) {
        super(address);
    }
}
