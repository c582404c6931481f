/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the launching intent, starting at
 * a given position. start() packs the URL array and the position as extras. onCreate binds the
 * views and loads the fade animations, and then loadImages reads the extras, builds the pager
 * adapter and sets the count label. Each page loads its bitmap with Glide, and tapping a page
 * fades the top and bottom bars in or out together. The save button reloads the current page's
 * image as a bitmap and inserts it into the MediaStore gallery.
 */
package com.mirito.shinkong.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.ixnelio.framework.security.Hasher;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.url.ImageUrlHelper;

/**
 * 图片查看
 */
public class AlbumActivity extends Activity {

    private final String TAG = getClass().getSimpleName();

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private View bottomBar, topBar;
    private TextView countText, nameText;
    private TextView descText;
    private Button backButton, saveButton;

    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * Set only by loadImages, and stays null when no URLs were passed. The page listener and the
     * save path both index into it.
     */
    private String[] imageUrls = null;
    private AlbumPagerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // initViews must run before loadImages, which uses viewPager and countText. The animations
        // must be loaded before the first page tap uses them.
        initViews();

        // 加载动画
        fadeInAnimation = AnimationUtils.loadAnimation(AlbumActivity.this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(AlbumActivity.this, R.anim.fade_out);

        loadImages();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.sightimage_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (imageUrls != null) {
                    // Pager positions are 0-based, so the label adds 1: position 2 of 5 images
                    // reads "3 / 5".
                    countText.setText(String.valueOf(position + 1) + " / " + imageUrls.length);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bottomBar = findViewById(R.id.sightimage_bottom);
        topBar = findViewById(R.id.sightimage_top);
        nameText = (TextView) findViewById(R.id.sightimage_name_text);
        countText = (TextView) findViewById(R.id.sightimage_count_text);
        descText = (TextView) findViewById(R.id.sightimage_desc_text);
        backButton = (Button) findViewById(R.id.sightimage_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton = (Button) findViewById(R.id.sightimage_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
    }

    /**
     * The file name is a hex digest of the resolved URL, so saving the same image again gives the
     * same title. The bitmap is fetched asynchronously and saved from Glide's callback. If no URLs
     * were loaded, indexing the null array throws, and the exception is only printed.
     */
    private void saveCurrentImage() {
        try {
            int pos = viewPager.getCurrentItem();
            String imageURL = ImageUrlHelper.getImageUrl(imageUrls[pos]);
            final String fileName = Hasher.toHexDigest(imageURL);
            Glide.with(this)
                    .load(imageURL)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            saveBitmapToGallery(fileName, resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap, a failed insert or an error only shows the failure toast. After the MediaStore
     * insert, DCIM is scanned so gallery apps list the new image.
     */
    private void saveBitmapToGallery(String fileName, Bitmap bitmap) {
        try {
            if (bitmap == null) {
                ToastUtils.show(R.string.save_image_failed);
                return;
            }
            // insertImage returns null when the row could not be written, which leads to the
            // failure toast.
            if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "") == null) {
                ToastUtils.show(R.string.save_image_failed);
                return;
            }
            // The scan targets the DCIM directory path with a JPEG mime type, not the inserted
            // row's own location.
            MediaScannerConnection.scanFile(AlbumActivity.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, new String[]{"image/jpeg"}, null);
            ToastUtils.show(R.string.save_image_success_in_dcim);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.save_image_failed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void loadImages() {
        Intent intent = getIntent();
        // Without extras, bundle is null and getStringArray throws; start() always adds extras.
        Bundle bundle = intent.getExtras();
        String[] urls = bundle.getStringArray("EXTRA_PICTURE_LIST");
        // With no URLs a toast is shown and the adapter is never set, which leaves an empty pager.
        if (urls == null || urls.length == 0) {
            ToastUtils.show(getString(R.string.image_load_failure));
            return;
        }
        imageUrls = urls;
        adapter = new AlbumPagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        // Sets the label for the first page before the start position is applied.
        countText.setText("1 / " + imageUrls.length);

        int index = bundle.getInt("EXTRA_PICTURE_POSITION");
        // An out-of-range start position falls back to the first image: index 5 with 3 URLs, or
        // -1, becomes 0. getInt returns 0 when the extra is missing.
        if (index >= urls.length 
                || index < 0) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Creates a fresh page view for each position and removes it on destroy. Because
     * instantiateItem returns the view itself, isViewFromObject can compare by identity.
     */
    class AlbumPagerAdapter extends PagerAdapter {

        private String[] imageUrls = null;

        public AlbumPagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container below, since the pager
            // expects instantiateItem to attach the page itself.
            View view = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.activity_album_item, null);
            view.setOnClickListener(toggleListener);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);

            // Each page's own caption is always hidden. This local shadows the activity's descText
            // field.
            TextView descText = (TextView) view.findViewById(R.id.sightimage_item_text);
            descText.setVisibility(View.GONE);

            final ProgressBar smallProgress = (ProgressBar) view.findViewById(R.id.progressBar_small);

            // A null entry gets a page with no image, and its small progress bar keeps showing.
            if (imageUrls[position] != null) {
                String imageURL = ImageUrlHelper.getImageUrl(imageUrls[position]);
                Log.i(TAG, "Image: " + imageURL);
                // The application context ties the load to the app rather than to this activity.
                // Once the bitmap is ready it replaces the spinner.
                Glide.with(getApplicationContext())
                        .load(imageURL)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                photoView.setImageBitmap(resource);
                                smallProgress.setVisibility(View.GONE);
                            }
                        });
            }

            container.addView(view);
            return view;
        }

        private View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bars follow bottomBar's state, so they always switch together. isShown also
                // returns false if an ancestor is hidden.
                if (bottomBar.isShown()) {
                    bottomBar.startAnimation(fadeOutAnimation);
                    bottomBar.setVisibility(View.INVISIBLE);
                    topBar.startAnimation(fadeOutAnimation);
                    topBar.setVisibility(View.INVISIBLE);
                } else {
                    bottomBar.startAnimation(fadeInAnimation);
                    bottomBar.setVisibility(View.VISIBLE);
                    topBar.startAnimation(fadeInAnimation);
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    /**
     * A null context or an empty URL list opens nothing. The position is not checked here because
     * loadImages clamps it.
     */
    public static void start(Context context, String[] urls, int currItem) {
        if (context == null || urls == null || urls.length == 0) return;
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("EXTRA_PICTURE_LIST", urls);
        intent.putExtra("EXTRA_PICTURE_POSITION", currItem);
        context.startActivity(intent);
    }
}
