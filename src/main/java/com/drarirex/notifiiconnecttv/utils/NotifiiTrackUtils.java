/*
 * Static helpers used by the screens: hiding the soft keyboard, setting a bundled font across a
 * view tree, checking for an active connection, and showing dialogs. The progress dialog lives in
 * one static field, so showProgressDialog and hideProgressDialog pair up across calls and only one
 * dialog is tracked at a time. showDialog only builds the message dialog, while showErrorDialog
 * wires its OK button and shows it.
 */
package com.drarirex.notifiiconnecttv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drarirex.notifiiconnecttv.R;

/**
 * Static helpers shared by the screens: keyboard, font, connectivity and dialogs.
 */
public class NotifiiTrackUtils {
    private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    private static ProgressDialog progressDialog;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Sets the assets font on every TextView under view, nested layouts included.
     */
    public static void doApplyFont(AssetManager assets, View view) {
        applyFont(view, Typeface.createFromAsset(assets, FONT_PATH));
    }

    /**
     * Walks the tree depth first. EditText, Button and CheckBox extend TextView, so fields and
     * checkboxes get the font too, and views that show no text are left alone.
     */
    private static void applyFont(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline just like a network that is known
        // but disconnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showProgressDialog(Activity activity) {
        // Dismisses any dialog still tracked first, so a second call does not leave an earlier
        // dialog showing with nothing left to hide it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so repeated hides do nothing more and the
        // next show starts fresh.
        progressDialog = null;
    }

    /**
     * Builds, but does not show, a dialog holding message with OK and, when showCancel, Cancel.
     */
    public static Dialog showDialog(Context context, String message, boolean showCancel) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.messageTv)).setText(message);
        // Callers set listeners on okTv and cancelTv themselves; with showCancel false the Cancel
        // view is GONE, so it takes no layout space.
        if (!showCancel) {
            dialog.findViewById(R.id.cancelTv).setVisibility(View.GONE);
        }
        return dialog;
    }

    public static void showErrorDialog(Activity activity, String message) {
        final Dialog dialog = showDialog(activity, message, false);
        dialog.findViewById(R.id.okTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
