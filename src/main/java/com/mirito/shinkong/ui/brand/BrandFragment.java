/*
 * Shows the current shop's brands in a letter-indexed list beneath a two-tab drop-down filter
 * (category with sub-types, and floor), plus header buttons for scanning and messages.
 * createContentView wires the views and listeners, and onActivityCreated then loads the unfiltered
 * brand list and fills the filter lists from the server. The filter choice is held only in the
 * three inner adapters' selected index and type. Each click handler updates those fields before
 * calling reloadBrands, which reads them back to build the request. Every brand response is sorted
 * before it reaches BrandAdapter, so its section headers and the side bar land on the first brand
 * of each letter.
 */
package com.mirito.shinkong.ui.brand;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.zxing.client.android.CaptureActivity;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.bean.BrandType;
import com.mirito.shinkong.bean.Floor;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.format.BrandNavigator;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.ui.home.MessageClickListener;
import com.mirito.shinkong.view.DropDownMenu;
import com.mirito.shinkong.view.MessageIconHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrandFragment extends BaseFragment {

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    BrandAdapter brandAdapter;
    SideBar sideBar;
    FloorAdapter floorAdapter;
    BrandCategoryAdapter categoryAdapter;
    BrandTypeAdapter subCategoryAdapter;
    DropDownMenu dropDownMenu;
    /**
     * Popup views for the drop-down, added in the same order as tabTitles so the category popup
     * belongs to tab 0 and the floor popup to tab 1.
     */
    List<View> popupViews = new ArrayList<View>();

    /**
     * Default tab labels; entries 0 and 1 are used to restore a tab's label when its placeholder
     * entry is chosen.
     */
    String[] tabTitles = { "类别", "楼层" };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and paired with unregister in onDestroy, so
        // login events reach onMessageEvent even while the fragment is not resumed.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // MAIN thread mode makes this view update run on the UI thread whatever thread posted the
        // login event.
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getNoDataView().setText("暂无品牌");
        getLeftButton1().setImageResource(R.drawable.icon_head_saoma);
        getLeftButton1().setVisibility(View.VISIBLE);
        getLeftButton1().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] neededPermissions = { Manifest.permission.CAMERA };
                // When the permission helper reports false, this tap neither logs the statistic
                // event nor opens the scanner.
                if (!requestPermissions(neededPermissions)) {
                    return;
                }
                StatService.onEvent(getActivity(), "HOME-SCAN", "首页 - 左上角扫一扫", 1);
                getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });
        getRightButton1().setImageResource(R.drawable.icon_head_message);
        getRightButton1().setVisibility(View.VISIBLE);
        getRightButton1().setOnClickListener(new MessageClickListener(getActivity()));
        
        setHeaderTitle(R.string.title_brand_list);

        // activity_brand hosts the drop-down menu, while listLayout (refresh layout, list and side
        // bar) is handed to the menu as its content at the end of this method.
        View contentView = inflater.inflate(R.layout.activity_brand, null);
        View listLayout = inflater.inflate(R.layout.activity_brand_listview, null);

        refreshLayout = (SwipeRefreshLayout) listLayout.findViewById(R.id.brand_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
        this.listView = (ListView) listLayout.findViewById(R.id.brand_list);

        sideBar = (SideBar) listLayout.findViewById(R.id.brand_list_side_bar);
        sideBar.setOnSelectListener(new SideBar.OnSelectListener() {

            @Override
            public void onSectionSelected(String letter) {
                try {
                    // The letter's first char is compared with each brand's upper-cased initial;
                    // e.g. "C" matches the first brand whose initial is "c" or "C". A result of -1
                    // means no brand has that letter, so the list is not moved.
                    int pos = brandAdapter.getPositionForSection(letter.charAt(0));
                    if (pos != -1) {
                        BrandFragment.this.listView.setSelection(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        brandAdapter = new BrandAdapter(getActivity());
        this.listView.setAdapter(brandAdapter);

        // Pull to refresh re-requests with the current filter selections rather than the
        // unfiltered list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadBrands();
            }
        });

        this.listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Brand brand = (Brand) parent.getItemAtPosition(position);
                    // Only the brand's id is passed to the detail screen.
                    BrandNavigator.openBrandDetail(getActivity(), brand.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dropDownMenu = (DropDownMenu) contentView.findViewById(R.id.brand_dropDownMenu);

        // init floor list
        View floorView = inflater.inflate(R.layout.activity_brand_filter2, null);
        ListView floorListView = (ListView) floorView.findViewById(R.id.brand_floor_list);
        floorListView.setBackgroundColor(Color.WHITE);
        floorAdapter = new FloorAdapter(getActivity());
        floorListView.setAdapter(floorAdapter);

        floorListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The index must be stored before reloadBrands, which reads it to pick the
                    // floor id; index 0 is the placeholder, so it sends no floor.
                    floorAdapter.setSelectedIndex(position);
                    floorAdapter.notifyDataSetChanged();
                    
                    Floor floor = (Floor) parent.getItemAtPosition(position);
                    reloadBrands();
                    // Position 0 restores the default floor label on the tab; any other floor
                    // shows its own name.
                    if (position == 0) {
                        dropDownMenu.setTabText(tabTitles[1]);                        
                    } else {
                        dropDownMenu.setTabText(floor.getName());
                    }
                    dropDownMenu.closeMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // init category list
        View categoryFilterView = inflater.inflate(R.layout.activity_brand_filter1, null);
        ListView categoryListView = (ListView) categoryFilterView.findViewById(R.id.brand_category_list);
        categoryListView.setBackgroundColor(Color.WHITE);
        categoryAdapter = new BrandCategoryAdapter(getActivity());
        categoryListView.setAdapter(categoryAdapter);

        categoryListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                    // Position 0 is the placeholder: the brands are reloaded without a category,
                    // and the method does not return, so the steps below still refill the sub list
                    // from the placeholder entry.
                    if (position == 0) {
                        subCategoryAdapter.setSelectedType(null);
                        reloadBrands();
                        dropDownMenu.setTabText(tabTitles[0]);
                        dropDownMenu.closeMenu();
                    }
                    // For other positions no reload happens here; the new category takes effect on
                    // the next reload, such as picking a sub-type, a floor or pulling to refresh.
                    BrandType brandType = (BrandType) parent.getItemAtPosition(position);
                    // The sub list is replaced with the chosen category's children. It is left
                    // empty when getSubBrands is null.
                    // A sub-type of the category chosen before is not sent with this one.
                    subCategoryAdapter.setSelectedType(null);
                    subCategoryAdapter.clear();
                    if (brandType.getSubBrands() != null) {
                        subCategoryAdapter.addAll(brandType.getSubBrands());
                    }
                    subCategoryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // init sub-category list
        ListView subCategoryListView = (ListView) categoryFilterView.findViewById(R.id.brand_subcategory_list);
        subCategoryListView.setBackgroundColor(Color.WHITE);
        subCategoryAdapter = new BrandTypeAdapter(getActivity());
        subCategoryListView.setAdapter(subCategoryAdapter);

        subCategoryListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    BrandType subType = (BrandType) parent.getItemAtPosition(position);

                    // Both values are kept because reloadBrands treats index 0 as no sub-type,
                    // while getView highlights rows by comparing ids with the stored type.
                    subCategoryAdapter.setSelectedIndex(position);
                    subCategoryAdapter.setSelectedType(subType);
                    subCategoryAdapter.notifyDataSetChanged();
                    // Position 0 acts as all sub-types, so the tab shows the parent category's
                    // name, or the default label when the category placeholder is selected.
                    if (position == 0) {
                        if (categoryAdapter.getSelectedIndex() == 0) {
                            dropDownMenu.setTabText(tabTitles[0]);
                        } else {
                            dropDownMenu.setTabText(categoryAdapter.getItem(categoryAdapter.getSelectedIndex()).getName());
                        }
                    } else {
                        dropDownMenu.setTabText(subType.getName());
                    }
                    dropDownMenu.closeMenu();
                    // Reload runs last and reads the index and type set just above.
                    reloadBrands();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The order must match tabTitles, because setupMenu pairs each title with the popup at the
        // same index.
        popupViews.add(categoryFilterView);
        popupViews.add(floorView);

        dropDownMenu.setupMenu(Arrays.asList(tabTitles), popupViews, listLayout);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brands are requested unfiltered because the filter lists are still empty; both filter
        // requests run alongside it.
        loadBrands();
        loadFilterOptions();
    }

    private void loadBrands() {
        // Without a current shop nothing is requested and the list stays empty.
        if (UserSession.getCurrentShop() != null) {
            requestBrands(UserSession.getCurrentShop().getId(), null, null, null, null);
        }

    }

    /**
     * Builds the request from the adapters' selections. A selected index of -1 (nothing tapped
     * yet) or 0 (the placeholder) sends null; e.g. category index 2 with floor index 0 sends the
     * id of category entry 2 and no floor. The sub-type comes from the stored type, not the index,
     * whenever the index is not 0, so a null stored type also sends null.
     */
    private void reloadBrands() {
        try {
            String shopId = UserSession.getCurrentShop().getId();
            BrandType category = null;
            // The count check keeps getItem within range if the stored index is beyond the current
            // list.
            if (categoryAdapter.getSelectedIndex() > 0 && categoryAdapter.getSelectedIndex() < categoryAdapter.getCount()) {
                category = categoryAdapter.getItem(categoryAdapter.getSelectedIndex());
            }
            String categoryId = category != null ? category.getId() : null;
            BrandType subCategory = null;
            if (subCategoryAdapter.getSelectedIndex() != 0) {
                subCategory = subCategoryAdapter.getSelectedType();
            }
            String subCategoryId = subCategory != null ? subCategory.getId() : null;
            Floor floor = null;
            if (floorAdapter.getSelectedIndex() > 0 && floorAdapter.getSelectedIndex() < floorAdapter.getCount()) {
                floor = floorAdapter.getItem(floorAdapter.getSelectedIndex());
            }
            String floorId = floor != null ? floor.getId() : null;

            requestBrands(shopId, categoryId, subCategoryId, floorId, null);
        } catch (Exception e) {
            // Any exception here, such as no current shop, skips the request, so the spinner
            // started by a pull gesture is stopped here because no callback will do it.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows both the refresh spinner and the loading view, and both callbacks hide them; every
     * caller in this class passes a null keyword.
     */
    private void requestBrands(String shopId, String typeId, String subTypeId, String floorId, String keyword) {
        refreshLayout.setRefreshing(true);
        showLoading();
        ApiClient.getApiService().getBrandsByCondition(shopId, typeId, subTypeId, floorId, keyword).enqueue(new Callback<SkmResult<List<Brand>>>() {

            @Override
            public void onResponse(Call<SkmResult<List<Brand>>> call, Response<SkmResult<List<Brand>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);

                // On an unsuccessful response the old rows are kept and only the no-data view
                // below is updated.
                if (response.isSuccessful() && response.body().isSuceed()) {
                    List<Brand> data = response.body().getData();
                    if (data != null) {
                        // Sorting uses Brand's natural order, which BrandAdapter's once-per-letter
                        // headers and the side-bar jumps depend on.
                        Collections.sort(data);
                    }
                    // The adapter is cleared even when data is null, so a successful empty result
                    // leaves no rows and shows the no-data view.
                    brandAdapter.clear();
                    if (data != null) {
                        brandAdapter.addAll(data);
                    }
                    brandAdapter.notifyDataSetChanged();
                }

                // Runs whether or not the body check passed, so the empty view reflects whatever
                // the adapter holds now.
                if (brandAdapter.getCount() == 0) {
                    setNoDataVisible(true);
                } else {
                    setNoDataVisible(false);
                }
            }

            // On a network failure the rows and the empty view are left as they were.
            @Override
            public void onFailure(Call<SkmResult<List<Brand>>> call, Throwable t) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
            }
        });
    }

    private void loadFilterOptions() {
        // Both filter requests need a shop id, so without a shop the filter lists stay empty.
        if (UserSession.getCurrentShop() == null) {
            return;
        }
        String shopId = UserSession.getCurrentShop().getId();
        ApiClient.getApiService().getBrandTypes(shopId).enqueue(new Callback<SkmResult<List<BrandType>>>() {

            @Override
            public void onResponse(Call<SkmResult<List<BrandType>>> call, Response<SkmResult<List<BrandType>>> response) {
                // Categories are added only for a non-empty list, so when there are none the
                // category popup gets no placeholder either.
                if (response.isSuccessful() && response.body().isSuceed() && response.body().getData() != null && response.body().getData().size() != 0) {
                    // the first entry stands for all types
                    BrandType all = new BrandType();
                    all.setName("选择全部");
                    // The placeholder takes position 0, which every handler and reloadBrands treat
                    // as no category filter.
                    categoryAdapter.add(all);
                    categoryAdapter.addAll(response.body().getData());
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SkmResult<List<BrandType>>> call, Throwable t) {
                t.printStackTrace();
            }
        });

        ApiClient.getApiService().getFloors(shopId).enqueue(new Callback<SkmResult<List<Floor>>>() {

            @Override
            public void onFailure(Call<SkmResult<List<Floor>>> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<SkmResult<List<Floor>>> call, Response<SkmResult<List<Floor>>> response) {
                // Unlike the category request, an empty floor list still gets the placeholder.
                if (response.isSuccessful() && response.body().isSuceed() && response.body().getData() != null) {
                    Floor all = new Floor();
                    all.setName("选择全部");
                    floorAdapter.add(all);
                    floorAdapter.addAll(response.body().getData());
                    floorAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sub-type list; getView colours red the row whose id equals the stored selected type and
     * gives every other row the title colour.
     */
    class BrandTypeAdapter extends ArrayAdapter<BrandType> {

        /**
         * Stays -1 until a row is tapped, and reloadBrands treats only 0 as no sub-type.
         */
        int selectedIndex = -1;
        BrandType selectedType = null;

        public BrandTypeAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_brand_filter1_item2,
                        null);
                textView = (TextView) convertView.findViewById(android.R.id.text1);
                ViewUtils.applyStyle(convertView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            BrandType type = getItem(position);
            textView.setText(type.getName());
            // The colour is set on every bind because rows are recycled; a null selected type
            // highlights no row.
            if (getSelectedType() != null && getSelectedType().getId().equals(type.getId())) {
                textView.setTextColor(getContext().getResources().getColor(R.color.red));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.title));
            }
            return convertView;
        }

        public BrandType getSelectedType() {
            return selectedType;
        }

        public void setSelectedType(BrandType selectedType) {
            this.selectedType = selectedType;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Category list; the row at the selected index is drawn disabled instead of recoloured.
     */
    class BrandCategoryAdapter extends ArrayAdapter<BrandType> {

        int selectedIndex = -1;

        public BrandCategoryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_brand_filter1_item1,
                        null);
                textView = (TextView) convertView.findViewById(android.R.id.text1);
                ViewUtils.applyStyle(convertView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(getItem(position).getName());
            // The enabled state is set on every bind, since a recycled row would otherwise keep
            // the state of the row it last showed.
            if (getSelectedIndex() == position) {
                textView.setEnabled(false);
            } else {
                textView.setEnabled(true);
            }
            textView.setTextColor(getContext().getResources().getColor(R.color.title));
            return convertView;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Floor list, built like the category list, with the placeholder at index 0.
     */
    class FloorAdapter extends ArrayAdapter<Floor> {

        int selectedIndex = -1;

        public FloorAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView = null;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_brand_filter2_item1,
                        null);
                textView = (TextView) view.findViewById(android.R.id.text1);
                ViewUtils.applyStyle(view);
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }
            Floor floor = getItem(position);
            textView.setText(floor.getName());
            if (getSelectedIndex() == position) {
                textView.setEnabled(false);
            } else {
                textView.setEnabled(true);
            }
            textView.setTextColor(getContext().getResources().getColor(R.color.title));
            return view;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Keeps the base fragment's header bar, whose buttons createContentView configures.
     */
    @Override
    public boolean shouldShowHeaderBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the message icon whenever the fragment resumes, in addition to the refresh on
        // login events.
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }
}
