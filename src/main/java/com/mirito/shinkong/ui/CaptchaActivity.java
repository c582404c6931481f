/*
 * Shows a captcha image fetched from UserApi.captchaImageUrl() and returns the user's typed answer
 * to the calling activity. onCreate binds the views, sends all three clicks to one shared listener
 * and loads the first image. Tapping the image loads a new one. Submit sets RESULT_OK with the
 * trimmed text under the "captcha_text" extra, cancel sets RESULT_CANCELED, and both close the
 * screen.
 */
package com.mirito.shinkong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.url.UserApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CaptchaActivity extends Activity {

    /**
     * Both caches are off and the view is cleared before each load, so every request fetches a new
     * image instead of showing the previous captcha.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(true)
            .build();

    ImageView imageView;
    EditText captchaText;
    Button cancelButton;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        imageView = (ImageView) findViewById(R.id.captcha_image);
        captchaText = (EditText) findViewById(R.id.captcha_text);
        cancelButton = (Button) findViewById(R.id.captcha_cancel);
        submitButton = (Button) findViewById(R.id.captcha_submit);

        imageView.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        loadCaptcha();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.captcha_image:
                    loadCaptcha();
                    break;
                case R.id.captcha_submit:
                    // The input is trimmed, so an answer of only spaces counts as empty. The error
                    // hint is then shown and the screen stays open.
                    String captchaStr = captchaText.getText().toString().trim();
                    if (TextUtils.isEmpty(captchaStr)) {
                        captchaText.setError(getString(R.string.captcha_hint));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("captcha_text", captchaStr);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.captcha_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private void loadCaptcha() {
        System.out.println("-- Load Captcha --");
        // Clearing the shared loader's disk and memory caches as well means an image at the same
        // URL cannot come from an earlier load. These are the global caches, so other images in
        // the app lose their cached copies too.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().displayImage(UserApi.captchaImageUrl(), imageView, displayOptions);
    }
}
