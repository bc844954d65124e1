/*
 * Supplies album images, given by URL, to a Gallery. getView reuses a cached AlbumImageView for a
 * position while its URL matches and its bitmap is live. Otherwise it builds a new view showing
 * the placeholder and asks BitmapLoader to fetch the image, with this adapter as the callback.
 * onBitmapLoaded scales the result to screen width and sets it on the view, either at once or
 * after a delay. If the view's tagged position is the current one, it also gives the bitmap to the
 * Album activity and hides its progress. currentPosition is overwritten by getView, getItem and
 * getItemId alike.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.bitmap.UrlDrawable;
import com.netease.citydate.ui.view.AlbumImageView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter implements BitmapCallback {
    /**
     * Item views keyed by position; getView replaces an entry whenever any reuse check fails.
     */
    public SparseArray<AlbumImageView> imageViews;
    private ArrayList<String> urls;
    /**
     * One flag per URL, set once that position's bitmap has loaded; getView uses it to skip the
     * progress indicator for images loaded before.
     */
    private ArrayList<Boolean> selectedFlags;
    private int currentPosition;
    private Album album;
    /**
     * Static, so each new adapter replaces it for every instance. Its scaled size also sets the
     * size of new item views.
     */
    private static Bitmap placeholderBitmap;
    /**
     * Together with lastUrl, records the most recent load request so onBitmapLoaded can tell a
     * quick reply to that request.
     */
    private long lastLoadTime;
    private String lastUrl;

    public AlbumAdapter(Context context, ArrayList<String> urls) {
        // The context must be an Album, or this cast throws ClassCastException.
        album = (Album) context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.black);
        placeholderBitmap = BitmapFunc.zoomBitmapWidth(placeholderBitmap, Global.getScreenWidth());
        this.urls = urls;
        this.selectedFlags = new ArrayList<Boolean>(urls.size());
        for (int i = 0; i < urls.size(); i++) {
            selectedFlags.add(i, false);
        }
        imageViews = new SparseArray<AlbumImageView>();
    }

    public int getPosition() {
        return currentPosition;
    }

    /**
     * Removes only the flag, shifting later flags down one index; out-of-range positions are
     * ignored.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < selectedFlags.size()) {
            selectedFlags.remove(position);
        }
    }

    @Override
    public void onBitmapLoaded(ImageView view, Bitmap bitmap, BitmapSource source) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (view instanceof AlbumImageView) {
                final Bitmap newBitmap = BitmapFunc.zoomBitmapWidth(bitmap, Global.getScreenWidth());
                final AlbumImageView albumImageView = (AlbumImageView) view;
                // No update when the view's current bitmap has been recycled.
                if (albumImageView.bitmap.isRecycled()) {
                    return;
                }
                Drawable drawable = view.getBackground();
                if (drawable instanceof UrlDrawable) {
                    UrlDrawable urlDrawable = (UrlDrawable) drawable;
                    long time = System.currentTimeMillis();
                    // Example: URL u is requested at t=1000 and its bitmap arrives at t=1100,
                    // within 150 ms and still the latest URL, so it is set and centred at once.
                    // Arriving at t=1200, or for another URL, it is set by a Runnable posted to
                    // the view that first sleeps 200 ms, and it is not centred.
                    if (!StringUtil.isEmptyString(lastUrl) && lastUrl.equalsIgnoreCase(urlDrawable.getUrl()) && time - lastLoadTime < 150) {
                        albumImageView.setImageBitmap2(newBitmap);
                        albumImageView.alignToCenter();
                    } else {
                        albumImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                albumImageView.setImageBitmap2(newBitmap);
                            }
                        });
                    }
                }
                // The tag is the position set in getView. Only the current position updates the
                // Album screen, but every loaded position gets its flag set.
                Integer tag = (Integer) albumImageView.getTag();
                if (currentPosition == tag.intValue()) {
                    album.showProgress(false);
                    album.setBitmap(bitmap);
                }
                selectedFlags.set(tag.intValue(), true);
            }
        }
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return no data; their only effect is marking the position as
        // current.
        currentPosition = position;
        return null;
    }

    @Override
    public long getItemId(int position) {
        currentPosition = position;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        currentPosition = position;
        AlbumImageView imageView = imageViews.get(position);
        // A view is rebuilt when it is missing, marked changed, has no bitmap or a recycled one,
        // has no URL, or shows a URL other than the one now in the list at this position.
        if (imageView == null || imageView.isChanged() || imageView.bitmap == null || imageView.bitmap.isRecycled() || StringUtil.isEmptyString(imageView.getUrl()) || !imageView.getUrl().equalsIgnoreCase(urls.get(position))) {
            imageView = new AlbumImageView(album, placeholderBitmap.getWidth(), placeholderBitmap.getHeight());
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            imageView.setImageBitmap(placeholderBitmap);
            imageView.setUrl(urls.get(position));
            imageViews.put(position, imageView);

            imageView.setTag(position);
            // Clears the Album's bitmap and shows progress unless this position has loaded before.
            album.setBitmap(null);
            album.showProgress(selectedFlags.get(position) ? false : true);
            lastUrl = urls.get(position);
            lastLoadTime = System.currentTimeMillis();
            BitmapLoader.getInstance().loadBitmap(urls.get(position), imageView, placeholderBitmap, this);
        } else {
            // A reused view hands its bitmap straight to the Album without a new load.
            album.setBitmap(imageView.bitmap);
        }

        return imageView;
    }
}
