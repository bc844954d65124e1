/*
 * Payment screen opened for payType 4. It builds a grid of bank tiles, four per row, from
 * chargeDetail's bank list. Tapping a tile moves the highlight and stores that bank's code.
 * checkBeforeSubmit adds the code to the request. With more than four banks, only the first row
 * shows until the show-more button is pressed.
 */
package com.netease.citydate.ui.activity.charge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.BankInfo;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

import java.util.List;

public class Bank extends AbstractChargeActivity {

	/**
	 * Placeholder logo, decoded once, shown while a remote logo loads and used as the size to
	 * scale loaded logos to.
	 */
	private Bitmap defaultLogo;

	private View[] bankRows;
	private FrameLayout selectedBankLayout;
	private LinearLayout showMoreLayout;
	private Button showMoreButton;

	/**
	 * Code of the highlighted bank; createFooterView sets it to the first bank, and the click
	 * listener replaces it.
	 */
	protected String selectedBankCode = "";
	private ImageView logoView;
	private TextView bankNameText;
	/**
	 * Clears the previous tile's highlight, highlights the tapped tile and reads its bank code
	 * from the tag set while building the grid.
	 */
	private OnClickListener bankSelectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedBankLayout != null) {
				selectedBankLayout.setForeground(null);
			}

			selectedBankLayout = (FrameLayout) v;
			selectedBankLayout.setForeground(getResources().getDrawable(R.drawable.bank_select));
			selectedBankCode = (String) v.getTag();
		}
	};

	@Override
	protected boolean checkBeforeSubmit(NetRequestBean netRequestBean) {
		netRequestBean.addParameter("bankCode", selectedBankCode);
		return true;
	}

	@Override
	protected View createFooterView() {
		// With no banks the screen shows a toast and finishes, returning a bare Button as
		// payButton so a view is still returned.
		if (null == chargeDetail.getBankInfoList() || chargeDetail.getBankInfoList().size() == 0) {
			Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
			this.finish();
			payButton = new Button(this);
			return payButton;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout headView = (LinearLayout) inflater.inflate(R.layout.bank0, null); // 初始化出来的View
		final List<BankInfo> banks = chargeDetail.getBankInfoList();
		// The row count rounds up, so 9 banks give 9 / 4 + 1 = 3 rows, and a new row starts at i =
		// 0, 4 and 8.
		bankRows = new View[(banks.size() % 4) == 0 ? (banks.size() / 4) : (banks.size() / 4 + 1)]; // 总行数
		int bankRowIndex = -1; // 当前行
		for (int i = 0; i < banks.size(); i++) {
			int j = i % 4;
			if (j == 0) {
				bankRowIndex++;
				bankRows[bankRowIndex] = inflater.inflate(R.layout.bank1, null); // 开始创建新的行
				headView.addView(bankRows[bankRowIndex]); // 把行放进初始化的LinearLayout中
			}
			switch (j) { // 当前第几个银行
				case 0:
					selectedBankLayout = (FrameLayout) bankRows[bankRowIndex].findViewById(R.id.the0Fl); // 创建第一个银行
					logoView = (ImageView) bankRows[bankRowIndex].findViewById(R.id.the0Iv);
					bankNameText = (TextView) bankRows[bankRowIndex].findViewById(R.id.the0Tv);
					break;
				case 1:
					selectedBankLayout = (FrameLayout) bankRows[bankRowIndex].findViewById(R.id.the1Fl);
					logoView = (ImageView) bankRows[bankRowIndex].findViewById(R.id.the1Iv);
					bankNameText = (TextView) bankRows[bankRowIndex].findViewById(R.id.the1Tv);
					break;
				case 2:
					selectedBankLayout = (FrameLayout) bankRows[bankRowIndex].findViewById(R.id.the2Fl);
					logoView = (ImageView) bankRows[bankRowIndex].findViewById(R.id.the2Iv);
					bankNameText = (TextView) bankRows[bankRowIndex].findViewById(R.id.the2Tv);
					break;
				case 3:
					selectedBankLayout = (FrameLayout) bankRows[bankRowIndex].findViewById(R.id.the3Fl);
					logoView = (ImageView) bankRows[bankRowIndex].findViewById(R.id.the3Iv);
					bankNameText = (TextView) bankRows[bankRowIndex].findViewById(R.id.the3Tv);
					break;
			}
			selectedBankLayout.setTag(banks.get(i).getBankCode());
			selectedBankLayout.setVisibility(View.VISIBLE);
			selectedBankLayout.setOnClickListener(bankSelectListener);

			// 设置银行图标
			String drawableName = UrlUtils.getFileNameFromUrl(banks.get(i).getLargeImgUrl178());
			if (!StringUtil.isEmptyString(drawableName)) {
				int drawableId = Global.getResourceId(drawableName, "drawable");
				if (drawableId > 0) {
					bankNameText.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
				} else {
					if (defaultLogo == null) {
						defaultLogo = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.banklogo_default);
					}
					logoView.setVisibility(View.VISIBLE);
					BitmapLoader.getInstance().loadBitmap(banks.get(i).getLargeImgUrl178(), logoView, defaultLogo, new BitmapCallback() {
						@Override
						public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource source) {
							imageView.setImageBitmap(BitmapFunc.zoomBitmapFix(bitmap, defaultLogo.getWidth(), defaultLogo.getHeight()));
						}
					});
				}
			}

			bankNameText.setText(banks.get(i).getBankName());

		}

		View footerView = inflater.inflate(R.layout.bank2, null);
		payButton = (Button) footerView.findViewById(R.id.payBtn);
		showMoreLayout = (LinearLayout) footerView.findViewById(R.id.showHideLL);
		showMoreButton = (Button) footerView.findViewById(R.id.showHideBtn);
		showMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 1; i < bankRows.length; i++) {
					bankRows[i].setVisibility(View.VISIBLE);
				}
				showMoreLayout.setVisibility(View.GONE);
				listView.setSelection(listView.getBottom());
			}
		});
		headView.addView(footerView);
		// More than four banks hide rows 1 onward behind the show-more button, which reveals them
		// and scrolls the list down.
		if (banks.size() > 4) {
			showMoreLayout.setVisibility(View.VISIBLE);
			showMoreButton.setText(R.string.show_more_bank);
			showMoreButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.open, 0, 0, 0);
			for (int i = 1; i < bankRows.length; i++) {
				bankRows[i].setVisibility(View.GONE); // 默认情况下只显示第一行银信
			}
		} else {
			showMoreLayout.setVisibility(View.GONE);
		}

		// The first bank starts selected, so a submit without a tap still sends a bank code.
		selectedBankLayout = (FrameLayout) bankRows[0].findViewById(R.id.the0Fl);
		selectedBankLayout.setForeground(getResources().getDrawable(R.drawable.bank_select));
		selectedBankCode = banks.get(0).getBankCode();
		return headView;
	}
}
