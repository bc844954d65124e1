/*
 * A home-screen page that loads VIP membership offers, shows them as a selectable price list under
 * a cycling banner carousel, and starts a purchase confirmation screen. The constructor builds
 * every view through initViews. loadVipInfo sends the request. onSuccess passes APPOPENVIP results
 * to parseVipInfo, which fills both adapters through showVipInfo. While the user swipes banners,
 * the background blends between the banners' colors. A separate scroll listener fades the title
 * bar toward a fixed pink as the page scrolls. The two share bgColor and scrolledPastThreshold to
 * decide which one colors the title bar. The buy button calls openConfirm, which packs the
 * selected price and the wallet data for the next activity.
 */
package com.netease.citydate.ui.view.home.favor;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.Banner;
import com.netease.citydate.login.bean.PaymentOverview;
import com.netease.citydate.login.bean.ServicePrice;
import com.netease.citydate.login.bean.WalletBalanceInfo;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.ConfirmOpenVip;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.util.SelectorUtil;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.ShapeUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.ScrollFadeHelper;
import com.netease.citydate.ui.view.indicator.CircleIndicatorNavigator;
import com.netease.citydate.ui.view.listener.ItemClickListener;
import com.netease.citydate.ui.view.cycleviewpager.CycleViewPager;
import com.netease.citydate.ui.view.cycleviewpager.MyViewPager;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.recyclerview.BaseViewHolder;
import com.netease.citydate.ui.view.recyclerview.DataListAdapter;
import com.netease.citydate.ui.view.recyclerview.DividerItemDecoration;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class OpenVipView extends HomeBaseView {
    private PriceAdapter priceAdapter;
    private BannerAdapter bannerAdapter;
    private CycleViewPager bannerPager;
    private TextView buyButton;
    private TextView bannerTitleView;
    private TextView titleView;
    private View titleBar;
    private CardView payListCard;
    private RecyclerView priceRecycler;
    private NestedScrollView scrollView;
    private CircleIndicatorNavigator circleNavigator;

    /**
     * Set by the scroll animator whenever the fade alpha goes above 0.4. While it is true,
     * applyBgColor leaves the title bar alone, so swiping banners does not overwrite the scrolled
     * color.
     */
    private boolean scrolledPastThreshold = false;

    /**
     * One evaluator serves both the banner color blending and the title-bar fade.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private View contentBackground;
    private GradientDrawable bannerCornerDrawable;

    /**
     * The banner-derived color currently shown. It starts at 0, so a request to apply color 0
     * returns early until some other color has been applied.
     */
    private int bgColor;
    private ScrollFadeHelper.AlphaListener scrollAnimator;
    private WalletBalanceInfo vipInfo;
    /**
     * Makes the server's default price index apply only on the first successful load. Later
     * reloads from refreshButtonText or the refresh button keep whatever row the user picked.
     */
    private boolean priceSelected;

    /**
     * Pushes one color to the banner background and the indicator's selected circle. The selected
     * circle uses the color adjusted by SelectorUtil with factor 0.2, and unselected circles use a
     * fixed grey. Repeated calls with the same color do nothing, which matters because the color
     * is reapplied on every scroll frame.
     */
    private void applyBgColor(int bgColor) {
        if (this.bgColor == bgColor)
            return;


        this.bgColor = bgColor;

        bannerCornerDrawable.setColor(this.bgColor);

        int selectedColor = SelectorUtil.applyAlpha(this.bgColor, 0.2f);
        int normalColor = Color.parseColor("#aeaeae");

        circleNavigator.setNormalCircleColor(normalColor);
        circleNavigator.setSelectedCircleColor(selectedColor);
        // Once the page is scrolled past the threshold, the scroll animator owns the title bar
        // color, so only the unscrolled state follows the banner.
        if (!scrolledPastThreshold) {
            titleBar.setBackgroundColor(this.bgColor);
            if (contentBackground != null)
                contentBackground.setBackgroundColor(this.bgColor);
        }
    }


    /**
     * Drives the background color while banners are swiped. It relies on the current bannerAdapter
     * field, which showVipInfo may replace.
     */
    private MyViewPager.OnPageChangeListener bannerPageListener = new MyViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (bannerAdapter.getCount() == 0)
                return;
            // The pager reports virtual positions, because getVirtualCount can be
            // Integer.MAX_VALUE, so the modulo maps them back to real banners. With 3 banners,
            // position 7 becomes 1 and its neighbour is 2. Position 8 becomes 2 and its neighbour
            // wraps to 0.
            position = position % bannerAdapter.getCount();
            Banner banner1 = bannerAdapter.getBanners().get(position);
            // After the last banner, the next one is the first, which keeps the blend continuous
            // across the wrap.
            if (position >= bannerAdapter.getBanners().size() - 1) {
                position = 0;
            } else {
                position++;
            }


            // blend the background between the current and the next banner color
            Banner banner2 = bannerAdapter.getBanners().get(position);
            // positionOffset runs from 0 to 1 across the swipe. At 0.5 the result is the midpoint
            // between the two banner colors.
            int color = (int) argbEvaluator.evaluate(positionOffset, banner1.getBgColor(), banner2.getBgColor());
            applyBgColor(color);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // idle
            if (state == 0 && bannerAdapter.getCount() > 0) {
                Banner banner = bannerAdapter.getBanners().get(bannerPager.getCurrentItem() % bannerAdapter.getCount());
                applyBgColor(banner.getBgColor());
            }
        }
    };
    private android.os.Handler httpHandler = new TaskHandler(this);
    /**
     * Tapping a row only moves the selection. The purchase reads it later in openConfirm.
     */
    ItemClickListener priceClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View target, int position) {
            priceAdapter.setSelectedPosition(position);
        }
    };

    private Home home;

    public OpenVipView(Home home) {
        super(home);
        this.home = home;
        initViews();
    }

    /**
     * Reads the serialized NetResponseBean from the "netResponseBean" bundle key and parses its
     * JSON into WalletBalanceInfo. If parsing fails or any of the four lists is null, an error
     * toast shows and no views change. On a first load the content therefore stays invisible. The
     * check is needed because showVipInfo and openConfirm read these lists without further null
     * checks.
     */
    private void parseVipInfo(Bundle bundle) {
        NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        WalletBalanceInfo vipInfo = GsonUtil.fromJson(netResponseBean.getResponseString(), WalletBalanceInfo.class);
        if (vipInfo == null || vipInfo.androidPaymentList == null ||
                vipInfo.highFeePriceList == null ||
                vipInfo.bankInfoList == null ||
                vipInfo.bannerList == null) {
            Global.showToastByResId(R.string.common_error);
        } else {
            showVipInfo(vipInfo);
        }
    }

    /**
     * Stores the data for openConfirm, reveals the content and fills the price list. It then
     * rebuilds the banner area or hides it.
     */
    private void showVipInfo(WalletBalanceInfo vipInfo) {
        this.vipInfo = vipInfo;
        scrollView.setVisibility(View.VISIBLE);

        priceAdapter.setData(vipInfo.highFeePriceList);
        if (!priceSelected) {
            int select = vipInfo.priceSelectIndex;
            // Falls back to the first row when the server index is out of range. For example,
            // index 5 with 3 prices selects 0.
            if (select < 0 || select >= vipInfo.highFeePriceList.size())
                select = 0;
            priceAdapter.setSelectedPosition(select);
            priceSelected = true;
        }
        if (vipInfo.bannerList != null && !vipInfo.bannerList.isEmpty()) {
            // A fresh adapter replaces the empty one from initBanner. Both page listeners read the
            // bannerAdapter field, so they pick up this one automatically.
            bannerAdapter = new BannerAdapter(this.home);
            bannerAdapter.setBanners(vipInfo.bannerList);
            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            bannerPager.setAbstractCircleAdapter(bannerAdapter);
            // With one banner, the indicator is hidden and cycling is off, which matches
            // getVirtualCount returning 1.
            if (vipInfo.bannerList.size() == 1) {
                findViewById(R.id.magic_indicator).setVisibility(View.GONE);
                bannerPager.setEnableCycle(false);
            } else {
                findViewById(R.id.magic_indicator).setVisibility(View.VISIBLE);
                bannerPager.setEnableCycle(true);
                circleNavigator.setCircleCount(bannerAdapter.getCount());
                circleNavigator.notifyDataSetChanged();
            }
            // Resetting the alpha first clears scrolledPastThreshold. That lets the following
            // applyBgColor call also paint the title bar with the first banner's color.
            scrollAnimator.onAlphaChanged(0f);
            applyBgColor(vipInfo.bannerList.get(0).getBgColor());
        } else {
            // With no banners, alpha 1 paints the title bar fully in the fade target color and
            // marks the page as scrolled past the threshold.
            scrollAnimator.onAlphaChanged(1);
            findViewById(R.id.banner_layout).setVisibility(View.GONE);
            findViewById(R.id.magic_indicator).setVisibility(View.GONE);
        }

    }


    /**
     * Inflates the layout and wires the buttons, the price list and the banner pager. It creates
     * circleNavigator and scrollAnimator here because showVipInfo and applyBgColor need both.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(home).inflate(R.layout.open_vip, (ViewGroup) this, false);
        addView(contentView);

        ((Button) contentView.findViewById(R.id.functionBtn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                home.showFunctionList();
            }
        });
        ((Button) contentView.findViewById(R.id.refreshBtn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVipInfo(true);
            }
        });


        titleBar = findViewById(R.id.titlebar);
        titleView = (TextView) titleBar.findViewById(R.id.titleTv);

        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        // Stays invisible until showVipInfo has data to display.
        scrollView.setVisibility(INVISIBLE);

        bannerTitleView = (TextView) findViewById(R.id.tv_banner_title);


        priceRecycler = (RecyclerView) findViewById(R.id.recycler_view_price);
        buyButton = (TextView) findViewById(R.id.btn_buy);
        buyButton.setBackgroundResource(R.drawable.btn_tv_selector);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirm();
            }
        });
        bannerPager = (CycleViewPager) findViewById(R.id.banner_view_pager);
        payListCard = (CardView) findViewById(R.id.card_view_pay_list);

        View bannerBackground = findViewById(R.id.banner_background);
        bannerCornerDrawable = new GradientDrawable();
        float radius = DisplayUtil.dip2px(30);
        // GradientDrawable takes x and y radius pairs for the top-left, top-right, bottom-right
        // and bottom-left corners. Here only the bottom-left corner is rounded.
        bannerCornerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        bannerBackground.setBackground(bannerCornerDrawable);

        // The outer NestedScrollView does all the scrolling. With the item animator removed, no
        // item animations play when rows are rebound after a selection change.
        priceRecycler.setNestedScrollingEnabled(false);
        priceRecycler.setItemAnimator(null);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(home);
        itemDecoration.setDividerColor(Global.getResources().getColor(R.color.divider_color));
        itemDecoration.setHideLastDivider(true);
        priceRecycler.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(home);
        priceRecycler.setLayoutManager(layoutManager);
        priceAdapter = new PriceAdapter(home);
        priceAdapter.setClickListener(priceClickListener);
        priceRecycler.setAdapter(priceAdapter);

        // Banner height is the screen width minus 24dp on each side, divided by 2.3, plus 8dp
        // above and below. For example, with a 1080px width, dip2px(24)=72 and dip2px(8)=24:
        // (1080-144)/2.3 is about 406.96, truncated to 406, plus 48 gives 454px.
        int bannerHeight = (int) ((Global.getScreenWidth() - DisplayUtil.dip2px(24) * 2.0f) / 2.3f) + DisplayUtil.dip2px(8) * 2;
        bannerPager.getLayoutParams().height = bannerHeight;
        bannerPager.requestLayout();

        // The colored background sits 12dp shorter than the pager, so the banner cards overhang
        // its rounded edge.
        bannerBackground.getLayoutParams().height = bannerHeight - DisplayUtil.dip2px(12);
        bannerBackground.requestLayout();
        // Creates circleNavigator, which applyBgColor uses.
        initBanner();
        initScrollAnimator();

    }

    /**
     * ScrollFadeHelper reports an alpha for the scroll position. That alpha blends the title bar
     * from bgColor at 0 to cherrypink at 1 and sets the threshold flag above 0.4. For example,
     * alpha 0.5 gives the halfway color with the flag true.
     */
    private void initScrollAnimator() {
        final float threshold = 0.4f;
        int toColor = Global.getResources().getColor(R.color.cherrypink);
        scrollAnimator = new ScrollFadeHelper.AlphaListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                // bgColor is read at call time, so fades after a banner change start from the new
                // banner color.
                int color = (int) argbEvaluator.evaluate(alpha, bgColor, toColor);
                titleBar.setBackgroundColor(color);
                scrolledPastThreshold = alpha > threshold;
            }
        };

        ScrollFadeHelper.attach(scrollView, scrollAnimator);
    }

    /**
     * Installs an empty adapter so the pager is valid before any data arrives. It registers the
     * color listener and a second listener that forwards page events to the circle indicator.
     */
    private void initBanner() {
        bannerAdapter = new BannerAdapter(this.home);
        bannerPager.setAbstractCircleAdapter(bannerAdapter);

        bannerPager.addOnPageChangeListener(bannerPageListener);

        final MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        circleNavigator = new CircleIndicatorNavigator(this.home);
        circleNavigator.setCircleClickListener(new CircleIndicatorNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                bannerPager.setCurrentItem(index);
            }
        });

        magicIndicator.setNavigator(circleNavigator);
        bannerPager.addOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each callback returns while there are no banners, because the modulo below would
                // divide by zero.
                if (bannerAdapter.getCount() == 0)
                    return;
                // The indicator works in real banner indexes, so virtual positions are reduced by
                // the banner count.
                magicIndicator.onPageSelected(position % bannerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (bannerAdapter.getCount() == 0)
                    return;
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (bannerAdapter.getCount() == 0)
                    return;
                magicIndicator.onPageScrolled(position % bannerAdapter.getCount(), positionOffset, positionOffsetPixels);
            }
        });


    }

    /**
     * Returns when the adapter reports the selection outside its data, so the vipInfo lists are
     * read only for a real row. It copies the payment channels, bank info, the chosen price and
     * both balances into a PaymentOverview. That object goes to ConfirmOpenVip as the "data"
     * extra, with "from" set to "upgrade".
     */
    private void openConfirm() {
        int price = priceAdapter.getSelectedPosition();
        if (priceAdapter.isOutOfBounds(price))
            return;
        PaymentOverview paymentOverview = new PaymentOverview();
        paymentOverview.androidPaymentList = vipInfo.androidPaymentList;
        paymentOverview.bankInfoList = vipInfo.bankInfoList;

        paymentOverview.highFeePrice = vipInfo.highFeePriceList.get(priceAdapter.getSelectedPosition());
        // rmbBalance becomes currentBalance and balance becomes currentGoldBalance. Swapping them
        // would show the wrong funds on the confirmation screen.
        paymentOverview.currentBalance = vipInfo.rmbBalance;
        paymentOverview.currentGoldBalance = vipInfo.balance;
        Intent intentConfirmOpenVip = new Intent();
        intentConfirmOpenVip.setClass(home, ConfirmOpenVip.class);
        intentConfirmOpenVip.putExtra("from", "upgrade");
        intentConfirmOpenVip.putExtra("data", paymentOverview);

        this.home.startActivity(intentConfirmOpenVip);
        // Slides the new screen in from the right and the current one out to the left.
        this.home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Starts a silent reload, then sets the labels right away from homeInfo without waiting for
     * the reply. The user counts as a VIP when homeInfo exists with a non-empty expire value. That
     * switches both the buy button and the title to the renew wording.
     */
    public void refreshButtonText() {
        loadVipInfo(false);
        boolean isVip = false;
        if (this.home.homeInfo != null && !StringUtil.isEmptyString(this.home.homeInfo.getExpire())) {
            isVip = true;
        }

        buyButton.setText(isVip ? R.string.btn_renew_vip : R.string.btn_buy_vip);
        titleView.setText(isVip ? R.string.title_renew_vip : R.string.title_open_vip);
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // Results of any other business type are ignored here.
        if (bizType == BizType.APPOPENVIP) {
            parseVipInfo(bundle);
        }
    }

    /**
     * Builds an APPOPENVIP request to chargeBuyServiceUrl. It passes the Home activity to
     * NetConnector only when showProgress is true, otherwise null. The reply is delivered to
     * httpHandler.
     */
    public void loadVipInfo(boolean showProgress) {
        NetRequestBean netRequestBen = new NetRequestBean();
        netRequestBen.setUrl(ApiUrls.chargeBuyServiceUrl);
        netRequestBen.setBizType(BizType.APPOPENVIP);
        NetConnector connector = new NetConnector(showProgress ? home : null, httpHandler, netRequestBen);
        connector.execute();
    }

    /**
     * Pager adapter for the banner carousel. It maps virtual pages onto the banner list and
     * inflates a card for each page.
     */
    private static class BannerAdapter extends CycleViewPager.AbstractCircleAdapter implements View.OnClickListener {
        Context context;
        ArrayList<Banner> banners;
        LayoutInflater inflater;
        private Bitmap placeholderBitmap;

        public BannerAdapter(Context context) {
            this.context = context;
            // One placeholder bitmap is decoded per adapter and shared by every banner cover and
            // icon.
            placeholderBitmap = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.apk_96);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createBannerView(container, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container, keeping the
            // pager's children in step.
            container.removeView((View) object);
        }

        public void setBanners(ArrayList<Banner> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports the real banner count, 0 before setBanners. Every modulo in this file
            // divides by this value.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


        @Override
        public int getVirtualCount() {
            // More than one banner yields Integer.MAX_VALUE virtual pages so the carousel seems
            // endless. A single banner yields one page, so it cannot be swiped.
            if (getCount() == 1)
                return 1;
            return Integer.MAX_VALUE;
        }

        public View createBannerView(ViewGroup container, int position) {
            // No view is created while the adapter is empty.
            if (getCount() == 0)
                return null;
            // Maps a virtual page to a real banner. For example, page 10 with 4 banners shows
            // banner 2.
            int actualIndex = position % getCount();
            View contentView = inflater.inflate(R.layout.item_vip_member_banner, container, false);
            CardView cardView = (CardView) contentView.findViewById(R.id.banner_card_view);
            // The tag stores the real index, which onClick reads back.
            cardView.setTag(actualIndex);
            cardView.setOnClickListener(this);
            cardView.setRadius(DisplayUtil.dip2px(6));
            ImageView ivCover = (ImageView) contentView.findViewById(R.id.iv_cover);
            ImageView ivIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            TextView desc = (TextView) contentView.findViewById(R.id.tv_desc);
            Banner banner = banners.get(actualIndex);

            // Missing text uses INVISIBLE rather than GONE, so the card keeps its layout space.
            if (!TextUtils.isEmpty(banner.title)) {
                title.setText(banner.title);
            } else
                title.setVisibility(INVISIBLE);
            if (!TextUtils.isEmpty(banner.desc)) {
                desc.setText(banner.desc);
            } else
                desc.setVisibility(INVISIBLE);

            // Shows the placeholder until the cover loads. The callback then sets the bitmap and
            // clears any background behind it.
            BitmapLoader.getInstance().loadBitmap(
                    banner.picUrl, ivCover
                    , placeholderBitmap, new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(ImageView iv, Bitmap bitmap, BitmapSource bitmapSource) {
                            ivCover.setImageBitmap(bitmap);
                            ivCover.setBackground(null);
                        }
                    });

            // With no icon URL the icon slot stays invisible and no load is started.
            if (TextUtils.isEmpty(banner.iconUrl)) {
                ivIcon.setVisibility(INVISIBLE);
            } else {
                BitmapLoader.getInstance().loadBitmap(
                        banner.iconUrl, ivIcon
                        , placeholderBitmap, true, new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(ImageView iv, Bitmap bitmap, BitmapSource bitmapSource) {
                                ivIcon.setImageBitmap(bitmap);
                                ivIcon.setBackground(null);
                            }
                        });
            }
            container.addView(contentView);
            return contentView;
        }

        public ArrayList<Banner> getBanners() {
            return banners;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() == null)
                return;
            int position = (int) v.getTag();
            Banner banner = banners.get(position);
        }
    }

    /**
     * Price list rows for ServicePrice items. Selection state comes from DataListAdapter through
     * setSelectedPosition and isSelected.
     */
    private static class PriceAdapter extends DataListAdapter<ServicePrice> {

        public PriceAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new PriceViewHolder(inflate(R.layout.item_vip_member_price, parent));
        }

        @Override
        public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public class PriceViewHolder extends BaseViewHolder<ServicePrice> {

            TextView durationView;
            TextView originPriceView;
            TextView discountView;
            TextView perDayView;
            TextView totalPriceView;

            public PriceViewHolder(View view) {
                super(view);

                durationView = (TextView) findView(R.id.tv_duration);
                originPriceView = (TextView) findView(R.id.tv_origin_price);
                discountView = (TextView) findView(R.id.tv_discount);
                perDayView = (TextView) findView(R.id.tv_per_day);
                totalPriceView = (TextView) findView(R.id.tv_total_price);
                // setFlags replaces every paint flag, so anti-aliasing is added back along with
                // strike-through on the original price.
                originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            @Override
            public void bind(Context context, ServicePrice element, int position) {
                durationView.setText(element.getTitle());
                // The discount badge hides when there is no text. Its rounded pink background is
                // created only once, because recycled holders keep it.
                if (TextUtils.isEmpty(element.getPriceDesc())) {
                    discountView.setVisibility(GONE);
                } else {
                    discountView.setText(element.getPriceDesc());
                    discountView.setVisibility(VISIBLE);
                    if (discountView.getBackground() == null) {
                        discountView.setBackground(ShapeUtil.createDrawable(Global.getResources().getColor(R.color.cherrypink), DisplayUtil.dip2px(4)));
                    }
                }
                if (TextUtils.isEmpty(element.getOriginAmount())) {
                    originPriceView.setVisibility(GONE);
                } else {
                    // Prices show with a yuan sign. The original price appears only when the item
                    // has one.
                    originPriceView.setText("￥" + element.getOriginAmount());
                    originPriceView.setVisibility(VISIBLE);
                }
                totalPriceView.setText("￥" + element.getRmb());
                // Shows the per-day price, suffixed "/天", only when provided. Otherwise the view
                // is hidden so a recycled row does not show stale text.
                if (!TextUtils.isEmpty(element.getRmbPerDay())) {

                    perDayView.setText("￥" + element.getRmbPerDay() + "/天");
                    perDayView.setVisibility(VISIBLE);
                } else {
                    perDayView.setVisibility(GONE);
                }

                // Starting from null clears the highlight on recycled rows. Only the selected row
                // gets a translucent fill with a 1.5dp stroke and 4dp corners.
                Drawable drawable = null;
                if (isSelected(position)) {
                    int solidColor = SelectorUtil.applyAlpha(Color.parseColor("#ffc3b0"), 0.32f);
                    int strokeColor = SelectorUtil.applyAlpha(Color.parseColor("#ec6e60"), 0.32f);
                    drawable = ShapeUtil.createDrawable(solidColor, DisplayUtil.dip2px(1.5f), strokeColor, DisplayUtil.dip2px(4));
                }
                itemView.setBackground(drawable);
            }
        }
    }
}
