// Replacement for versionchecklib 2.0.x's CustomVersionDialogListener (the update-check library):
// builds the update dialog that DownloadBuilder shows.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData uiData);
}
