/*
 * Hosts a web store page in a YouzanBrowser. It loads the URL carried as intent data, mirrors page
 * progress and title into the progress bar and screen title, and lets the header button share the
 * current page. When the page raises its auth event, a logged-in user gets a token fetched from
 * the API and synced into the browser. Otherwise, if the event asks for login, the login screen is
 * opened for a result, and a successful return triggers the same token fetch. Lifecycle calls are
 * forwarded to the browser, and back walks browser history before leaving.
 */
package com.mirito.shinkong.ui.shop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.YouZanResult;
import com.mirito.shinkong.bean.YouZanToken;
import com.mirito.shinkong.format.ShareUtils;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * 有赞商城
 */
public class YouZanActivity extends BaseActivity {
  public static String domain = "youzan.com";
  YouzanBrowser browser;
  private ProgressBar progressBar;
  private final String tag = getClass().getSimpleName();
  /**
   * This request code ties the result in onActivityResult to the login started from the auth
   * event.
   */
  private final int loginRequestCode = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_youzan);

    getRightButton1().setImageResource(R.drawable.icon_head_share);
    getRightButton1().setVisibility(View.VISIBLE);
    getRightButton1().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Title and URL are those of the page currently shown. Any exception is printed and the
        // click is otherwise ignored.
        try {
          String title = browser.getTitle();
          String url = browser.getUrl();
          ShareUtils.share(YouZanActivity.this, title, "", url, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.youzan_browser_proress);
    browser = (YouzanBrowser) findViewById(R.id.youzan_browser);

    // Falls back to an empty string when the intent carries no data; start() only launches this
    // screen with a non-empty URL.
    String url =
        !TextUtils.isEmpty(getIntent().getDataString()) ? getIntent().getDataString()
            : "";
    browser.loadUrl(url);
    browser.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progressBar.setProgress(newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        setTitleText(title);
      }
    });
    browser.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
      }
    });

    // isLogin is consulted only when nobody is logged in; a present user always triggers a token
    // fetch, whatever isLogin says.
    browser.subscribe(new AbsAuthEvent() {
      @Override
      public void call(View view, final boolean isLogin) {
        if (UserSession.getUser() != null) {
          loadToken();
        } else if (isLogin) {
          Intent intent = new Intent(YouZanActivity.this, LoginActivity.class);
          startActivityForResult(intent, loginRequestCode);
        }
      }
    });
  }

  // Fetches the Youzan token for the logged-in user and syncs it into the browser
  private void loadToken() {
    // This guard is needed because onActivityResult calls loadToken without checking the session.
    if(UserSession.getUser()==null){
      return;
    }
    final String uid = UserSession.getUser().getId();
    ApiClient.getYouZanApiService().login(MyApplication.youzanClientId,
        MyApplication.youzanClientSecret, uid).enqueue(
        new Callback<YouZanResult<YouZanToken>>() {
          @Override
          public void onResponse(Call<YouZanResult<YouZanToken>> call,
                        Response<YouZanResult<YouZanToken>> response) {
            // The token is synced only when the HTTP response is successful and its body reports
            // success. Other responses and network failures leave the browser without a synced
            // token and show nothing to the user.
            if (response.isSuccessful() && response.body().isSuceed()) {
              YouZanToken token = response.body().getData();
              browser.sync(token.toToken());
            }
          }

          @Override
          public void onFailure(Call<YouZanResult<YouZanToken>> call, Throwable t) {
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the request code and RESULT_OK must match, so a cancelled login does not fetch a token.
    if (resultCode == RESULT_OK && requestCode == loginRequestCode) {
      loadToken();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Each lifecycle forward is null-checked and wrapped, so an exception from the browser is
    // logged instead of escaping the activity callback.
    try {
      if (browser != null) {
        browser.onPause();
      }
    } catch (Exception e) {
      Logger.error(tag, "", e);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      if (browser != null) {
        browser.onResume();
      }
    } catch (Exception e) {
      Logger.error(tag, "", e);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (browser != null) {
        browser.destroy();
      }
    } catch (Exception e) {
      Logger.error(tag, "", e);
    }
  }

  @Override
  public void onBackPressed() {
    try {
      // Back walks the browser's history first; only when there is no history does it close the
      // activity.
      if (browser.canGoBack()) {
        browser.goBack();
      } else {
        super.onBackPressed();
      }
    } catch (Exception e) {
      Logger.error(tag, "", e);
    }
  }

  /**
   * Launches only with a non-null context and a non-empty URL, sent as the intent data that
   * onCreate loads; otherwise it does nothing.
   */
  public static void start(Context context, String url) {
    if (context != null && !TextUtils.isEmpty(url)) {
      Intent intent = new Intent(context, YouZanActivity.class);
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
    }
  }
}
