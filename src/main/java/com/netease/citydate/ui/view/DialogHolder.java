/*
 * Keeps one process-wide dialog showing R.layout.dialog, together with the NetConnector passed to
 * the latest show. show creates the dialog lazily and reuses it. dismiss hides it and drops both
 * references, so the next show builds a fresh dialog.
 */
package com.netease.citydate.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.citydate.R;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.ui.util.PopupDialogs;

public class DialogHolder {
	private static AlertDialog dialog;
	private static NetConnector data;
	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing())
				PopupDialogs.dismissSafely(dialog);
			dialog = null;
		}
		if (data != null) {
			data = null;
		}
	}
	
	public static void show(Context context, NetConnector data) {
		DialogHolder.data = data;
		if (dialog == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);

			dialog = new AlertDialog.Builder(context).create();
			// Showing before setContentView lets the AlertDialog install its own layout first,
			// which the inflated view then replaces.
			PopupDialogs.showSafely(dialog);
			dialog.getWindow().setContentView(view);
		}
		if (!dialog.isShowing())
			PopupDialogs.showSafely(dialog);
	}
}
