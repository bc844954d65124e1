/*
 * Fetches VIP pricing and banner data from the server and shows it as a cycling banner pager, a
 * selectable price list and a buy button that opens the payment confirmation screen.
 * requestVipInfo sends an APPOPENVIP request through NetConnector with uiHandler, onSuccess passes
 * the result bundle to handleVipResponse, and that method validates the parsed data before
 * bindVipInfo fills the adapters and reveals the content. The shared themeColor drives the banner
 * background, the indicator circles and the title bar, and it blends between banner colors as the
 * user swipes. A scroll fade listener blends the title bar from themeColor to a fixed color and
 * sets headerCollapsed, which then stops swipes from recoloring the title bar. initViews runs in
 * the constructor and must finish before any response is bound, because binding uses the views and
 * adapters it creates.
 */
package com.netease.citydate.ui.view.home.middle.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.Banner;
import com.netease.citydate.login.bean.WalletBalanceInfo;
import com.netease.citydate.login.bean.PaymentOverview;
import com.netease.citydate.login.bean.ServicePrice;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.ConfirmOpenVip;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.SelectorUtil;
import com.netease.citydate.ui.util.ShapeUtil;
import com.netease.citydate.ui.view.cycleviewpager.CycleViewPager;
import com.netease.citydate.ui.view.cycleviewpager.MyViewPager;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.indicator.CircleIndicatorNavigator;
import com.netease.citydate.ui.view.recyclerview.DividerItemDecoration;
import com.netease.citydate.ui.view.recyclerview.DataListAdapter;
import com.netease.citydate.ui.view.recyclerview.BaseViewHolder;
import com.netease.citydate.ui.view.ScrollFadeHelper;
import com.netease.citydate.ui.view.listener.ItemClickListener;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class UpgradeVipHomeView extends HomeBaseView {
	private Home homeActivity;

	private View titleBar;
	private NestedScrollView scrollView;
	private View contentBackground;
	private TextView titleView;
	private TextView bannerTitleView;
	private RecyclerView priceRecycler;
	private TextView buyButton;
	private CycleViewPager bannerPager;
	private CardView payListCard;

	private BannerAdapter bannerAdapter;
	private PriceAdapter priceAdapter;
	private GradientDrawable bannerDrawable;
	private CircleIndicatorNavigator circleNavigator;
	private ScrollFadeHelper.AlphaListener scrollListener;

	/**
	 * Set on the first successful bind only, so later refreshes keep the price the user picked
	 * instead of going back to the server's default index.
	 */
	private boolean priceInitialized;
	/**
	 * Last response that passed validation; goToConfirmOpenVip reads its lists and balances, and
	 * the buy button stays hidden inside the scroll view until it is set.
	 */
	private WalletBalanceInfo vipInfo;
	/**
	 * Starts at 0, so the first applyThemeColor call with any non-zero color goes through the
	 * update.
	 */
	private int themeColor;

	public UpgradeVipHomeView(Home home) {
		super(home);

		homeActivity = home;

		// Only builds and wires the views; data comes later, from refreshBuyButton or the retry
		// button.
		initViews();
	}

	// 滚动到一定程度后，头部就不显示banner背景了
	private boolean headerCollapsed = false;

	/**
	 * One evaluator shared by the banner swipe blending and the scroll fade listener.
	 */
	private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

	private void applyThemeColor(int toColor) {
		// Page scrolling calls this on every frame, so an unchanged color returns early and skips
		// the drawable and indicator updates.
		if (themeColor == toColor) {
			return;
		}
		themeColor = toColor;

		bannerDrawable.setColor(themeColor);

		int circleSelectedColor = SelectorUtil.applyAlpha(themeColor, 0.2f);
		int circleNormalColor = Color.parseColor("#aeaeae");

		circleNavigator.setNormalCircleColor(circleNormalColor);
		circleNavigator.setSelectedCircleColor(circleSelectedColor);

		// Once the header is collapsed, the scroll listener owns the title bar color, so banner
		// swipes only recolor the banner area.
		if (!headerCollapsed) {
			titleBar.setBackgroundColor(themeColor);
			if (contentBackground != null) {
				contentBackground.setBackgroundColor(themeColor);
			}
		}
	}

	private MyViewPager.OnPageChangeListener pageChangeListener = new MyViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float progress, int offset) {
			if (bannerAdapter.getCount() == 0) {
				return;
			}

			// The pager reports virtual positions up to Integer.MAX_VALUE, so the modulo maps them
			// to a real banner index.
			int fromPosition = position % bannerAdapter.getCount();
			Banner fromItem = bannerAdapter.getData().get(fromPosition);
			int toPosition;
			// Wraps to the first banner: with 3 banners, fromPosition 2 blends toward position 0,
			// so swiping past the last banner fades into the first one's color.
			if (fromPosition >= bannerAdapter.getData().size() - 1) {
				toPosition = 0;
			} else {
				toPosition = fromPosition + 1;
			}

			Banner toItem = bannerAdapter.getData().get(toPosition);
			// progress is the swipe fraction: at 0.5 the color is halfway between the two banners'
			// background colors.
			int currentColor = (int) colorEvaluator.evaluate(progress, fromItem.getBgColor(), toItem.getBgColor());
			applyThemeColor(currentColor);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 0: idle
			if (state == 0 && bannerAdapter.getCount() > 0) {
				// When scrolling settles, the color snaps to the exact color of the settled page
				// rather than staying on the last blended frame.
				Banner current = bannerAdapter.getData().get(bannerPager.getCurrentItem() % bannerAdapter.getCount());
				applyThemeColor(current.getBgColor());
			}
		}
	};

	/**
	 * Passed to NetConnector so request results come back to this view.
	 */
	private Handler uiHandler = new TaskHandler(this);

	private void handleVipResponse(Bundle bundle) {
		// Expects the serialized response under the "netResponseBean" key.
		NetResponseBean response = (NetResponseBean) bundle.getSerializable("netResponseBean");
		WalletBalanceInfo newVipData = GsonUtil.fromJson(response.getResponseString(), WalletBalanceInfo.class);
		// A failed parse or any missing list rejects the whole response with a toast, so
		// bindVipInfo and goToConfirmOpenVip can use these lists without null checks.
		if (newVipData == null || newVipData.androidPaymentList == null || newVipData.highFeePriceList == null ||
				newVipData.bankInfoList == null || newVipData.bannerList == null) {
			Global.showToast(R.string.common_error);
			return;
		}

		bindVipInfo(newVipData);
	}

	private void bindVipInfo(WalletBalanceInfo newVipData) {
		vipInfo = newVipData;

		// Shows the content that initViews left invisible until data arrived.
		scrollView.setVisibility(View.VISIBLE);

		priceAdapter.setData(vipInfo.highFeePriceList);
		if (!priceInitialized) {
			int defaultSelect = newVipData.priceSelectIndex;
			// An out-of-range server index falls back to 0: index 5 with 3 prices selects the
			// first. With an empty list, 0 is still out of range, and goToConfirmOpenVip's bounds
			// check stops the purchase.
			if (defaultSelect < 0 || defaultSelect >= newVipData.highFeePriceList.size()) {
				defaultSelect = 0;
			}
			priceAdapter.setSelectedPosition(defaultSelect);
			priceInitialized = true;
		}

		if (newVipData.bannerList == null || newVipData.bannerList.isEmpty()) {
			// With no banners, alpha 1 puts the title bar fully on the fixed color and sets
			// headerCollapsed (1 > 0.4), so no banner color ever drives it.
			scrollListener.onAlphaChanged(1);
			findViewById(R.id.banner_layout).setVisibility(GONE);
			findViewById(R.id.magic_indicator).setVisibility(GONE);
			return;
		}

		findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);

		// Replaces the adapter made in initBanner; the page listeners read the bannerAdapter field
		// at call time, so they pick up this one.
		bannerAdapter = new BannerAdapter(homeActivity);
		bannerAdapter.setData(newVipData.bannerList);
		bannerPager.setAbstractCircleAdapter(bannerAdapter);

		// A single banner does not cycle and shows no indicator. This matches getVirtualCount
		// returning 1 when the count is 1.
		if (newVipData.bannerList.size() == 1) {
			findViewById(R.id.magic_indicator).setVisibility(View.GONE);
			bannerPager.setEnableCycle(false);
		} else {
			findViewById(R.id.magic_indicator).setVisibility(View.VISIBLE);
			bannerPager.setEnableCycle(true);

			// The indicator gets the real banner count, not the virtual count.
			circleNavigator.setCircleCount(bannerAdapter.getCount());
			circleNavigator.notifyDataSetChanged();
		}

		// Order matters: resetting the fade to 0 clears headerCollapsed first, so the following
		// applyThemeColor also paints the title bar with the first banner's color.
		scrollListener.onAlphaChanged(0);
		applyThemeColor(newVipData.bannerList.get(0).getBgColor());
	}

	private void initViews() {
		// Inflated without attaching and then added, so the findViewById calls on this view below
		// can find the layout's children.
		View rootView = LayoutInflater.from(homeActivity).inflate(R.layout.open_vip, this, false);
		addView(rootView);

		Button backBtn = (Button) rootView.findViewById(R.id.functionBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				homeActivity.showFunctionList();
			}
		});
		Button retryBtn = (Button) rootView.findViewById(R.id.refreshBtn);
		retryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestVipInfo(true);
			}
		});

		titleBar = findViewById(R.id.titlebar);
		titleView = (TextView) titleBar.findViewById(R.id.titleTv);
		scrollView = findViewById(R.id.scroll_view);
		// Kept invisible, not gone, until the first valid response is bound.
		scrollView.setVisibility(View.INVISIBLE);
		bannerTitleView = findViewById(R.id.tv_banner_title);
		priceRecycler = findViewById(R.id.recycler_view_price);
		buyButton = findViewById(R.id.btn_buy);
		buyButton.setBackgroundResource(R.drawable.btn_tv_selector);
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToConfirmOpenVip();
			}
		});
		bannerPager = findViewById(R.id.banner_view_pager);
		payListCard = findViewById(R.id.card_view_pay_list);

		View bannerBackground = findViewById(R.id.banner_background);
		bannerDrawable = new GradientDrawable();
		float radius = DisplayUtil.dip2px(30);
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so only the bottom-left corner is rounded.
		bannerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
		bannerBackground.setBackground(bannerDrawable);

		// The list scrolls as part of the NestedScrollView instead of on its own. Item animations
		// are off, so rebinding after a selection change does not animate.
		priceRecycler.setNestedScrollingEnabled(false);
		priceRecycler.setItemAnimator(null);
		DividerItemDecoration decoration = new DividerItemDecoration(homeActivity);
		decoration.setDividerColor(Global.getResources().getColor(R.color.divider_color));
		decoration.setHideLastDivider(true);
		priceRecycler.addItemDecoration(decoration);
		LinearLayoutManager layoutManager = new LinearLayoutManager(homeActivity);
		priceRecycler.setLayoutManager(layoutManager);
		priceAdapter = new PriceAdapter(homeActivity);
		priceAdapter.setClickListener(clickListener);
		priceRecycler.setAdapter(priceAdapter);

		ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
		// The height is the screen width minus a 24dp margin on each side, divided by 2.3, plus
		// 8dp above and below. Where dip2px(24) is 72, dip2px(8) is 24 and the screen is 1080px
		// wide: (1080 - 144) / 2.3 = 406 after the cast, plus 48 gives 454.
		int width = (int) ((Global.getScreenWidth() - DisplayUtil.dip2px(24) * 2) / 2.3f) + DisplayUtil.dip2px(8) * 2;
		layoutParams.height = width;
		bannerPager.requestLayout();

		ViewGroup.LayoutParams backgroundLayoutParams = bannerBackground.getLayoutParams();
		// The colored background is 12dp shorter than the pager, so the banner cards overhang its
		// bottom edge.
		backgroundLayoutParams.height = width - DisplayUtil.dip2px(12);
		bannerBackground.requestLayout();

		initBanner();

		final int bgColor = Global.getResources().getColor(R.color.cherrypink);

		// progress comes from ScrollFadeHelper: 0 keeps the title bar at themeColor and 1 makes it
		// the fixed cherrypink color. Above 0.4 the header counts as collapsed.
		scrollListener = new ScrollFadeHelper.AlphaListener() {
			final float threshold = 0.4f;
			@Override
			public void onAlphaChanged(float progress) {
				int currentColor = (int) colorEvaluator.evaluate(progress, themeColor, bgColor);
				titleBar.setBackgroundColor(currentColor);

				headerCollapsed = progress > threshold;
			}
		};

		ScrollFadeHelper.attach(scrollView, scrollListener);
	}

	private void initBanner() {
		// Starts with an empty adapter so the listeners below never see a null adapter; their
		// zero-count checks cover the time before data arrives.
		bannerAdapter = new BannerAdapter(homeActivity);
		bannerPager.setAbstractCircleAdapter(bannerAdapter);
		bannerPager.addOnPageChangeListener(pageChangeListener);

		MagicIndicator indicator = (MagicIndicator) findViewById(R.id.magic_indicator);

		circleNavigator = new CircleIndicatorNavigator(homeActivity);
		circleNavigator.setCircleClickListener(new CircleIndicatorNavigator.OnCircleClickListener() {
			@Override
			public void onClick(int index) {
				// The indicator index is a real banner index and is passed to the pager unchanged.
				bannerPager.setCurrentItem(index);
			}
		});
		indicator.setNavigator(circleNavigator);
		bannerPager.addOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (bannerAdapter.getCount() == 0) {
					return;
				}
				// Virtual positions are reduced to real indexes so the indicator's circle count
				// lines up.
				indicator.onPageScrolled(position % bannerAdapter.getCount(), positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				if (bannerAdapter.getCount() == 0) {
					return;
				}
				indicator.onPageSelected(position % bannerAdapter.getCount());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (bannerAdapter.getCount() == 0) {
					return;
				}
				indicator.onPageScrollStateChanged(state);
			}
		});
	}

	ItemClickListener clickListener = new ItemClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			// Selection is kept in the adapter; goToConfirmOpenVip reads it back when the user
			// buys.
			priceAdapter.setSelectedPosition(position);
		}
	};

	private void goToConfirmOpenVip() {
		// Stops the purchase when nothing valid is selected, for example when the price list is
		// empty.
		if (priceAdapter.isOutOfBounds(priceAdapter.getSelectedPosition())) {
			return;
		}

		// The order carries the cached payment and bank lists, the chosen price, and both
		// balances: rmbBalance as currentBalance and balance as currentGoldBalance.
		PaymentOverview vipOrderdata = new PaymentOverview();
		vipOrderdata.androidPaymentList = vipInfo.androidPaymentList;
		vipOrderdata.bankInfoList = vipInfo.bankInfoList;
		vipOrderdata.highFeePrice = vipInfo.highFeePriceList.get(priceAdapter.getSelectedPosition());
		vipOrderdata.currentBalance = vipInfo.rmbBalance;
		vipOrderdata.currentGoldBalance = vipInfo.balance;

		Intent intent = new Intent();
		intent.setClass(homeActivity, ConfirmOpenVip.class); //跳转到确认金额页面
		// The confirmation screen gets the order under "data" and "upgrade" under "from".
		intent.putExtra("from", "upgrade");
		intent.putExtra("data", vipOrderdata);
		homeActivity.startActivity(intent);
		homeActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Holds the real banner list, while getVirtualCount gives the pager a very large count so it
	 * can cycle. Every position is reduced modulo the real count.
	 */
	private static class BannerAdapter extends CycleViewPager.AbstractCircleAdapter implements View.OnClickListener {
		Context context;
		LayoutInflater inflater;
		ArrayList<Banner> data;

		public BannerAdapter(Context context) {
			this.context = context;
			// Decoded once per adapter and shared by every banner item as the loading image.
			placeholder = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.apk_96);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createBannerView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup vp, int position, Object object) {
			vp.removeView((View) object);
		}

		public void setData(ArrayList<Banner> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object view2) {
			return view == view2;
		}

		@Override
		public int getVirtualCount() {
			// A single banner reports 1, so the pager cannot swipe past it.
			return getCount() == 1 ? 1 : Integer.MAX_VALUE;
		}

		private Bitmap placeholder;

		public View createBannerView(final ViewGroup container, int displayPosition) {
			// With no data, no view is created and null goes back to the pager.
			if (getCount() == 0) {
				return null;
			}
			final int realPosition = displayPosition % getCount();

			final View itemView = inflater.inflate(R.layout.item_vip_member_banner, container, false);
			final CardView cardView = itemView.findViewById(R.id.banner_card_view);
			// The real index is stored as the tag, so a click maps straight back to the data list.
			cardView.setTag(realPosition);
			cardView.setOnClickListener(this);
			cardView.setRadius(DisplayUtil.dip2px(6));
			final ImageView coverView = itemView.findViewById(R.id.iv_cover);
			final ImageView iconView = itemView.findViewById(R.id.iv_icon);
			TextView titleView = itemView.findViewById(R.id.tv_title);
			TextView descView = itemView.findViewById(R.id.tv_desc);

			Banner data = this.data.get(realPosition);
			// Empty text hides the view as INVISIBLE, which keeps its space in the card layout.
			if (!TextUtils.isEmpty(data.title)) {
				titleView.setText(data.title);
			} else {
				titleView.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(data.desc)) {
				descView.setText(data.desc);
			} else {
				descView.setVisibility(View.INVISIBLE);
			}

			BitmapLoader.getInstance().loadBitmap(data.picUrl, coverView, placeholder, new BitmapCallback() {
				@Override
				public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource result) {
					// A loaded bitmap replaces the placeholder, and the background is cleared so
					// it doesn't show behind the image.
					coverView.setImageBitmap(bitmap);
					coverView.setBackground(null);
				}
			});
			// Banners without an icon URL hide the icon instead of showing the placeholder.
			if (TextUtils.isEmpty(data.iconUrl)) {
				iconView.setVisibility(View.INVISIBLE);
			} else {
				BitmapLoader.getInstance().loadBitmap(data.iconUrl, iconView, placeholder, true, new BitmapCallback() {
					@Override
					public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource result) {
						iconView.setImageBitmap(bitmap);
						iconView.setBackground(null);
					}
				});
			}

			container.addView(itemView);
			return itemView;
		}

		public ArrayList<Banner> getData() {
			return data;
		}

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag == null) {
				return;
			}

			int position = (int) tag;
			Banner bannerItem = data.get(position);
		}
	}

	private static class PriceAdapter extends DataListAdapter<ServicePrice> {
		public PriceAdapter(Context context) {
			super(context);
		}

		@Override
		public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return new PriceViewHolder(inflate(R.layout.item_vip_member_price, parent));
		}

		public class PriceViewHolder extends BaseViewHolder<ServicePrice> {
			TextView durationView;
			TextView originPriceView;
			TextView discountView;
			TextView perDayView;
			TextView totalPriceView;

			public PriceViewHolder(View itemView) {
				super(itemView);

				durationView = (TextView) findView(R.id.tv_duration);
				originPriceView = (TextView) findView(R.id.tv_origin_price);
				discountView = (TextView) findView(R.id.tv_discount);
				perDayView = (TextView) findView(R.id.tv_per_day);
				totalPriceView = (TextView) findView(R.id.tv_total_price);
				// setFlags replaces all paint flags, so anti-aliasing is set again together with
				// the strike-through.
				originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}

			@Override
			public void bind(Context context, ServicePrice priceItem, int position) {
				durationView.setText(priceItem.getTitle());
				if (TextUtils.isEmpty(priceItem.getPriceDesc())) {
					discountView.setVisibility(View.GONE);
				} else {
					discountView.setText(priceItem.getPriceDesc());
					discountView.setVisibility(View.VISIBLE);
				}
				// The rounded discount background is created only the first time the badge shows,
				// and the recycled holder then reuses it.
				if (discountView.getVisibility()==View.VISIBLE&&discountView.getBackground()==null){
					discountView.setBackground(ShapeUtil.createDrawable(Global.getResources().getColor(R.color.cherrypink),DisplayUtil.dip2px(4)));
				}

				// The original price shows only when the server sends one, struck through and
				// prefixed with the yuan sign.
				if (TextUtils.isEmpty(priceItem.getOriginAmount())) {
					originPriceView.setVisibility(GONE);
				} else {
					originPriceView.setText("￥" + priceItem.getOriginAmount());
					originPriceView.setVisibility(VISIBLE);
				}
				totalPriceView.setText("￥" + priceItem.getRmb());

				// The per-day price gets a "/天" suffix and is hidden when empty.
				if (!TextUtils.isEmpty(priceItem.getRmbPerDay())) {
					perDayView.setText("￥" + priceItem.getRmbPerDay() + "/天");
					perDayView.setVisibility(View.VISIBLE);
				} else {
					perDayView.setVisibility(View.GONE);
				}

				// Only the selected row gets the bordered highlight shape; other rows have their
				// background cleared, so a recycled row does not keep an old highlight.
				itemView.setBackground(isSelected(position) ? ShapeUtil.createDrawable(SelectorUtil.applyAlpha(Color.parseColor("#ffc3b0"), 0.32f), DisplayUtil.dip2px(1.5f), SelectorUtil.applyAlpha(Color.parseColor("#ec6e60"), 0.32f), DisplayUtil.dip2px(4)) : null);
			}
		}

	}

	@Override
	public void onSuccess(BizType type, Bundle bundle) {
		// Only the VIP info request is handled; results of other types are ignored here.
		if (type == BizType.APPOPENVIP) {
			handleVipResponse(bundle);
		}
	}

	public void refreshBuyButton() {
		// Starts a refresh without a progress indicator, then sets the labels: a non-empty expire
		// value on the home info means the user already has VIP, so the renew texts are used.
		requestVipInfo(false);

		boolean isVip = homeActivity.homeInfo != null && !StringUtil.isEmptyString(homeActivity.homeInfo.getExpire());

		buyButton.setText(isVip ? R.string.btn_renew_vip : R.string.btn_buy_vip);
		titleView.setText(isVip ? R.string.title_renew_vip : R.string.title_open_vip);
	}

	public void requestVipInfo(boolean showProgress) {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.chargeBuyServiceUrl);
		request.setBizType(BizType.APPOPENVIP);

		// Passes the activity to NetConnector only when showProgress is true: the retry button
		// asks for it, refreshBuyButton does not.
		new NetConnector(showProgress ? homeActivity : null, uiHandler, request).execute();
	}
}
