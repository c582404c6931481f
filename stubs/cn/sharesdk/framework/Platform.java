// Stand-in for MobTech ShareSDK's Platform (WeChat sign-in and share; no service here).
// There is no WeChat client: the client is never valid, no account is ever authorised, and a
// user-info request ends in onError.
package cn.sharesdk.framework;

public class Platform {

    private PlatformActionListener listener;

    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener != null) {
            // 8: the user-info action
            listener.onError(this, 8, new IllegalStateException("WeChat client not installed"));
        }
    }
}
