/*
 * Sends the app's GET and POST requests. Each call builds a fresh BaseHttpClient with the proxy, a
 * persistent cookie store and the current headers, copies the request's parameters into
 * RequestParams, and derives a cache key from SignHelper's token plus the request name. The
 * request's cache type then decides whether a stored reply is handed to the wrapper instead of
 * going to the network, and whether the wrapper is told to store the network reply. Results and
 * failures reach the caller through the AsyncHttpResponseHandlerWrapper.
 */
package com.dalnotra.qob.network;

import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.mobile.base.http.BaseHttpClient;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.network.common.SignHelper;
import com.dalnotra.qob.utils.MyLog;
import com.dalnotra.qob.utils.ProxyHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.protocol.HttpContext;

public class BaseClient {

    private BaseHttpClient client;

    private String baseUrl = "http://api.example/";

	/**
	 * Headers added to every client built after this point; setHeader replaces the whole map, and
	 * addHeader recreates it if it was set to null.
	 */
	Map<String, String> header = new HashMap<String, String>();

	void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public void addHeader(String key, String value) {
		if (header == null) {
			header = new HashMap<String, String>();
		}
		header.put(key, value);
	}

	/**
	 * A new client is built and kept in the client field on every request, so getHttpContext and
	 * setCookieStore act on the one made by the latest get or post.
	 */
	private BaseHttpClient getDefaultHttpClient(String requestName) {
		client = new BaseHttpClient();
		ProxyHelper.getInstance().setProxy(client);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(MyApp.getContext());
		client.setCookieStore(myCookieStore);
		if (header != null) {
			for (String key : header.keySet()) {
				String value = header.get(key);
				client.addHeader(key, value);
			}
		}
		return client;
	}

    public void get(BaseRequest request, final BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper) {
        // The URL is baseUrl followed directly by the request name, with no separator added.
        String url = baseUrl + request.getRequestName();
        get(url, request, asyncHttpResponseHandlerWrapper);
    }

    public void post(BaseRequest request, final BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper) {
        String url = baseUrl + request.getRequestName();
        post(url, request, asyncHttpResponseHandlerWrapper);
    }

    //true: cache
    //false : not cache
    private boolean requestFromCache(BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper, String cacheKey) {
        // Returns true only when a non-empty cached string exists and the wrapper parsed it; in
        // that case successFromCache has already called onSuccess, so the caller sends nothing.
        boolean fromCache = false;
        String result = BaseCache.getInstance().getString(cacheKey);
        if (!TextUtils.isEmpty(result)) {
            fromCache = asyncHttpResponseHandlerWrapper.successFromCache(result);
        }
        return fromCache;
    }

    public void recordCacheKey(BaseRequest request, BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper, String cacheKey) {
        // The wrapper stores the network reply under cacheKey for the request's cacheSecond;
        // without this call its key stays empty and nothing is cached.
        asyncHttpResponseHandlerWrapper.setCacheKey(cacheKey);
        asyncHttpResponseHandlerWrapper.setCacheSecond(request.getCacheSecond());
    }

	public void get(String url, BaseRequest request, final BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper) {
		client = getDefaultHttpClient(request.getRequestName());
		RequestParams params = new RequestParams();
        // Both post and get parameters become query parameters; get parameters are put second, so
        // on a shared key their value wins. File parameters are not sent by this method.
        if(request.postParams().size() > 0) {
            for (String key : request.postParams().keySet()) {
                params.put(key, request.postParams().get(key));
            }
        }
        if(request.getParams().size() > 0) {
            for (String key : request.getParams().keySet()) {
                params.put(key, request.getParams().get(key));
            }
        }
        // The token is built from the url and the request's parameters, so each set of parameters
        // has its own cache key.
        String token = SignHelper.getTokens(url, request.getParams(), request.postParams());
        MyLog.d("base", "get : " + url);
        MyLog.d("base", "params : " + params.toString());
        String cacheKey = token + request.getRequestName();
        switch (request.getCacheType()) {
            case TIME_CACHE:
                boolean isCached = requestFromCache(asyncHttpResponseHandlerWrapper, cacheKey);
                // A usable cached reply ends the call; only a miss or a parse failure goes to the
                // network, whose reply then refreshes the cache.
                if(!isCached) {
                    recordCacheKey(request, asyncHttpResponseHandlerWrapper, cacheKey);
                    client.get(url, params, asyncHttpResponseHandlerWrapper);
                }
                break;
            case NO_CACHE:
                // NO_CACHE neither reads nor writes the cache.
                client.get(url, params, asyncHttpResponseHandlerWrapper);
                break;
            // Offline, only the cache is tried. If it is empty or fails to parse, the request fails.
            case CACHE_WHEN_NO_NET:
                boolean isNetwork = NetworkUtil.isNetworkAvailable(MyApp.getContext());
                if (!isNetwork) {
                    if (!requestFromCache(asyncHttpResponseHandlerWrapper, cacheKey)) {
                        asyncHttpResponseHandlerWrapper.onFailure(0, null, null, null);
                    }
                } else {
                    // With a network, the reply is always fetched and stored for offline use.
                    recordCacheKey(request, asyncHttpResponseHandlerWrapper, cacheKey);
                    client.get(url, params, asyncHttpResponseHandlerWrapper);
                }
                break;
        }
	}

    public void post(String url, BaseRequest request, final BaseController.AsyncHttpResponseHandlerWrapper asyncHttpResponseHandlerWrapper) {
        client = getDefaultHttpClient(request.getRequestName());
        RequestParams params = new RequestParams();
        // Only post parameters are sent; get parameters are not put into params, though they still
        // feed the token.
        if(request.postParams().size() > 0) {
            for (String key : request.postParams().keySet()) {
                params.put(key, request.postParams().get(key));
            }
        }

        // A missing file fails the request, which is then not sent.
        if(request.getFileParams().size() > 0) {
            for (String key : request.getFileParams().keySet()) {
                try {
                    params.put(key, request.getFileParams().get(key));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    asyncHttpResponseHandlerWrapper.onFailure(0, null, null, e);
                    return;
                }
            }
        }
        // Same parameter-dependent cache key as in get.
        String token = SignHelper.getTokens(url, request.getParams(), request.postParams());
        String cacheKey = token + request.getRequestName();
        MyLog.d("base", "get : " + url);
        MyLog.d("base", "params : " + params.toString());
        switch (request.getCacheType()) {
            case TIME_CACHE:
                boolean isCached = requestFromCache(asyncHttpResponseHandlerWrapper, cacheKey);
                if(!isCached) {
                    recordCacheKey(request, asyncHttpResponseHandlerWrapper, cacheKey);
                    client.post(url, params, asyncHttpResponseHandlerWrapper);
                }
                break;
            case NO_CACHE:
                client.post(url, params, asyncHttpResponseHandlerWrapper);
                break;
            case CACHE_WHEN_NO_NET:
                boolean isNetwork = NetworkUtil.isNetworkAvailable(MyApp.getContext());
                if (!isNetwork) {
                    if (!requestFromCache(asyncHttpResponseHandlerWrapper, cacheKey)) {
                        asyncHttpResponseHandlerWrapper.onFailure(0, null, null, null);
                    }
                } else {
                    recordCacheKey(request, asyncHttpResponseHandlerWrapper, cacheKey);
                    client.post(url, params, asyncHttpResponseHandlerWrapper);
                }
                break;
        }
    }

    public HttpContext getHttpContext(){
        // Uses the client from the latest get or post; before any request the field is null.
        return client.getHttpContext();
    }

    public void setCookieStore(CookieStore cookieStore){
        client.setCookieStore(cookieStore);
    }
}
