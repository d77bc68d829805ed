/*
 * Builds the app's error dialogs and short on-screen messages. Most error dialogs follow one
 * pattern: a message, often ending with an error code, goes into a TextView wrapped in a
 * RelativeLayout, and one stretch of the text becomes a coloured, tappable span that opens
 * OnlineHelpActivity on a help URL built by getSupportUrl from the error code. The create methods
 * return an AlertDialog that the caller must show, while openErrorDialog shows its own. The toast
 * helpers hand off to the Toasty library, while showToastMsg and showForPeriodTime fade custom
 * views in and out on a timer.
 */
package com.pelsavio.directpass.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;

import es.dmoral.toasty.Toasty;

import org.slf4j.LoggerFactory;

/**
 * Static helpers for the app's error dialogs, toasts and timed fade-in messages. They keep no
 * shared state.
 */
public class CommonViews {
    /**
     * Logger for this class; only the destroyed-activity check in the first
     * createGeneralErrorDialog writes to it.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CommonViews.class), "");

    /**
     * Returns an unshown, cancelable dialog, so a back press or outside tap closes it without
     * calling onClickListener; only the OK button forwards to it.
     */
    public static AlertDialog createNoConnectivityDialog(final Context context, final DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.error_page_internet_error_title))
                .setMessage(context.getString(R.string.error_page_internet_error_msg))
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        // A null listener is allowed: OK then just closes the dialog, since
                        // AlertDialog buttons dismiss on their own.
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                }).create();
    }

    /**
     * Same shape as createNoConnectivityDialog but with the no-network title and message strings;
     * the listener may be null and is called only for OK.
     */
    public static AlertDialog createUnableToConnectInternetDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.login_dialog_no_network_conn_message_title))
                .setMessage(context.getString(R.string.login_dialog_no_wifi_conn_message_description))
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                }).create();
    }

    /**
     * Unlike the connectivity dialogs, this one is not cancelable, so back presses and outside
     * taps are ignored and the OK button is the only way out, which makes sure a non-null listener
     * runs.
     */
    public static AlertDialog createServerErrorDialog(final Context context, final DialogInterface.OnClickListener onClickListener) {
        String errorMessage = context.getString(R.string.error_page_server_error_msg);
        String ok = context.getString(R.string.common_ok);
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(errorMessage)
                .setTitle(R.string.error_page_server_error_title)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                }).create();
    }

    /**
     * Builds the "cannot continue" dialog whose message ends with the error code on its own line,
     * with the help link span leading to a support page for that code. The caller must call show()
     * on the result.
     */
    public static AlertDialog createGeneralErrorDialog(final Activity activity, final String errorCode, final DialogInterface.OnClickListener onClickListener) {
        // A destroyed activity is only reported as a non-fatal exception and logged; the method
        // still goes on to build the dialog.
        if (activity.isDestroyed()) {
            String errMsg = activity.getLocalClassName() + " is destroyed [on createGeneralErrorDialog()]. Showing generic error dialog will crash the application.";
            CommonUtils.recordNonFatalException(errMsg);
            Log.error(errMsg);
        }

        final TextView textView = new TextView(activity);
        final RelativeLayout layout = new RelativeLayout(activity);
        // One LayoutParams object serves both the wrapper and the TextView: full width, wrapped
        // height, and a 20 pixel left margin.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 0, 0);

        // The link text is looked up inside the final message, so it must be part of the resource
        // message itself; the appended code only follows it on a new line.
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + errorCode;
        final SpannableString spannableString = new SpannableString(message);

        String linkTarget = activity.getString(R.string.error_page_cantretry_error_msg_link);
        // lastIndexOf returns -1 when the link text is absent; with a 10-character link text that
        // gives start -1 and end 9, which the span range check rejects with
        // IndexOutOfBoundsException.
        final int startIndex = message.lastIndexOf(linkTarget);
        final int endIndex = startIndex + linkTarget.length();

        layout.setLayoutParams(params);
        // The TextView sits inside a RelativeLayout so that its RelativeLayout params, and with
        // them the left margin, are applied by a parent of matching type.
        layout.addView(textView);
        textView.setLayoutParams(params);

        // The span is built with id 1, and the callback below acts only when id 1 comes back,
        // tying the click to this span.
        TrendStrSpan ikbLinkSpan = new TrendStrSpan(1);
        ikbLinkSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int id) {
                if (id == 1) {
                    // The help URL is built when the link is tapped, not when the dialog is made,
                    // so it uses the display locale at tap time.
                    String ikbHelpUrl = getSupportUrl(activity, errorCode);
                    Intent ikbHelpIntent = new Intent();
                    ikbHelpIntent.setClass(activity, OnlineHelpActivity.class);
                    ikbHelpIntent.putExtra("IKB_HELP_URL", ikbHelpUrl);
                    activity.startActivity(ikbHelpIntent);
                    // overridePendingTransition must follow startActivity directly to swap in the
                    // slide-left animation for this transition.
                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
        });


        try {
            // The click span and the colour span cover the same range, so the tappable text is
            // exactly the text drawn in the primary colour.
            spannableString.setSpan(ikbLinkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ignored) {
            // Link text not found in the message; show it without the link.
        }

        textView.setText(spannableString);
        // LinkMovementMethod dispatches taps on the text to its clickable spans; without it the
        // help link would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String title = activity.getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
        String ok = activity.getResources().getString(R.string.common_ok);

        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setTitle(title)
                .setNegativeButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                })
                .create();
    }

    /**
     * Variant of createGeneralErrorDialog that also shows a fallback message after the code, for
     * example code E12 and message "Timeout" end the text with "E12: Timeout". It has no
     * destroyed-activity check.
     */
    public static AlertDialog createGeneralErrorDialog(final Activity activity, final String errorCode, final String fallbackErrorMessage, final DialogInterface.OnClickListener onClickListener) {
        final TextView textView = new TextView(activity);
        final RelativeLayout layout = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 0, 0);

        // The extra text is appended after the resource message, so a link text matched by
        // lastIndexOf still falls inside the resource part unless the fallback message happens to
        // repeat it.
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + errorCode + ": " + fallbackErrorMessage;
        final SpannableString spannableString = new SpannableString(message);

        String linkTarget = activity.getString(R.string.error_page_cantretry_error_msg_link);
        final int startIndex = message.lastIndexOf(linkTarget);
        final int endIndex = startIndex + linkTarget.length();

        layout.setLayoutParams(params);
        layout.addView(textView);
        textView.setLayoutParams(params);

        TrendStrSpan ikbLinkSpan = new TrendStrSpan(1);
        ikbLinkSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int id) {
                if (id == 1) {
                    String ikbHelpUrl = getSupportUrl(activity, errorCode);
                    Intent ikbHelpIntent = new Intent();
                    ikbHelpIntent.setClass(activity, OnlineHelpActivity.class);
                    ikbHelpIntent.putExtra("IKB_HELP_URL", ikbHelpUrl);
                    activity.startActivity(ikbHelpIntent);
                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
        });

        try {
            spannableString.setSpan(ikbLinkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ignored) {
            // Link text not found in the message; show it without the link.
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String title = activity.getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
        String ok = activity.getResources().getString(R.string.common_ok);

        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setTitle(title)
                .setNegativeButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                })
                .create();
    }

    /**
     * Shows a caller-given title and message, with optional code and highlight text appended, and
     * turns the highlight text into the help link.
     */
    public static AlertDialog createCustomErrorDialog(final Activity activity, final String title, final String message, final String textToHighlight, final String errorCode, final DialogInterface.OnClickListener onClickListener) {
        final TextView textView = new TextView(activity);
        final RelativeLayout layout = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 0, 0);
        String messageToShow = message;
        // The four branches cover every combination of empty and non-empty code and highlight, so
        // exactly one runs. For message "Failed", code "E1" and highlight "Help", the text becomes
        // "Failed", a line "Code: E1.", then "Help"; with neither, it becomes "Failed.".
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(textToHighlight)) {
            messageToShow += "\nCode: " + errorCode + ".\n" + textToHighlight;
        } else if (!TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(textToHighlight)) {
            messageToShow += "\nCode: " + errorCode + ".";
        } else if (TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(textToHighlight)) {
            messageToShow += ".\n" + textToHighlight;
        } else if (TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(textToHighlight)) {
            messageToShow += ".";
        }
        final SpannableString spannableString = new SpannableString(messageToShow);

        // Without text to highlight, the out-of-range span below is skipped.
        int startIndex = textToHighlight == null ? -1 : messageToShow.lastIndexOf(textToHighlight);
        int endIndex = textToHighlight == null ? -1 : startIndex + textToHighlight.length();

        layout.setLayoutParams(params);
        layout.addView(textView);
        textView.setLayoutParams(params);

        TrendStrSpan ikbLinkSpan = new TrendStrSpan(1);
        ikbLinkSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int id) {
                if (id == 1) {
                    // A null code takes the default help page.
                    String ikbHelpUrl = getSupportUrl(activity, errorCode);
                    Intent ikbHelpIntent = new Intent();
                    ikbHelpIntent.setClass(activity, OnlineHelpActivity.class);
                    ikbHelpIntent.putExtra("IKB_HELP_URL", ikbHelpUrl);
                    activity.startActivity(ikbHelpIntent);
                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
        });

        try {
            // A null highlight leaves both indices at -1, so this setSpan throws and the catch
            // below shows plain text.
            spannableString.setSpan(ikbLinkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ignored) {
            // Link text not found in the message; show it without the link.
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String closeMsg = activity.getResources().getString(R.string.common_ok);

        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setTitle(title)
                .setNegativeButton(closeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface rDialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(rDialog, which);
                        }
                    }
                })
                .create();
    }

    /**
     * Builds the support URL for an error code. The code is mapped to a function id through
     * LicenseRestClient.UNISERVICE_IKB_FUNID, falling back to "MOB0018" when the lookup gives null
     * or empty.
     */
    private static String getSupportUrl(Context context, String errorCode) {
        String ikb_support_url = context.getString(R.string.gr_link_ikb);
        String funId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(errorCode);
        if (TextUtils.isEmpty(funId)) {
            funId = "MOB0018";
        }

        String lang = CommonUtils.getDispLocale(context);
        String prefix = "ID10";
        String sup_url;
        // This single code bypasses the function-id URL and goes to the landing page link with the
        // locale appended directly.
        if ("95000630".equals(errorCode)) {
            sup_url = context.getString(R.string.gr_link_landingpage) + lang;
        } else {
            // Every other code gets the base link followed by the prefix and query parts; for
            // function id X and locale en the tail is "ID10&FunID=X&Locale=en".
            sup_url = ikb_support_url + prefix + "&FunID=" + funId + "&Locale=" + lang;
        }
        return sup_url;
    }

    /**
     * Builds and at once shows the "cannot continue" dialog for the given code, using the Holo
     * light theme. Unlike the create methods it returns nothing, and its help link opens
     * OnlineHelpActivity without the slide animation.
     */
    public static void openErrorDialog(final Activity activity, final String latestErrorCode) {
        final TextView textView = new TextView(activity);
        final RelativeLayout layout = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 0, 0);
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + latestErrorCode;
        final SpannableString spannableString = new SpannableString(message);

        String linkTarget = activity.getString(R.string.error_page_cantretry_error_msg_link);
        final int startIndex = message.lastIndexOf(linkTarget);
        final int endIndex = startIndex + linkTarget.length();

        layout.setLayoutParams(params);
        layout.addView(textView);
        textView.setLayoutParams(params);


        TrendStrSpan ikbLinkSpan = new TrendStrSpan(1);
        ikbLinkSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int id) {
                if (id == 1) {
                    String ikbHelpUrl = getSupportUrl(activity, latestErrorCode);
                    Intent ikbHelpIntent = new Intent();
                    ikbHelpIntent.setClass(activity, OnlineHelpActivity.class);
                    ikbHelpIntent.putExtra("IKB_HELP_URL", ikbHelpUrl);
                    activity.startActivity(ikbHelpIntent);
                }
            }
        });


        try {
            spannableString.setSpan(ikbLinkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ignored) {
            // Link text not found in the message; show it without the link.
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        final String ok = activity.getString(R.string.common_ok);
        String title = activity.getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
        // The caller cannot get hold of this dialog, so it cannot be dismissed from code; only the
        // OK button or a back press closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setView(layout);
        // The empty handler still matters: the button only appears when set, and pressing it
        // dismisses the dialog.
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Do Nothing
            }
        });
        builder.create().show();
    }

    /**
     * Every Toasty helper here uses Toast.LENGTH_LONG whatever the text length.
     */
    public static void normalToast(Context context, String text) {
        Toasty.normal(context, text, Toast.LENGTH_LONG).show();
    }

    public static void normalToast(Context context, String text, Drawable drawable) {
        // The true argument asks Toasty to draw the given drawable as the toast's icon.
        Toasty.normal(context, text, Toast.LENGTH_LONG, drawable, true).show();
    }

    public static void errorToast(Context context, String text) {
        Toasty.error(context, text, Toast.LENGTH_LONG).show();
    }

    public static void warningToast(Context context, String text) {
        Toasty.warning(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Fades a view in, keeps it on screen, then fades it out and removes it from layout.
     */
    public static void showForPeriodTime(final View viewTarget, int msFadeInTime, final int msFadeOutTime, int msLingerTimeMs) {
        // Alpha is set to 0 before the view becomes visible, so it never flashes at full opacity
        // before the fade-in starts.
        viewTarget.setAlpha(0f);
        viewTarget.setVisibility(View.VISIBLE);
        viewTarget.animate()
                .alpha(1f)
                .setDuration(msFadeInTime)
                .setListener(null);

        // The fade-out is scheduled now, alongside the fade-in, not after the fade-in ends.
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                viewTarget.animate()
                        .alpha(0f)
                        .setDuration(msFadeOutTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE, not just alpha 0, so the hidden view no longer takes
                                // layout space or receives touches.
                                viewTarget.setVisibility(View.GONE);
                            }
                        });
            }

        }, msLingerTimeMs);
    }

    /**
     * Resolves the string resource first and skips showing anything when it comes back empty.
     */
    public static void showToastMsg(final Activity activity, int msgId, final int millisec) {
        String msg = activity.getString(msgId);
        if (!TextUtils.isEmpty(msg)) {
            showToastMsg(activity, msg, millisec);
        }
    }

    /**
     * Shorthand for the four-argument form with left-aligned text.
     */
    public static void showToastMsg(final Activity activity, String msg, final int millisec) {
        showToastMsg(activity, msg, millisec, false);
    }

    /**
     * Shows a FloatingMessageView over the activity's content view and dismisses it after a fixed
     * time.
     */
    public static void showToastMsg(final Activity activity, String msg, final int millisec, boolean isCenter) {
        // Only Toast.LENGTH_SHORT maps to 3000 ms; any other value, such as Toast.LENGTH_LONG or a
        // raw 2000, maps to 5000 ms, so millisec is never used as an actual duration.
        int toastDuration = (millisec == Toast.LENGTH_SHORT) ? 3000 : 5000;
        final FloatingMessageView messageView = new FloatingMessageView(activity);
        messageView.setMessage(msg);
        if (isCenter) messageView.setTextGravity(Gravity.CENTER_HORIZONTAL);
        // The view is added to the content view in onAnimationStart, so it is attached only once
        // the entry animation begins.
        CommonUtils.animateViewIn(messageView, 2L, new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View v) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(messageView);
            }

            @Override
            public void onAnimationEnd(View v) {
                // The delayed dismissal starts only when the entry animation ends, so the message
                // stays up for toastDuration plus that animation.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // new Handler() binds to the current thread's Looper, which is why it is
                        // created inside runOnUiThread, where the main Looper is available.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Each message dismisses its own view, whatever was shown since.
                                messageView.dismiss(true);
                            }
                        }, toastDuration);
                    }
                });
            }
        });
    }

}
