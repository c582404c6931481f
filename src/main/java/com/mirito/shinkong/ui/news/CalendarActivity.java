/*
 * Shows a paged list of calendar events inside a drop-down filter menu with two tabs, one listing
 * venues and one holding a month calendar. Picking a venue, picking or clearing a day, and pulling
 * to refresh all reload page one through loadPage. loadPage reads the current venue and selected
 * day and hands them to loadNews, while the footer button asks for the page after currentPage.
 * Venues and the days that have events are fetched on their own, and each event day of the shown
 * month gets a dot. selectedVenue, the calendar selection and currentPage are shared state that
 * every load reads.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelio.framework.util.DateUtil;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.Venue;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.DropDownMenu;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class CalendarActivity extends BaseActivity {
  
  // Views  
  SwipeRefreshLayout refreshLayout;
  ListView            newsListView;
  View                listFooter;
  RelativeLayout      footerContainer;
  Button              loadMoreButton;

  DropDownMenu dropDownMenu;
  // Calendar Filter
  MaterialCalendarView calendarView;  
  // Venue Filter
  VenueFilterAdapter venueAdapter;
  // Adapters
  NewsListAdapter    newsAdapter;
  // Data 
  List<View> tabViews = new ArrayList<>();
  /**
   * Tab labels in menu order: index 0 is the venue tab and index 1 the calendar tab, the same
   * order the views go into tabViews. The handlers restore these labels when a filter is reset, so
   * both lists must stay in the same order.
   */
  String[] tabTitles = {"场地", "日历"};
  /**
   * Last page loaded with a successful result. It is set only on success, so after a failed
   * load-more the button asks for the same next page again.
   */
  int currentPage = 1;
  /**
   * Null until a venue row is tapped. Row 0 is the placeholder added in loadVenues, and this code
   * never sets its id.
   */
  Venue selectedVenue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calendar);
    setTitle(R.string.title_activity_calendar);
    
    // initViews must run first, because initData and loadVenues use the refreshLayout,
    // calendarView and adapters it creates.
    initViews();
    initData();
    loadVenues();
  }

  private void initViews() {
    
    // News ListView
    View  contentView = LayoutInflater.from(this).inflate(R.layout.news_list_fragment, null);
    refreshLayout      = (SwipeRefreshLayout) contentView.findViewById(R.id.news_swipe_container);
    refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
    newsListView        = (ListView) contentView.findViewById(R.id.news_listview);
    listFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
    footerContainer = (RelativeLayout) listFooter.findViewById(R.id.list_footer_container);
    // The footer starts hidden, and loadNews shows it only once the list holds at least one item.
    footerContainer.setVisibility(View.GONE);
    loadMoreButton = (Button) listFooter.findViewById(R.id.list_footer_more_btn);
    loadMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With currentPage 2 this asks for page 3. setLoadingState disables the button while a
        // load runs, so the same page is not requested twice.
        loadPage(currentPage + 1);
      }
    });
    newsListView.addFooterView(listFooter);

    newsAdapter  = new NewsListAdapter(this);
    newsListView.setAdapter(newsAdapter);
    newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // The footer was added with no data, so tapping it gives a null item; the throw that
         // follows is caught and only logged.
         try {
           News news = (News)parent.getItemAtPosition(position);
           NewsDetailActivity.openNewsDetail(CalendarActivity.this, news.getId());
         } catch (Exception e) {
           Logger.error("", "", e);
         }
      }
    });
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadFirstPage();
       }
    });

    // Filter menu
    dropDownMenu = (DropDownMenu) findViewById(R.id.calendar_dropDownMenu);
    
    // Venue Filter
    View venueFilterView = View.inflate(this, R.layout.activity_brand_filter2, null);
    ListView venueFilterList = (ListView) venueFilterView.findViewById(R.id.brand_floor_list);
    venueFilterList.setBackgroundColor(Color.WHITE);
    venueAdapter = new VenueFilterAdapter(this);
    venueFilterList.setAdapter(venueAdapter);
    venueFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // Marks the tapped row so getView draws it disabled, then redraws the list.
          venueAdapter.setSelectedPosition(position);
          venueAdapter.notifyDataSetChanged();
          selectedVenue = (Venue) parent.getItemAtPosition(position);
          // loadFirstPage reads selectedVenue, so the assignment above must come before this call.
          loadFirstPage();
          // Row 0 is the all-venues placeholder, so the tab goes back to its default label instead
          // of showing the placeholder's name.
          if(position == 0){
            dropDownMenu.setTabText(tabTitles[0]);
          }else{
            dropDownMenu.setTabText(selectedVenue.getName());
          }
          dropDownMenu.closeMenu();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    
    // Calendar Filter
    View calFilterView = View.inflate(this, R.layout.activity_calendar_filter, null);
    calendarView = (MaterialCalendarView) calFilterView.findViewById(R.id.cal_calendarView);
    calendarView.setTitleFormatter(new TitleFormatter() {
      @Override
      public CharSequence format(CalendarDay day) {
        return DateUtil.formatDate(day.getCalendar().getTime(), "yyyy年MM月");
      }
    });
    
    calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
      @Override
      public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // CalendarDay counts months from zero like java.util.Calendar, so one is added: the third
        // month arrives as 2 and is sent as 3.
        loadCalendarDates(date.getYear(), date.getMonth() + 1);
      }
    });
    
    calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
      @Override
      public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only a selection renames the tab. A deselection still reloads page one, and since
        // nothing is selected no date is sent.
        if (selected) {
          dropDownMenu.setTabText(DateUtil.formatDate(date.getCalendar().getTime(), "yyyy年MM月dd日"));
          dropDownMenu.closeMenu();
        }
        loadFirstPage();
      }
    });
    calFilterView.findViewById(R.id.cal_show_all).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no selected day, loadPage sends a null date, so the list covers every day.
        calendarView.clearSelection();
        dropDownMenu.setTabText(tabTitles[1]);
        dropDownMenu.closeMenu();
        loadFirstPage();
      }
    });

    tabViews.add(venueFilterView);
    tabViews.add(calFilterView);
    // setupMenu pairs titles and views by index.
    dropDownMenu.setupMenu(Arrays.asList(tabTitles), tabViews, contentView);
  }

  private void initData() {
    loadFirstPage();
  }
  
  private void loadFirstPage() {
    loadPage(1);
  }
  
  private void loadPage(int page) {
    try {
      // A null venue id or a null date means no filter of that kind is sent.
      String venueId = selectedVenue != null ? selectedVenue.getId() : null;
      String eventTime = calendarView.getSelectedDate() != null ? DateUtil.formatDate(calendarView.getSelectedDate().getDate(), "yyyy-MM-dd HH:mm:ss") : null;
      loadNews(venueId, eventTime, page);
    } catch (Exception e) {
      // Any exception while building the filters is printed, and no request is made.
      e.printStackTrace();
    }
  }

  private void loadNews(String venueId, final String dateStr, final int page) {
    // All three busy indicators are turned on here and turned off in both callbacks.
    refreshLayout.setRefreshing(true);
    showLoading();
    setLoadingState(true);
    ApiClient.getApiService().getActivityCalendarList(venueId, dateStr, page).enqueue(new retrofit2.Callback<SkmResult<List<News>>>() {

      @Override
      public void onResponse(Call<SkmResult<List<News>>> call, Response<SkmResult<List<News>>> response) {
        hideLoading();
        refreshLayout.setRefreshing(false);
        setLoadingState(false);
        if (response.isSuccessful() && response.body().isSuceed()) {
          // Only a successful result moves currentPage. Page 1 replaces the list and later pages
          // append to it.
          currentPage = page;
          if (page == 1) {
            newsAdapter.clear();
          }
          // If page 1 comes back with null data, the list is still cleared and stays empty.
          if (response.body().getData() != null) {
            newsAdapter.addAll(response.body().getData());
          }
          newsAdapter.notifyDataSetChanged();
        }
        // The footer shows only when the list has items, so an empty result hides the load-more
        // button.
        if (newsAdapter == null || newsAdapter.getCount() == 0) {
          footerContainer.setVisibility(View.GONE);
        } else {
          footerContainer.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(Call<SkmResult<List<News>>> call, Throwable t) {
        hideLoading();
        refreshLayout.setRefreshing(false);
        setLoadingState(false);
        t.printStackTrace();
      }
    });

  }
  

  private void loadVenues() {
    // Venues are requested for the session's current shop; getActivityDates below takes only a
    // year and month.
    String shopId = UserSession.getCurrentShop().getId();
    ApiClient.getApiService().getCalendarVenues(shopId).enqueue(new retrofit2.Callback<SkmResult<List<Venue>>>() {
      @Override
      public void onFailure(Call<SkmResult<List<Venue>>> call, Throwable t) {
        t.printStackTrace();
      }
      @Override
      public void onResponse(Call<SkmResult<List<Venue>>> call, Response<SkmResult<List<Venue>>> response) {
        if(response.isSuccessful() && response.body().isSuceed() && response.body().getData() != null){
          // The placeholder is added before the server venues so that it sits at row 0, the
          // position the venue click handler treats as all venues.
          Venue all = new Venue();
          all.setName("选择全部");
          venueAdapter.add(all);
          venueAdapter.addAll(response.body().getData());
          venueAdapter.notifyDataSetChanged();
        }
      }
    });
    
    // Event days for the month shown at start are loaded here; the month listener handles later
    // month changes.
    Calendar cal = Calendar.getInstance();
    // Calendar.MONTH counts from zero, so one is added to match the server's month, as in
    // onMonthChanged.
    loadCalendarDates(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
  }

  private void loadCalendarDates(int year, int month) {
    ApiClient.getApiService().getActivityDates(year, month).enqueue(new retrofit2.Callback<SkmResult<List<String>>>() {
      @Override
      public void onFailure(Call<SkmResult<List<String>>> call, Throwable t) {
      }
      @Override
      public void onResponse(Call<SkmResult<List<String>>> call, Response<SkmResult<List<String>>> response) {
        if(response.isSuccessful() && response.body().isSuceed() && response.body().getData() != null){
          // Old decorators are removed first, so only the days from this latest response carry a
          // dot.
          calendarView.removeDecorators();
          calendarView.addDecorator(new DateHighlighter(response.body().getData()));
        }
      }
    });
  }

  /**
   * While loading, the footer button shows the loading text and ignores taps; afterwards it shows
   * the load-more text again.
   */
  private void setLoadingState(boolean isLoading) {
    if (!isLoading) {
      loadMoreButton.setText(getString(R.string.footer_more));
      loadMoreButton.setEnabled(true);
    } else {
      loadMoreButton.setText(getString(R.string.footer_loading));
      loadMoreButton.setEnabled(false);
    }
  }
  
  /**
   * Adapter for the venue rows. The tapped row stays marked until another row is tapped.
   */
  class VenueFilterAdapter extends ArrayAdapter<Venue> {

    /**
     * INVALID_POSITION matches no row, so no row is drawn as selected until the first tap.
     */
    int selectedPosition = AdapterView.INVALID_POSITION;
    
    public VenueFilterAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;
      // The row's TextView is stored as its tag, so recycled rows skip findViewById.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.activity_brand_filter2_item1, null);
        textView = (TextView) convertView.findViewById(android.R.id.text1);
        convertView.setTag(textView);
      } else {
        textView = (TextView) convertView.getTag();
      }
      textView.setText(getItem(position).getName());
      // The selected row's text view is disabled as its marker. Every other row is enabled again,
      // because recycled views may still hold the disabled state.
      if (getSelectedPosition() == position) {
        textView.setEnabled(false);
      } else {
        textView.setEnabled(true);
      }
      int color = getContext().getResources().getColor(R.color.title);
      textView.setTextColor(color);
      ViewUtils.applyStyle(convertView);
      return convertView;
    }

    public int getSelectedPosition() {
      return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }
  }
  
  /**
   * Adds a dot of radius 6 in the red colour under each day whose yyyy-MM-dd string appears in the
   * server's list.
   */
  public class DateHighlighter implements DayViewDecorator {

    private final HashSet<String> dates;
    
    int highlightColor = 0;

    public DateHighlighter(Collection<String> dateStrings) {
      highlightColor = CalendarActivity.this.getResources().getColor(R.color.red);
      // The strings are copied into a HashSet so each day check is a hash lookup; they must match
      // the yyyy-MM-dd pattern exactly.
      dates = new HashSet<>(dateStrings);
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
      try {
        return dates.contains(DateUtil.formatDate(calendarDay.getDate(), "yyyy-MM-dd"));
      } catch (Exception e) {
        // If formatting fails, the day is simply left without a dot.
        e.printStackTrace();
      }
      return false;
    }

    @Override
    public void decorate(DayViewFacade facade) {
      facade.addSpan(new DotSpan(6, highlightColor));
    }
  }
  

}
