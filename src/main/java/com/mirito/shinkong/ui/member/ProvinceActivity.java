/*
 * Lets the user pick a region by drilling down a hierarchy, starting from a top-level list fetched
 * from the API. Tapping an entry that has sub-regions replaces the list with those sub-regions.
 * Tapping an entry with no sub-regions returns the names tapped along the way as the
 * "EXTRA_PROVINCE" result and closes the screen. Pull-to-refresh reloads the top level and clears
 * the names gathered so far.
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
import com.mirito.shinkong.bean.Province;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseActivity;

import java.util.List;

public class ProvinceActivity extends BaseActivity {

	SwipeRefreshLayout refreshLayout;
	ListView listView;
	ProvinceAdapter adapter;
	/**
	 * Names of the tapped regions, joined in tap order with no separator; loadProvinces resets it
	 * to empty, so each reload starts a new path.
	 */
	private String selectedNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_province);
		setTitle(R.string.title_province);
		
		initViews();
		refresh();
	}
	
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.province_list_refresh);
    	refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
		listView = (ListView) findViewById(R.id.province_list);
		adapter = new ProvinceAdapter(this);
		listView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadProvinces();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Province region = (Province) parent.getItemAtPosition(position);
					// The name is skipped if it already occurs anywhere in the joined string; for
					// example, tapping "A" and then its child "B" gives "AB".
					if (selectedNames.indexOf(region.getName()) == -1) {
						selectedNames += region.getName();
					}
					// A leaf returns the accumulated names, otherwise show its sub-regions
					if (region.getSubList() == null || region.getSubList().size() == 0) {
						Intent data = new Intent();
						data.putExtra("EXTRA_PROVINCE", selectedNames);
						setResult(RESULT_OK, data);
						finish();
					} else {
						// The adapter holds only the current level, so there is no way back up
						// except a refresh, which also clears selectedNames.
						adapter.clear();
						adapter.addAll(region.getSubList());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void refresh() {
		loadProvinces();
	}
	
	private void loadProvinces() {
		selectedNames = "";
		// Both the swipe spinner and the loading dialog are shown here, and both callbacks hide
		// them again.
		refreshLayout.setRefreshing(true);
		showLoading();
		
		ApiClient.getApiService().getAddressProvinces("").enqueue(new Callback<SkmResult<List<Province>>>() {

			@Override
			public void onResponse(Call<SkmResult<List<Province>>> call,
					Response<SkmResult<List<Province>>> response) {
				hideLoading();
				refreshLayout.setRefreshing(false);
				
				// The list is replaced only on an HTTP success whose body reports success;
				// otherwise the previous entries stay on screen.
				if (response.isSuccessful() && response.body().isSuceed()) {
					List<Province> result = response.body().getData();
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<SkmResult<List<Province>>> call,
					Throwable t) {
				hideLoading();
				refreshLayout.setRefreshing(false);
				
				t.printStackTrace();
			}
		});
	}

}
