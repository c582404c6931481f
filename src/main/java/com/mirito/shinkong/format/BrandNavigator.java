/*
 * Builds a brand's page address from WebUrls and opens it in WebBrowserActivity.
 */
package com.mirito.shinkong.format;

import android.content.Context;

import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.url.WebUrls;

public class BrandNavigator {

    /**
     * Opens the brand's detail page in the app's browser.
     */
    public static void openBrandDetail(Context context, String brandId) {
        WebBrowserActivity.launch(context, WebUrls.brandInfoUrl(brandId));
    }
}
