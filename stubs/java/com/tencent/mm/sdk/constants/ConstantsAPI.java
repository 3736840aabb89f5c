// Stand-in for the WeChat SDK's ConstantsAPI: the types of the responses WeChat sends back.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
