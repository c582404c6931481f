/*
 * Splash screen that waits three seconds and then opens MainActivity, but only once the phone
 * state and external storage read and write permissions are all granted. Each onStart checks the
 * permissions and either starts the countdown or requests the missing ones. onStop cancels the
 * countdown, so it restarts from three seconds when the screen returns. A denial shows a
 * non-cancelable dialog that asks again, opens the app's system settings page or closes the app.
 * The launch intent's data is forwarded to MainActivity.
 */
package com.mirito.shinkong.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.baidu.mobstat.StatActivity;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends StatActivity {

    private final String logTag = getClass().getSimpleName();

    CountDownTimer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Ticks every 100 ms, but only onFinish does any work, so the splash lasts 3000 ms from
        // the latest start.
        splashTimer = new CountDownTimer(3000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                goToMain();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (checkPermissions()) {
            startTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimer();
    }

    private void startTimer() {
        // Any exception from starting the timer is logged instead of ending the launch.
        try {
            splashTimer.start();
        } catch (Exception e) {
            Logger.error(logTag, e.getMessage(), e);
        }
    }

    private void cancelTimer() {
        try {
            splashTimer.cancel();
        } catch (Exception e) {
            Logger.error(logTag, e.getMessage(), e);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes on the launch intent's data URI, which may be null, so a link that opened the app
        // reaches MainActivity.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    /**
     * 权限检查
     */
    public boolean checkPermissions() {
        // Returns true only when all three permissions are already granted. Otherwise it requests
        // just the missing ones with request code 1 and returns false, so the countdown is left to
        // onRequestPermissionsResult. For example, if only storage write is missing, the request
        // array holds that single permission. When the rationale button calls this, the return
        // value is ignored and the answer still arrives in onRequestPermissionsResult.
        boolean hasAllPermissions;
        final String[] necessaryPermissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < necessaryPermissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, necessaryPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(necessaryPermissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
            hasAllPermissions = false;
        } else {
            hasAllPermissions = true;
        }
        return hasAllPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, which is the code checkPermissions uses.
        if (requestCode == 1) {
            boolean isDenied = false;
            String deniedPermission = null;
            // The loop stops at the first denied entry, so deniedPermission names it. If every
            // entry is granted, or the arrays are empty, isDenied stays false and the countdown
            // starts.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                deniedPermission = permissions[i];
                isDenied = (grantResult != PackageManager.PERMISSION_GRANTED);
                if (isDenied) {
                    break;
                }
            }
            if (isDenied) {
                showPermissionDialog(deniedPermission);
            } else {
                startTimer();
            }
        }
    }

    private void showPermissionDialog(String deniedPermission) {
        // An empty name returns before any dialog, so the countdown is not started.
        if (TextUtils.isEmpty(deniedPermission)) return;
        PermissionInfo permissionInfo = null;
        PermissionGroupInfo permissionGroupInfo = null;
        try {
            permissionInfo = getPackageManager().getPermissionInfo(deniedPermission, PackageManager.GET_META_DATA);
            permissionGroupInfo = getPackageManager().getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the permission cannot be found, no dialog is shown and the timer never starts.
        if (permissionInfo == null) return;
        // This is false after the user has chosen not to be asked again, when a new request would
        // show no prompt. In that case the positive button opens the app's Settings page instead
        // of requesting again.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("软件需要开通以下权限，立即前往授权？\n- " + permissionInfo.loadLabel(getPackageManager()))
                .setCancelable(false)
                .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining closes the splash without reaching MainActivity.
                        finish();
                    }
                });
        if (shouldShowRationale) {
            dialogBuilder.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Asks again for whatever is still missing; the answer comes back through
                    // onRequestPermissionsResult.
                    checkPermissions();
                }
            });
        } else {
            dialogBuilder.setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // On return from Settings, onStart runs checkPermissions again, which starts
                    // the countdown if access was granted there.
                    Uri uri = Uri.parse("package:" + MyApplication.getInstance().getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }
        // Non-cancelable, so back or an outside tap cannot dismiss it and the user must pick one
        // of the two buttons.
        AlertDialog permissionDialog = dialogBuilder.setCancelable(false).create();
        permissionDialog.show();
    }
}
