package com.pelsavio.directpass.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Dialogs of the dark-web-monitoring pages. Their buttons hand the click to the caller's
 * listener, which tells them apart by id: R.id.btn_dialog_confirm (stay, resend) and
 * R.id.btn_dialog_cancel (leave, close); the dialog then closes.
 */
public class DWMViews {
    /** Asks whether to leave the verification of the address; "leave" is btn_dialog_cancel. */
    public static Dialog createCloseEmailVerificationDialog(Activity activity, String email, View.OnClickListener listener) {
        return new CustomDialog.Builder(activity)
                .setMessageTop(activity.getString(R.string.dwm_verify_close_dialog_title))
                .setMessage(activity.getString(R.string.dwm_verify_close_dialog_message, email))
                .setVerticalButtonEnable(true)
                .setPositiveButton(activity.getString(R.string.dwm_verify_close_dialog_stay), listener)
                .setNegativeButton(activity.getString(R.string.dwm_verify_close_dialog_leave), listener)
                .build();
    }

    /** Says the code for the address has expired; "resend" is btn_dialog_confirm. */
    public static Dialog createVerifyExpiredDialog(Activity activity, String email, View.OnClickListener listener) {
        return new CustomDialog.Builder(activity)
                .setMessageTop(activity.getString(R.string.dwm_verify_expired_dialog_title))
                .setMessage(activity.getString(R.string.dwm_verify_expired_dialog_message, email))
                .setVerticalButtonEnable(true)
                .setPositiveButton(activity.getString(R.string.dwm_verify_expired_dialog_resend), listener)
                .setNegativeButton(activity.getString(R.string.dwm_verify_expired_dialog_close), listener)
                .build();
    }

    private final Activity mActivity;

    private DWMViews(Activity activity) {
        mActivity = activity;
    }

    public static DWMViews getInstance(Activity activity) {
        return new DWMViews(activity);
    }

    /** Opens the help page about password-leak checking in the browser. */
    public void openCheckingForPasswordLeakLearnmoreLink() {
        CommonUtils.startGeneralBrowser(mActivity,
                mActivity.getString(R.string.gr_link_dwm_learn_more) + CommonUtils.getDispLocale(mActivity),
                "DWMLearnMore", false);
    }
}
