/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The Activity path takes
 * its window token from the focused view, or else from the decor view, and hides 200 ms later. The
 * View path hides at once using that view's token.
 */
package com.netease.citydate.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(final Activity activity) {
        hideKeyboardDelayed(activity, true);
    }

    public static void hideKeyboardDelayed(final Activity activity, boolean force) {
        if (activity == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // && binds before ||, so force true always goes on. hideKeyboard passes true, so it never
        // depends on isAcceptingText.
        if (imm != null && imm.isAcceptingText() || force) {

            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }

            if (view != null) {
                final View v = view;
                // The hide runs 200 ms later on the view's handler, using the window token the
                // view has at that moment.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imm != null && v != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }, 200);
            }
        }

    }

    /**
     * view must be non-null. It is made focusable and given focus before showSoftInput is asked to
     * show the keyboard for it.
     */
    public static void showKeyboard(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboardFromView(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
