// Stand-in for MobTech ShareSDK's Platform (WeChat sign-in and share; no service here).
// There is no WeChat client: the client is never valid, no account is ever authorised, and a
// user-info request or a share ends in onError.
package cn.sharesdk.framework;

public class Platform {

    private PlatformActionListener listener;

    /**
     * Fixed false here; the library checks whether the WeChat client is installed on the device.
     */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    /**
     * Does nothing here; the library clears the stored authorisation for the platform.
     */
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

    public static final int SHARE_WEBPAGE = 4;

    public void share(ShareParams params) {
        if (listener != null) {
            // 9: the share action
            listener.onError(this, 9, new IllegalStateException("WeChat client not installed"));
        }
    }

    /**
     * What a share hands to the platform; any field may be left unset.
     */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
