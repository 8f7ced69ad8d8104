// Stand-in for the WeChat SDK's WXTextObject: shared text.
package com.tencent.mm.sdk.modelmsg;

/**
 * No WXTextObject(String) constructor here, unlike the SDK; set text directly.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
