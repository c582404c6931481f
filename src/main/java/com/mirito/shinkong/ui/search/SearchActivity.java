/*
 * Runs a keyword search for the current shop and shows brand and news results in one list.
 * Pressing Enter in the search field hides the keyboard and calls search(). A successful response
 * refills the shared adapter with brands first and news after them. The adapter uses ResultType
 * both to pick each row's layout and to find the first row of each type, where it shows a section
 * header. Tapping a row opens news detail or brand detail by the item's class. The clear button is
 * shown only while the field has text.
 */
package com.mirito.shinkong.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.SearchResult;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.format.BrandNavigator;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.util.StatusBarUtil;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.news.NewsDetailActivity;
import com.mirito.shinkong.url.ImageUrlHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {

	/**
	 * Its ordinals serve as the adapter's view-type ids and as section indexes: News is 0 and
	 * Brand is 1.
	 */
	enum ResultType {
		News, Brand
	}

	ListView resultList;

	EditText searchInput;

	View clearButton;

	/**
	 * Holds brand and news results in one list, and is emptied and refilled on each successful
	 * search response.
	 */
	SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        hideHeader();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
        initViews();
        initData();
    }

    private void initViews() {
        clearButton = findViewById(R.id.search_clear_text);
        resultList = (ListView) findViewById(R.id.search_result_list);
        searchInput = (EditText) findViewById(R.id.search_text);
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press run a single search, not one for
                // key-down and another for key-up. Returning false leaves the key event to the
                // EditText's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button whenever the field becomes empty, including after the
                // clear button itself sets empty text.
                if (TextUtils.isEmpty(searchInput.getText().toString()))
                    clearButton.setVisibility(View.INVISIBLE);
                else
                    clearButton.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        adapter = new SearchResultAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while opening a detail screen is logged, and the tap is otherwise
                // ignored.
                try {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof News) {
                        News detail = (News) item;
						NewsDetailActivity.openNewsDetail(SearchActivity.this, detail.getId());
                    } else if (item instanceof Brand) {
                        Brand detail = (Brand) item;
                        BrandNavigator.openBrandDetail(SearchActivity.this, detail.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	private void initData() {
	}

    private void search() {
        // UserSession.getCurrentShop() is dereferenced before the query is checked, so a current
        // shop must exist whenever Enter is pressed.
        String shopId = UserSession.getCurrentShop().getId();
        String query = searchInput.getText().toString();
        // An empty query shows an inline error on the field and sends no request.
        if (TextUtils.isEmpty(query)) {
            searchInput.setError(getString(R.string.search_error_keywords_is_empty));
            return;
        }
        showLoading();
        ApiClient.getApiService().search(shopId, query).enqueue(
                new Callback<SkmResult<SearchResult>>() {

                    @Override
                    public void onResponse(Call<SkmResult<SearchResult>> call,
                            Response<SkmResult<SearchResult>> response) {
                        hideLoading();
                        // Brands are added before news, so all brand rows come first and all news
                        // rows follow. This order lets each type's section header fall on the
                        // first row of that type.
                        if (response.isSuccessful() && response.body().isSuceed()) {
                            adapter.clear();
                            if (response.body().getData() != null) {
                                if (response.body().getData().getBrands() != null)
                                    adapter.addAll(response.body().getData().getBrands());
                                if (response.body().getData().getActivities() != null)
                                    adapter.addAll(response.body().getData().getActivities());
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // This runs even when the response was not successful. In that case the
                        // adapter still holds the previous results, and those decide whether the
                        // empty view shows.
                        if (adapter.getCount() == 0) {
                            setNoDataVisible(true);
                        } else {
                            setNoDataVisible(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<SkmResult<SearchResult>> call, Throwable t) {
                        // A network failure only hides the loading indicator and logs the error.
                        // The list and the empty view keep their previous state.
                        hideLoading();
                        t.printStackTrace();
                    }
                });
    }

	class SearchResultAdapter extends ArrayAdapter<Object> implements SectionIndexer {

		public SearchResultAdapter(Context context) {
			// Resource id 0 is passed because getView is overridden and inflates its own row
			// layouts.
			super(context, 0);
		}

		@Override
		public int getItemViewType(int position) {
			// Any item that is not News is treated as a brand row.
			Object item = getItem(position);
			if (item instanceof News) {
				return ResultType.News.ordinal();
			} else {
				return ResultType.Brand.ordinal();
			}
		}

		@Override
		public int getViewTypeCount() {
			// Reporting two view types makes ListView recycle a row only into a position of the
			// same type. This keeps the getTag casts in getNewsView and getBrandView matching
			// their holder class.
			return ResultType.values().length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (getItemViewType(position) == ResultType.News.ordinal()) ?
					getNewsView(position, convertView, parent) :
					getBrandView(position, convertView, parent);
		}

		private View getNewsView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_search_news_list_item, null);
				holder = new NewsViewHolder();
				holder.section = (TextView) convertView.findViewById(R.id.news_list_item_section);
				holder.title = (TextView) convertView.findViewById(R.id.news_list_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.news_list_item_subtitle);
				holder.time = (TextView) convertView.findViewById(R.id.news_list_item_time);
				holder.icon = (ImageView) convertView.findViewById(R.id.news_list_item_icon);
				ViewUtils.applyStyle(convertView);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
            News item = (News) getItem(position);
			holder.title.setText(item.getTitle());
			holder.subtitle.setText(item.getSubTitle());
			// A recycled row keeps the previous row's text, so the time is cleared first. It is
			// filled only when both dates are present, giving text of the form "start ~ end".
			holder.time.setText("");
			if ((!TextUtils.isEmpty(item.getStartDate())) && !TextUtils.isEmpty(item.getEndDate())) {
				holder.time.setText(String.format("%s ~ %s", item.getStartDate(), item.getEndDate()));
			}
			// Example: with 2 brands followed by 3 news items, getPositionForSection(0) returns 2,
			// so only the row at position 2 shows the news header. The else branch hides the
			// header because a recycled view may still show it.
			if (getPositionForSection(ResultType.News.ordinal()) == position) {
				holder.section.setVisibility(View.VISIBLE);
				holder.section.setText("活动");
			} else {
				holder.section.setVisibility(View.GONE);
			}
            // The news icon goes through ImageUrlHelper.getImageUrl, while the brand image below is
            // loaded exactly as given.
            Glide.with(getContext()).load(ImageUrlHelper.getImageUrl(item.getIcon()))
                    .placeholder(R.drawable.default_brand).into(holder.icon);
			return convertView;
		}

		private View getBrandView(int position, View convertView, ViewGroup parent) {
			BrandViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_brand_list_item, null);
				holder = new BrandViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.brand_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.brand_item_name);
				holder.section = (TextView) convertView.findViewById(R.id.brand_item_section);
				holder.floor = (TextView) convertView.findViewById(R.id.brand_item_floor);
				ViewUtils.applyStyle(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}
            Brand item = (Brand) getItem(position);
			holder.name.setText(item.getName());
			holder.floor.setText(item.getFloorString());
			// Since brands are added first, the first brand row is position 0 whenever any brand
			// exists.
			if (getPositionForSection(ResultType.Brand.ordinal()) == position) {
				holder.section.setVisibility(View.VISIBLE);
				holder.section.setText("品牌");
			} else {
				holder.section.setVisibility(View.GONE);
			}
			Glide.with(getContext()).load(
					item.getImage()).placeholder(R.drawable.default_brand).into(holder.image);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		// Sections are the ResultType ordinals; returns the first position of that type
		@Override
		public int getPositionForSection(int sectionIndex) {
			// A linear scan on every call, and getView calls it once per bound row, so binding one
			// row costs time proportional to the list size. When no item has the type it returns
			// -1, which matches no position, so no header is shown.
			for (int i = 0; i < getCount(); i++) {
				if (getItemViewType(i) == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Caches the row's child views in the row's tag, so rebinding a recycled row skips
		 * findViewById.
		 */
		class NewsViewHolder {
			TextView section;
			TextView title;
			TextView subtitle;
			TextView time;
			ImageView icon;
		}

		class BrandViewHolder {
			TextView section;
			ImageView image;
			TextView name;
			TextView floor;
		}
	}

}
