// Stand-in for the camera QR scanner activity com.google.zxing.client.android.CaptureActivity
// (a device; no camera here). It scans nothing and finishes at once with RESULT_CANCELED, so
// callers that wait for "park_id" get no result.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
