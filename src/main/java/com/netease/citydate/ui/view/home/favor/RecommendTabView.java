/*
 * Shows three recommendation pages in a ViewPager under a strip of tab labels, with title-bar
 * buttons for the function list, messages, search and adding a photo. A tap on a tab moves the
 * pager to the index stored in that tab's tag. Every page change goes through selectTab, which
 * recolours the tabs and asks that page's RecommendView to load. TabAdapter builds one
 * RecommendView per TabItem and passes it the item's sort type. The photo button opens a
 * camera/album dialog that leads to choosePhoto, which starts capture or pick with request codes
 * 103 and 102. onPhotoResult must later receive those same codes to open the upload screen with
 * the image Uri.
 */
package com.netease.citydate.ui.view.home.favor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.search.SearchRequest;
import com.netease.citydate.ui.activity.uploadphoto.UploadAlbumPhoto;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class RecommendTabView extends HomeBaseView {

    /**
     * Pairs a tab title with the sort type that is handed to the RecommendView on that page.
     */
    private final class TabItem {
        private String title;
        private int sortType;

        public TabItem(String title, int sortType) {
            this.title = title;
            this.sortType = sortType;
        }
    }

    private Home home;

    private RelativeLayout titleBar;

    private Button functionBtn;
    private Button messageBtn;
    private Button searchBtn, photoBtn;

    private TextView readNumTv;

    private ViewPager viewPager;
    private List<TextView> tabViews;
    private TextView currentTab;

    private TabAdapter adapter;

    private Handler handler = new TaskHandler(this);

    @SuppressLint("HandlerLeak")
    private Handler cacheHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            onCreateOverlay();
            super.dispatchMessage(msg);
        }
    };

    /**
     * Holds the Uri the camera capture in choosePhoto returns; onPhotoResult uses it for request
     * code 103 instead of reading a Uri from the returned Intent.
     */
    Uri photoUri = null;

    public RecommendTabView(Home context) {
        super(context);
        home = context;
        initViews();
        // Posts one message 500 ms after construction; cacheHandler calls onCreateOverlay before
        // normal dispatch.
        cacheHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void initViews() {
        View view = LayoutInflater.from(home).inflate(R.layout.home_recommend_tab, null);
        titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);
        functionBtn = (Button) view.findViewById(R.id.functionBtn);
        functionBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early unless TouchUtil.isClick accepts the press and latest raw
                // coordinates that home tracks; the other title-bar buttons make the same check.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                home.showFunctionList();
            }
        });
        messageBtn = (Button) view.findViewById(R.id.messageBtn);
        messageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                home.showMessageList();
            }
        });
        searchBtn = (Button) view.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(home, SearchRequest.class);
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_bottom, R.anim.stay_still);
            }
        });
        photoBtn = (Button) view.findViewById(R.id.photoBtn);
        photoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                // Capture and picking are not offered unless external storage is mounted; a toast
                // is shown instead.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(home.getApplicationContext(), "请插入SD卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(home);
                builder.setCancelable(true);
                builder.setTitle("添加相片");
                // Nothing is preselected (-1); which is 0 for the first item and 1 for the second,
                // matching the camera and picker cases in choosePhoto.
                builder.setSingleChoiceItems(new String[] { "相机", "相册" }, -1, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choosePhoto(which);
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
        });
        readNumTv = (TextView) view.findViewById(R.id.readNumTv);
        // Adds the inflated layout to this view; every later lookup finds its children inside that
        // layout.
        addView(view);
        
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
        });
        
        tabViews = new ArrayList<TextView>();

        View titleLL = view.findViewById(R.id.titleLL);

        TextView tab1 = (TextView) titleLL.findViewById(R.id.title_latest_Tv);
        TextView tab2 = (TextView) titleLL.findViewById(R.id.title_new_Tv);
        TextView tab3 = (TextView) titleLL.findViewById(R.id.title_hot_Tv);
        // Each tag is the page index that the shared click listener passes to setCurrentItem, so
        // the order of these views must match the order of the tab items below.
        tab1.setTag(0);
        tab2.setTag(1);
        tab3.setTag(2);
        tabViews.add(tab1);
        tabViews.add(tab2);
        tabViews.add(tab3);

        OnClickListener tabItemclickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem((Integer) v.getTag());
            }
        };

        tab1.setOnClickListener(tabItemclickListener);
        tab2.setOnClickListener(tabItemclickListener);
        tab3.setOnClickListener(tabItemclickListener);
        
        // Sort types are not in tab order: the second page uses 3 and the third uses 2.
        List<TabItem> tabs = new ArrayList<TabItem>();
        tabs.add(new TabItem("最近", 1));
        tabs.add(new TabItem("最新", 3));
        tabs.add(new TabItem("最热", 2));
        
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            TabItem item = tabs.get(i);
            tab.setText(item.title);
            // Starts every tab unselected; selectTab(0) below then highlights the first one.
            setTabSelected(tab, false);
        }
        
        adapter = new TabAdapter(tabs);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps both other pages alive whichever page is current,
        // so swiping does not destroy pages and each RecommendView keeps its loaded state.
        viewPager.setOffscreenPageLimit(2);
        // At this point the pager has not yet laid out any page, so only the highlight applies;
        // page 0 gets its first loadData in instantiateItem instead.
        selectTab(0);
    }
    
    /**
     * Moves the highlight from the previous tab to the one at pos, then calls loadData on the
     * pager child at index pos; if that child is not a RecommendView, only the colours change.
     */
    private void selectTab(int pos) {
        if (currentTab!=null) {
            setTabSelected(currentTab, false);
        }
        currentTab = tabViews.get(pos);
        setTabSelected(currentTab, true);
        if (viewPager.getChildCount()>=pos) {
            View v = viewPager.getChildAt(pos);
            if (v instanceof RecommendView) {
                ((RecommendView)v).loadData();
            }
        }
    }
    
    /**
     * Sets text and background colour together, so a selected tab and an unselected tab always
     * differ in both.
     */
    private void setTabSelected(TextView tabView, boolean isSelected) {
        String colorStr;
        if (isSelected) {
            tabView.setTextColor(Color.WHITE);
            colorStr = "#cdbeb0";
        } else {
            tabView.setTextColor(Color.parseColor("#9a8d81"));
            colorStr = "#f5f1e1";
        }
        tabView.setBackgroundColor(Color.parseColor(colorStr));
    }
    
    private void onCreateOverlay() {

    }

    /**
     * Creates pages on demand: instantiateItem builds a new RecommendView for the TabItem's sort
     * type and adds it to the pager. The page view itself is returned as the key object, which is
     * why isViewFromObject compares by identity.
     */
    public class TabAdapter extends PagerAdapter {

        private List<TabItem> tabs;
        
        public TabAdapter(List<TabItem> tabs) {
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int position) {
            TabItem item = tabs.get(position);
            RecommendView v = new RecommendView(home, item.sortType);
            arg0.addView(v);
            // Only the first page loads when it is created; the other pages wait until selectTab
            // runs for them.
            if (position==0) {
                v.loadData();
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object view) {
            arg0.removeView((View) view);
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Starts the camera for type 0 or the gallery picker for type 1 once storage permission allows
     * it. If requestStoragePermissionCallback returns true, this call stops there, and the
     * callback retries with the same type when it later reports true. If it returns false, the
     * switch runs immediately. Any other type does nothing.
     */
    private void choosePhoto(final int type) {
        boolean _success = PermissionUtil.requestStoragePermissionCallback(home, new PermissionUtil.PermissionCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                if(data) {
                    choosePhoto(type);
                }
            }
        });
        if(_success) {
            return;
        }
        switch(type) {
            case 0:
                // Keeps the target Uri, because the result for request code 103 is resolved from
                // this field.
                photoUri = PhotoCaptureUtil.capture(home, 103);
                break;
            case 1:
                PhotoCaptureUtil.pick(home, 102);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores any result that is not OK, such as a cancelled picker. For 102 the Uri comes from
     * the returned Intent; for 103 it comes from photoUri saved in choosePhoto. A null Uri shows a
     * toast instead of opening UploadAlbumPhoto, which receives the Uri under the key "uri".
     */
    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 102:
        case 103:
            Uri uri = requestCode == 103 ? photoUri : data.getData();
            if (uri==null) {
                Global.showToast("图片返回错误");
                break;
            }
            Intent intent1 = new Intent();
            intent1.setClass(home, UploadAlbumPhoto.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", uri);
            intent1.putExtras(bundle);
            home.startActivity(intent1);
            break;
        default:
            break;
        }
    }

    /**
     * Pulling down reloads the visible tab without a progress indicator.
     */
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshCurrentTab(false, RecommendView.RefreshMode.Header);
    }
    
    /**
     * Sets the text and visibility of readNumTv in one call; visibility takes a View constant such
     * as View.GONE.
     */
    public void setReadNum(String readNum, int visibility) {
        readNumTv.setText(readNum);
        readNumTv.setVisibility(visibility);
    }
    
    /**
     * Takes the pager child whose index equals the current item and runs loadData, then
     * requestList with the given progress flag and refresh mode; nothing happens when that child
     * is not a RecommendView.
     */
    public void refreshCurrentTab(boolean isShowProgress, RecommendView.RefreshMode mode) {
        if(viewPager.getChildCount()>=viewPager.getCurrentItem()) {
            View v = viewPager.getChildAt(viewPager.getCurrentItem());
            if(v instanceof RecommendView) {
                RecommendView rv = (RecommendView) v;
                rv.loadData();
                rv.requestList(isShowProgress, mode);
            }
        }
    }
}
