/*
 * Shares to WeChat through ShareSDK. Builds the page share parameters, takes the WeChat platform,
 * and sets a listener that turns the result into a toast. Only then is the share started.
 */
package com.mirito.shinkong.format;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;

import java.util.HashMap;

public class ShareUtils {

    /**
     * Shares a web page (title, summary, link and image) to WeChat. Any field may be null or
     * empty; an image is sent only when there is one. The outcome is shown as a toast.
     */
    public static void share(Context context, String title, String text, String url, String imageUrl) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        // Without an image the share still goes out, with only its text and link.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.setImageUrl(imageUrl);
        }
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // Set before share is called, so the result can't arrive before the listener is in place.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                ToastUtils.show(R.string.share_success);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtils.show(R.string.share_failure);
            }

            // A cancel shows no toast.
            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        platform.share(params);
    }
}
