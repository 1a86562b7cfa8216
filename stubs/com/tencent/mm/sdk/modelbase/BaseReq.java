// Stand-in for the WeChat SDK, old package names (com.tencent.mm.sdk, not served by any registry): a
// request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
