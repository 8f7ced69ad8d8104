/*
 * Turns asynchronous HTTP replies into parsed protocol objects and callbacks. Each controller owns
 * one BaseClient, which is given the subclass's default headers whenever getBaseClientWithHeader
 * is called. A wrapper built per request parses the reply into its protocol, writes it to
 * BaseCache when a cache key was recorded, and calls BaseCallBack.
 */
package com.dalnotra.qob.network;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnotra.qob.network.model.BaseProtocol;
import com.dalnotra.qob.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;

public abstract class BaseController {

	private static final String TAG = BaseController.class.getSimpleName();

	private BaseClient baseClient = new BaseClient();

	public BaseClient getBaseClientWithHeader() {
		baseClient.setHeader(getDefaultHeader());
		return baseClient;
	}

	/**
	 * get default header
	 */
	protected abstract Map<String, String> getDefaultHeader();

	public class AsyncHttpResponseHandlerWrapper extends
			AsyncHttpResponseHandler {
        /**
         * An empty key means the reply is not cached; BaseClient sets a key only for the cached
         * request modes.
         */
        private String cacheKey = "";
        private int second = BaseRequest.TIME_HOUR;
		private BaseProtocol protocol;
		private BaseCallBack callback;

		public AsyncHttpResponseHandlerWrapper(BaseCallBack call,
				BaseProtocol protocol) {
			this.protocol = protocol;
			this.callback = call;
		}

        public void setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        public void setCacheSecond(int cacheSecond) {
            this.second = cacheSecond;
        }

        /**
         * Parses a cached reply into the same protocol; onSuccess fires only if parsing succeeds,
         * and the result tells BaseClient whether to skip the network.
         */
        public boolean successFromCache(String result) {
            boolean parsed = protocol.parseFromJSON(result);
            if (parsed) {
                callback.onSuccess(protocol);
            }
            return parsed;
        }

		/**
		 * Error codes sent to onFail here: 5 when the body cannot be decoded as UTF-8, 2 when the
		 * protocol rejects the text. Headers are set on the protocol before parsing.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String result = null;
            try {
                result = new String(response, "UTF-8");
                MyLog.d("base", result);
                if(!TextUtils.isEmpty(cacheKey)) {
                    BaseCache.getInstance().putString(cacheKey, result, second);
                }
            } catch (UnsupportedEncodingException e) {
                callback.onFail(protocol, 5);
                e.printStackTrace();
            }
            protocol.setHeader(headers);
            boolean parsed = protocol.parseFromJSON(result);
            if (parsed) {
                callback.onSuccess(protocol);
            } else {
                callback.onFail(protocol, 2);
            }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable e) {
			// Every transport failure, including those BaseClient reports itself, gets code 1.
			callback.onFail(protocol, 1);
			Log.d(TAG, "file statusCode = " + statusCode);
		}

	}

	/**
	 * Hands each request of one list its own callback, which passes the reply on to the list's
	 * shared callback only while no later request has been made: a late reply to an older request
	 * (an earlier search key, or a page asked for before a refresh) is dropped.
	 */
	public static class LatestCallBack<T extends BaseProtocol> {
		/**
		 * Number of wrap calls so far; after two calls, a reply to the first carries request 1
		 * while requests is 2, so it is dropped.
		 */
		private int requests;

		public BaseCallBack<T> wrap(final BaseCallBack<T> callback) {
			final int request = ++requests;
			return new BaseCallBack<T>() {
				@Override
				public void onSuccess(T protocol) {
					if (request == requests) {
						callback.onSuccess(protocol);
					}
				}

				@Override
				public void onFail(T protocol, int errCode) {
					if (request == requests) {
						callback.onFail(protocol, errCode);
					}
				}
			};
		}
	}

	public interface BaseCallBack<T extends BaseProtocol> {
		void onSuccess(T protocol);

		void onFail(T protocol, int errCode);
	}
}
