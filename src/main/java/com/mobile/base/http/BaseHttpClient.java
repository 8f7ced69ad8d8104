/*
 * An AsyncHttpClient subclass that adds nothing, so it behaves like the library client.
 */
package com.mobile.base.http;

import com.loopj.android.http.AsyncHttpClient;

public class BaseHttpClient extends AsyncHttpClient {
}
