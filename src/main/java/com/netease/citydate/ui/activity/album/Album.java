/*
 * Full-screen photo viewer that pages through image URLs passed in the starting intent and shows
 * an index such as 2/5. It lets the user save the current bitmap to the media store or, in their
 * own album, delete the current photo on the server. The images and pids lists are parallel by
 * index, and position tracks the shown item through showPosition. A delete goes through
 * NetConnector with the inherited apiCallbackHandler, so the reply arrives in onSuccess, which
 * updates the lists, the adapter and the index together. A successful delete sets modified, and
 * onStop then asks the home screen to open the personal center.
 */
package com.netease.citydate.ui.activity.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.adapter.AlbumAdapter;
import com.netease.citydate.ui.view.AlbumGallery;
import com.netease.citydate.ui.view.AlbumImageView;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;

public class Album extends BaseActivity {
    private String uid;
    private Bitmap bitmap;
    private TextView indexText;
    private AlbumGallery gallery;
    private AlbumAdapter adapter;
    private ArrayList<String> images;
    private Button saveButton;
    private Button deleteButton;
    private int position;
    private ArrayList<Integer> pids;
    private ProgressBar progressBar;
    /**
     * Set after a successful delete and read in onStop.
     */
    private boolean modified = false;

    private void initViews() {
        images = getIntent().getStringArrayListExtra("images");
        pids = getIntent().getIntegerArrayListExtra("pids");
        position = getIntent().getIntExtra("position", 0);
        // Without URLs there is nothing to show, so the activity finishes before any view lookup;
        // onDestroy guards against this case with its images null check.
        if (images == null) {
            Global.showToast("没有图片地址");
            finish();
            return;
        }
        saveButton = (Button) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(saveClickListener);
        deleteButton = (Button) findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(deleteClickListener);
        // The delete button shows only when the stored login uid, turned into a string, matches
        // the uid extra ignoring case; a missing uid extra never matches.
        if (("" + PreferenceData.getLong("LOGIN_UID")).equalsIgnoreCase(uid)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        indexText = (TextView) findViewById(R.id.indexTv);
        // indexText must be found before showPosition, which writes into it.
        showPosition(position);
        progressBar = (ProgressBar) findViewById(R.id.albumProgressBar);
        gallery = (AlbumGallery) findViewById(R.id.albumGallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setSpacing(2);
        adapter = new AlbumAdapter(this, images);
        gallery.setAdapter(adapter);
        gallery.setSelection(position);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String msg = "";
            // A null bitmap means nothing has been passed in through setBitmap yet, so the user is
            // told to wait.
            if (bitmap == null) {
                msg = "图片正在加载，请稍后再保存。";
            } else {
                // When the permission check returns true, the save is postponed: the callback
                // reruns this same click once permission is granted and does nothing if it is
                // refused.
                if (PermissionUtil.requestStoragePermissionCallback(Album.this, new PermissionUtil.PermissionCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean granted) {
                        if (granted) {
                            saveClickListener.onClick(v);
                        }
                    }
                })) {
                    return;
                }

                // The title is the prefix plus the current time in milliseconds, so repeated saves
                // get distinct titles; the returned URI string is null if the insert fails.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, new StringBuilder("CityData").append(System.currentTimeMillis()).toString(), "CityData");
                boolean success = false;
                if (url != null) {
                    String path = PhotoCaptureUtil.getRealPathFromUri(Album.this, Uri.parse(url));

                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            success = true;
                            // The scan broadcast for the resolved file lets the gallery pick up
                            // the new image.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            Album.this.sendBroadcast(intent);
                            Global.showToast("保存图片成功！");
                        }
                    }
                }
                if (success) {
                    return;
                }
            }
            Global.showToast(msg);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NetRequestBean nrb = new NetRequestBean();
            nrb.setUrl(ApiUrls.removePhotoUrl);
            nrb.setBizType(BizType.REMOVEPHOTO);
            // Sends the id from pids at the shown position, so pids and images must stay aligned.
            nrb.addParameter("", "" + pids.get(position));
            new NetConnector(Album.this, apiCallbackHandler, nrb).execute();
        }
    };

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        NetResponseBean resBean = (NetResponseBean) data.getSerializable("netResponseBean");
        ApiResult apiResult = new Gson().fromJson(resBean.getResponseString(), ApiResult.class);
        // A login failure sends the user to log in again before the result is read.
        if (handleErrorResult(apiResult)) {
            redirectToLogin();
            return;
        }
        if (bizType == BizType.REMOVEPHOTO) {
            if ("removephoto".equalsIgnoreCase(apiResult.getKey())) {
                String msg = "";
                // Codes -3, -2 and -1 are refusals, each with its own message, and 0 is success.
                int v = Integer.valueOf(apiResult.getValue());
                switch (v) {
                    case -3:
                        msg = "很抱歉，不能删除优质库申请会员的申请照片";
                        break;
                    case -2:
                        msg = "很抱歉，优质库会员的照片不能少于3张！";
                        break;
                    case -1:
                        msg = "很抱歉，没有需要删除的照片！";
                        break;
                    case 0:
                        msg = "删除照片成功！";
                        //删除成功后的操作
                        images.remove(position);
                        pids.remove(position);
                        adapter.setUrls(images);
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                        // If the last item was removed, step back one: with 3 images at position
                        // 2, the delete leaves size 2, so position becomes 1 and the index reads
                        // 2/2.
                        if (position == images.size()) {
                            position--;
                        }

                        showPosition(position);
                        modified = true;
                        // Deleting the final photo finishes the activity, and the return skips the
                        // second toast.
                        if (images.size() == 0) {
                            Global.showToast("已删除所有图片！");
                            finish();
                            return;
                        }
                        break;
                    default:
                        break;
                }
                Global.showToast(msg);
            }
            return;
        }
    }

    public void showProgress(boolean isshow) {
        progressBar.setVisibility(isshow ? View.VISIBLE : View.INVISIBLE);
    }

    public void showPosition(int position) {
        this.position = position;
        indexText.setText("" + (position + 1) + "/" + images.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are set before setContentView, so the layout is shown full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.album);
        // uid is read before initViews, which compares it with the logged-in uid.
        uid = getIntent().getStringExtra("uid");
        initViews();
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; images != null && i < images.size(); i++) {
            // For each image index that has a cached view, its bitmap is recycled unless already
            // recycled and the entry is dropped; all of this happens before super.onDestroy runs
            // the inherited view cleanup.
            AlbumImageView aiv = adapter.imageViews.get(i);
            if (aiv != null) {
                if (aiv.bitmap != null && aiv.bitmap.isRecycled() == false) {
                    aiv.bitmap.recycle();
                    aiv.bitmap = null;
                }
                adapter.imageViews.remove(i);
            }
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only after a successful delete does this ask Global.home to open the personal center.
        if (modified) {
            Global.home.openPersonalCenter();
        }
    }
}
