/*
 * Shows the QR code bitmap held by the application object on a full-size screen. Tapping either
 * the image or its surrounding container finishes the activity.
 */
package com.mirito.shinkong.ui.member;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;

@Deprecated
public class BigQrcodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_big);
		setupViews();
	}

	private void setupViews() {
		ImageView image = (ImageView) findViewById(R.id.qrcode_big_image);
		View container = findViewById(R.id.qrcode_big_container);
		MyApplication app = MyApplication.getInstance();
		// The bitmap comes from the application instance rather than from the intent, so this
		// screen shows whatever was stored there last.
		Bitmap bitmap = app.getQrCodeBitmap();
		image.setImageBitmap(bitmap);
		image.setOnClickListener(closeListener);
		container.setOnClickListener(closeListener);
	}

	/**
	 * Shared by the image and the container, so a tap anywhere closes the screen.
	 */
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
