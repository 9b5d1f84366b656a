// Stand-in for the Baidu wallet SDK's proxy settings reader that ProxyHttpClient takes: the
// system's HTTP proxy as set in the http.proxyHost / http.proxyPort system properties.
package com.baidu.wallet.core.restframework.a;

import android.content.Context;
import android.text.TextUtils;

public class h {

    public h(Context context) {
        // the settings are the process's, so the context is not needed
    }

    /** Whether a proxy is set. */
    public boolean a() {
        return !TextUtils.isEmpty(b());
    }

    /** The proxy host, or null. */
    public String b() {
        return System.getProperty("http.proxyHost");
    }

    /** The proxy port, or null. */
    public String c() {
        return System.getProperty("http.proxyPort");
    }
}
