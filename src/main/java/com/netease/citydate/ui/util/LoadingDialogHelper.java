package com.netease.citydate.ui.util;

import android.app.Dialog;
import android.content.Context;

import com.netease.citydate.ui.view.LoadingDialogFactory;

public class LoadingDialogHelper {
	private Dialog dialog = null;
	Context context;

	public LoadingDialogHelper(Context context) {
		this.context = context;
	}

	public void setShowing(boolean show) {
		setShowing(show, true);
	}

	public void setShowing(boolean show, boolean cancelable) {
		if (context == null) {
			return;
		}
		if (dialog == null) {
			dialog = LoadingDialogFactory.create(context);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (show) {
			dialog.setCancelable(cancelable);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			dialog.setCancelable(true);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
