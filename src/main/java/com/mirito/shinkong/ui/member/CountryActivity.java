/*
 * Shows a pull-to-refresh list of countries loaded from the API and hands the tapped country back
 * to the calling activity as its result. onCreate builds the views and then starts the first
 * fetch, and each swipe-down runs the same fetch again. A letter picked on the side bar scrolls
 * the list to the adapter's position for that letter. A tap puts the chosen Country into the
 * result intent and closes the screen.
 */
package com.mirito.shinkong.ui.member;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.brand.SideBar;

import java.util.Collections;
import java.util.List;

public class CountryActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;

    ListView listView;

    CountryAdapter adapter;

    SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_listview);
        setTitle(R.string.title_country);
        initViews();
        loadCountries();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.country_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
        listView = (ListView) findViewById(R.id.country_list);
        sideBar = (SideBar) findViewById(R.id.country_list_side_bar);

        sideBar.setOnSelectListener(new SideBar.OnSelectListener() {

            @Override
            public void onSectionSelected(String letter) {
                try {
                    // The letter's first character code is used as the section index. An empty
                    // letter throws here and is only logged by the catch below.
                    int section = letter.charAt(0);
                    int position = adapter.getPositionForSection(section);
                    // A result of -1 is skipped, so the list does not move when the adapter has no
                    // position for that letter.
                    if (position!=-1){
                        listView.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The side-bar listener above reads this field only when it is called, so the adapter only
        // has to exist before the first letter is picked.
        adapter = new CountryAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCountries();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Country item = (Country) parent.getItemAtPosition(position);
                    Intent data = new Intent();
                    // The key must match the one ForgotPasswordActivity reads in onActivityResult,
                    // or the caller gets no country.
                    data.putExtra("EXTRA_COUNTRY", item);
                    setResult(RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadCountries() {
        fetchCountries();
    }

    private void fetchCountries() {
        // Both the swipe indicator and the loading view are shown here, and both callbacks below
        // clear them again.
        refreshLayout.setRefreshing(true);
        showLoading();
        ApiClient.getApiService().getCountryCodes("").enqueue(new Callback<SkmResult<List<Country>>>() {

            @Override
            public void onResponse(Call<SkmResult<List<Country>>> call, Response<SkmResult<List<Country>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // An HTTP error or an unsuccessful result leaves the list as it was.
                if (response.isSuccessful() && response.body().isSuceed()) {
                    List<Country> list = response.body().getData();
                    if (list != null) {
                        // Sorted by Country's own ordering before display. A null list leaves
                        // the list empty.
                        Collections.sort(list);
                    }

                    // Clearing first makes a refresh replace the rows instead of appending
                    // duplicates.
                    adapter.clear();
                    if (list != null) {
                        adapter.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SkmResult<List<Country>>> call, Throwable throwable) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // A network failure is only logged, so the previously shown countries stay on
                // screen.
                throwable.printStackTrace();
            }
        });
    }

}
