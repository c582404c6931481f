/*
 * Application start-up: onCreate sets up the image loader with its default configuration and
 * restores the saved user session before any screen runs. It also holds static fields for client
 * credentials and the WeChat payment in progress, and turns text into QR bitmaps, the signed-in
 * member's card number among them.
 */
package com.mirito.shinkong;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnelio.framework.LibApplication;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends LibApplication {

    public static String youzanClientId = "YOUR_YOUZAN_CLIENT_ID";
    public static String youzanClientSecret = "YOUR_YOUZAN_CLIENT_SECRET";

    /**
     * Set when a WeChat payment starts: the app id it was made with and the order it pays.
     */
    public static String wechatAppId;
    public static String payOrderNo;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be initialised before any image is shown, so this runs before any
        // activity starts.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        UserSession.restore(this);
    }

    public static MyApplication getInstance() {
        return (MyApplication) LibApplication.getInstance();
    }

    /**
     * A black-on-white QR code of the content, sizePx square; null when it can't be made.
     */
    public Bitmap createQrCode(String content, int sizePx) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx);
            // Row-major ARGB pixels: with sizePx 300, module (x 2, y 1) lands at index 1 * 300 + 2
            // = 302.
            int[] pixels = new int[sizePx * sizePx];
            for (int y = 0; y < sizePx; y++) {
                for (int x = 0; x < sizePx; x++) {
                    pixels[y * sizePx + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any exception from encoding or from making the bitmap is logged and turned into
            // null.
            Logger.error("", "", e);
            return null;
        }
    }

    /**
     * The signed-in member's QR code (the membership card number); null when nobody is signed in.
     */
    public Bitmap getQrCodeBitmap() {
        User user = UserSession.getUser();
        return user == null ? null : createQrCode(user.getMembershipCardNumber(), 300);
    }
}
