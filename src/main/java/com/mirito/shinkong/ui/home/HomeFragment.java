/*
 * Runs the home screen: a header bar, a web view that shows the current shop's home page inside a
 * pull-to-refresh container, a shop picker popup and a menu popup. The current shop and the shop
 * list live in UserSession, and every method here reads them from there. At start, the header and
 * page come from the cached shop. ShopLoadTask then fetches a fresh shop list, stores it,
 * re-selects the current shop from it and checks the server-side location, which may offer a
 * switch. A switch is posted as a ShopChangedEvent on EventBus, and this fragment's own handler
 * reloads the header and rebuilds the menu.
 */
package com.mirito.shinkong.ui.home;

import retrofit2.Call;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.zxing.client.android.CaptureActivity;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.util.DensityUtils;
import com.ixnelio.framework.util.PrefsStore;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Menu;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.event.LoginStateEvent;
import com.mirito.shinkong.event.PageReloadEvent;
import com.mirito.shinkong.event.ShopChangedEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.PermissionFragment;
import com.mirito.shinkong.ui.brand.BrandActivity;
import com.mirito.shinkong.ui.floor.FloorActivity;
import com.mirito.shinkong.ui.search.SearchActivity;
import com.mirito.shinkong.view.CommonWebView;
import com.mirito.shinkong.view.LinkWebViewClient;
import com.mirito.shinkong.url.WebUrls;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends PermissionFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy(). The @Subscribe handlers below receive events
		// only between the two calls, and always on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * On login only the red marks and the header icon are recomputed; the menu items themselves
	 * are kept.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LoginEvent event) {
		updateMenuState();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LoginStateEvent event) {
		// Reloads whatever page the web view currently shows rather than loading the shop's home
		// URL again.
		webView.reload();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PageReloadEvent event) {
		webView.reload();
	}

	/**
	 * Assigned in onCreateView; the event handlers above reload through it.
	 */
	CommonWebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		headerBar = v.findViewById(R.id.header_bar);
		swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.home_swipe_container);
		swipeContainer.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
		// A pull reloads the current shop's home URL from UserSession, not just the current page.
		// The spinner is turned off by onPageFinished below.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshHeader();
			}
		});
		shopNameView = (TextView) v.findViewById(R.id.header_shop);
		shopNameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCityPopup();
			}
		});
		v.findViewById(R.id.header_btn_brand).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BrandActivity.class));
			}
		});
		scanButton = v.findViewById(R.id.header_btn_search);
		scanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] permissions = new String[]{Manifest.permission.CAMERA};
				// The scanner opens and the statistics event is recorded only when
				// requestPermissions returns true; otherwise the click ends here.
				if(requestPermissions(permissions)) {
					StatService.onEvent(getActivity(), "HOME-SCAN" , "首页 - 左上角扫一扫" , 1);
					getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
				}
			}
		});
		menuButton = (ImageView) v.findViewById(R.id.header_btn_message);
		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup. The statistics event is recorded both when the popup opens
				// and when it closes.
				if (menuPopup != null) {
					if (menuPopup.isShowing()) {
						dismissMenu();
					} else {
						showMenu();
					}
					StatService.onEvent(getActivity(), "HOME-MENU", "首页 - 右上角菜单", 1);
				}
			}
		});
		webView = (CommonWebView) v.findViewById(R.id.home_webview);
		// The spinner follows every page load, so loads started by loadUrl or reload also show it,
		// not just pulls.
		webView.setWebViewClient(new LinkWebViewClient(getActivity()){
			@Override
			public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
				swipeContainer.setRefreshing(false);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				swipeContainer.setRefreshing(true);
			}
			
		});
		webView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Always returns false, so the web view still scrolls and takes taps itself; the
				// listener only decides whether the refresh container may react.
				switch (event.getAction()) {
				// Cancel and up both re-enable refresh, so a disable lasts for one gesture only.
				case MotionEvent.ACTION_CANCEL:
					swipeContainer.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					moveX = event.getRawX();
					moveY = event.getRawY();
					// mostly horizontal moves must not start a pull-to-refresh
					float slope = (downY - moveY) / (downX - moveX);
					// Example: down at (100,500), move to (160,520) gives slope -20/-60 ≈ 0.33, so
					// refresh is disabled. A move to (105,600) gives -100/-5 = 20, so it stays
					// enabled. If x has not changed, the slope is infinite or NaN, and refresh
					// stays enabled.
					if (slope < 1.0F && slope > -1.0F)
						swipeContainer.setEnabled(false);
					break;
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					swipeContainer.setEnabled(true);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Must run after menuButton is assigned, because initMenu ends in updateMenuState,
		// which sets its icon.
		initMenu();
		// Creates cityAdapter, which updateCityList in onActivityCreated() relies on.
		initCityPopup();

		return v;
	}
	
	/**
	 * Raw screen coordinates of the gesture's first touch and latest move, read only by the touch
	 * listener.
	 */
	float moveX, moveY, downX, downY;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the cached shop and its page right away and fills the popup from the cached list.
		// The background task then fetches a fresh list, which may replace both.
		refreshHeader();
		updateCityList();
		new ShopLoadTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the new-message flag on every resume to update the red marks.
		updateMenuState();
	}

	/**
	 * Both steps do nothing while UserSession has no current shop.
	 */
	private void refreshHeader() {
		updateShopName();
		loadShopUrl();
	}

	private void updateShopName() {
		if (UserSession.getCurrentShop() != null) {
			shopNameView.setText(UserSession.getCurrentShop().getName());
		}
	}

	/**
	 * 加载商铺的url
	 */
	private void loadShopUrl() {
		if (UserSession.getCurrentShop() != null) {
			webView.loadUrl(WebUrls.homeNewUrl(UserSession.getCurrentShop().getId()));
		}
	}

	/**
	 * Clearing before addAll makes repeated calls replace the rows instead of appending
	 * duplicates. A null cached list leaves the popup unchanged.
	 */
	private void updateCityList() {
		if (UserSession.getShopList() != null) {
			cityAdapter.clear();
			cityAdapter.addAll(UserSession.getShopList());
			cityAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ShopChangedEvent event) {
		refreshHeader();
		refreshMenu();
	}

	/**
	 * Rebuilding creates a new menuAdapter and a new menuPopup, replacing the old instances.
	 */
	private void refreshMenu() {
		initMenu();
	}

	private void updateMenuState() {
		// The message item is found by its display name, the menu1 string; the two branches differ
		// only in the flag they set.
		if (UserSession.hasNewMessage()) {
			menuAdapter.setMenuRed(getString(R.string.menu1), true);
			menuAdapter.notifyDataSetChanged();
		} else {
			menuAdapter.setMenuRed(getString(R.string.menu1), false);
			menuAdapter.notifyDataSetChanged();
		}

		// The icon turns active if any item is red. That includes the floor item, which stays red
		// until the floor guide has been opened once.
		if (menuAdapter.hasRedItem()) {
			menuButton.setImageResource(R.drawable.icon_head_menu_active);
		} else {
			menuButton.setImageResource(R.drawable.icon_head_menu);
		}
	}

	/**
	 * Replaced on each initMenu call. Red flags are stored on its Menu items, so they are rebuilt
	 * from UserSession and the preference each time.
	 */
	MenuAdapter menuAdapter;

	private void initMenu() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menus, null);
		ListView list = (ListView) v.findViewById(R.id.pop_listview);
		menuAdapter = new MenuAdapter(getActivity());
		Menu item1 = new Menu(getString(R.string.menu1), R.drawable.icon_menu_messge,
				R.drawable.icon_menu_messge_active, UserSession.hasNewMessage());
		Menu item2 = new Menu(getString(R.string.menu2), R.drawable.icon_menu_brand,
				R.drawable.icon_menu_brand, false);
		// The floor item stays red until PREFERENCE_FLOOR_CLICKED is stored, which happens on the
		// first tap of that item below.
		boolean floorClicked = PrefsStore.getBoolean(getContext(), "PREFERENCE_FLOOR_CLICKED",
				false);
		Menu item3 = new Menu(getString(R.string.menu3), R.drawable.icon_menu_floor,
				R.drawable.icon_menu_floor_active, !floorClicked);
		Menu item4 = new Menu(getString(R.string.menu4), R.drawable.icon_menu_search,
				R.drawable.icon_menu_search, false);
		// When the current shop's id is "4", the menu gets four items, including brand. Any other
		// shop, or no shop, gets three items without brand.
		if (UserSession.getCurrentShop() != null
				&& "4".equals(UserSession.getCurrentShop().getId())) {
			menuAdapter.add(item1);
			menuAdapter.add(item2);
			menuAdapter.add(item3);
			menuAdapter.add(item4);
		} else {
			menuAdapter.add(item1);
			menuAdapter.add(item3);
			menuAdapter.add(item4);
		}
		list.setAdapter(menuAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					dismissMenu();
					// Items are matched by display name, not position, because the brand item
					// shifts positions when it is present. Any exception is logged and swallowed.
					Menu item = (Menu) parent.getItemAtPosition(position);
					String name = item.getName();
					if (getString(R.string.menu1).equals(name)) {
						StatService.onEvent(getActivity(), "HOME-MENU-MESSAGE",
								"首页 - 右上角菜单 - 消息", 1);
						new MessageClickListener(getActivity()).onClick(view);
					} else if (getString(R.string.menu2).equals(name)) {
						StatService.onEvent(getActivity(), "HOME-MENU-BRAND",
								"首页 - 右上角菜单 - 品牌", 1);
						startActivity(new Intent(getActivity(), BrandActivity.class));
					} else if (getString(R.string.menu3).equals(name)) {
						StatService.onEvent(getActivity(), "HOME-MENU-FLOOR-GUIDE",
								"首页 - 右上角菜单 - 楼层导览", 1);
						// Storing the flag keeps the mark off after later rebuilds, and updating
						// the adapter clears it in the current popup at once.
						PrefsStore.putBoolean(getContext(), "PREFERENCE_FLOOR_CLICKED",
								true);
						menuAdapter.setMenuRed(getString(R.string.menu3), false);
						menuAdapter.notifyDataSetChanged();
						startActivity(new Intent(getActivity(), FloorActivity.class));
					} else if (getString(R.string.menu4).equals(name)) {
						StatService.onEvent(getActivity(), "HOME-MENU-SEARCH",
								"首页 - 右上角菜单 - 搜索", 1);
						startActivity(new Intent(getActivity(), SearchActivity.class));
					}
				} catch (Exception e) {
					Logger.error("", "", e);
				}
			}
		});
		// Width is fixed at menuPopupWidth dp converted to pixels; height wraps the list.
		menuPopup = new PopupWindow(v, DensityUtils.dip2px(getActivity(), menuPopupWidth),
				LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);

		// Sets the initial red marks and the header icon from the items just built.
		updateMenuState();
	}

	PopupWindow menuPopup = null;
	int menuPopupWidth = 100;

	private void showMenu() {
		if (menuPopup == null)
			return;
		int[] location = new int[2];
		menuButton.getLocationOnScreen(location);
		// Right-aligns the popup 10 dp inside the button's right edge. Example at density 3: a
		// button at x=900 with width 100 gives 900+100-330 = 670, so the 300 px popup ends at 970,
		// 30 px left of 1000. yOff puts it 8 dp below the button.
		int xOff = location[0] + menuButton.getWidth()
				- DensityUtils.dip2px(getActivity(), menuPopupWidth + 10);
		int yOff = location[1] + menuButton.getHeight()
				+ DensityUtils.dip2px(getActivity(), 8.0F);
		menuPopup.showAtLocation(menuButton, Gravity.NO_GRAVITY, xOff, yOff);
	}

	private void dismissMenu() {
		if (menuPopup != null) {
			menuPopup.dismiss();
		}
	}

	private void initCityPopup() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_citys, null);
		ListView listView = (ListView) v.findViewById(R.id.pop_listview);
		cityAdapter = new CityAdapter(getActivity());
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					dismissCityPopup();
					Object obj = parent.getItemAtPosition(position);
					if (obj == null)
						return;
					Shop shop = (Shop) obj;
					switchShop(shop);
				} catch (Exception e) {
					Logger.error("", "", e);
				}
			}
		});

		cityPopup = new PopupWindow(v, DensityUtils.dip2px(getActivity(), cityPopupWidth),
				LayoutParams.WRAP_CONTENT);
		// Unlike the menu popup, this one gets a background drawable.
		cityPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop));
		cityPopup.setFocusable(true);
		cityPopup.setOutsideTouchable(true);
	}

	PopupWindow cityPopup = null;
	int cityPopupWidth = 200;
	CityAdapter cityAdapter;

	private void showCityPopup() {
		if (cityPopup == null)
			return;
		int[] location = new int[2];
		shopNameView.getLocationOnScreen(location);
		// Centres the popup under the shop name. Example at density 2: a name at x=300 with width
		// 200 gives 300+100-400/2 = 200, so the 400 px popup spans 200 to 600, centred on 400. It
		// sits 13 dp below the text.
		int xOff = location[0] + shopNameView.getWidth() / 2
				- DensityUtils.dip2px(getActivity(), cityPopupWidth) / 2;
		int yOff = location[1] + shopNameView.getHeight()
				+ DensityUtils.dip2px(getActivity(), 13.0F);
		cityPopup.showAtLocation(shopNameView, Gravity.NO_GRAVITY, xOff, yOff);
	}

	private void dismissCityPopup() {
		if (cityPopup != null) {
			cityPopup.dismiss();
		}
	}

	/**
	 * Posts ShopChangedEvent only when the shop actually changes, so picking the current shop
	 * again does nothing. The UI update happens in the event handler, not here.
	 */
	private void switchShop(Shop shop) {
		if (shop == null) {
			return;
		}

		Shop currentShop = UserSession.getCurrentShop();
		if (currentShop == null) {
			UserSession.setCurrentShop(shop);
			EventBus.getDefault().post(new ShopChangedEvent());
		} else {
			if (!currentShop.getId().equals(shop.getId())) {
				UserSession.setCurrentShop(shop);
				EventBus.getDefault().post(new ShopChangedEvent());
			}
		}
	}

	/**
	 * Re-selects the current shop by id from the freshly loaded list, so UserSession holds the new
	 * list's object. With no current shop, the first shop is chosen and newShop stays true. If the
	 * old id is not in the list, current stays null, the old shop is kept and newShop is false.
	 */
	private void locateShop() {
		List<Shop> shopList = UserSession.getShopList();
		if (shopList == null || shopList.size() == 0) {
			return;
		}
		Shop current = null;
		boolean newShop = true;
		Shop oldShop = UserSession.getCurrentShop();
		if (oldShop != null) {
			newShop = false;
			for (Shop shop : shopList) {
				if (shop.getId() != null && shop.getId().equals(oldShop.getId())) {
					newShop = false;
					current = shop;
					break;
				}
			}
		} else {
			current = shopList.get(0);
			newShop = true;
		}

		if (current != null) {
			UserSession.setCurrentShop(current);
		}
		// The menu is rebuilt every time, since the current shop may have changed.
		refreshMenu();
		updateShopName();
		// An existing shop's page was already loaded by refreshHeader in onActivityCreated(), so only a newly
		// chosen shop loads here.
		if (newShop) {
			loadShopUrl();
		}
	}

	/**
	 * The response data is compared with shop ids. If it matches a listed shop other than the
	 * current one, a dialog asks before calling switchShop. Retrofit delivers this callback on the
	 * Android main thread, so the dialog is built here directly.
	 */
	private void checkLocation() {
		// 定位
		ApiClient.getApiService().getLocation("")
				.enqueue(new retrofit2.Callback<SkmResult<String>>() {

					@Override
					public void onResponse(Call<SkmResult<String>> call,
						retrofit2.Response<SkmResult<String>> response) {
						try {
							// Both HTTP success and the body's own success flag are required. Any
							// exception, including one from a null body, is printed and ignored.
							if (response.isSuccessful()) {
								if (response.body().isSuceed()) {
									Shop currentShop = UserSession.getCurrentShop();
									Shop newShop = null;
									if (UserSession.getShopList() != null) {
										for (Shop shop : UserSession.getShopList()) {
											if (shop.getId().equals(
													response.body().getData())) {
												newShop = shop;
												break;
											}
										}
									}
									// No dialog appears when the returned id matches no listed
									// shop or already is the current shop.
									if (newShop != null && !newShop.getId().equals(currentShop.getId())) {
										final Shop shop = newShop;
										new AlertDialog.Builder(getActivity())
												.setMessage(
														String.format(
																"系统定位到您在%s，需要切换到%s吗？",
																newShop.getName(),
																newShop.getName()))
												.setNegativeButton("取消", null)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switchShop(shop);
															}
														}).show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<SkmResult<String>> call, Throwable t) {
						t.printStackTrace();
					}
				});
	}

	View headerBar;

	View scanButton;
	TextView shopNameView;
	ImageView menuButton;
	SwipeRefreshLayout swipeContainer;

	/**
	 * Fetches the shop list with a blocking call on the background thread, then hands it to the
	 * main thread.
	 */
	private class ShopLoadTask extends AsyncTask<Void, Object, List<Shop>> {

		@Override
		protected List<Shop> doInBackground(Void... params) {
			try {
				SkmResult<List<Shop>> skmResult = ApiClient.getApiService()
						.getMembers(null).execute().body();
				return skmResult.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure, including a null body, ends up returning null.
			return null;
		}

		protected void onPostExecute(List<Shop> result) {
			onShopsLoaded(result);
		}

		protected void onShopsLoaded(List<Shop> shops) {
			super.onPostExecute(shops);
			// An empty or failed result keeps the cached list. The location check still runs,
			// against whatever list is cached.
			if (shops != null && shops.size() > 0) {
				// 保存缓存
				UserSession.setShopList(shops);

				// 更新列表
				updateCityList();

				// Runs after the popup list is refilled, so the popup already shows the new list
				// when the current shop is re-picked.
				locateShop();
			}

			// 定位
			checkLocation();
		}
	}
}
