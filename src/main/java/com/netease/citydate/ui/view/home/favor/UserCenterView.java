/*
 * Builds the logged-in user's profile tab and keeps it in step with the server. reloadUserInfo
 * posts a profile request, and the parsed reply in onSuccess becomes userInfo and is drawn by
 * fillUserInfo. Every edit row reads userInfo and falls back to a reload while it is still null.
 * The photo strip starts the camera or gallery flow through pickImage, whose request codes come
 * back through onActivityResult. The portrait path goes on to a crop step and uploadPortrait, and
 * a successful upload triggers another reload. photoUri and the image fields carry state between
 * these separate callbacks.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.adapter.AlbumAdapter2;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.activity.information.EditBasicInfo;
import com.netease.citydate.ui.activity.information.EditDetailInfo;
import com.netease.citydate.ui.activity.information.EditLoveViewPoint;
import com.netease.citydate.ui.activity.information.EditMateQualification;
import com.netease.citydate.ui.activity.information.EditMyFavor;
import com.netease.citydate.ui.activity.information.EditPersonality;
import com.netease.citydate.ui.activity.information.EditSelfIntro;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.uploadphoto.UploadAlbumPhoto;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.home.HomeHorizontalListView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.PermissionUtil;
import com.netease.citydate.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Home page tab for the logged-in user. It shows the profile summary and the photo strip, opens
 * the edit screens, and runs the portrait and album photo flows. Home has to pass its activity
 * results on to onActivityResult, and network results reach onSuccess through handler.
 */
@SuppressLint("ViewConstructor")
public class UserCenterView extends HomeBaseView {
	
	private Button functionBtn;
	private Button refreshBtn;
	private RelativeLayout basicLayout;
	private RelativeLayout introLayout;
	private RelativeLayout conditionLayout;
	private RelativeLayout detailLayout;
	private RelativeLayout personalityLayout;
	private RelativeLayout loveViewPointLayout;
	private RelativeLayout myFavorLayout;
	private TextView basicTv;
	private TextView introTv;
	private TextView conditionTv;
	private TextView detailTv;
	private TextView personalityTv;
	private TextView loveViewPointTv;
	private TextView myFavorTv;
	private ScrollView scrollView;
	
	/**
	 * Container of the photo strip; its height is switched between collapsedHeight and
	 * expandedHeight, and its on-screen position is used to split taps into upper and lower
	 * halves.
	 */
	private LinearLayout albumLayout;
	public HomeHorizontalListView photoListView;
	private AlbumAdapter2 photoAdapter;
	/**
	 * Profile photo URLs without the first one, filled by fillUserInfo and handed to Album; it
	 * must stay an ArrayList because it is cast to one for the intent extras.
	 */
	private List<String> photoUrls = new ArrayList<String>();
	/**
	 * Photo ids kept index-aligned with photoUrls, passed to Album as "pids".
	 */
	private List<Integer> photoPids = new ArrayList<Integer>();
	/**
	 * Album heights derived once from the list view's layout height plus the album padding; see
	 * fillUserInfo.
	 */
	private int collapsedHeight;
	private int expandedHeight;
	/**
	 * True until fillUserInfo has measured the two album heights, so later refreshes reuse the
	 * first values.
	 */
	private boolean firstLayout = true;
	
	private TextView previewTv;  //预览
	/**
	 * Last profile parsed with a success result; null until then, and every edit row checks it
	 * before use.
	 */
	public UserProfile2 userInfo;
	/**
	 * Read once when the view is built and used as the uid for every profile reload and for the
	 * preview screen.
	 */
	private String loginUid = PreferenceData.getRawString("LOGIN_UID");
	
	/**
	 * NetConnector posts its results to this handler, which is built with this view.
	 */
	private Handler handler = new TaskHandler(this);;
	
	/**
	 * Cropped portrait data, written by onActivityResult for request 112 and read by
	 * uploadPortrait; it is only valid after that result passed its checks.
	 */
	private File imageFile;
	private int imageWidth;
	private int imageHeight;
	
	private Home home;
	/**
	 * Top of the window's visible frame, added to view coordinates so they can be compared with
	 * the raw screen Y that Home records.
	 */
	private int statusBarTop;//状态栏高度
	
	public UserCenterView(Home home) {
		super(home);
		this.home = home;
		initViews(home);
		
		// Measures the visible display frame once at construction; the value is not refreshed
		// later.
		Rect frame = new Rect();
		home.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        statusBarTop = frame.top;//状态栏高度
	}

	/**
	 * Inflates the layout, wires every click listener and attaches the result as this view's only
	 * child; the TextViews found at the end are filled later by fillUserInfo.
	 */
	private void initViews(final Home home) {
		View lirView = LayoutInflater.from(home).inflate(R.layout.home_personal_central, null);
		
		functionBtn = (Button) lirView.findViewById(R.id.functionBtn);
		functionBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Home records the raw down and last touch points; a tap that moved too far is
				// treated as a scroll, not a click, and is ignored.
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				home.showFunctionList();
			}
		});
		
		refreshBtn = (Button) lirView.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				reloadUserInfo();
			}
		});
		
		previewTv = (TextView) lirView.findViewById(R.id.userCenterPreviewTv);
		previewTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				// With no profile loaded yet, the tap starts a reload instead of opening the
				// preview.
				if (userInfo == null) {
					reloadUserInfo();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(home, UserInfo.class);

				Bundle b = new Bundle();
				b.putString("uid", loginUid);
				b.putInt("mylike", userInfo.getMylike());

				intent.putExtras(b);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		scrollView = (ScrollView) lirView.findViewById(R.id.scrollview);
		
		// Items in the strip follow the adapter order built in fillUserInfo: 0 is the portrait, 1
		// is the upload marker, and each later position p shows photoUrls[p - 2].
		photoListView = (HomeHorizontalListView) lirView.findViewById(R.id.listview);
		photoListView.setClickable(true);
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
				Intent intent;
				// Five or more entries (the upload marker included) means the album was set to its
				// expanded height, so the tap position decides which half of the strip was hit.
				if (userInfo.getLiturls().size() >= 5) {
					// Own movement threshold for this branch: both axes must differ by fewer than
					// 20 pixels between the down and the last touch point.
					if (Math.abs(home.downX - home.lastRawX) < 20 && Math.abs(home.downY - home.lastRawY) < 20) {
						// Converts the album's position to raw screen Y. Example: album top 300,
						// scroll view top 100, scrolled by 50, status bar 60 gives editTop 410;
						// with a height of 400, editBottom is 810 and middle is 610.
						int editTop = albumLayout.getTop() + scrollView.getTop() - scrollView.getScrollY() + statusBarTop;//状态栏高度
						int editBottom = editTop + albumLayout.getHeight();
						int middle = editTop + (editBottom - editTop) / 2;
						// Upper half: positions 0 and 1 open the portrait and album dialogs, and
						// later positions map to an index into photoUrls.
						if (home.lastRawY >= editTop && home.lastRawY <= middle) {
							if (position == 0) {
								showPortraitDialog();
								return;
							} else if (position == 1) {
								showAlbumDialog();
								return;
							} else {
								intent = new Intent();
								intent.putExtra("uid", "" + PreferenceData.getLong("LOGIN_UID"));
								intent.setClass(Global.home, Album.class);

								intent.putStringArrayListExtra("images", (ArrayList<String>) photoUrls);

								// Index in the upper half: positions 2 and 3 stay as they are and
								// larger ones are doubled, then 2 is taken off. Example: 2 gives
								// 0, 3 gives 1, 4 gives 6, 5 gives 8.
								int _p = (position == 2 || position == 3) ? position : position * 2;
								intent.putExtra("position", _p - 2);
							}
						} else if (home.lastRawY > middle && home.lastRawY <= editBottom) {
							if (position < 4) {
								intent = new Intent();
								intent.putExtra("uid", "" + PreferenceData.getLong("LOGIN_UID"));
								intent.setClass(Global.home, Album.class);

								int _p = position + 2;
								intent.putExtra("position", _p);
							} else {
								intent = new Intent();
								intent.putExtra("uid", "" + PreferenceData.getLong("LOGIN_UID"));
								intent.setClass(Global.home, Album.class);

								int _p = position * 2 - 1;
								intent.putExtra("position", _p);
							}
							intent.putStringArrayListExtra("images", (ArrayList<String>) photoUrls);
						} else {
							return;
						}

					} else {
						return;
					}
				} else {
					// Single-row case: only positions 0 and 1 are actions; any other position p
					// opens Album at photoUrls index p - 2.
					if (position == 0) {
						showPortraitDialog();
						return;
					} else if (position == 1) {
						showAlbumDialog();
						return;
					} else {
						intent = new Intent();
						intent.putExtra("uid", "" + PreferenceData.getLong("LOGIN_UID"));
						intent.setClass(Global.home, Album.class);

						intent.putStringArrayListExtra("images", (ArrayList<String>) photoUrls);
						intent.putExtra("position", position - 2);
					}
				}
				// Reached only by the branches that built an Album intent; every other branch has
				// already returned.
				intent.putIntegerArrayListExtra("pids", (ArrayList<Integer>) photoPids);
				Global.home.startActivity(intent);
			}
		});
		
		albumLayout = (LinearLayout) lirView.findViewById(R.id.albumLL);
		
		basicLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterBasicRL);
		basicLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				// The edit screen gets the numeric fields as strings and the rest as returned by
				// the profile.
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditBasicInfo.class);
					intent.putExtra("nick", userInfo.getNick());
					intent.putExtra("sex", userInfo.getSex());
					intent.putExtra("byear", Integer.toString(userInfo.getByear()));
					intent.putExtra("bmonth", Integer.toString(userInfo.getBmonth()));
					intent.putExtra("bday", Integer.toString(userInfo.getBday()));
					intent.putExtra("province", userInfo.getProvince());
					intent.putExtra("city", userInfo.getCity());
					intent.putExtra("district", userInfo.getDistrict());
					intent.putExtra("stature", Integer.toString(userInfo.getStature()));
					intent.putExtra("avoirdupois", Integer.toString(userInfo.getAvoirdupois()));
					intent.putExtra("degree", userInfo.getDegree());
					intent.putExtra("industry", userInfo.getIndustry());
					intent.putExtra("income", userInfo.getIncome());
					intent.putExtra("house", userInfo.getHouse());
					intent.putExtra("marriage", userInfo.getMarriage());
					intent.putExtra("aim", userInfo.getAim());
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		introLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterIntroRL);
		introLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditSelfIntro.class);
					Bundle b = new Bundle();
					b.putString("intro", userInfo.getIntro());
					intent.putExtras(b);
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		conditionLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterConditionRL);
		conditionLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditMateQualification.class);
					Bundle b = new Bundle();
					b.putString("embracerSex", userInfo.getEmbracerSex());
					b.putString("embracerIncome", userInfo.getEmbracerIncome());
					b.putString("embracerMarriage", userInfo.getEmbracerMarriage());
					b.putString("embracerProvince", userInfo.getEmbracerProvince());
					b.putString("embracerCity", userInfo.getEmbracerCity());
					b.putInt("embracerAgeBegin", userInfo.getEmbracerAgeBegin());
					b.putInt("embracerAgeEnd", userInfo.getEmbracerAgeEnd());
					b.putString("favorEmbracer", userInfo.getFavorEmbracer());
					intent.putExtras(b);
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		detailLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterDetailRL);
		detailLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditDetailInfo.class);
					Bundle b = new Bundle();
					b.putString("area", userInfo.getArea());
					b.putString("nativeCity", userInfo.getNativeCity());
					b.putString("nativeProvince", userInfo.getNativeProvince());
					b.putString("zodiac", userInfo.getZodiac());
					b.putString("constellation", userInfo.getConstellation());
					b.putString("physique", userInfo.getPhysique());
					b.putString("bloodType", userInfo.getBloodType());
					b.putString("companyType", userInfo.getCompanyType());
					b.putString("school", userInfo.getSchool());
					// The list getters are cast to ArrayList for the Bundle, so the profile lists
					// must be ArrayList instances.
					b.putStringArrayList("language", (ArrayList<String>) userInfo.getLanguage());
					b.putString("drink", userInfo.getDrink());
					b.putString("smoke", userInfo.getSmoke());
					b.putString("folk", userInfo.getFolk());
					b.putString("vehicle", userInfo.getVehicle());
					intent.putExtras(b);
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		personalityLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterPersonalityRL);
		personalityLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditPersonality.class);
					Bundle b = new Bundle();
					b.putString("sex", userInfo.getSex());
					b.putStringArrayList("personality", (ArrayList<String>) userInfo.getPersonality());
					b.putStringArrayList("speciality", (ArrayList<String>) userInfo.getSpeciality());
					b.putStringArrayList("loveViewpoint", (ArrayList<String>) userInfo.getLoveViewpoint());
					b.putStringArrayList("marriageViewpoint", (ArrayList<String>) userInfo.getMarriageViewpoint());
					b.putStringArrayList("hobby", (ArrayList<String>) userInfo.getHobby());
					b.putStringArrayList("favorSport", (ArrayList<String>) userInfo.getFavorSport());
					b.putStringArrayList("favorDish", (ArrayList<String>) userInfo.getFavorDish());
					b.putStringArrayList("favorPlace", (ArrayList<String>) userInfo.getFavorPlace());
					intent.putExtras(b);
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		loveViewPointLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterLoveViewPointRL);
		loveViewPointLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditLoveViewPoint.class);
					// Sends the same set of list extras plus sex as the EditMyFavor row below.
					intent.putStringArrayListExtra("speciality", (ArrayList<String>) userInfo.getSpeciality());
					intent.putStringArrayListExtra("loveViewpoint", (ArrayList<String>) userInfo.getLoveViewpoint());
					intent.putStringArrayListExtra("marriageViewpoint", (ArrayList<String>) userInfo.getMarriageViewpoint());
					intent.putStringArrayListExtra("personality", (ArrayList<String>) userInfo.getPersonality());
					intent.putStringArrayListExtra("hobby", (ArrayList<String>) userInfo.getHobby());
					intent.putStringArrayListExtra("favorSport", (ArrayList<String>) userInfo.getFavorSport());
					intent.putStringArrayListExtra("favorDish", (ArrayList<String>) userInfo.getFavorDish());
					intent.putStringArrayListExtra("favorPlace", (ArrayList<String>) userInfo.getFavorPlace());
					intent.putExtra("sex", userInfo.getSex());
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		myFavorLayout = (RelativeLayout) lirView.findViewById(R.id.userCenterMyFavorRL);
		myFavorLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				if (userInfo != null) {
					Intent intent = new Intent();
					intent.setClass(home, EditMyFavor.class);
					intent.putStringArrayListExtra("speciality", (ArrayList<String>) userInfo.getSpeciality());
					intent.putStringArrayListExtra("loveViewpoint", (ArrayList<String>) userInfo.getLoveViewpoint());
					intent.putStringArrayListExtra("marriageViewpoint", (ArrayList<String>) userInfo.getMarriageViewpoint());
					intent.putStringArrayListExtra("personality", (ArrayList<String>) userInfo.getPersonality());
					intent.putStringArrayListExtra("hobby", (ArrayList<String>) userInfo.getHobby());
					intent.putStringArrayListExtra("favorSport", (ArrayList<String>) userInfo.getFavorSport());
					intent.putStringArrayListExtra("favorDish", (ArrayList<String>) userInfo.getFavorDish());
					intent.putStringArrayListExtra("favorPlace", (ArrayList<String>) userInfo.getFavorPlace());
					intent.putExtra("sex", userInfo.getSex());
					home.startActivity(intent);
					home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					reloadUserInfo();
				}
			}
		});
		
		basicTv = (TextView) lirView.findViewById(R.id.userCenterBasicTv);
		introTv = (TextView) lirView.findViewById(R.id.userCenterIntroTv);
		conditionTv = (TextView) lirView.findViewById(R.id.userCenterConditionTv);
		detailTv = (TextView) lirView.findViewById(R.id.userCenterDetailTv);
		personalityTv = (TextView) lirView.findViewById(R.id.userCenterPersonalityTv);
		loveViewPointTv = (TextView) lirView.findViewById(R.id.userCenterLoveViewPointTv);
		myFavorTv = (TextView) lirView.findViewById(R.id.userCenterMyFavorTv);
		
		// Attaches the inflated tree; all the fields above point into it.
		addView(lirView);
	}
	
	/**
	 * The answer comes back through handler into onSuccess with BizType.APPUSERINFO.
	 */
	private void requestUserInfo(Home home, String uid) {
		// Builds a profile request for the given uid; NetConnector posts its reply to handler.
		NetRequestBean netRequestBean = new NetRequestBean();
		netRequestBean.setUrl(ApiUrls.userInfoUrl);
		netRequestBean.setBizType(BizType.APPUSERINFO);
		netRequestBean.addParameter("uid", uid);
		NetConnector netConnector = new NetConnector(home, handler, netRequestBean);
		netConnector.execute();
	}
	
	/**
	 * Requires userInfo to be set. It is called only from onSuccess, after a successful profile
	 * parse.
	 */
	private void fillUserInfo() {
		// The album's heights come from the list view's layout height and are measured only once.
		// Example: a height of 340 with 30 padding at top and bottom gives expanded 400 and
		// collapsed 400 / 2 + 30 = 230.
		if (firstLayout) {
			int height = photoListView.getLayoutParams().height + albumLayout.getPaddingTop() + albumLayout.getPaddingBottom();
			collapsedHeight = height / 2 + 30;
			expandedHeight = height;
			firstLayout = false;
		}
		
		// photoUrlsTemp is the list from getLiturls and gets the upload marker inserted below.
		List<String> photoUrlsTemp = userInfo.getLiturls();
		// Copies every entry after index 0 into photoUrls and photoPids, so the portrait is left
		// out; getPids must have at least as many entries as getLiturls.
		if(userInfo.getLiturls().size()>0){
			if(photoUrls.size() != 0){
				photoUrls.clear();
			}
			if(photoPids.size() != 0){
				photoPids.clear();
			}
			// This copy runs before the marker is inserted, so photoUrls holds only real photo
			// URLs.
			for(int i = 1; i < userInfo.getLiturls().size(); i++){
				photoUrls.add(userInfo.getLiturls().get(i));
				photoPids.add(userInfo.getPids().get(i));
			}
		}
		
		// Puts the "uploadView" marker right after the portrait, which is why strip position 1
		// opens the album dialog.
		if (photoUrlsTemp.size() > 0) {
			photoUrlsTemp.add(1, "uploadView");
		}
		// Counting the marker, 1 to 4 entries fit one row and use the collapsed height; an empty
		// list or five and more use the expanded height.
		if (photoUrlsTemp.size() > 0 && photoUrlsTemp.size() < 5) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) albumLayout.getLayoutParams();
			lp.height = collapsedHeight;
			albumLayout.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) albumLayout.getLayoutParams();
			lp.height = expandedHeight;
			albumLayout.setLayoutParams(lp);
		}
		
		// The adapter is built on the first profile and then refreshed in place with the new URLs
		// and ids.
		if (userInfo.getLiturls() != null && userInfo.getLiturls().size() > 0) {
			if (photoAdapter == null) {
				photoAdapter = new AlbumAdapter2(home, userInfo.getLiturls());
				photoAdapter.setIndexes((ArrayList<Integer>) userInfo.getPids());
				photoAdapter.initPlaceholder(userInfo.getSex());
				photoListView.setAdapter(photoAdapter);
			} else {
				photoAdapter.setPhotoUrls(userInfo.getLiturls());
				photoAdapter.setIndexes((ArrayList<Integer>) userInfo.getPids());
				photoAdapter.rebuildDisplayList();
				photoAdapter.notifyDataSetChanged();
			}
		}
		
		String intro = userInfo.getIntro();
		StringUtil.isEmptyString(intro);
		introTv.setText(intro);
		
		// One summary line joined with full-width commas, with the units appended to stature and
		// weight.
		String basic = userInfo.getNick() + "，" + userInfo.getSex() + "，" + userInfo.getByear() + "-" + userInfo.getBmonth() + "-" + userInfo.getBday() + "，" + userInfo.getProvince() + "，" + userInfo.getStature() + "CM，" + userInfo.getAvoirdupois() + "KG，" + userInfo.getDegree() + "，" + userInfo.getIndustry() + "，" + userInfo.getIncome() + "，" + userInfo.getMarriage() + "，" + userInfo.getAim();
		basicTv.setText(basic);
		
		String condition;
		// If the wanted province is one of the seven names listed, the city is left out of the
		// sentence; otherwise province and city are joined.
		if (!("北京".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "上海".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "天津".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "重庆".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "香港".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "澳门".equalsIgnoreCase(userInfo.getEmbracerProvince())
                || "台湾".equalsIgnoreCase(userInfo.getEmbracerProvince()))) {
			condition = userInfo.getAim() + "，希望你是" + userInfo.getEmbracerProvince() + userInfo.getEmbracerCity() + userInfo.getEmbracerAgeBegin() + "岁-" + userInfo.getEmbracerAgeEnd() + "岁的" + userInfo.getEmbracerMarriage() + userInfo.getEmbracerSex() + "性。";
		} else {
			condition = userInfo.getAim() + "，希望你是" + userInfo.getEmbracerProvince() + userInfo.getEmbracerAgeBegin() + "岁-" + userInfo.getEmbracerAgeEnd() + "岁的" + userInfo.getEmbracerMarriage() + userInfo.getEmbracerSex() + "性。";
		}
		conditionTv.setText(condition);
		
		String detail = userInfo.getArea() + "，" + userInfo.getFolk() + "，" + userInfo.getZodiac() + "，" + userInfo.getBloodType() + "，" + userInfo.getSmoke() + "吸烟，" + userInfo.getDrink() + "，" + userInfo.getSchool() + "，" + userInfo.getCompanyType();
		detailTv.setText(detail);
		
		// Joins each personality entry with "; " and then cuts the last character. Example: ["a",
		// "b"] becomes "a; b; " and then "a; b;".
		String personality = "";
		List<String> perVar = userInfo.getPersonality();
		if (!StringUtil.isEmptyList(perVar)) {
			for (String per : perVar) {
				personality += per;
				personality += "; ";
			}
			personality = personality.substring(0, personality.length() - 1);
		}
		personalityTv.setText(personality);
		
		// Shows only the first entry of each list, one per line.
		String loveViewPoint = "";
		if (userInfo.getSpeciality().size() > 0) {
			loveViewPoint += userInfo.getSpeciality().get(0) + "\n";
		}
		if (userInfo.getLoveViewpoint().size() > 0) {
			loveViewPoint += userInfo.getLoveViewpoint().get(0) + "\n";
		}
		if (userInfo.getMarriageViewpoint().size() > 0) {
			loveViewPoint += userInfo.getMarriageViewpoint().get(0);
		}
		loveViewPointTv.setText(loveViewPoint);
		
		// Same first-entry rule for the four favourite lists.
		String myFavor = "";
		if (userInfo.getHobby().size() > 0) {
			myFavor += userInfo.getHobby().get(0) + "\n";
		}
		if (userInfo.getFavorSport().size() > 0) {
			myFavor += userInfo.getFavorSport().get(0) + "\n";
		}
		if (userInfo.getFavorDish().size() > 0) {
			myFavor += userInfo.getFavorDish().get(0) + "\n";
		}
		if (userInfo.getFavorPlace().size() > 0) {
			myFavor += userInfo.getFavorPlace().get(0);
		}
		myFavorTv.setText(myFavor);
	}
	
	/**
	 * Sends the cropped file stored by onActivityResult (request 112), together with the width and
	 * height reported by the crop step. The result arrives in onSuccess as APPUPDATEUPLOADPIC.
	 */
	private void uploadPortrait() {
		// A multipart image post (Post_Img) carrying the file path and the two sizes as string
		// parameters.
		NetRequestBean httpRequest = new NetRequestBean();
		httpRequest.setUrl(ApiUrls.portraitUploadUrl);
		httpRequest.setBizType(BizType.APPUPDATEUPLOADPIC);
		httpRequest.setRequestHttpType(HttpMethod2.Post_Img);
		httpRequest.addParameter("path", imageFile.getAbsolutePath());
		httpRequest.addParameter("w", String.valueOf(imageWidth));
		httpRequest.addParameter("h", String.valueOf(imageHeight));
		NetConnector connector = new NetConnector(home, handler, httpRequest);
		connector.execute();
	}
	
	/**
	 * Offers two choices; the chosen index goes straight to pickImage as which, where 0 takes a
	 * picture and 1 picks from the gallery.
	 */
	private void showPortraitDialog() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(Global.home.getApplicationContext(), "请插入SD卡", Toast.LENGTH_SHORT).show();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Global.home);
		builder.setCancelable(true);
		builder.setTitle("更改形象照");
		// No item is preselected (-1); picking one starts the portrait flow and closes the dialog.
		builder.setSingleChoiceItems(new String[] { "相机", "相册" }, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				pickImage("portrait", i);
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Same dialog as the portrait one, but its choice goes to pickImage with "photo", which uses
	 * request codes 100 and 101.
	 */
	private void showAlbumDialog() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(Global.home.getApplicationContext(), "请插入SD卡", Toast.LENGTH_SHORT).show();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Global.home);
		builder.setCancelable(true);
		builder.setTitle("添加相片");
		builder.setSingleChoiceItems(new String[] { "相机", "相册" }, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				pickImage("photo", i);
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Public entry for a refresh; the reply updates the whole tab through onSuccess.
	 */
	public void reloadUserInfo() {
		requestUserInfo(home, loginUid);
	}
	
	// request codes: 100/101 album photo from gallery/camera, 110/111 portrait from gallery/camera, 112 portrait crop
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestCode == 100 || requestCode == 101) {
			// A camera result gives no data Uri, so the Uri saved by pickImage is used; a gallery
			// result carries it in data.
			Uri uri = (requestCode == 101 ? photoUri : data.getData());
			if (uri != null) {
				Intent intent = new Intent();
				intent.setClass(home, UploadAlbumPhoto.class);
				Bundle b = new Bundle();
				b.putParcelable("uri", uri);
				intent.putExtras(b);
				home.startActivity(intent);
			} else {
				Global.showToast("图片返回错误");
			}
		} else if (requestCode == 110 || requestCode == 111) {
			// Portrait images are not uploaded directly but go through the crop step first, whose
			// result comes back as request 112.
			Uri uri = (requestCode == 111 ? photoUri : data.getData());
			
			if (uri == null) {
				Global.showToast("图片返回错误");
				return;
			}
			
			PhotoCaptureUtil.cropPortrait(home, uri, 112);
		} else if (requestCode == 112) {
			if (data != null) {
				// -1 is the fallback when the crop result lacks a size, and the check below
				// rejects it together with a missing file.
				imageWidth = data.getIntExtra("w", -1);
				imageHeight = data.getIntExtra("h", -1);
				String bitmapPath = data.getStringExtra("bitmapPath");
				imageFile = new File(bitmapPath);
				
				if (imageWidth < 0 || imageHeight < 0 || !imageFile.exists()) {
					Global.showToast("剪裁图片返回错误！");
					return;
				}
				
				// Runs only once imageFile, imageWidth and imageHeight hold checked crop output.
				uploadPortrait();
			} else {
				Global.showToast("图片返回错误");
			}
		}
	}
	
	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		// Parses the raw response into a profile and also saves it raw through LoginManager.
		if (bizType == BizType.APPUSERINFO) {
			NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
			String response = netResponseBean.getResponseString();
			UserProfile2 profile = GsonUtil.fromJson(response, UserProfile2.class);
			String message;
			// A failed login sends the user to log in again and leaves the current profile as it
			// was.
			if (LoginManager.isLoginFailed(profile)) {
				LoginManager.forceRelogin(home);
				return;
			} else if ("userallinfo".equalsIgnoreCase(profile.getKey())) {
				if ("0".equalsIgnoreCase(profile.getValue())) {
					// userInfo is set before fillUserInfo, which reads it.
					userInfo = profile;
					LoginManager.saveLoginInfo(userInfo, response);
					home.clearUserInfo();
					fillUserInfo();
					PreferenceData.saveRawString("LOGIN_URL", userInfo.getUrl());
				} else {
					message = "获取数据失败";
					Global.showToast(message);
				}
			}
		} else if (bizType == BizType.APPUPDATEUPLOADPIC) {
			NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
			String message;
			ApiResult result = new Gson().fromJson(netResponseBean.getResponseString(), ApiResult.class);
			if (LoginManager.isLoginFailed(result)) {
				LoginManager.forceRelogin(home);
				return;
			} else if ("0".equalsIgnoreCase(result.getValue())) {
				reloadUserInfo();//刷新
				message = "上传成功";
				Global.showToast(message);
			} else {
				if ("-1".equalsIgnoreCase(result.getValue())) {
					Global.showToastByResId(R.string.upload_size_requirement);
				} else {
					if ("-2".equalsIgnoreCase(result.getValue())) {
						message = "上传的照片信息为空";
					} else if ("-3".equalsIgnoreCase(result.getValue())) {
						message = "上传照片的像素不符合最少300*400";
					} else {
						message = "上传失败";
					}
					Global.showToast(message);
				}
				// The progress dialog is closed here only on failure; on success the flow goes on
				// into a reload.
				DialogHolder.dismiss();
			}
		}
	}
	
	/**
	 * Uri returned by PhotoCaptureUtil.capture, kept until onActivityResult handles request 101 or
	 * 111.
	 */
	Uri photoUri = null;
	public void pickImage(String oper, int which) {
		// When the permission helper returns true, this call stops; its callback runs pickImage
		// again with the same arguments if it reports true.
		if (PermissionUtil.requestStoragePermissionCallback(home, new PermissionUtil.PermissionCallback<Boolean>() {
			@Override
			public void onResult(Boolean data) {
				if (data) {
					pickImage(oper, which);
				}
			}
		})) {
			return;
		}
		// "photo" uses codes 100 (gallery) and 101 (camera), "portrait" uses 110 and 111; any
		// other oper or which starts nothing.
		if (oper.equalsIgnoreCase("photo")) {
			switch (which) {
			case 0:
				photoUri = PhotoCaptureUtil.capture(home, 101);
				break;
			case 1:
				PhotoCaptureUtil.pick(home, 100);
				break;
			}
		} else if(oper.equalsIgnoreCase("portrait")) {
			switch (which) {
			case 0:
				photoUri = PhotoCaptureUtil.capture(home, 111);
				break;
			case 1:
				PhotoCaptureUtil.pick(home, 110);
				break;
			}
		}
	}
	
}
