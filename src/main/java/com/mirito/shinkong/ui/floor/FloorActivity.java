/*
 * Shows the current shop's floor plans as a swipeable pager of zoomable images, with one radio
 * button per floor kept in step with the pager. onCreate builds the views and an empty adapter
 * first. loadFloors then fetches the floor list from the API, and on success the same list drives
 * both the radio row (showFloors) and the adapter. Each radio button's id equals its list index,
 * so a page position and a checked id can be used in place of each other in both listeners. Each
 * page loads its image asynchronously through Glide and hides its spinner once the bitmap arrives.
 */
package com.mirito.shinkong.ui.floor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.ixnelio.framework.util.DensityUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Floor;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.ImageUrlHelper;

import java.util.List;

public class FloorActivity extends BaseActivity {

	/**
	 * Used only as the tag when logging each page's image URL.
	 */
	private final String logTag = getClass().getSimpleName();
	private RadioGroup floorRadios;
	private ViewPager viewPager;
	/**
	 * Created in initViews before any data arrives, so the pager shows zero pages until setFloors
	 * and notifyDataSetChanged run.
	 */
	private PhotoPagerAdapter pagerAdapter = null;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floor);
		setTitleText("");
		initViews();

		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// Must run after initViews, because the response callback uses floorRadios and
		// pagerAdapter.
		loadFloors();

	}
	private void initViews() {

		floorRadios = (RadioGroup) findViewById(R.id.floor_radios);
		viewPager = (ViewPager) findViewById(R.id.floor_viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This relies on each radio id equalling its index (set in showFloors). Checking
				// fires the group's listener, which calls setCurrentItem on the page that is
				// already current and recolours the buttons.
				floorRadios.check(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		pagerAdapter = new PhotoPagerAdapter();

		viewPager.setAdapter(pagerAdapter);
	}
	private void showFloors(List<Floor> floors) {
		// A null or empty list returns early and leaves any existing buttons in place.
		if(floors == null || floors.size() == 0) return;
		floorRadios.removeAllViews();

		for(int i=0;i<floors.size();i++) {
			Floor floor = floors.get(i);

			RadioButton radioBtn = (RadioButton) View.inflate(this, R.layout.activity_floor_item, null);
			// The id equals the index, so a checkedId of 2 means the third floor and page 2, with
			// no lookup table.
			radioBtn.setId(i);
			radioBtn.setText(floor.getName());
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			// 5dp is converted to pixels for the screen density and used for the left, right and
			// bottom margins; the top margin is 0.
			int margin = DensityUtils.dip2px(this, 5.0F);
			params.setMargins(margin, 0, margin, DensityUtils.dip2px(this, 5.0F));
			floorRadios.addView(radioBtn, params);
		}

		floorRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Moves the pager to the matching page, then recolours every button by comparing
				// its child index with checkedId: white for the checked one and black for the
				// rest.
				viewPager.setCurrentItem(checkedId);

				int childCount = group.getChildCount();
				for (int i = 0; i < childCount; i++) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (checkedId == i) {
						radioButton.setTextColor(getResources().getColor(R.color.white));
					} else {
						radioButton.setTextColor(getResources().getColor(R.color.black));
					}

				}

			}
		});
		// Called after the listener is attached, so the first floor is highlighted and page 0 is
		// selected through the same code path as a tap.
		floorRadios.check(0);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private void loadFloors() {
		// With no shop in the session, nothing is requested and no loading indicator appears.
		if(UserSession.getCurrentShop() == null) return ;
		showLoading();
		String poiId = UserSession.getCurrentShop().getId();
		ApiClient.getApiService().getFloors(poiId).enqueue(new Callback<SkmResult<List<Floor>>>() {
			@Override
			public void onResponse(Call<SkmResult<List<Floor>>> call, Response<SkmResult<List<Floor>>> response) {
				hideLoading();
				// The body is read only on an HTTP success. A server-side failure just hides the
				// loading indicator and shows nothing else.
				if(response.isSuccessful() && response.body().isSuceed()) {
					List<Floor> floors = response.body().getData();
					if (floors == null || floors.size() == 0) return;
					// The radios are built first, and check(0) runs while the adapter still
					// reports zero pages. The pages then appear once the adapter gets the list and
					// is notified.
					showFloors(floors);
					pagerAdapter.setFloors(floors);
					pagerAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Call<SkmResult<List<Floor>>> call, Throwable t) {
				hideLoading();
				t.printStackTrace();
			}
		});
	}

	class PhotoPagerAdapter extends PagerAdapter {
		private List<Floor> floors = null;
		public void setFloors(List<Floor> floors) {
			this.floors = floors;
		}
		@Override
		public int getCount() {
			// Reports zero pages while floors is null, which keeps the pager empty before the
			// response arrives.
			return floors != null ? floors.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated layout itself, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(FloorActivity.this);
			View layout = inflater.inflate(R.layout.activity_album_item, null);

			final PhotoView photoview = (PhotoView) layout.findViewById(R.id.photo_view);
			TextView textView = (TextView)layout.findViewById(R.id.sightimage_item_text);
			textView.setVisibility(View.GONE);
			final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar_small);

			// If the floor is null or has no image, the page is still added, but its spinner stays
			// visible and no image is shown.
			if(floors.get(position) != null && !TextUtils.isEmpty(floors.get(position).getImage())){
				String imageUrl = ImageUrlHelper.getImageUrl(floors.get(position).getImage());
				Log.i(logTag, "Image: " + imageUrl);
				// The load is made through the application context, so Glide ties the request to
				// the application rather than to this activity.
				Glide.with(getApplicationContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// The spinner is hidden only when a bitmap arrives; a failed load leaves
						// it spinning.
						photoview.setImageBitmap(resource);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
			container.addView(layout);
			return layout;
		}

	}
}
