/*
 * Lists the current shop's classrooms in an expandable list whose groups stay open, where each
 * child is an event that opens in NewsDetailActivity when tapped. loadClassrooms runs at start and
 * on pull-to-refresh. It replaces the adapter's data, expands every group and then updates the
 * no-data view.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Response;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Classroom;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.List;

public class ClassroomActivity extends BaseActivity {

  SwipeRefreshLayout refreshLayout;
  ExpandableListView       listView;
  
  ClassroomAdapter adapter;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_classroom);
    setTitle(R.string.title_classroom);
    
    initViews();
    initData();
  }
  
  private void initViews() {
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.venue_list_refresh);
    refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
    listView = (ExpandableListView) findViewById(R.id.venue_list);
    // There is no group indicator, since groups cannot be collapsed here.
    listView.setGroupIndicator(null);
    listView.setDividerHeight(2);
    adapter = new ClassroomAdapter(this);
    listView.setAdapter(adapter);
    
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadClassrooms();
      }
    });
    
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the tap, so the list never collapses or expands a group.
        return true;
      }
    });
    
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
          // Children are cast to News; a failed cast or lookup is only printed.
          News news = (News) adapter.getChild(groupPosition, childPosition);
          NewsDetailActivity.openNewsDetail(ClassroomActivity.this, news.getId());
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Returning false leaves the list's default child-click handling in place.
        return false;
      }
    });
    
  }
  
  private void initData() {
    loadClassrooms();
  }
  
  private void loadClassrooms() {
    showLoading();
    refreshLayout.setRefreshing(true);
    String shopId = UserSession.getCurrentShop().getId();
    ApiClient.getApiService().getClassroomList(shopId).enqueue(new retrofit2.Callback<SkmResult<List<Classroom>>>() {

      @Override
      public void onResponse(Call<SkmResult<List<Classroom>>> call, Response<SkmResult<List<Classroom>>> response) {
        hideLoading();
        refreshLayout.setRefreshing(false);
        if(response.isSuccessful()){
          if (response.body().isSuceed()) {
            adapter.setClassrooms(response.body().getData());
            adapter.notifyDataSetChanged();
            // Groups are expanded after notifyDataSetChanged, so the count covers the new data.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
              listView.expandGroup(i);
            }
          } else {
            // An error result keeps the old data and shows the server's message; a non-successful
            // HTTP response shows nothing.
            ToastUtils.show(response.body().getErrorMessage());
          }
        }
        // Runs after every response, so the no-data view matches whatever the adapter now holds.
        updateEmptyState();
      }

      @Override
      public void onFailure(Call<SkmResult<List<Classroom>>> call, Throwable t) {
        t.printStackTrace();
        hideLoading();
        refreshLayout.setRefreshing(false);
        // On failure the earlier data stays, and the no-data view reflects it.
        updateEmptyState();
      }
    });
    
  }
  
  private void updateEmptyState() {
    if (adapter.getGroupCount() == 0) {
      setNoDataVisible(true);
    } else {
      setNoDataVisible(false);
    }
  }
  
}
