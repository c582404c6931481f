/*
 * A base activity that keeps itself registered with the default EventBus from creation to
 * destruction. It also forwards pause and resume to Baidu StatService and JPush, and offers a
 * runtime permission flow. requestMissingPermissions asks only for ungranted permissions, under
 * request code 1. onRequestPermissionsResult matches that code, and on a denial
 * showPermissionDialog offers either asking again or opening the app's settings page.
 */
package com.mirito.shinkong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.mirito.shinkong.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnalysisActivity extends FragmentActivity {

  /**
   * The isRegistered(this) checks keep the registration in onCreate and the removal in onDestroy from
   * running twice.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // EventBus.register throws when a subscriber class has no @Subscribe methods. The empty catch
    // lets subclasses without subscribers start normally.
    try {
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Each pause and each resume is reported to both SDKs, in matching pairs.
    StatService.onPause(this);
    JPushInterface.onPause(this);

  }

  @Override
  protected void onResume() {
    super.onResume();
    StatService.onResume(this);
    JPushInterface.onResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
    } catch (Exception e) {
    }
  }

  /**
   * 请求权限
   *
   * @param permissions
   */
  public boolean requestMissingPermissions(String[] permissions) {
    // Returns true when nothing needs asking, including for a null or empty array. False means a
    // system request was launched, and its answer arrives in onRequestPermissionsResult. With
    // CAMERA granted and STORAGE not, only STORAGE is requested.
    if (permissions == null || permissions.length == 0) {
      return true;
    }
    List<String> missingList = new ArrayList<>();
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      if (ActivityCompat.checkSelfPermission(this, permission)
          != PackageManager.PERMISSION_GRANTED) {
        missingList.add(permission);
      }
    }
    if (missingList.size() > 0) {
      String[] missingArray = missingList.toArray(new String[missingList.size()]);
      ActivityCompat.requestPermissions(this, missingArray, 1);
      return false;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1) {
      boolean denied = false;
      String permission = null;
      // Only the first denied permission is reported. An empty grantResults array, as after an
      // interrupted request, shows no dialog.
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          permission = permissions[i];
          denied = true;
          break;
        }
      }
      if (denied) {
        showPermissionDialog(permission);
      }
    }
  }

  private void showPermissionDialog(String permission) {
    if (TextUtils.isEmpty(permission)) {
      return;
    }
    final String[] requestPermissions = new String[]{permission};
    PermissionInfo pi = null;
    PermissionGroupInfo gi = null;
    try {
      // The permission's label is shown in the dialog. If the lookup throws NameNotFoundException
      // or either info is null, no dialog appears.
      pi = getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
      gi = getPackageManager().getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (pi == null || gi == null) {
      return;
    }
    // True when the user has denied before but can still be asked, so the positive button asks
    // again. False after a permanent denial, so the button opens the app's settings screen
    // instead.
    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle("提示").setMessage("软件需要开通以下权限，立即前往授权？\n- " + pi.loadLabel(getPackageManager()))
        .setCancelable(false)
        .setNegativeButton("不了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    if (shouldShowRequestPermissionRationale) {
      builder.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Asking again uses the same request code, so another denial shows this dialog again.
          requestMissingPermissions(requestPermissions);
        }
      });
    } else {
      builder.setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.parse("package:" + MyApplication.getInstance().getPackageName());
          intent.setData(uri);
          startActivity(intent);
        }
      });
    }
    builder.setCancelable(false);
    builder.create().show();
  }
}
