// Stand-in for the Baidu wallet SDK's HTTP client base that ProxyHttpClient extends: Apache's
// DefaultHttpClient (getParams, execute, getConnectionManager, createHttpParams) plus the two
// short-named calls a subclass supplies: a(request) runs a request, a() shuts the client down.
package com.baidu.wallet.core.restframework.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

@SuppressWarnings("deprecation")
public abstract class b_2 extends DefaultHttpClient {

    public abstract HttpResponse a(HttpUriRequest request) throws ClientProtocolException, IOException;

    public abstract void a();
}
