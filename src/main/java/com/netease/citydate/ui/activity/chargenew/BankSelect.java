/*
 * Bank picker shown before a bank-card payment: it lays out the banks from the "bankInfo" extra in
 * rows of four, keeps one cell highlighted and stores that bank's code in selectedBankCode.
 * Tapping confirm copies the launching intent, adds the chosen bank code and hands it to an
 * AbstractCharge flow, which is created once and reused on later taps. That flow's callback puts
 * isSuccess and msg on this screen's own intent and finishes with RESULT_OK, and onDestroy cancels
 * any flow still held.
 */
package com.netease.citydate.ui.activity.chargenew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.BankInfo;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class BankSelect extends SwipeBackActivity {
    AbstractCharge paymentFlow;
    private List<BankInfo> bankList;

    /**
     * Empty until the grid is built with at least one bank; after that it matches the tag of the
     * highlighted cell.
     */
    protected String selectedBankCode = "";
    private FrameLayout selectedBankLayout;
    /**
     * One inflated row view for every four banks.
     */
    private View[] bankItemViews;
    private ImageView bankIconView;
    private TextView bankNameView;
    private Bitmap defaultBankBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null list ends the screen before any layout is set; an empty list still shows an empty
        // grid, with nothing selected and selectedBankCode left empty.
        bankList = (ArrayList<BankInfo>) getIntent().getSerializableExtra("bankInfo");

        if (bankList == null) {
            Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
            this.finish();
            return;
        }

        setContentView(R.layout.bank_select);
        showTitle(getString(R.string.title_pay));

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View bankView = buildBankView(bankList);
        container.addView(bankView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View btnConfirm = findViewById(R.id.btn_pay_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
    }

    private void startPayment() {
        // The new intent starts as a copy of the launching one, so extras such as amount and type
        // travel with the bank code; it is passed to loadArguments, not started.
        Intent intent = new Intent(getIntent());
        intent.setClass(BankSelect.this, AbstractCharge.class);
        intent.putExtra("bankCode", selectedBankCode);

        // The flow is built only once, and later taps load fresh arguments into the same instance,
        // so a changed bank choice is picked up.
        if (paymentFlow == null) {
            paymentFlow = new AbstractCharge(this, new AbstractCharge.ChargeCallback() {
                @Override
                public void onChargeResult(boolean isSuccess, String msg) {
                    Intent data = getIntent();
                    data.putExtra("isSuccess", isSuccess);
                    data.putExtra("msg", msg);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        paymentFlow.loadArguments(intent);
        paymentFlow.submitCharge();
    }

    protected View buildBankView(List<BankInfo> bankList) {
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout bankDetail = (LinearLayout) inflater.inflate(R.layout.bank0, null);
        // The row count is the bank count divided by four, rounded up: 10 banks give 10 / 4 + 1 =
        // 3 rows, and 8 banks give exactly 2.
        bankItemViews = new View[bankList.size() % 4 == 0 ? bankList.size() / 4 : bankList.size() / 4 + 1];

        FrameLayout the0Fl = null;
        int row = -1;

        for (int i = 0; i < bankList.size(); i++) {
            // bankOrder is the column, from 0 to 3; each bank in column 0 inflates a new row, so
            // row always points at the row that holds this bank.
            int bankOrder = i % 4;

            if (bankOrder == 0) {
                row++;

                bankItemViews[row] = inflater.inflate(R.layout.bank1, null);
                bankDetail.addView(bankItemViews[row]);
            }

            switch (bankOrder) {
                case 0:
                    the0Fl = (FrameLayout) bankItemViews[row].findViewById(R.id.the0Fl);
                    bankIconView = (ImageView) bankItemViews[row].findViewById(R.id.the0Iv);
                    bankNameView = (TextView) bankItemViews[row].findViewById(R.id.the0Tv);
                    break;

                case 1:
                    the0Fl = (FrameLayout) bankItemViews[row].findViewById(R.id.the1Fl);
                    bankIconView = (ImageView) bankItemViews[row].findViewById(R.id.the1Iv);
                    bankNameView = (TextView) bankItemViews[row].findViewById(R.id.the1Tv);
                    break;

                case 2:
                    the0Fl = (FrameLayout) bankItemViews[row].findViewById(R.id.the2Fl);
                    bankIconView = (ImageView) bankItemViews[row].findViewById(R.id.the2Iv);
                    bankNameView = (TextView) bankItemViews[row].findViewById(R.id.the2Tv);
                    break;

                case 3:
                    the0Fl = (FrameLayout) bankItemViews[row].findViewById(R.id.the3Fl);
                    bankIconView = (ImageView) bankItemViews[row].findViewById(R.id.the3Iv);
                    bankNameView = (TextView) bankItemViews[row].findViewById(R.id.the3Tv);
                    break;
            }

            // curFl is this bank's cell; its tag holds the bank code so that the shared click
            // listener can read it back.
            final FrameLayout curFl = the0Fl;

            curFl.setTag(bankList.get(i).getBankCode());
            curFl.setVisibility(View.VISIBLE);
            curFl.setOnClickListener(bankClickListener);

            // The file name from getLargeImgUrl178 is first looked up as a bundled drawable and,
            // if found, drawn above the name; if not, the URL is loaded into the icon view with
            // the default logo as placeholder. A blank name leaves both without an icon.
            String iconUrl = UrlUtils.getFileNameFromUrl(bankList.get(i).getLargeImgUrl178());
            if (!StringUtil.isEmptyString(iconUrl)) {
                int resId = Global.getResourceId(iconUrl, "drawable");

                if (resId > 0) {
                    bankNameView.setCompoundDrawablesWithIntrinsicBounds(0, resId,
                            0, 0);
                } else {
                    // The default logo is decoded once and reused for every bank that needs a
                    // remote load.
                    if (defaultBankBitmap == null) {
                        defaultBankBitmap = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.banklogo_default);
                    }

                    bankIconView.setVisibility(View.VISIBLE);
                    BitmapLoader.getInstance().loadBitmap(bankList.get(i).getLargeImgUrl178(),
                            bankIconView, defaultBankBitmap, new BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bitmapSource) {
                                    // Scaling to the default logo's width and height makes
                                    // downloaded icons the same size as the placeholder.
                                    imageView.setImageBitmap(BitmapFunc.zoomBitmapFix(bitmap, defaultBankBitmap.getWidth(), defaultBankBitmap.getHeight()));
                                }
                            });
                }
            }

            bankNameView.setText(bankList.get(i).getBankName());
        }

        // The first bank, if any, is preselected, so selectedBankCode holds a real code as soon as
        // the grid is built.
        if (!bankList.isEmpty()) {
            selectedBankLayout = (FrameLayout) bankItemViews[0].findViewById(R.id.the0Fl);
            selectedBankLayout.setForeground(getResources().getDrawable(R.drawable.bank_select));
            selectedBankCode = bankList.get(0).getBankCode();
        }

        return bankDetail;
    }

    private View.OnClickListener bankClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The previous highlight is cleared first, so only one cell shows the bank_select
            // foreground.
            if (selectedBankLayout != null) {
                selectedBankLayout.setForeground(null);
            }

            FrameLayout currentFl = (FrameLayout) v;
            currentFl
                    .setForeground(Global.getResources().getDrawable(R.drawable.bank_select));
            selectedBankLayout = currentFl;
            // The code comes from the tag set on the cell while the grid was built.
            selectedBankCode = (String) currentFl.getTag();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any flow still held is told to cancel and is then dropped when the screen is destroyed.
        if (paymentFlow != null) {
            paymentFlow.cancelPay();
            paymentFlow = null;
        }
    }
}
