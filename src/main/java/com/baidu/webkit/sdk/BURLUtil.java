package com.baidu.webkit.sdk;

import com.baidu.webkit.sdk.internal.IURLUtilBridge;

/**
 * Compilation of utility methods for URL creation and guessing
 */
public final class BURLUtil {
    
    /**
     * Looked up on every call instead of being cached, so each method uses whatever bridge the
     * factory returns at that moment. This class holds no state of its own.
     */
    private static IURLUtilBridge getURLUtilInstance() {
        return BWebKitFactory.getURLUtilInstance();
    }

    /**
     * Guesses canonical filename that a download would have, using the URL and
     * contentDisposition. File extension, if not defined, is added based on the
     * mimetype
     * @param url Url to the content
     * @param contentDisposition Content-Disposition HTTP header or null
     * @param mimeType Mime-type of the content or null
     * @return suggested filename
     */
    /**
     * 根据各种信息安排一个合适的文件名。
     * 主要由本地决定文件名。
     * @param url 下载地址，用于获取最后的path值作为文件名
     * @param contentDisposition 其中的filename字段为文件名，可以由服务器指定，为空时不指定。
     * @param mimeType 用于获取MIME type作为扩展名后缀。e.g. text/html -> html
     * @return 文件名，包含扩展名
     */
    public static final String guessFileName(
             String url, String contentDisposition, String mimeType) {
        // Every method here forwards its arguments unchanged and adds no null or format checks.
        // Null and malformed input are handled, or rejected, only by the bridge.
        return getURLUtilInstance().guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * Attempts to guess a complete URL when starting with a partial URL.
     * 
     * @param inUrl The partial URL to guess from
     * @return Guessed URL
     */
    /**
     * 自动为用户输入的URL加上正确的头部以及后缀。
     * 仅在输入的URL不含有头部以及后缀的情况下才添加。
     * @param inUrl 输入的URL地址
     * @return 返回完整的合成后的URL
     */
    public static String guessUrl(String inUrl) {
        return getURLUtilInstance().guessUrl(inUrl);
    }

    /**
     * @return A String that can be used as a URL
     * 
     * @param inQuery query string
     * @param template template for string template
     * @param queryPlaceHolder  placeHolder in template
     */
    /**
     * 合成查询URL
     * @param inQuery  辅助输入
     * @param template 辅助输入
     * @param queryPlaceHolder  辅助输入
     * @return 根据辅助输入合成URL
     */
    public static String composeSearchUrl(String inQuery,
            String template, String queryPlaceHolder) {
        return getURLUtilInstance().composeSearchUrl(inQuery, template, queryPlaceHolder);
    }

    /**
     * Decodes an encoded URL.
     * @param url URL bytes to decode
     * @return  decoded URL bytes
     */
    /**
     * 对url进行解码。
     * @param url 待解码的url
     */
    public static byte[] decode(byte[] url) throws IllegalArgumentException {
        // IllegalArgumentException is unchecked, so the throws clause only documents it; callers
        // are not forced to catch it.
        return getURLUtilInstance().decode(url);
    }

    /**
     * Checks to see if url is an asset path
     * @param url URL string to inspect
     * @return true if the URL is an asset path
     */
    /**
     * assets类型url检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为assets网络地址，则true
     */
    public static boolean isAssetUrl(String url) {
        return getURLUtilInstance().isAssetUrl(url);
    }

    /**
     * Checks to see if url is a resource path
     * @param url URL string to inspect
     * @return True if the URL is a resource path
     */
    /**
     * resource网络地址检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为resource网络地址，则true
     */
    public static boolean isResourceUrl(String url) {
        return getURLUtilInstance().isResourceUrl(url);
    }

    /**
     * Checks to see if url is a cookieless proxy url
     * @param url URL string to inspect
     * @return True if the URL is a cookieless proxy URL
     */
    /**
     * cookieless网络地址检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为cookieless网络地址，则true
     */
    @Deprecated
    public static boolean isCookielessProxyUrl(String url) {
        // Kept only for compatibility; it still forwards to the bridge like the other checks.
        return getURLUtilInstance().isCookielessProxyUrl(url);
    }

    /**
     * Checks to see if url is a file: url
     * @param url URL string to inspect
     * @return True if the URL is a file: url
     */
    /**
     * 文件网络地址检查
     * @param url 线上文件网络地址
     * @return 返回布尔值，如果为文件网络地址，则true
     */
    public static boolean isFileUrl(String url) {
        return getURLUtilInstance().isFileUrl(url);
    }

    /**
     * Checks to see if url is an about: url
     * @param url URL string to inspect
     * @return True if the URL is an about: url
     */
    /**
     * 关于网络地址检查
     * @param url 线上关于网络地址
     * @return 返回布尔值，如果为关于网络地址，则true
     */
    public static boolean isAboutUrl(String url) {
        return getURLUtilInstance().isAboutUrl(url);
    }

    /**
     * Checks to see if url is a data: url
     * @param url URL string to inspect
     * @return True if the URL is a data: url
     */
    /**
     * data类型url检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为data类型网络地址，则true
     */
    public static boolean isDataUrl(String url) {
        return getURLUtilInstance().isDataUrl(url);
    }

    /**
     * Checks to see if url is a javascript: url
     * @param url URL string to inspect
     * @return True if the URL is a javascript: url
     */
    /**
     * 检查是否为js地址
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为js网络地址，则true
     */
    public static boolean isJavaScriptUrl(String url) {
        return getURLUtilInstance().isJavaScriptUrl(url);
    }

    /**
     * Checks to see if url is an http: url
     * @param url URL string to inspect
     * @return True if the URL is an http: url
     */
    /**
     * http类型url检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为http类型网络地址，则true
     */
    public static boolean isHttpUrl(String url) {
        return getURLUtilInstance().isHttpUrl(url);
    }

    /**
     * Checks to see if url is an https: url
     * @param url URL string to inspect
     * @return True if the URL is an https: url
     */
    /**
     * https类型url检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，如果为https类型网络地址，则true
     */
    public static boolean isHttpsUrl(String url) {
        return getURLUtilInstance().isHttpsUrl(url);
    }

    /**
     * @return True iff the url is an http: or https: url.
     */
    /**
     * https类型及http类型网络地址检查
     * @param url 线上地址网络地址
     * @return 返回布尔值，当网络地址为http及https其中一种类型，则true
     */
    public static boolean isNetworkUrl(String url) {
        // Only this one bridge call is made. It does not combine isHttpUrl and isHttpsUrl, so any
        // difference between them comes from the bridge.
        return getURLUtilInstance().isNetworkUrl(url);
    }

    /**
     * @return True iff the url is a content: url.
     */
    /**
     * content网络地址检查
     * @param url 线上关于网络地址
     * @return 返回布尔值，如果为content网络地址，则true
     */
    public static boolean isContentUrl(String url) {
        return getURLUtilInstance().isContentUrl(url);
    }

    /**
     * @return True iff the url is a valid url.
     */
    /**
     * 网络地址合法性检查
     * @param url 线上网络地址
     * @return 返回布尔值，网络地址为合法，则true
     */
    public static boolean isValidUrl(String url) {
        // Validity is decided only by the bridge; nothing here trims or normalises the string
        // first.
        return getURLUtilInstance().isValidUrl(url);
    }

    /**
     * Strips reference fragment from a url if any.
     * @return A url without reference fragment.
     */
    /**
     * 去除网络地址尾部锚点。
     * @param url 线上网络地址
     * @return 返回去除锚点后的网络地址
     */
    public static String stripAnchor(String url) {
        // A URL without an anchor is passed through to the bridge the same way; no shortcut is
        // taken here.
        return getURLUtilInstance().stripAnchor(url);
    }

}
