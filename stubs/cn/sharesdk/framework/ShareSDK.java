// Stand-in for MobTech ShareSDK's ShareSDK (WeChat sign-in and share; no service here).
// Hands out the one platform the app names, Wechat.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }
}
