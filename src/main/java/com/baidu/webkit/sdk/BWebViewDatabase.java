/*
 * Abstract view of an engine's saved form data, page passwords and HTTP-auth credentials, each
 * with a has-check and a clear.
 */
package com.baidu.webkit.sdk;

/**
 * The current engine's store of form data and passwords.
 */
public abstract class BWebViewDatabase {
    public abstract boolean hasUsernamePassword();

    public abstract void clearUsernamePassword();

    public abstract boolean hasHttpAuthUsernamePassword();

    public abstract void clearHttpAuthUsernamePassword();

    public abstract boolean hasFormData();

    public abstract void clearFormData();
}
