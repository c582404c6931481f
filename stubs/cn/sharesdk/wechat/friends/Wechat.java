// Stand-in for MobTech ShareSDK's Wechat platform (WeChat sign-in and share; no service here).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";
}
