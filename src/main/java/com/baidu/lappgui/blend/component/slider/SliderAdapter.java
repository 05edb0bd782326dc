/*
 * Pager adapter that turns a growing list of image entries into pages, each a RelativeLayout
 * holding a full-size ImageView and a centered progress spinner. When a page is created, the image
 * loader displays its url into the ImageView and hides the spinner once loading ends in success,
 * failure or cancellation. Creating a page also fetches the images of the neighbouring pages ahead
 * of time. Entries are added only through addImages, which then notifies the pager.
 */
package com.baidu.lappgui.blend.component.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.lappgui.blend.component.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Pages in list order; getCount returns this list's size.
     */
    private List<SliderImages.Image> mImages = new ArrayList<SliderImages.Image>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public SliderAdapter(Context context) {
        mContext = context;
        imageLoader = Utils.getImageLoader(context);
        // Images loaded for display are kept both in memory and on disk.
        displayImageOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();
    }

    private Object instantiateImageItem(ViewGroup container, int position) {
        ViewGroup view = new RelativeLayout(mContext);
        ImageView photoView = new ImageView(mContext);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final ProgressBar progressBar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams progressBarLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLp);

        view.addView(photoView);
        view.addView(progressBar);

        ((ViewPager) container).addView(view);

        imageLoader.displayImage(getUrl(position), photoView, displayImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {

                // Logs only the last 10 characters of the url; Math.max keeps the start index at 0
                // for shorter urls.
                Log.d("Slider", "display success: " + imageUrl.substring(Math.max(imageUrl.length() - 10, 0), imageUrl.length()));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                progressBar.setVisibility(View.GONE);
            }
        });
        // Example: position 4 with count 1 fetches pages 3 and 5, skipping any index outside 0 to
        // getCount()-1.
        preload(position, 1);
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateImageItem(container, position);
    }

    private String getUrl(final int position) {
        // Returns null past the end of the list, and loadImage skips a null url.
        if (mImages.size() > position)
            return mImages.get(position).url;
        else
            return null;
    }

    private void loadImage(final int position) {
        String url = getUrl(position);
        if (url != null) {
            imageLoader.loadImage(url, null);
        }
    }

    private void preload(final int position, final int count) {
        // Counts down from count to 1, loading position-i and position+i for each step that stays
        // in range.
        int i = count;

        while (i > 0) {
            if (position - i >= 0)
                loadImage(position - i);
            if (position + i < getCount())
                loadImage(position + i);
            i--;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so an identity comparison is enough.
        return view == object;
    }

    public void addImages(SliderImages images) {
        // A null argument or a null list is ignored. New entries are appended after the existing
        // ones.
        if (images != null && images.iterms != null) {
            mImages.addAll(images.iterms);
            // Tells the pager to read getCount again so that the new pages appear.
            notifyDataSetChanged();
        }
    }

}
