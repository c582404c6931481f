// Replacement for versionchecklib 2.0.x's RequestVersionListener (the update-check library).
// Called on the main thread with the reply body; a non-null UIData asks for the update dialog.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
