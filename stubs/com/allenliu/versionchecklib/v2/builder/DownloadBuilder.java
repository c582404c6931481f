// Replacement for versionchecklib 2.0.x's DownloadBuilder (the update-check library).
// When the listener turns the reply into UIData, it shows the dialog that the
// CustomVersionDialogListener builds, on the context given to excuteMission (as soon as both are
// there). The views named versionchecklib_version_dialog_commit (opens the download URL) and
// versionchecklib_version_dialog_cancel close the dialog.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class DownloadBuilder {

    private final RequestVersionListener listener;
    private CustomVersionDialogListener dialogListener;
    private Context context;
    private UIData uiData;

    DownloadBuilder(RequestVersionListener listener) {
        this.listener = listener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    public void excuteMission(Context context) {
        this.context = context;
        showDialog();
    }

    void onReply(String body) {
        uiData = listener.onRequestVersionSuccess(body);
        showDialog();
    }

    void onFailure(String message) {
        listener.onRequestVersionFailure(message);
    }

    private void showDialog() {
        if (uiData == null || context == null || dialogListener == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final Context dialogContext = context;
        final UIData data = uiData;
        final Dialog dialog = dialogListener.getCustomVersionDialog(dialogContext, data);
        View commit = findView(dialog, "versionchecklib_version_dialog_commit");
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The library downloads the APK itself and offers to install it. This stub
                    // only hands the URL to ACTION_VIEW, and an empty URL just closes the dialog.
                    if (!TextUtils.isEmpty(data.getDownloadUrl())) {
                        dialogContext.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(data.getDownloadUrl())));
                    }
                    dialog.dismiss();
                }
            });
        }
        View cancel = findView(dialog, "versionchecklib_version_dialog_cancel");
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private View findView(Dialog dialog, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }
}
