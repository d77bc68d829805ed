/*
 * Lets the user ask for a PIN code to be emailed to the address being monitored, then moves on to
 * the page where that code is entered. init registers for EventBus and reads the address from an
 * activity-scoped MonitorVerificationViewModel, so the address comes from whichever screen filled
 * that model. Tapping send records the address as unverified, checks the network, shows the
 * loading layout and starts one RequestPinCodeTask. The result comes back as a RetrofitHttpEvent:
 * 1541 hides loading and shows an error dialog, and 1540 stops listening and swaps in
 * MonitorEmailVerifyCodeFragment on the back stack. setGotoVerifyCodePage lets a caller skip
 * straight to that page by faking a 1540.
 */
package com.pelsavio.directpass.fragment.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.RequestPinCodeTask;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.model.dwm.RequestPinCodePayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorEmailGenerateCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(MonitorEmailGenerateCodeFragment.class);
    public static String FragmentName = MonitorEmailGenerateCodeFragment.class.getSimpleName();

    /**
     * Both animation flags stay false, so setUpEnterAnimation and setUpExitAnimation report no
     * animation for this page; the verify page sets both to true.
     */
    private boolean mEnterAnimation;
    private boolean mExitAnimation;
    private String mMonitorValue;
    private LinearLayout mLoading;
    private TextView mDescription;
    private Button mClose;
    private Button mSendCode;
    private Button mCancel;
    private ImageButton mBack;
    private MonitorVerificationViewModel mViewModel;
    /**
     * Set only through setGotoVerifyCodePage; setUpAdapter reads it, so it has effect only if set
     * before setUpAdapter runs.
     */
    private boolean isUnverifiedEmail;

    /**
     * Non-null while a pin request is in flight; requestPinCode starts nothing while it is set,
     * and both result cases (1540 and 1541) reset it so the user can try again.
     */
    private RequestPinCodeTask mRequestPinCodeTask = null;

    public MonitorEmailGenerateCodeFragment() {
        mEnterAnimation = false;
        mExitAnimation = false;

        mRequestPinCodeTask = null;
        isUnverifiedEmail = false;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_monitor_email_generate_code;
    }

    @Override
    public void init() {
        // EventBus throws if the same subscriber registers twice, so the check lets init run again
        // without failing; the 1540 path may already have unregistered this fragment.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
        // Scoped to the activity, not the fragment, so the model and its monitor value are shared
        // with the activity's other fragments.
        mViewModel = new ViewModelProvider(getActivity()).get(MonitorVerificationViewModel.class);
        mMonitorValue = mViewModel.getMonitorValue();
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
        mDescription = $(R.id.content);
        mClose = $(R.id.btn_close);
        mBack = $(R.id.btn_back);
        mSendCode = $(R.id.btn_send_code);
        mCancel = $(R.id.btn_cancel);

        View action_bar_layout = $(R.id.action_bar_layout);
        // The back and close buttons are switched only inside this check; without the action bar
        // layout both keep the visibility set in the layout file.
        if (action_bar_layout != null) {
            TextView action_bar_title = action_bar_layout.findViewById(R.id.action_bar_title);
            if (action_bar_title != null) {
                action_bar_title.setText(R.string.dwm_verify_monitor_email_gen_code_actionbar_title);
            }

            // The ID security flow offers a back button, while every other flow offers a close
            // button; both open the same leave-confirmation dialog in onClick.
            if (mViewModel.getVerifyFlow() == DWMUtils.VerifyFlow.ID_SECURITY_FLOW) {
                mBack.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
            }
        }

        // LinkMovementMethod is needed for the clickable "learn more" span to receive taps;
        // without it the text shows but does nothing.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        String disp_description = getString(R.string.dwm_verify_monitor_email_gen_code_content_desc, mMonitorValue);
        String learn_more = getString(R.string.dwm_verify_monitor_email_gen_code_learn_more);
        mDescription.setText(CommonUtils.createClickableStringWithNewLine(getActivity(), disp_description, learn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String disp_locale = CommonUtils.getDispLocale(getActivity());

                // The link is the base string resource, then the display locale, then
                // "?view=WebView"; for locale L the result is base + L + "?view=WebView".
                String uri_string = getString(R.string.gr_link_verify_monitor_item_gen_code_learnmore)
                    + disp_locale + "?view=WebView";
                Log.debug("uriStr:" + uri_string);
                CommonUtils.startGeneralBrowser(getActivity(), uri_string, "AndroidScreen_OpenBrowser_AboutMasterPassword", false);

                FcmAnalytics.logEventClickLearnMoreLink("MonitorIntro", "VerifyEmailPage");
            }
        }));
    }

    @Override
    public void setUpAdapter() {
        // The fake 1540 runs the normal success path in onRetrofitHttpEvent: it unregisters, hides
        // loading and opens the verify page, without sending a new code. It only arrives because
        // init registered this fragment earlier.
        if (isUnverifiedEmail == true) {
            // Pin code was already requested for this email: act as if it was just sent
            EventBus.getDefault().post(new RetrofitHttpEvent(1540, null));
        }
    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code: {
                // The address is recorded as unverified before the network check, so it is
                // recorded even when the offline dialog appears and no request is sent.
                DWMUtils.getInstance(mActivity).unverifiedEmailAdd(mMonitorValue);
                FcmAnalytics.logEvent("click_send_pin_code_btn", null);

                // Offline: show the dialog and stop before the loading layout is shown, so no
                // spinner is left hanging.
                if (DeviceUtils.isNetworkConnected(getActivity()) == false) {
                    CommonViews.createUnableToConnectInternetDialog(getActivity(), null).show();
                    break;
                }
                showProgressLayout();
                requestPinCode();
                break;
            }
            // This fragment is the listener of the close dialog opened below, so that dialog's
            // cancel button lands here; the activity finishes with RESULT_OK and its own launching
            // intent.
            case R.id.btn_dialog_cancel: {
                Intent intent = mActivity.getIntent();
                if (intent != null) {
                    mActivity.setResult(Activity.RESULT_OK, intent);
                }
                mActivity.finish();
                break;
            }
            case R.id.btn_back:
            case R.id.btn_close:
            case R.id.btn_cancel: {
                // Back, close and cancel all ask for confirmation first; leaving happens only
                // through the dialog's cancel button handled above.
                DWMViews.createCloseEmailVerificationDialog(getActivity(), mMonitorValue, this).show();
                break;
            }
        }
    }

    /**
     * The null check keeps a second tap from starting a second request. The locale is upper-cased
     * before sending, for example "en-us" becomes "EN-US".
     */
    private void requestPinCode() {
        if (mRequestPinCodeTask == null) {
            RequestPinCodePayload requestPinCodePayload = new RequestPinCodePayload();
            requestPinCodePayload.setEmail(mMonitorValue);
            requestPinCodePayload.setLocale(CommonUtils.getDispLocale(mActivity).toUpperCase());

            mRequestPinCodeTask = new RequestPinCodeTask(getActivity(), EnvProperty.CI_SESSION, requestPinCodePayload);
            mRequestPinCodeTask.executeAsync();
        }
    }

    private void openVerifyCodeFragment() {
        // commitAllowingStateLoss lets the switch happen even if the result arrives after the
        // activity saved its state. addToBackStack means back returns to this page.
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.main_view, new MonitorEmailVerifyCodeFragment())
            .addToBackStack(null)
            .commitAllowingStateLoss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this) == true) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN delivery is needed because every case changes views or opens dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent ev) {
        int what = ev.what;
        int code = ev.errorCode;
        Log.debug("what:" + what + " code:" + code + " desc:" + ev.description);

        switch (what) {
            case 1541: {
                // requesting the pin code failed
                mRequestPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(getActivity(), ev.errorCode);
                break;
            }
            case 1540: {
                // pin code sent
                if (EventBus.getDefault().isRegistered(this) == true) {
                    EventBus.getDefault().unregister(this);
                }
                mRequestPinCodeTask = null;
                hideProgressLayout();
                openVerifyCodeFragment();
                break;
            }
        }
    }

    /**
     * Error 0 shows nothing. 49010001 and 49010004 share the server-error dialog, and 49010005
     * shows the no-internet dialog. Any other code shows a general dialog with the code as text;
     * for example 12345 shows "12345".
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
            // This code opens the verify page as a success would, and stops listening as 1540
            // does, so the verify page's own results do not reach this page.
            case 94000002:
                if (EventBus.getDefault().isRegistered(this) == true) {
                    EventBus.getDefault().unregister(this);
                }
                openVerifyCodeFragment();
                break;
            default:
                dialog = CommonViews.createGeneralErrorDialog(activity, String.valueOf(error), null);
                dialog.show();
                break;
        }
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        mLoading.setVisibility(View.GONE);
    }


    /**
     * Must be called before setUpAdapter runs, because that is the only place the flag is read.
     */
    public void setGotoVerifyCodePage(boolean bValue) {
        isUnverifiedEmail = bValue;
    }

}
