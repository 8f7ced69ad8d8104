// Stand-in for the Weibo SDK's WeiboException (unchecked): an authorize failure.
package com.sina.weibo.sdk.exception;

/**
 * Only a no-argument constructor; the SDK's class also takes a message or a cause.
 */
public class WeiboException extends RuntimeException {
}
