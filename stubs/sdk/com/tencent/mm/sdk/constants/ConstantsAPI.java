// Stand-in for the WeChat SDK's ConstantsAPI: the request/response type numbers.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDMESSAGE_TOWX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
