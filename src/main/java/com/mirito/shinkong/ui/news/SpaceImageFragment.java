/*
 * Shows one custom space: its description plus a swipeable pager of its images with a position
 * indicator. The space travels as a serializable argument. onCreateView builds the views and an
 * empty adapter, and onActivityCreated then sizes the image area and fills in the data. The
 * adapter builds a fresh ImageView for each page and loads it with Glide.
 */
package com.mirito.shinkong.ui.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.url.ImageUrlHelper;
import com.mirito.shinkong.view.IndexerView;

import java.util.List;

public class SpaceImageFragment extends BaseFragment {

	ViewPager pager;
	TextView descView;
	IndexerView indexer;
	SpaceImagePagerAdapter imageAdapter;
	View imageContainer;
	
	public static Fragment newInstance(CustomSpace space) {
		SpaceImageFragment fragment = new SpaceImageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_SPACE", space);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_space_item, null);
		imageContainer = view.findViewById(R.id.space_image_container);
		pager = (ViewPager) view.findViewById(R.id.space_image_pager);
		descView = (TextView) view.findViewById(R.id.space_desc);
		indexer =  (IndexerView) view.findViewById(R.id.space_image_index);
		imageAdapter = new SpaceImagePagerAdapter();
		pager.setAdapter(imageAdapter);
		// Keeps the indicator on the page the user settles on.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexer.setCurrentPosition(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// keep the image area at a 750:528 aspect ratio of the screen width
		int height = getResources().getDisplayMetrics().widthPixels * 528 / 750;
		imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// Without the argument the description stays unset and the pager shows no pages.
		if (getArguments().containsKey("EXTRA_SPACE")) {
			CustomSpace space = (CustomSpace) getArguments().getSerializable("EXTRA_SPACE");
			descView.setText(space.getDescription());
			imageAdapter.setImages(space.getImages());
			// Needed after setImages so the pager asks getCount again and creates the pages.
			imageAdapter.notifyDataSetChanged();
			// Sizes the indicator to the image count and starts it at the first image.
			indexer.setCount(imageAdapter.getCount(), 0);
		}
	}
	
	class SpaceImagePagerAdapter extends PagerAdapter {
		
		/**
		 * Null until setImages is called; getCount reports 0 in that case.
		 */
		private List<String> imageUrls;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem added for this position.
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are not reused, so every page that comes into range gets a new ImageView and a
			// new Glide load.
			ImageView view = new ImageView(SpaceImageFragment.this.getActivity());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The stored entry is turned into a full URL by ImageUrlHelper before loading.
			Glide.with(SpaceImageFragment.this.getActivity()).load(ImageUrlHelper.getImageUrl(imageUrls.get(position))).into(view);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return imageUrls != null ? imageUrls.size() : 0;
		}
		
		public void setImages(List<String> urls) {
			this.imageUrls = urls;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself, so identity comparison
			// is enough.
			return view == object;
		}
	}
}
