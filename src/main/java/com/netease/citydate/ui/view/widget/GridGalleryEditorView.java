/*
 * Shows picked photos as a grid, each with a delete badge, plus an add tile in a footer while
 * there is room. The add tile opens a camera-or-album chooser. The chosen image comes back through
 * the hosting BaseActivity's result helper into handleActivityResult, which appends its Uri. The
 * photo count is capped at maxSelectImageSize. After each change, refreshState updates visibility
 * and the add tile, then tells the data-change listener.
 */
package com.netease.citydate.ui.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.citydate.R;
import com.netease.citydate.activityresult.ActivityResultDispatcher;
import com.netease.citydate.message.util.MessageUtils;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.util.glide.GlideApp;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.ui.view.listener.ItemClickListener;
import com.netease.citydate.ui.view.recyclerview.BaseViewHolder;
import com.netease.citydate.ui.view.recyclerview.DataListAdapter;
import com.netease.citydate.ui.view.recyclerview.ItemTouchHelperFactory;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple grid image editor.
 */
public class GridGalleryEditorView extends RecyclerView implements ItemClickListener {
    PhotoAdapter photoAdapter;
    GridLayoutManager layoutManager;
    /**
     * Number of grid columns. The default of 3 is set in initView.
     */
    int columnCount;
    /**
     * Screen width divided by columnCount. bind uses it to size the delete badge.
     */
    int itemWidth;

    /**
     * When true, the whole view is GONE while there are no photos.
     */
    boolean autoHide = true;
    int pendingSource = -1;

    /**
     * When true, bind leaves the delete badge size alone.
     */
    boolean previewMode = false;
    /**
     * Photo limit. The add tile is hidden once the count reaches it, and setUriPhotos drops any
     * extra photos.
     */
    int maxSelectImageSize = 9;
    boolean onlyImage = false;

    OnDataChangeListener dataChangeListener;

    public GridGalleryEditorView(Context context) {
        this(context, null);
    }

    public GridGalleryEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridGalleryEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the view is left uninitialised, so the adapter and layout manager
        // stay null there.
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        photoAdapter = new PhotoAdapter(getContext(), new ArrayList<LabeledImage>());
        setAdapter(photoAdapter);
        photoAdapter.setClickListener(this);

        // This creates the GridLayoutManager and computes itemWidth.
        setColumnCount(3);
        photoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });

        ItemTouchHelperFactory.attach(this, photoAdapter);

        // With an empty adapter this hides the view when autoHide is set and shows the add tile,
        // since 0 is below the limit. No listener is registered yet, so nothing is notified.
        refreshState();

        // Results are wired in automatically only when the context is a BaseActivity; any other
        // host has to call handleActivityResult itself.
        if (getContext() instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) getContext();
            baseActivity.getActivityResultHelper().addListener(new ActivityResultDispatcher.NoOpActivityResultListener() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    GridGalleryEditorView.this.handleActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time
     * initView and the adapter's footer use it.
     */
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 检查sd卡是否存在
            final boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // If external storage is not mounted, a toast is shown and no chooser opens.
            if (!sdCardExist) {
                Global.showToast("请插入SD卡");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(true);
            builder.setTitle("添加相片");
            // Row 0 (camera) and row 1 (album) match the cases in pickPhotoFromSource. Passing -1
            // leaves no row checked.
            builder.setSingleChoiceItems(new String[]{"相机", "相册"}, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pickPhotoFromSource(which);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    };

    private void notifyDataChanged() {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(photoAdapter.getDataCount());
        }
    }

    private void refreshState() {
        updateVisibility();
        updateAddButton();
        notifyDataChanged();
    }

    private void updateVisibility() {
        if (!isAutoHide()) {
            return;
        }
        setVisibility(photoAdapter.isEmpty() ? GONE : VISIBLE);
    }

    private void computeItemWidth() {
        int widthSize = getResources().getDisplayMetrics().widthPixels;
        // For example, 1080 px across 3 columns gives 360 px. This is the full screen width, not
        // the view's own width, and the integer division drops any remainder.
        itemWidth = widthSize / columnCount;
    }

    private GridLayoutManager getGridLayoutManager() {
        // The span count of 3 applies only when the manager is first created; setColumnCount then
        // sets the real count.
        return ensureLayoutManager(3);
    }

    // Creates the grid layout manager on first use.
    private GridLayoutManager ensureLayoutManager(int spanCount) {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            setLayoutManager(layoutManager);
        }
        return layoutManager;
    }

    private void pickPhotoFromSource(final int source) {
        // When this call returns true the method stops here. The callback retries with the same
        // source only if the result is true.
        if (PermissionUtil.requestStoragePermissionCallback((FragmentActivity) getContext(), new PermissionUtil.PermissionCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    pickPhotoFromSource(source);
                }
            }
        })) {
            return;
        }

        switch (source) {
        case 0:
            // Kept because, for request code 1001, handleActivityResult reads this Uri instead of
            // the Intent.
            cameraUri = PhotoCaptureUtil.capture((FragmentActivity) getContext());
            break;
        case 1:
            PhotoCaptureUtil.pick((FragmentActivity) getContext());
            break;
        default:
        }
    }

    /**
     * 是否显示加号。
     */
    public void updateAddButton() {
        // add addFooter or remove addFooter
        photoAdapter.setAddButtonVisible(photoAdapter.getDataCount() < maxSelectImageSize);
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        // Taps on the image and on the delete badge are told apart by view id.
        if (id == R.id.adapter_gridview_photo_item_img) {
            onPhotoClick(position);
        } else if (id == R.id.adapter_gridview_photo_item_select_delete) {
            removePhoto(position);
        }
    }

    Uri cameraUri = null;

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while this view is not on screen, and false is returned.
        if (!MessageUtils.isOnScreen(this)) {
            return false;
        }

        // Only request codes 1000 and 1001 with RESULT_OK are handled. Code 1001 uses cameraUri
        // and code 1000 uses the Intent's data; a null Uri gives false.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1001 || requestCode == 1000)) {
            Uri uri = null;
            if (requestCode == 1001) {
                uri = cameraUri;
            } else if (data != null) {
                uri = data.getData();
            }
            if (uri != null) {
                List<LabeledImage> urlPhotos = new ArrayList<LabeledImage>();
                urlPhotos.add(new LabeledImage(uri));
                // Adding through setUriPhotos means the photo limit also applies to this single
                // image.
                setUriPhotos(urlPhotos);
                return true;
            }
        }
        return false;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getMaxSelectImageSize() {
        return maxSelectImageSize;
    }

    public List<LabeledImage> getPhotos() {
        return photoAdapter.getData();
    }

    public void onPhotoClick(final int position) {
    }

    public void removePhoto(final int position) {
        photoAdapter.removeItem(position);
        // Refreshes afterward, so removing the last photo hides the view when autoHide is set and
        // re-shows the add tile.
        refreshState();
    }

    public void setAutoHide(boolean autoHide) {
        // Takes effect at the next refreshState, not immediately.
        this.autoHide = autoHide;
    }

    // 设置GridLayoutManager的列数
    public void setColumnCount(int columnCount) {
        // Values below 1 are ignored, which keeps computeItemWidth from dividing by zero.
        if (columnCount < 1) {
            return;
        }
        this.columnCount = columnCount;
        getGridLayoutManager().setSpanCount(this.columnCount);
        computeItemWidth();
    }

    public void setMaxSelectImageSize(int maxSelectImageSize) {
        // Existing photos are kept, and the add tile is updated only at the next refreshState.
        this.maxSelectImageSize = maxSelectImageSize;
    }

    public interface OnDataChangeListener {
        public void onDataChanged(int dataCount);
    }

    public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setOnlyImage(boolean onlyImage) {
        this.onlyImage = onlyImage;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setUriPaths(final List<Uri> uriPaths) {
        List<LabeledImage> urlPhotos = new ArrayList<LabeledImage>();
        // A null list is treated as empty, and the state is still refreshed.
        if (uriPaths != null) {
            for (Uri uriPath:uriPaths) {
                urlPhotos.add(new LabeledImage(uriPath));
            }
        }
        setUriPhotos(urlPhotos);
    }

    public void setUriPhotos(final List<LabeledImage> uriPhotos) {
        List<LabeledImage> subPhotos = uriPhotos;
        // For example, with a limit of 9, 7 photos present and 5 incoming, leftCount is 2 and only
        // the first two are kept. If the grid is already over the limit, leftCount is negative and
        // Math.max makes the sublist empty.
        if (uriPhotos != null && uriPhotos.size() + photoAdapter.getDataCount() > maxSelectImageSize) {
            int leftCount = maxSelectImageSize - photoAdapter.getDataCount();
            if (leftCount < uriPhotos.size()) {
                subPhotos = uriPhotos.subList(0, Math.max(leftCount, 0));
            }
        }
        photoAdapter.addAll(subPhotos);
        refreshState();
    }

    public void clearPhotos() {
        photoAdapter.setData((List<LabeledImage>) null);
        // Refreshing after clearing shows the add tile and hides the view when autoHide is set.
        refreshState();
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    private class PhotoAdapter extends DataListAdapter<LabeledImage> {
        /**
         * Records whether the add footer is attached, so footers change only on a real switch and
         * the tile is never added twice.
         */
        boolean addButtonShown = false;
        View addPhotoView;

        public PhotoAdapter(Context context, List<LabeledImage> data) {
            super(context, data);
        }

        private View getAddPhotoView() {
            // Inflated once and reused every time the footer is added again.
            if (addPhotoView == null) {
                addPhotoView = inflateWithoutParent(R.layout.widget_item_add_photo);
                // 给添加加号添加监听
                addPhotoView.setOnClickListener(addClickListener);
            }
            return addPhotoView;
        }

        public void setAddButtonVisible(boolean addButtonShown) {
            if (this.addButtonShown != addButtonShown) {
                this.addButtonShown = addButtonShown;
                if(addButtonShown) {
                    addFooter(getAddPhotoView());
                } else {
                    // Removes every footer; the add tile is the only one this class adds.
                    clearFooters();
                }
            }
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_item_pick_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public class PhotoViewHolder extends BaseViewHolder<LabeledImage> {
            ImageView photoImage;
            View deleteView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoImage = (ImageView) findView(R.id.adapter_gridview_photo_item_img);
                deleteView = findView(R.id.adapter_gridview_photo_item_select_delete);

                attachClickListener(photoImage);
                attachClickListener(deleteView);
            }

            @Override
            public void bind(final Context context, LabeledImage item, int position) {
                GlideApp.with(context).load(item.uri).into(photoImage);
                if (!previewMode) {
                    ViewGroup.LayoutParams lp = deleteView.getLayoutParams();
                    // The badge side is a quarter of itemWidth, e.g. 360 / 4 = 90 px. A layout
                    // pass is requested only when the size actually changes, not on every bind.
                    int height = itemWidth / 4;
                    if (lp.width != height) {
                        lp.width = height;
                        lp.height = height;
                        deleteView.requestLayout();
                    }
                }
            }
        }
    }
}
