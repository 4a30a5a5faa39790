/*
 * Supplies the ViewPager pages of a photo set: one inflated PhotoView page per picture, with each
 * image loaded by Glide from the picture URL. Taps on a page go back to the owning
 * F_PhotosFragment, which toggles its info overlay. setPrimaryItem records each shown PhotoView by
 * position in map and reloads the image if that view has no drawable yet. resetPic later uses map
 * to make the neighbours of the selected page zoomable again.
 */
package com.zenmerex.libnews.module.photos;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenmerex.libnews.R;
import com.zenmerex.newsapi.domain.ResPicture;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Adp_PhotosPagerAdapter extends PagerAdapter {
    private final ArrayList<ResPicture> pictures;
    private final LayoutInflater inflater;
    private final F_PhotosFragment fragment;
    /**
     * Maps position to PhotoView. setPrimaryItem fills it and resetPic reads it. Entries are never
     * removed, so it can still hold views of pages the pager has already destroyed.
     */
    private final HashMap<Integer, PhotoView> map;
    /**
     * Tag put on each page view when it becomes primary; it is not cleared when another page takes
     * over.
     */
    private static final String CURRENT_VISIBLE_PAGE = "currentPage";

    public Adp_PhotosPagerAdapter(ArrayList<ResPicture> pictures, F_PhotosFragment fragment) {

        this.inflater = LayoutInflater.from(fragment.getContext());
        this.pictures = pictures;
        this.fragment = fragment;
        map = new HashMap<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof ViewGroup) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated with attachToRoot false, so the container's layout params apply but the view is
        // added explicitly below. The returned view itself is the page key that isViewFromObject
        // compares with equals.
        View contentView = inflater.inflate(R.layout.item_photoview, view, false);
        handlePage(position, contentView, true, pictures);
        view.addView(contentView, 0);
        return contentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Called from the fragment's onPageSelected with the newly selected index. Re-enables zooming
     * on the recorded PhotoViews at position - 1 and position + 1; for position 3 that is the
     * views at 2 and 4. It then notifies the pager.
     */
    public void resetPic(int position) {
        // 设置上一页
        if (map.containsKey(position - 1)) {
            PhotoView photoView = map.get(position - 1);
            if (photoView != null && photoView.getIPhotoViewImplementation() != null)
                photoView.getIPhotoViewImplementation().setZoomable(true);

        }
        // 设置下一页
        if (map.containsKey(position + 1)) {
            PhotoView photoView = map.get(position + 1);
            if (photoView != null && photoView.getIPhotoViewImplementation() != null)
                photoView.getIPhotoViewImplementation().setZoomable(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        View contentView = (View) object;
        if (contentView != null) {
            contentView.setTag(CURRENT_VISIBLE_PAGE);
            PhotoView imageView = (PhotoView) contentView.findViewById(R.id.pv_img);
            map.put(position, imageView);
            // A page whose image is still missing, for example after a failed load, gets a fresh
            // load and fresh listeners whenever it becomes primary.
            if (imageView.getDrawable() == null) {
                handlePage(position, contentView, false, pictures);
            }
        }
    }

    /**
     * Runs once when the page is created and again from setPrimaryItem while the image is missing;
     * each run replaces the page's listeners rather than adding to them.
     */
    private void handlePage(int position, final View contentView,
                            boolean fromInstantiateItem, ArrayList<ResPicture> pictures) {
        PhotoView pv_img = (PhotoView) contentView.findViewById(R.id.pv_img);
        pv_img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                fragment.switchImageInfo();
            }

            public void onOutsidePhotoTap() {

            }
        });
        pv_img.setOnViewTapListener((view, x, y) -> {
            // onClick already switches for pv_img; a second switch would undo it.
            fragment.onClick(view);
        });
        pv_img.setOnClickListener(v -> {
            fragment.switchImageInfo();
        });
        RequestManager manager = Glide.with(fragment.getContext());
        // Loads the picture at position as a bitmap using Glide's disk cache. The wait view is
        // shown when the load fails and hidden once the bitmap is ready; both callbacks return
        // false, so Glide still applies its own result or error handling to pv_img.
        manager.load(pictures.get(position).getUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        contentView.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        contentView.findViewById(R.id.wait).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(pv_img);
    }
}
