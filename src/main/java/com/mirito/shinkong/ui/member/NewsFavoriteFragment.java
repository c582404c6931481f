/*
 * Shows the current user's favorite news items for the current shop. A tap opens the news detail,
 * and a long press offers to remove the item from favorites. initView styles the list and its
 * empty state and wires up the long press. loadData fetches all favorites in one blocking call
 * that yields null on any error, and getAdapter hands out one reused adapter. removeFavorite sends
 * the removal asynchronously and calls refresh only when the server reports success, so the list
 * is reloaded from the server rather than edited in place.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.BaseListFragment;
import com.ixnelio.framework.util.DensityUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.ui.news.NewsListAdapter;

import java.util.List;

/**
 * 收藏-新闻
 */
public class NewsFavoriteFragment extends BaseListFragment<News> {
    
    /**
     * Built on the first getAdapter call and kept, so reloads reuse one adapter.
     */
    NewsListAdapter newsAdapter;
    
    @Override
    public void initView() {
        super.initView();
        getSwipeRefreshLayout().setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
        getEmptyTextView().setText("您还没有收藏");
        // The bounds are set by hand because setCompoundDrawables uses them as given; the icon
        // keeps its minimum size and sits above the empty message.
        Drawable empty = getResources().getDrawable(R.drawable.icon_empty);
        empty.setBounds(0, 0, empty.getMinimumWidth(), empty.getMinimumHeight());
        getEmptyTextView().setCompoundDrawables(null, empty, null, null);
        // 20 dp, converted to pixels for this screen's density, separates the icon from the text.
        getEmptyTextView().setCompoundDrawablePadding(DensityUtils.dip2px(getContext(), 20.0F));
        getEmptyTextView().setTextColor(getResources().getColor(R.color.font_gray));
        // A divider height of 0 removes the list's built-in separator lines.
        getItemListView().setDividerHeight(0);
        
        getItemListView().setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                try {
                    News news = (News) parent.getItemAtPosition(position);
                    // cancelMenuItems holds a single entry, so the handler acts only on index 0.
                    new AlertDialog.Builder(getActivity()).setItems(cancelMenuItems,
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        removeFavorite(news.getId());
                                    }
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Returns true even when the dialog could not be built, so a long press never
                // falls through to an item click.
                return true;
            }
            
        });
    }
    
    /**
     * The single long-press menu entry; its position 0 is what onClick checks.
     */
    String[] cancelMenuItems = new String[] {"取消收藏"};
    
    @Override
    public List<News> loadData() {
        // Reads the shop and user ids from the session and blocks until the server answers. A
        // missing session, a failed call or a null body all end in the catch and return null.
        try {
            String storeId = UserSession.getCurrentShop().getId();
            String userId = UserSession.getUser().getId();
            SkmResult<List<News>> result = ApiClient.getApiService()
                    .getCollectedActivities(storeId, userId).execute().body();
            return result.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public List<News> loadMoreData() {
        // No paging here; null is returned every time.
        return null;
    }
    
    @Override
    public ArrayAdapter<News> getAdapter() {
        if (newsAdapter == null) {
            // NewsListAdapter is used with its default settings; unlike the brand list, nothing is
            // configured after creation.
            newsAdapter = new NewsListAdapter(getActivity());
        }
        return newsAdapter;
    }
    
    @Override
    public void onItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        super.onItemClicked(adapter, view, position, id);
        try {
            News news = (News) adapter.getItemAtPosition(position);
            // Only the id is passed to the detail screen. Errors from the cast or the launch are
            // logged through Logger.
            NewsDetailActivity.openNewsDetail(getActivity(), news.getId());
        } catch (Exception e) {
            Logger.error("", "", e);
        }
    }
    
    private void removeFavorite(String newsId) {
        String userId = UserSession.getUser().getId();
        // enqueue keeps the network call off the main thread; the callbacks only print failures
        // and do not tell the user.
        ApiClient.getApiService().cancelActivityCollect(newsId, userId).enqueue(new Callback<SkmResult>() {
            
            @Override
            public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                // The list is reloaded only when both the HTTP status and the body report success;
                // otherwise the item stays in the list.
                if (response.isSuccessful()) {
                    SkmResult result = response.body();
                    if (result.isSuceed()) {
                        refresh();
                    }
                }
            }
            
            @Override
            public void onFailure(Call<SkmResult> call, Throwable error) {
                error.printStackTrace();
            }
        });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.setup(getActivity());
    }
    
}
