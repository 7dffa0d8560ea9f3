/*
 * Shows server images full screen in a ViewPager. init fills the images list from the start
 * extras, either a whole album with a starting page or the single path. ImageAdapter then builds
 * one black-backed ImageView per page and loads BASE_IMAGE_URL followed by the stored path.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：image_type 为 image_photo 时看 path 一张，为 image_album 时左右翻看 images，从 position 开始。
 * 路径为服务器上的路径。
 */
@ContentView(R.layout.activity_image_browser)
public class ImageBrowserActivity extends BaseAppActivity {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private List<String> images;

    @Override
    @SuppressWarnings("unchecked")
    protected void init() {
        images = new ArrayList<>();
        // The viewer defaults to the first page, and only the album case reads position.
        int position = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any image_type other than image_album, including none at all, is treated as a single
            // photo.
            if ("image_album".equals(bundle.getString("image_type"))) {
                List<String> album = (List<String>) bundle.getSerializable("images");
                if (album != null) {
                    images.addAll(album);
                }
                // getInt gives 0 when position is absent. ViewPager clamps an index past the last
                // page to the last page.
                position = bundle.getInt("position");
            } else {
                // This branch always creates exactly one page.
                images.add(bundle.getString("path"));
            }
        }
        // With no extras at all, the list stays empty and the pager has no pages.
        viewPager.setAdapter(new ImageAdapter());
        viewPager.setCurrentItem(position);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so an identity check matches a page to its
            // view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageBrowserActivity.this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageUtil.ShowIamge(imageView, UrlConfig.BASE_IMAGE_URL + images.get(position));
            // The view added here is removed again in destroyItem when the pager drops the page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // ViewPager keeps only nearby pages. Removing dropped views stops off-screen
            // ImageViews from piling up in the container.
            container.removeView((View) object);
        }
    }
}
