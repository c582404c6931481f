/*
 * Shows a paged list of ticket offers fetched through the API and drawn by TicketAdapter, with
 * pull-to-refresh and a "more" footer. loadTickets is the only loader: it asks for page 1 on first
 * start and on refresh, and for page + 1 from the footer button. Its callback records the page
 * that arrived, so the next "more" request follows on from it. The header has a scan button that
 * opens the QR capture screen and a message button whose icon is refreshed on resume and whenever
 * a LoginEvent is posted.
 */
package com.mirito.shinkong.ui.ticket;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.google.zxing.client.android.CaptureActivity;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.ui.home.MessageClickListener;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.view.MessageIconHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 电子优惠券Fragment
 * */

public class TicketFragment extends BaseFragment {

  SwipeRefreshLayout swipeLayout;
  ListView listView;
  TicketAdapter adapter;

  View footerView;
  RelativeLayout footerContainer;
  Button moreButton;

  /**
   * The last page that loaded with data. It only changes in loadTickets' callback, so a failed
   * request leaves the next "more" click asking for the same page.
   */
  int page = 1;
  String lastPageKey = "0";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy(). onMessageEvent only gets LoginEvent between the two
    // calls.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MessageIconHelper.updateMessageIcon(getRightButton1());
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
  }

  /**
   * MAIN thread mode delivers the event on the UI thread, which the header button update needs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(LoginEvent event) {
	  MessageIconHelper.updateMessageIcon(getRightButton1());	  
  }
  
  @Override
  public boolean shouldShowHeaderBar() {
    return true;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
    getLeftButton1().setImageResource(R.drawable.icon_head_saoma);
    getLeftButton1().setVisibility(View.VISIBLE);
    getLeftButton1().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  
    	  String[] permissions  = {Manifest.permission.CAMERA};    
    	  // The scan event is logged and the capture screen opened only when requestPermissions
    	  // returns true for the camera permission.
    	  if(requestPermissions(permissions))
    	  {
    		  // ** 统计代码 扫一扫.
    		  StatService.onEvent( getActivity(), "HOME-SCAN", "首页 - 左上角扫一扫", 1 );    		  
    		  getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));  
    	  }
      }
    });

    getRightButton1().setImageResource(R.drawable.icon_head_message);
    getRightButton1().setVisibility(View.VISIBLE);
    getRightButton1().setOnClickListener(new MessageClickListener(getActivity()));
	
    setHeaderTitle(R.string.title_ticket);
    
    View view = inflater.inflate(R.layout.fragment_ticket, null);

    swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.ticket_swipe_container);
    swipeLayout.setColorSchemeResources(R.color.btn_red_inactive,
                R.color.btn_red_active);
    listView = (ListView) view.findViewById(R.id.ticket_listview);

    footerView = inflater.inflate(R.layout.list_footer, null);
    footerContainer = (RelativeLayout) footerView.findViewById(R.id.list_footer_container);
    // The footer starts hidden and is shown only once the list holds at least one ticket.
    footerContainer.setVisibility(View.GONE);

    moreButton = (Button) footerView.findViewById(R.id.list_footer_more_btn);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadTickets(page + 1);
      }
    });

    // The footer is added before setAdapter, which older ListView versions require for footer
    // views.
    listView.addFooterView(footerView);
    adapter = new TicketAdapter(getActivity());
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          News ticket = (News) parent.getItemAtPosition(position);
          NewsDetailActivity.openNewsDetail(getActivity(), ticket.getId());
        } catch (Exception e) {
          Logger.error("", "", e);
        }
      }
    });

    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadTickets(1);
      }
    });

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first page is requested once the host activity is created; the list, adapter and footer
    // from createContentView already exist by then.
    loadTickets(1);
  }

  /**
   * 按页加载优惠券列表
   * */
  private void loadTickets(final int page) {
    // The refresh spinner is not started here; the pull gesture starts it, and both callbacks
    // clear it.
    showLoading();
    ApiClient.getApiService().getTicketActivities(page).enqueue(new Callback<SkmResult<List<News>>>() {
      @Override
      public void onFailure(Call<SkmResult<List<News>>> call,
          Throwable e) {
        hideLoading();
        swipeLayout.setRefreshing(false);
        e.printStackTrace();
      }
      @Override
      public void onResponse(Call<SkmResult<List<News>>> call,
          Response<SkmResult<List<News>>> response) {
        hideLoading();
        swipeLayout.setRefreshing(false);
        if (response.isSuccessful() && response.body().isSuceed()) {
          if (response.body().getData() != null) {
            // Stored only when data arrived, so page names the last page actually added to the
            // list.
            TicketFragment.this.page = page;
            // Page 1 replaces the list and later pages append.
            if (page == 1) {
              adapter.clear();
            }
            adapter.addAll(response.body().getData());
            adapter.notifyDataSetChanged();
          }
        }

        // The footer follows the list: it is hidden when the list is empty and shown otherwise,
        // even when the last page was short, so "more" stays available.
        if (adapter.getCount() == 0) {
          setNoDataVisible(true);
          footerContainer.setVisibility(View.GONE);
        } else {
          setNoDataVisible(false);
          footerContainer.setVisibility(View.VISIBLE);
        }
      }
    });
  }



}
