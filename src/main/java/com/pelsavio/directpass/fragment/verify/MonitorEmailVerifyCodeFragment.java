/*
 * Takes the PIN code the user got by email, checks it with the server, and can ask for a new code.
 * init registers for EventBus and reads the address from the activity's intent extras. The verify
 * button checks that a code was typed and that the network is up, then shows loading and starts a
 * VerifyPinCodeTask. The resend button, or the expired-code dialog, starts a RequestPinCodeTask.
 * isLoading treats either task as busy, so the two never run together. Results come back as
 * RetrofitHttpEvent codes on the main thread. 1550 posts DWMEvent 8001 with the address and
 * finishes the activity. 1551 is sorted by handleErrorCondition, and 1540 and 1541 report the
 * resend result.
 */
package com.pelsavio.directpass.fragment.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.RequestPinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.VerifyPinCodeTask;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.RequestPinCodePayload;
import com.pelsavio.directpass.model.dwm.VerificationEmailPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorEmailVerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(MonitorEmailVerifyCodeFragment.class);

    private boolean mEnterAnimation;
    private boolean mExitAnimation;
    private String mMonitorValue;
    private LinearLayout mLoading;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mResend;
    private EditText mEditCode;
    private TextView mErrorMsg;
    private Button mVerify;
    private ImageButton mBack;

    /**
     * Each task field is non-null only while its request is in flight and is reset in its own
     * result cases; isLoading checks both.
     */
    private VerifyPinCodeTask mVerifyPinCodeTask = null;
    private RequestPinCodeTask mRequestPinCodeTask = null;

    /**
     * Show types for updateErrorMsg: 1 is the empty-code message, 2 is the wrong-code message, and
     * 0 or any other value hides the text.
     */
    private static int DWM_ERROR_MESSAGE_INVISIBLE = 0;
    private static int DWM_ERROR_MESSAGE_EMPTY_CODE = 1;
    private static int DWM_ERROR_MESSAGE_VERIFY_FAIL = 2;

    public MonitorEmailVerifyCodeFragment() {
        // Unlike the generate page, this page turns both enter and exit animations on.
        mEnterAnimation = true;
        mExitAnimation = true;

        mVerifyPinCodeTask = null;
        mRequestPinCodeTask = null;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_monitor_email_verify_code;
    }

    @Override
    public void init() {
        // There is no isRegistered check here, so a second init on the same registered instance
        // would make EventBus throw; onDestroy removes the registration.
        EventBus.getDefault().register(this);

        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Falls back to "" if the key is missing; if the intent has no extras, mMonitorValue
            // is not set at all and only an error is logged.
            mMonitorValue = intent.getExtras().getString(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_VALUE, "");
        } else {
            Log.error("Has invalid value");
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimation;
    }

    @Override
    public boolean setUpExitAnimation() {
        return mExitAnimation;
    }

    @Override
    public void setUpView(View view) {
        mLoading = $(R.id.loading_layout);
        mTitle = $(R.id.title);
        mDescription = $(R.id.content);
        mErrorMsg = $(R.id.txt_error_msg);
        mEditCode = $(R.id.edittext_pin_code);
        if (mEditCode != null) {
            // Digits-only keyboard for the PIN.
            mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mBack = $(R.id.btn_back);
        mVerify = $(R.id.btn_verify);
        mResend = $(R.id.btn_resend);

        View action_bar_layout = $(R.id.action_bar_layout);
        if (action_bar_layout != null) {
            TextView action_bar_title = action_bar_layout.findViewById(R.id.action_bar_title);
            if (action_bar_title != null) {
                action_bar_title.setText(R.string.dwm_verify_monitor_item_double_confirm_leave_popup_bar_title);
            }
        }

        String disp_title = getString(R.string.dwm_verify_monitor_email_verify_code_content_title, mMonitorValue);
        mTitle.setText(disp_title);
        String disp_description = getString(R.string.dwm_verify_monitor_email_verify_code_btn_resent);
        // The <u> tag underlines the resend text so it looks like a link; mResend is a TextView
        // with a click listener, not a real link.
        CharSequence link_txt = Html.fromHtml("<u>" + disp_description + "</u>");
        mResend.setText(link_txt);
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mResend.setOnClickListener(this);
        mVerify.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent ev) {
        int what = ev.what;
        int code = ev.errorCode;
        Log.debug("what:" + what + " code:" + code + " desc:" + ev.description);

        switch (what) {
            case 1541: {
                Log.info("Request pin code fail");
                mRequestPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(getActivity(), ev.errorCode);
                break;
            }
            // After a successful resend the field is cleared, so a code for the old email is not
            // sent by mistake; a toast confirms the resend.
            case 1540: {
                Log.info("Request pin code successful");
                mRequestPinCodeTask = null;
                hideProgressLayout();
                if (mEditCode != null) {
                    mEditCode.setText("");
                }
                CommonViews.showToastMsg(getActivity(), getString(R.string.dwm_verify_monitor_item_verify_resend_success_toast), Toast.LENGTH_SHORT);
                break;
            }
            // The code is checked in handleErrorCondition, which unlike showErrorDialog also
            // handles expired and wrong codes.
            case 1551: {
                // verifying the pin code failed
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                handleErrorCondition(ev.errorCode);
                break;
            }
            case 1550: {
                // pin code verified
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                // The event is posted before finish(), so any subscriber gets the verified address
                // while the activity is still there.
                EventBus.getDefault().post(new DWMEvent(8001, mMonitorValue));
                getActivity().finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Used for resend failures (1541). 0 is ignored; 49010001 and 49010004 show the server dialog,
     * 49010005 the no-internet dialog, and anything else a general dialog with the number.
     */
    public void showErrorDialog(Activity activity, int error) {
        Dialog dialog = null;
        if (error == 0) {
            return;
        }
        switch (error) {
            case 49010001:
            case 49010004:
                dialog = CommonViews.createServerErrorDialog(activity, null);
                dialog.show();
                break;
            case 49010005:
                dialog = CommonViews.createUnableToConnectInternetDialog(activity, null);
                dialog.show();
                break;
            default:
                dialog = CommonViews.createGeneralErrorDialog(activity, String.valueOf(error), null);
                dialog.show();
                break;
        }
    }

    /**
     * Same mapping as showErrorDialog, plus two verify-only codes: 49030001 (expired) opens a
     * dialog whose confirm button asks for a new code, and 49030002 shows the inline wrong-code
     * text with no dialog.
     */
    private void handleErrorCondition(int error_code) {
        Dialog dialog = null;
        if (error_code == 0) {
            return;
        }

        switch (error_code) {
            case 49010001:
            case 49010004: {
                dialog = CommonViews.createServerErrorDialog(getActivity(), null);
                dialog.show();
                break;
            }
            case 49010005: {
                dialog = CommonViews.createUnableToConnectInternetDialog(getActivity(), null);
                dialog.show();
                break;
            }
            case 49030001: {
                dialog = DWMViews.createVerifyExpiredDialog(getActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_confirm: {
                                // This path calls requestPinCode with no network check, unlike the
                                // resend button; an offline failure comes back later as 1541.
                                requestPinCode();
                                FcmAnalytics.logEvent("click_resend_email_btn", null);
                                break;
                            }
                            default:
                                break;
                        }

                    }
                });
                dialog.show();
                break;
            }
            case 49030002: {
                updateErrorMsg(DWM_ERROR_MESSAGE_VERIFY_FAIL);
                break;
            }
            default: {
                dialog = CommonViews.createGeneralErrorDialog(getActivity(), String.valueOf(error_code), null);
                dialog.show();
                break;
            }
        }
    }

    /**
     * Any show type other than 1 or 2 hides the text and clears it, so stale text cannot show up
     * again later.
     */
    private void updateErrorMsg(int show_type) {
        if (show_type == DWM_ERROR_MESSAGE_EMPTY_CODE) {
            mErrorMsg.setVisibility(View.VISIBLE);
            String err_msg = getString(R.string.dwm_verify_monitor_item_verify_empty_code_error_msg);
            mErrorMsg.setText(err_msg);
        } else if (show_type == DWM_ERROR_MESSAGE_VERIFY_FAIL) {
            mErrorMsg.setVisibility(View.VISIBLE);
            String err_msg = getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg);
            mErrorMsg.setText(err_msg);
        } else {
            mErrorMsg.setVisibility(View.GONE);
            mErrorMsg.setText("");
        }

    }

    /**
     * Returns quietly while any task is in flight; for example, tapping resend during a verify
     * does nothing. Unlike verifyPinCode, this method shows the loading layout itself.
     */
    private void requestPinCode() {
        if (isLoading()) {
            return;
        }
        showProgressLayout();
        RequestPinCodePayload requestPinCodePayload = new RequestPinCodePayload();
        requestPinCodePayload.setEmail(mMonitorValue);
        requestPinCodePayload.setLocale(CommonUtils.getDispLocale(getActivity()).toUpperCase());

        mRequestPinCodeTask = new RequestPinCodeTask(getActivity(), EnvProperty.CI_SESSION, requestPinCodePayload);
        mRequestPinCodeTask.executeAsync();
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * True while either task is set; each one goes back to null only in its own result cases
     * (1540/1541 and 1550/1551).
     */
    private boolean isLoading() {
        if (mVerifyPinCodeTask != null || mRequestPinCodeTask != null) {
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify: {
                FcmAnalytics.logEvent("click_verify_btn", null);

                // An empty field shows the inline message and sends nothing; TextUtils.isEmpty is
                // true for both null and zero length.
                if (TextUtils.isEmpty(mEditCode.getText())) {
                    updateErrorMsg(DWM_ERROR_MESSAGE_EMPTY_CODE);
                    break;
                }
                // Clears the message left by the last try before the new attempt.
                updateErrorMsg(DWM_ERROR_MESSAGE_INVISIBLE);
                if (DeviceUtils.isNetworkConnected(getActivity()) == false) {
                    CommonViews.createUnableToConnectInternetDialog(getActivity(), null).show();
                    break;
                }
                // Loading is shown here, before verifyPinCode. If that call returns early because
                // a task is busy, the layout stays up until the running task's result hides it.
                showProgressLayout();

                verifyPinCode();
                break;
            }
            case R.id.btn_dialog_cancel: {
                getActivity().finish();
                break;
            }
            case R.id.btn_back: {
                // Only the dialog's cancel button is handled in this listener; it finishes the
                // activity with RESULT_OK and its launching intent, the same as leaving the
                // generate page.
                DWMViews.createCloseEmailVerificationDialog(getActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_cancel: {
                                Intent intent = mActivity.getIntent();
                                if (intent != null) {
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                }
                                mActivity.finish();
                                break;
                            }
                        }
                    }
                }).show();
                break;
            }
            // Logs the same analytics event as the expired-dialog resend, so both resend paths are
            // counted together.
            case R.id.btn_resend: {
                FcmAnalytics.logEvent("click_resend_email_btn", null);

                if (DeviceUtils.isNetworkConnected(getActivity()) == false) {
                    CommonViews.createUnableToConnectInternetDialog(getActivity(), null).show();
                    break;
                }
                requestPinCode();
                break;
            }
        }
    }

    private void verifyPinCode() {
        if (isLoading()) {
            return;
        }
        Log.info("verifyPinCode");
        VerificationEmailPayload verifyPinCodePayload = new VerificationEmailPayload();
        // The verify request sends the address through DWMHelper's getSha256HashWithLowercase,
        // while a resend sends it as plain text. The code is lowercased, for example "AB12"
        // becomes "ab12", and digits are left unchanged.
        verifyPinCodePayload.setEmail(DWMHelper.getInstance().getSha256HashWithLowercase(mMonitorValue));
        verifyPinCodePayload.setCode(mEditCode.getText().toString().toLowerCase());
        mVerifyPinCodeTask = new VerifyPinCodeTask(getActivity(), verifyPinCodePayload);
        mVerifyPinCodeTask.executeAsync();
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the unconditional register in init; the check keeps it from
        // failing if the fragment was never registered.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this) == true) {
            EventBus.getDefault().unregister(this);
        }
    }
}
