/*
 * Package-private credential pair whose fields start as empty strings rather than null.
 */
package com.baidu.sumeru.nuwa;

/**
 * User name and password for an HTTP authentication realm.
 */
public class AuthToken {
    String userName = "";
    String password = "";
}
