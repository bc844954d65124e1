/*
 * Shows and hides one loading dialog per helper, created lazily from CustomDialogFactory. Hiding
 * dismisses the dialog and drops the reference, so the next show builds a fresh one. setLoading
 * always passes cancelable as true.
 */
package com.netease.citydate.ui.util;

import android.app.Dialog;
import android.content.Context;

import com.netease.citydate.ui.view.CustomDialogFactory;

public class LoadingDialogHelper {
	private Dialog dialog = null;
	Context context;

	public LoadingDialogHelper(Context context) {
		this.context = context;
	}

	public void setLoading(boolean show) {
		setLoadingCancelable(show, true);
	}

	/**
	 * Does nothing when the context is null. The cancelable flag is reapplied on each show, so a
	 * reused dialog takes the latest value.
	 */
	public void setLoadingCancelable(boolean show, boolean cancelable) {
		if (context == null) {
			return;
		}
		if (dialog == null) {
			dialog = CustomDialogFactory.create(context);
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

	public boolean isLoading() {
		return dialog != null && dialog.isShowing();
	}
}
