/*
 * Adds page analytics and runtime-permission handling to fragments. onResume and onPause report
 * the start and end of a page to StatService, named by the concrete subclass.
 * requestPermissions(String[]) asks the system only for the permissions that are not granted yet,
 * using request code 1. The system's answer comes back later through onRequestPermissionsResult.
 * On the first denied permission it builds a non-cancelable dialog that offers either a fresh
 * request or the app's system settings page.
 */
package com.mirito.shinkong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.mirito.shinkong.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // getClass() resolves to the runtime subclass, so each screen is counted under its own
        // simple name.
        StatService.onPageStart(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(), getClass().getSimpleName());
    }

    /**
     * Returns true only when nothing is missing; null or empty input counts as already granted.
     * When anything is missing it returns false at once, and the user's answer arrives
     * asynchronously in onRequestPermissionsResult.
     */
    public boolean requestPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        List<String> missingPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            int grantState = ActivityCompat.checkSelfPermission(getActivity(),
                    permissions[i]);

            if (grantState != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        boolean hasPermission = false;
        if (missingPermissions.size() > 0) {
            // Only the missing subset is requested, and code 1 ties this request to the check in
            // onRequestPermissionsResult.
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used by requestPermissions(String[])
        if (requestCode == 1) {
            boolean deny = false;
            String permission = null;
            // The loop breaks on the first denial, so permission names the first denied entry. For
            // example, results [GRANTED, DENIED, DENIED] show the dialog only for the second
            // permission; if all are granted, deny stays false and no dialog appears.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                permission = permissions[i];

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deny = true;
                    break;
                }
            }

            if (deny) {
                showPermissionDialog(permission);
            }
        }
    }

    private void showPermissionDialog(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        final String[] perm = new String[]{permission};

        PermissionInfo permissionInfo = null;
        PermissionGroupInfo permissionGroupInfo = null;
        try {
            // The group lookup needs permissionInfo.group. A NameNotFoundException from either
            // lookup leaves one or both infos null, and the check below then returns without
            // showing a dialog.
            permissionInfo = getActivity().getPackageManager().getPermissionInfo(permission,
                    PackageManager.GET_META_DATA);
            permissionGroupInfo = getActivity().getPackageManager().getPermissionGroupInfo(
                    permissionInfo.group, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (permissionInfo == null || permissionGroupInfo == null) {
            return;
        }
        // The rationale flag is false when the user has chosen not to be asked again. In that case
        // a new request would be refused without a prompt, so the else branch sends the user to
        // the settings screen instead.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(
                        "软件需要开通以下权限，立即前往授权？\n- "
                                + permissionInfo.loadLabel(getActivity().getPackageManager()))
                .setCancelable(false)
                .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        if (shouldShowRationale) {
            builder.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This asks again for just this one permission through the same request code,
                    // so a second denial brings this dialog back.
                    requestPermissions(perm);
                }
            });
        } else {
            builder.setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI with the app's own package name opens its application-details
                    // page in system settings.
                    intent.setData(Uri.parse("package:"
                            + MyApplication.getInstance().getPackageName()));
                    PermissionFragment.this.startActivity(intent);
                }
            });
        }
        builder.setCancelable(false);
        builder.create().show();
    }
}
