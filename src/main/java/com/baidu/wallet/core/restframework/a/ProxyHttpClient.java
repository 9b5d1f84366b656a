/*
 * Builds an HTTP client whose constructor applies an optional proxy, 60-second connect and read
 * timeouts, an 8 KB socket buffer and a user agent to the inherited params. Requests go through
 * a(HttpUriRequest), which turns a NullPointerException from execute into a
 * ClientProtocolException. a() shuts the connection manager down once, using leakTrace as the
 * still-open marker. createHttpParams switches off Expect: 100-continue on the params the
 * superclass builds.
 */
package com.baidu.wallet.core.restframework.a;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ProxyHttpClient extends com.baidu.wallet.core.restframework.http.b_2 {
    private static final String TAG = ProxyHttpClient.class.getSimpleName();
    private RuntimeException leakTrace = new IllegalStateException("ProxyHttpClient created and never closed");
    /**
     * Read from the h instance but not consulted by the constructor; the proxy is applied whenever
     * proxyHost is non-empty.
     */
    private final boolean useProxy;
    private final String proxyHost;
    private final String proxyPort;

    public ProxyHttpClient(Context paramContext, String paramString) {
        this(paramContext, paramString, null);
    }

    public ProxyHttpClient(Context paramContext, String paramString, h paramh) {

        if (paramh == null) {
            paramh = new h(paramContext);
        }
        this.useProxy = paramh.a();
        this.proxyHost = paramh.b();
        this.proxyPort = paramh.c();
        if ((this.proxyHost != null) && (this.proxyHost.length() > 0)) {
            try {
                // A non-numeric or null port makes Integer.valueOf throw; the exception is printed
                // and the client keeps no default proxy. A port of "8080" gives
                // HttpHost(proxyHost, 8080).
                HttpHost mHttpHost = new HttpHost(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                getParams().setParameter("http.route.default-proxy", mHttpHost);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        HttpConnectionParams.setConnectionTimeout(getParams(), 60000);
        HttpConnectionParams.setSoTimeout(getParams(), 60000);
        HttpConnectionParams.setSocketBufferSize(getParams(), 8192);

        if (!TextUtils.isEmpty(paramString)) {
            HttpProtocolParams.setUserAgent(getParams(), paramString);
        }
    }

    @Override
    public HttpResponse a(HttpUriRequest httpUriRequest)
            throws ClientProtocolException, IOException {
        try {
            return execute(httpUriRequest);
        } catch (NullPointerException localNullPointerException) {
            throw new ClientProtocolException(localNullPointerException);
        }
    }

    @Override
    public void a() {
        // leakTrace becomes null after the first shutdown, so later calls do nothing.
        if (this.leakTrace != null) {
            getConnectionManager().shutdown();
            this.leakTrace = null;
        }
    }

    @Override
    protected HttpParams createHttpParams() {
        HttpParams mHttpParams = super.createHttpParams();
        HttpProtocolParams.setUseExpectContinue(mHttpParams, false);
        return mHttpParams;
    }
}
