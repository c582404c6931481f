/*
 * Shows one event. A web view renders the page at the event's info URL, while a separate request
 * fetches the event record used for sharing and for the favorite state. The first header button
 * toggles the favorite and the second one shares. The favorite state lives in the first button's
 * tag, where non-null means favorited, and updateFavoriteIcon is what sets it. openNewsDetail
 * starts the screen and passes the id under the extra key that initData reads back, and a
 * login-state event reloads the page.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.format.ShareUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.url.ActivityApi;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.mirito.shinkong.view.CommonWebView;
import com.mirito.shinkong.view.LinkWebViewClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDetailActivity extends BaseActivity {
  
  private CommonWebView webView;
  private ProgressBar  progressBar;
  
  /**
   * Read from the launching intent. The favorite actions return early when it is empty.
   */
  String newsId;
  /**
   * Null until fetchNewsDetail succeeds; sharing reads it.
   */
  News news;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.news_detail);
    setTitle(R.string.news_detail);
    initViews();
    initData();
  }
  
  private void initViews() {
    getRightButton1().setVisibility(View.VISIBLE);
    getRightButton1().setImageResource(R.drawable.icon_head_favorite);
    getRightButton1().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleFavorite();
      }
    });
    //分享
    getRightButton2().setVisibility(View.VISIBLE);
    getRightButton2().setImageResource(R.drawable.icon_head_share);
    getRightButton2().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // news comes from fetchNewsDetail. Any exception while building the share is printed and
          // nothing is shared.
          String title = news.getTitle();
          String subtitle = news.getSubTitle();
          // An empty subtitle falls back to the default summary string.
          if (TextUtils.isEmpty(subtitle)) {
            subtitle = getString(R.string.share_activity_summary);
          }
          String imageUrl = ImageUrlHelper.getImageUrl(news.getIcon());
          // The shared link is the same info URL the web view loads.
          String shareUrl = ActivityApi.activityInfoUrl(news.getId());
          ShareUtils.share(NewsDetailActivity.this, title, subtitle, shareUrl, imageUrl);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
    webView = (CommonWebView) findViewById(R.id.news_detail_webview);
    webView.setWebViewClient(new LinkWebViewClient(this) {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The progress bar is visible from the start to the end of each page load, including
        // reloads.
        progressBar.setVisibility(View.GONE);
      }
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The page's own title replaces the screen title set in onCreate.
        setTitleText(title);
      }
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.debug("", "Pregress: "+newProgress);
        // newProgress is the 0 to 100 value the web view reports.
        progressBar.setProgress(newProgress);
      }

    });
  }
  
  private void initData() {
    
    // With no extra or an empty id, nothing loads and the record stays null.
    if (getIntent().hasExtra("EXTRA_NEWS_ID")) {
      newsId = getIntent().getStringExtra("EXTRA_NEWS_ID");
      
      if (!TextUtils.isEmpty(newsId)) {
        String url = ActivityApi.activityInfoUrl(newsId);
        // The page and the record load at the same time; the web view does not wait for
        // fetchNewsDetail.
        webView.loadUrl(url);
        // 获取新闻信息
        fetchNewsDetail(newsId);
      }
    }
    
  }
    
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * 重新刷新 Web 页面
   * @param event LoginStateEvent
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(LoginStateEvent event) {
    // Delivered on the main thread because of ThreadMode.MAIN, so the web view can be touched
    // directly. The reload lets the page reflect the new login state.
    webView.reload();
  }
  
  private void fetchNewsDetail(String newsId) {
    ApiClient.getApiService().getActivityInfo(newsId).enqueue(new retrofit2.Callback<SkmResult<News>>() {
      @Override
      public void onFailure(Call<SkmResult<News>> call, Throwable t) {
        t.printStackTrace();
      }

      @Override
      public void onResponse(Call<SkmResult<News>> call, Response<SkmResult<News>> response) {
        // Only a successful result replaces news, and only a non-null record updates the icon.
        if (response.isSuccessful() && response.body().isSuceed()) {
          news = response.body().getData();
          if (news != null) {
            // 更新 收藏状态
            updateFavoriteIcon(news.isHasFavorite());
          }
        }
      }
    });
  }
  
  private void toggleFavorite() {
    // With no logged-in user, the login screen opens and the favorite is left unchanged.
    if (UserSession.getUser() == null) {
      // 跳转登录
      Intent intent = new Intent(NewsDetailActivity.this, LoginActivity.class);
      startActivity(intent);
      return;
    }
    
    if (TextUtils.isEmpty(newsId)) {
      return;
    }
    
    // 执行 Add/Remove 收藏
    if (getRightButton1().getTag() == null) {
      addFavorite();
    } else {
      removeFavorite();
    }
      
  }
  
  private void addFavorite() {
    // toggleFavorite has already checked that a user exists before calling this.
    String userId = UserSession.getUser().getId();
    showLoading();
    ApiClient.getApiService().collectActivity(newsId, userId).enqueue(new retrofit2.Callback<SkmResult>() {
      @Override
      public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
        hideLoading();
        if (response.isSuccessful() && response.body().isSuceed()) {
          // The icon and tag change only after the server confirms, so a failure leaves them as
          // they were.
          updateFavoriteIcon(true);
        }
      }

      @Override
      public void onFailure(Call<SkmResult> call, Throwable t) {
        hideLoading();
        t.printStackTrace();
      }
    });
  }
  
  private void removeFavorite() {
    String userId = UserSession.getUser().getId();
    showLoading();
    ApiClient.getApiService().cancelActivityCollect(newsId, userId).enqueue(new retrofit2.Callback<SkmResult>() {
      @Override
      public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
        hideLoading();
        if (response.isSuccessful() && response.body().isSuceed()) {
          updateFavoriteIcon(false);
        }
      }
      @Override
      public void onFailure(Call<SkmResult> call, Throwable t) {
        hideLoading();
        t.printStackTrace();
      }
    });
  }

  private void updateFavoriteIcon(boolean favorited) {
    if (favorited) {
      getRightButton1().setImageResource(R.drawable.icon_head_favorited);
      // Tag true marks the event as favorited; toggleFavorite checks only for null.
      getRightButton1().setTag(true);
    } else {
      getRightButton1().setImageResource(R.drawable.icon_head_favorite);
      getRightButton1().setTag(null);
    }
  }
  
  public static void openNewsDetail(Context context, String newsId) {
    // A null context is ignored and nothing starts.
    if (context != null) {
      Intent intent = new Intent(context, NewsDetailActivity.class);
      // This key must match the one initData reads, or the screen opens with no id.
      intent.putExtra("EXTRA_NEWS_ID", newsId);
      context.startActivity(intent);
    }
  }
}
