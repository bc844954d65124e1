/*
 * Builds an AlertDialog that shows the inflated R.layout.dialog view instead of the standard alert
 * layout. The caller is left to show it.
 */
package com.netease.citydate.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.citydate.R;

public class CustomDialogFactory {
    public static AlertDialog create(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        final AlertDialog dialog =new AlertDialog.Builder(context).create();
        // The view goes in on first show because AlertDialog sets up its own content during that
        // first show, which would replace content set earlier. The listener then removes itself,
        // so later shows skip the swap.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	@Override
        	public void onShow(DialogInterface dialogInterface) {
            	dialog.setOnShowListener(null);
            	dialog.getWindow().setContentView(view);;
            }
        });
        return dialog;
    }
}
