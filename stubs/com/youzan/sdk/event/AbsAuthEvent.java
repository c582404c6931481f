// Stand-in for the YouZan shop SDK's AbsAuthEvent (shop sign-in; no service here).
// The shop asks the app for its user; needLogin says whether the page requires sign-in.
package com.youzan.sdk.event;

import android.view.View;

public abstract class AbsAuthEvent {

    public abstract void call(View view, boolean needLogin);
}
