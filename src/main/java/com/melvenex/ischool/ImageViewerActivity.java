/*
 * Full-screen pager over picture URLs taken from the intent, opening at the requested page and
 * keeping a "current/total" label in step through a page-change listener. Each page is an
 * ImageView created on demand and filled by Universal Image Loader, and tapping a picture closes
 * the viewer. The urls array is set once in onCreate and read by both the label and the adapter.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen pictures of a message: extras ITEM_URL (String[]) and ITEM_POSITION (int, first shown).
 */
public class ImageViewerActivity extends Activity {
    public static final String ITEM_URL = "item_url";
    public static final String ITEM_POSITION = "item_position";

    private String[] urls;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        urls = getIntent().getStringArrayExtra(ITEM_URL);
        // A missing extra becomes an empty array, so the pager has zero pages and the label stays
        // blank.
        if (urls == null) {
            urls = new String[0];
        }
        int position = getIntent().getIntExtra(ITEM_POSITION, 0);
        index = (TextView) findViewById(R.id.image_viewer_index);
        ViewPager pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        pager.setAdapter(new ImagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Out-of-range positions are ignored and the pager stays on page 0; e.g. with 3 URLs,
        // position 2 opens the third picture and position 5 opens the first.
        if (position > 0 && position < urls.length) {
            pager.setCurrentItem(position);
        }
        // Sets the label for the starting page directly rather than relying on the listener.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Pages are 0-based but the label is 1-based: page 1 of 3 URLs shows "2/3".
        index.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }

    private class ImagesAdapter extends PagerAdapter {
        /**
         * Failed loads show the launcher icon; RGB_565 uses 2 bytes per pixel instead of 4,
         * halving bitmap memory for these full-screen images.
         */
        private final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(ImageViewerActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(urls[position], iv, options);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
