/*
 * Shows the QR code bitmap held by MyApplication. onCreate inflates the layout, sets the title and
 * then fills the image view once; nothing refreshes it afterwards.
 */
package com.mirito.shinkong.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;

/**
 * 显示二维码界面
 */
public class QrcodeActivity extends BaseActivity {

    ImageView qrcodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setTitle(R.string.title_qrcode);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
        showQrcode();
    }

    private void showQrcode() {
        MyApplication app = MyApplication.getInstance();
        qrcodeImage.setImageBitmap(app.getQrCodeBitmap());
    }
}
