/*
 * Builds the settings screen from R.xml.preferences and keeps its rows in step with stored
 * account, license and security state. onCreate loads the preference tree, creates one shared
 * click listener, fills in the account, license, purchase, application and about rows, then calls
 * refreshUI, which re-reads stored values into those rows. refreshUI runs again when a REFRESH
 * broadcast from this app arrives or when EventBus delivers a matching BooleanEvent. Clicks go
 * through the shared listener, which maps each preference key to a PREF_ id and passes it to the
 * hosting activity, cast to SettingListener in onStart. Fingerprint and screenshot clicks are
 * handled here without reaching the host; receiver and EventBus registrations are undone in
 * onDestroy.
 */
package com.pelsavio.directpass.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BiometricsHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * onSharedPreferenceChanged has an empty body, so stored value changes cause no work here; rows
 * change only through refreshUI, the broadcast, the EventBus event and the click handlers.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Action of the broadcast that makes the screen refresh; the receiver is registered as not
     * exported, so broadcasts sent by other apps do not reach it.
     */
    public static final String REFRESH = "com.pelsavio.intent.action.settingsrefresh";

    /**
     * slf4j logger shared by all instances; messages from the click listener and loadAccountInfo
     * go through it.
     */
    static final Logger Log = LoggerFactory.getLogger(SettingsFragment.class);

    // renew button would appear in 30 days before expired.
    private static final int DAYS_ENABLE_RENEW_BUTTON = 30;

    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance, so it must not
     * be replaced in between.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Auto-lock labels loaded once in onCreate; addLockTimePreference reads index 5 as the default
     * summary and indexes 1 to 7 by the stored mode.
     */
    private String[] mLockLevel;
    /**
     * Host activity, set in onStart and cleared in onDetach; the click listener calls it for every
     * click that resolves to a PREF_ id.
     */
    private SettingListener mCallback;
    private PreferenceManager mPreferenceManager;
    /**
     * Set in initApplication; refreshNotificationPreference looks it up again only if it is still
     * null.
     */
    private CustomNotificationPreference mNotificationPreference;
    /**
     * Looked up again on each refresh by addFingerprintPreference; it is null once the row has
     * been removed from the security category.
     */
    private CustomTwoLinePreference mFingerprintPreference;
    private CustomTwoLinePreference mAllowScreenshotsPreference;
    private CustomTwoLinePreference mFormFillingPreference;
    private CustomTwoLinePreference mSecureScreenPreference;
    private CustomTwoLinePreference mAutoLockTimePreference;
    private CustomTwoLinePreference mFloatingPreference;
    private CustomTwoLinePreference mDriveUploadPreference;
    private CustomTwoLinePreference mClearClipboardPreference;
    /**
     * Shared by the add and remove helpers and by handleIdSecuritySettingSwitch, which flips the
     * switch on this instance.
     */
    private DataLeakCheckingPreference mDataLeakCheckingPreference;
    private String currentIAPSkuName = "";
    /**
     * One listener instance handed to every clickable row; it must exist before any row is
     * configured, which is why onCreate calls setupEventListener before the init and load helpers.
     */
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener;
    /**
     * Holds the return value of removePreference, so a removal that did not happen leaves it false
     * and is tried again next refresh.
     */
    private boolean mFingerprintRemoved = false;
    private boolean mFloatingRemoved = false;
    private boolean mIsUnbindService = false;
    /**
     * Read once in onCreate and not updated by later refreshes; loadAccountInfo uses it to pick
     * the license titles.
     */
    private boolean isCESSP = false;

    /**
     * Ids passed to SettingListener.onPreferenceClick; the shared listener picks one from the
     * clicked preference's key, and the host decides what each one opens.
     */
    public static final int PREF_CHANGE_MASTER_PWD = 1;
    public static final int PREF_SYNC_NOW = 2;
    public static final int PREF_ABOUT = 3;
    public static final int PREF_HELP = 4;
    public static final int PREF_DEBUG = 5;
    public static final int PREF_MUP_ACCOUNT = 6;
    public static final int PREF_LICENSE_AGREEMENT = 7;
    public static final int PREF_SIGN_OUT = 8;
    public static final int PREF_PURCHASE = 9;
    public static final int PREF_LOCK_LEVEL = 10;
    public static final int PREF_PURCHASE_2 = 11;
    public static final int PREF_LICENSE_TYPE = 12;
    public static final int PREF_FORM_FILLING_TYPE = 13;
    public static final int PREF_SUBSCRIPTION_DETAILS = 14;
    public static final int PREF_GIVE_FEEDBACK = 15;
    public static final int PREF_LOCK_NOW = 16;
    public static final int PREF_TRIAL_SIGNIN = 17;
    public static final int PREF_ID_SECURITY_SETTING = 18;
    public static final int PREF_MANAGE_2FA = 19;
    public static final int PREF_MANAGE_SUBSCRIPTION = 20;
    public static final int PREF_MANAGE_MY_VAULT_PASSWORD = 21;

    public SettingsFragment() {
    }

    /**
     * Kept as a field so the dialog's dismiss listener can reach the dialog built after the
     * listener was created.
     */
    CustomDialog dlgConfirmOffBioAuth = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached before the rows are filled so loadAccountInfo, run a few lines below, already
        // sees the right value.
        isCESSP = AccountStatusHelper.isCESSP(requireContext());

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        mPreferenceManager = getPreferenceManager();

        // Must be loaded before refreshUI, because addLockTimePreference indexes this array.
        mLockLevel = getResources().getStringArray(R.array.security_auto_lock_time);

        // Creates the click listener here, before the helpers below hand it to the rows;
        // registering with EventBus now also lets onEvent run while the fragment is not yet
        // started.
        setupEventListener();

        // Order matters: the init helpers set titles, content descriptions and listeners once, and
        // refreshUI then overwrites summaries and visibility from current state, such as the
        // auto-lock summary that initApplication sets.
        loadAccountInfo(getContext());
        initApplication(getContext());
        initAboutHelp();
        refreshUI();

        IntentFilter filter = new IntentFilter(REFRESH);
        // Repeats the same refresh as onEvent; the list may be absent while the view is destroyed,
        // so the adapter is only notified when getListView returns a view.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
                if (getListView() != null) {
                    getListView().getAdapter().notifyDataSetChanged();
                }
            }
        };

        // Registered on the activity, not the fragment, so onDestroy must unregister from
        // requireActivity as well.
        ContextCompat.registerReceiver(requireActivity(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Sends a page-view record under the settings category each time the fragment is created.
        tc("settings", "PageView");
    }

    /**
     * Forwards a category and action pair to TCLogger with the current context; the click listener
     * uses it to record which row was tapped.
     */
    protected void tc(String category, String action) {
        TCLogger.sendTCData(getContext(), category, action);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast assumes the preference library's root view is a LinearLayout; a different root
        // type throws ClassCastException here.
        final LinearLayout layout = (LinearLayout) super.onCreateView(inflater,
                container,
                savedInstanceState);


        // Inflated with no parent, so layout params are set by hand before the view is added.
        View appBar = inflater.inflate(R.layout.preference_title_bar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP);
        appBar.setLayoutParams(params);
        // Inserted at index 0 so the title bar sits above the preference list inside the same
        // vertical layout.
        layout.addView(appBar, 0);
        return layout;
    }

    /**
     * Left empty because the preference tree is loaded in onCreate through
     * addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in onCreate and setupEventListener; both are tied to
        // the fragment's whole life, not to start and stop.
        requireActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Dropping the host and the listener here means a click arriving later cannot call the old
        // activity; onStart recreates the listener if the fragment is attached again.
        mCallback = null;
        mOnPreferenceClickListener = null;
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent event) {
        // Acts only when the event's type is 5021 and the event reports true for that type; any
        // other event is ignored. Delivered on the main thread, so the preference rows can be
        // changed directly.
        if (event.getTypeValue(event.getType()) && event.getType() == 5021) {
            refreshUI();
            // No list while the view is destroyed (back stack); onResume rebinds it then.
            if (getListView() != null) {
                getListView().getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // UBM
        UBMTracker.getInstance(requireActivity()).recordPageEvent("AndroidScreen_Settings");

        // Rebinds the list on every resume so values changed while the screen was hidden, for
        // example by a host action, are drawn again.
        getListView().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Called again here so a listener cleared by onDetach is rebuilt; the isRegistered check
        // inside stops a second EventBus registration, which greenrobot EventBus rejects.
        setupEventListener();

        try {
            // The host must implement SettingListener; any other activity fails at this cast and
            // the fragment throws a ClassCastException with the activity's name.
            mCallback = (SettingListener) requireActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity().toString() + " must implement UiListener");
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Shows the sign-in row only in local mode; otherwise it is removed, and later refreshes find
     * nothing under the key and skip it.
     */
    private void addLoginEntryPreference(PreferenceCategory category) {
        CustomTwoLinePreference preference = category.findPreference("pref_account_sign_in");

        if (AccountStatusHelper.isLocalMode(getContext())) {

            if (preference != null) {
                preference.setContentDescription("btn_setting_local_sign_in");
                preference.setTitle(getString(R.string.setting_sign_in));
                preference.setSummary(getString(R.string.setting_sign_in_msg));
                preference.setArrawEnable(true);
                preference.setOnPreferenceClickListener(mOnPreferenceClickListener);
            }
        } else {
            if (preference != null) {
                category.removePreference(preference);
            }
        }
    }

    /**
     * The summary is HTML: the stored account name, two line breaks, then the underlined
     * description. In local mode the row is removed after being set up, so later refreshes find no
     * row and do nothing.
     */
    private void addAccountPreference(PreferenceCategory category) {
        CustomTwoLinePreference preference = category.findPreference("pref_account_email");
        if (preference != null) {
            preference.setTitle(R.string.setting_account_manage);
            preference.setSummary(Html.fromHtml(String.format("%s<br><br><u>%s</u>",
                    AccountStatusHelper.getAccountInfo(requireContext()).getAccount(),
                    getResources().getString(R.string.settings_account_description_dcn))));
            preference.setOnPreferenceClickListener(mOnPreferenceClickListener);

            if (AccountStatusHelper.isLocalMode(requireActivity())) {
                category.removePreference(preference);
            }
        }

    }

    /**
     * Sets up the sign-out row without a bottom line; in local mode the row is removed from the
     * category instead.
     */
    private void addLogoutPreference(PreferenceCategory category) {
        CustomTwoLinePreference preference = category.findPreference("pref_account_sign_out");
        if (preference != null) {
            preference.setContentDescription("btn_setting_sign_out");
            preference.showBottomLine(false);
            preference.setTitle(getString(R.string.setting_sign_out));
            preference.setOnPreferenceClickListener(mOnPreferenceClickListener);

            if (AccountStatusHelper.isLocalMode(requireActivity())) {
                category.removePreference(preference);
            }
        }
    }

    /**
     * Same pattern as the sign-out row: configured, then removed in local mode, where later
     * lookups return null.
     */
    private void addManage2faPreference(PreferenceCategory category) {
        CustomTwoLinePreference preference = category.findPreference("pref_manage_2fa");
        if (preference != null) {
            preference.setContentDescription("btn_setting_manage_2fa");
            preference.showBottomLine(true);
            preference.setTitle(R.string.setting_manage_2fa);
            preference.setSummary(R.string.setting_manage_2fa_msg);
            preference.setOnPreferenceClickListener(mOnPreferenceClickListener);

            if (AccountStatusHelper.isLocalMode(requireActivity())) {
                category.removePreference(preference);
            }
        }
    }

    /**
     * Requires pref_dataleak_checking to exist, as it is used without a null check. The title and
     * summary strings are format patterns that take the feature name as their argument.
     */
    private void addDataLeakCheckingPreference(boolean removeDividerLine) {

        mDataLeakCheckingPreference = mPreferenceManager.
                findPreference("pref_dataleak_checking");

        String titleString = getString(R.string.setting_data_leak_checking);
        String summaryString = getString(R.string.setting_data_leak_checking_summary);
        String featureName = getString(R.string.dwm_feature_name);

        String title = String.format(titleString, featureName);
        String content = String.format(summaryString, featureName);

        mDataLeakCheckingPreference.setTitle(title);
        mDataLeakCheckingPreference.setContentDescription("btn_setting_dwm_toggle");
        mDataLeakCheckingPreference.setSummary(content);
        mDataLeakCheckingPreference.setArrawEnable(false);
        // The learn-more link opens the leak-checking help through DWMViews and logs the click
        // with the IDSecurityIntro and SettingsPage labels.
        mDataLeakCheckingPreference.setLearnMoreClickListener(view -> {
            openCheckingForPasswordLeakLearnmoreLink(requireActivity());
            FcmAnalytics.logEventClickLearnMoreLink("IDSecurityIntro", "SettingsPage");
        });

        // A true argument shows the stored leak-checking state; false always shows the switch off.
        // refreshUI passes true only when the feature is not hidden, showSearchFeature is set and
        // the trial has not expired.
        if (removeDividerLine) {
            DWMUtils dwmUtils = DWMUtils.getInstance(getContext());
            boolean isDwmEnabled = dwmUtils.isDataLeakageCheckingEnabled();
            mDataLeakCheckingPreference.setSwitchChecked(isDwmEnabled);
        } else {
            mDataLeakCheckingPreference.setSwitchChecked(false);
        }
        mDataLeakCheckingPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * Hides the row instead of removing it, so findPreference still finds it on later refreshes
     * and the add path can configure it again.
     */
    private void removeDataLeakCheckingPreference() {
        mDataLeakCheckingPreference = mPreferenceManager.
                findPreference("pref_dataleak_checking");

        mDataLeakCheckingPreference.setVisible(false);
    }

    /**
     * In local mode the row is removed, but its summary is still set on the removed object below.
     * The summary is empty when no sync time is stored, otherwise the last-sync label, a space,
     * then the stored time.
     */
    private void addSyncPreference(PreferenceCategory category) {
        CustomTwoLinePreference preference = category.findPreference("pref_sync_now");
        if (preference != null) {
            preference.setContentDescription("btn_setting_sync_now");
            preference.showBottomLine(false);
            preference.setTitle(getString(R.string.sync_data));
            preference.setSummary(getString(R.string.sync_data_last_sync_time));
            preference.setOnPreferenceClickListener(mOnPreferenceClickListener);

            if (AccountStatusHelper.isLocalMode(requireActivity())) {
                category.removePreference(preference);
            }

            if (TextUtils.isEmpty(AccountStatusHelper.getSyncTime(requireActivity().getApplicationContext()))) {
                preference.setSummary("");
            } else {
                preference.setSummary(getString(R.string.sync_data_last_sync_time) + " " + AccountStatusHelper.getSyncTime(requireActivity().getApplicationContext()));
            }
        }
    }

    /**
     * Below API 23 the row is always removed. From API 23 it stays only if BiometricsHelper
     * reports biometrics are usable; then the switch mirrors the stored fingerprint mode.
     */
    private void addFingerprintPreference(PreferenceCategory category) {
        mFingerprintPreference = category.findPreference("pref_fingerprint");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if ((!mFingerprintRemoved) && (mFingerprintPreference != null)) {
                mFingerprintRemoved = category.removePreference(mFingerprintPreference);
            }
        } else {
            // Reset so that, if biometrics become unavailable, removal is tried again; once
            // removed, findPreference returns null and the null check prevents another attempt.
            mFingerprintRemoved = false;
            BiometricsHelper bioHelper = new BiometricsHelper(requireActivity());
            if (bioHelper.canAuthenticate() && mFingerprintPreference != null) {
                mFingerprintPreference.setTitle(getString(R.string.unlock_with_fingerprint));
                mFingerprintPreference.setContentDescription("btn_setting_touch_id");
                mFingerprintPreference.setSwitchChecked(AccountStatusHelper.getFingerprintMode(requireActivity()));
                mFingerprintPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
            } else {
                if ((!mFingerprintRemoved) && (mFingerprintPreference != null)) {
                    mFingerprintRemoved = category.removePreference(mFingerprintPreference);
                }
            }
        }
    }

    /**
     * Turning the switch off asks for confirmation first, and only the positive button goes on to
     * biometric authentication; turning it on goes straight to authentication. The switch itself
     * changes only in toggleBioAuth's success callback.
     */
    private void onClickFingerprintPreference() {
        if (mFingerprintPreference.isSwitchChecked()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(requireActivity(), R.layout.rounded_custom_dialog, null);
            builder.hideTopRedLine()
                    .setMessageTop(getString(R.string.turn_off_bio_alert_title))
                    .setMessageTopTextSize(16)
                    .setMessageTopTextStyle(Typeface.BOLD)
                    .setMessageTopGravity(Gravity.CENTER)
                    .setMessage(getString(R.string.turn_off_bio_alert_message))
                    .setMessageGravity(Gravity.CENTER)
                    .setPositiveButton(getString(R.string.turn_off_bio_alert_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleBioAuth();
                        }
                    })
                    .setPositiveButtonTextSize(16)
                    .setPositiveButtonTextColor(0)
                    .setVerticalButtonEnable(true)
                    .setNegativeButton(getString(R.string.turn_off_bio_alert_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setNegativeButtonTextSize(16)
                    .setNegativeButtonTextColor(0)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The dialog is reached through the field, which is assigned by the
                            // build call below before the dialog is shown.
                            dlgConfirmOffBioAuth.dismiss();
                        }
                    });
            dlgConfirmOffBioAuth = builder.build();

            dlgConfirmOffBioAuth.show();

        } else {
            toggleBioAuth();
        }
    }

    /**
     * Runs a biometric prompt and changes the fingerprint setting only on success. Failure and
     * cancel leave switch and storage as they were, while both lockout callbacks set
     * keyRequireBioAuth in the shared store.
     */
    private void toggleBioAuth() {
        BiometricsHelper biometricsHelper = new BiometricsHelper(requireActivity());
        biometricsHelper.autheticate(new BiometricsHelper.OnAuthResult() {
            @Override
            public void onLockout() {
                AccountStatusHelper.myPref(requireContext()).write(ManageMyVPFragment.keyRequireBioAuth, true);
            }

            @Override
            public void onLockoutPermanent() {
                AccountStatusHelper.myPref(requireContext()).write(ManageMyVPFragment.keyRequireBioAuth, true);
            }

            @Override
            public void onSuccess(@Nullable String token) {
                // The new mode is the opposite of the switch's current state, so one success flips
                // on to off or off to on; turning it on also sets keyRequireBioAuth.
                boolean mode = !mFingerprintPreference.isSwitchChecked();
                mFingerprintPreference.setSwitchChecked(mode);
                AccountStatusHelper.setFingerprintMode(requireActivity(), mode);
                if (mode) {
                    AccountStatusHelper.myPref(requireContext()).write(ManageMyVPFragment.keyRequireBioAuth, true);
                }
            }

            @Override
            public void onFailure(@Nullable Exception e) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Requires pref_allow_screenshots to exist, as the row is used without a null check.
     */
    private void addScreenshotPreference(PreferenceCategory category) {
        // The in-memory flag (loaded from the stored value when the app starts) wins over the
        // stored value. Each refresh writes EnvProperty.ENABLE_SCREEN_CAPTURE into storage first
        // and then reads it back, so the switch always shows the static flag.
        AccountStatusHelper.setAllowScreenshots(requireActivity(), EnvProperty.ENABLE_SCREEN_CAPTURE);

        mAllowScreenshotsPreference = category.findPreference("pref_allow_screenshots");
        mAllowScreenshotsPreference.setTitle(getString(R.string.preference_allow_screenshot_title));
        mAllowScreenshotsPreference.setSummary(getString(R.string.preference_allow_screenshot_summary));
        mAllowScreenshotsPreference.setSwitchChecked(AccountStatusHelper.getAllowScreenshots(requireActivity()));
        mAllowScreenshotsPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * Flips the switch, stores the new value, then updates EnvProperty.ENABLE_SCREEN_CAPTURE and
     * the window's capture setting. Updating the static flag matters because
     * addScreenshotPreference writes that flag back into storage on each refresh.
     */
    private void onClickAllowScreenshotsPreference() {
        boolean mode = !mAllowScreenshotsPreference.isSwitchChecked();
        mAllowScreenshotsPreference.setSwitchChecked(mode);
        AccountStatusHelper.setAllowScreenshots(requireActivity(), mode);
        // The assignment inside the call updates the static flag first, then passes the same value
        // to DeviceUtils.
        DeviceUtils.setWindowCaptureCapability(this, EnvProperty.ENABLE_SCREEN_CAPTURE = mode);
    }

    /**
     * Flips the form-filling switch and stores the new mode; the debug line logs the state before
     * the click. The shared listener also forwards PREF_FORM_FILLING_TYPE to the host.
     */
    private void onClickFormFillingPreference() {
        boolean mode = !mFormFillingPreference.isSwitchChecked();
        Log.debug("onClickFormFillingPreference: " + !mode);
        mFormFillingPreference.setSwitchChecked(mode);
        AccountStatusHelper.setFormFillingMode(requireActivity(), mode);
    }

    private void addLockTimePreference() {

        CustomTwoLinePreference preference = mPreferenceManager.findPreference("pref_auto_lock");
        preference.setTitle(getString(R.string.setting_auto_lock));
        // Default summary for stored modes outside 0 to 8; the branches below replace it for every
        // mode in that range.
        preference.setSummary(mLockLevel[5]);
        preference.setArrawEnable(true);

        // 0 = always, 8 = never, values in between index mLockLevel
        int mode = AccountStatusHelper.getAutoLockTimeMode(requireActivity());
        if (mode == 0) {
            preference.setSummary(getString(R.string.security_auto_lock_always));
        } else if (mode == 8) {
            preference.setSummary(getString(R.string.security_auto_lock_never));
        } else if (mode > 0 && mode < 8) {
            // Mode 1 uses the security_auto_lock_unit format and modes 2 to 7 the
            // security_auto_lock_unit_s format. For mode 3 the summary is
            // security_auto_lock_unit_s with mLockLevel[3] as the argument.
            preference.setSummary((mode == 1) ? getString(R.string.security_auto_lock_unit, mLockLevel[mode]) : getString(R.string.security_auto_lock_unit_s, mLockLevel[mode]));
        }
    }

    /**
     * Fills the test row with the current FCM token and makes a click share it as plain text. It
     * returns quietly when the test category or the token row is missing.
     */
    private void prepareFirebaseToken() {
        PreferenceCategory category = findPreference("pref_category_test_param");
        if (category == null) {
            return;
        }

        CustomTwoLinePreference preference = category.findPreference("pref_firebase_token");
        if (preference == null) {
            return;
        }

        String token = FcmHelperFunc.getFcmToken();
        preference.setSummary(token);
        // The token read above is captured by the listener, so a click shares the value from when
        // this ran, not a fresh one.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = getContext();
                if (context != null) {
                    // Skipped when the fragment is no longer attached and getContext returns null.
                    CommonUtils.sharePlainText(context, "Firebase Token", token);
                }
                return true;
            }
        });
    }

    /**
     * Re-reads stored state into the rows on each call. Only the account category is null-checked;
     * the security, info and about categories, and the rows found directly, must exist in the XML.
     */
    private void refreshUI() {
        DWMHelper dwmHelper = DWMHelper.getInstance();
        // Refreshes the DWM status before the hideSearchFeature and showSearchFeature flags are
        // read below.
        dwmHelper.refreshDwmStatus(getContext());

        PreferenceCategory categoryManageAccount = findPreference("pref_acc_1");
        PreferenceCategory security = findPreference("pref_category_security");
        PreferenceCategory generalInfo = findPreference("pref_category_info");
        PreferenceCategory aboutInfo = findPreference("pref_category_about");

        if (categoryManageAccount != null) {
            addLoginEntryPreference(categoryManageAccount);
            addAccountPreference(categoryManageAccount);
            addManage2faPreference(categoryManageAccount);
            addLogoutPreference(categoryManageAccount);
        }

        addLockTimePreference();

        // An expired trial always shows leak checking switched off. Otherwise a hidden feature
        // hides the row, a shown feature displays the stored state, and any other status shows the
        // switch off.
        if (AccountStatusHelper.isTrialExpired(getContext())) {
            addDataLeakCheckingPreference(false);
        } else {
            if (DWMHelper.hideSearchFeature) {
                removeDataLeakCheckingPreference();
            } else if (DWMHelper.showSearchFeature) {
                addDataLeakCheckingPreference(true);
            } else {
                addDataLeakCheckingPreference(false);
            }
        }

        CustomTwoLinePreference preference_debug = aboutInfo.findPreference("pref_debug");
        preference_debug.setTitle(getString(R.string.setting_troubleshooting));
        preference_debug.setSummary(getString(R.string.setting_troubleshooting_collected));

        // An empty stored send-log time clears the summary. Otherwise the collected label is
        // joined directly to the time, with no space, unlike the sync row.
        if (AccountStatusHelper.getSendLogTime(requireActivity().getApplicationContext()).equals("")) {
            preference_debug.setSummary("");
        } else {
            preference_debug.setSummary(getString(R.string.setting_troubleshooting_collected) +
                    AccountStatusHelper.getSendLogTime(requireActivity().getApplicationContext()));
        }

        addSyncPreference(generalInfo);

        addFingerprintPreference(security);

        addScreenshotPreference(security);

        CustomTwoLinePreference preference_about = aboutInfo.findPreference("pref_about");
        preference_about.setTitle(getString(R.string.setting_about));
        preference_about.setSummary("");

        CustomTwoLinePreference preference_help = aboutInfo.findPreference("pref_help");
        preference_help.setTitle(getString(R.string.setting_online_help));
        preference_help.setSummary("");

        CustomTwoLinePreference preference_feedback = aboutInfo.findPreference("pref_give_feedback");
        preference_feedback.setTitle(getString(R.string.sidebar_feedback));
        preference_feedback.setSummary("");


        // Runs the license and purchase rows again so a refresh also picks up license changes,
        // then updates the notification status.
        loadAccountInfo(getContext());
        refreshNotificationPreference();
    }

    /**
     * Shows whether the system currently allows notifications for the app, read through
     * NotificationManagerCompat, so changes made in system settings appear on the next refresh.
     */
    private void refreshNotificationPreference() {
        if (mNotificationPreference == null) {
            mNotificationPreference = mPreferenceManager.findPreference("pref_notification");
        }

        mNotificationPreference.setNotificationStatus(NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled());
    }

    /**
     * Fills the license row and the subscription-details row from the stored license. If either
     * row is missing it logs and returns early, which also skips initPurchaseItem and the license
     * row's click listener. Subscription details start hidden, and only the GMO monthly or yearly
     * and quarterly cases show them.
     */
    private void loadAccountInfo(Context context) {

        CustomTwoLinePreference preference_license = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_license_type");
        if (preference_license == null) {
            Log.error("loadAccountInfo(): failed to load account info item.");
            return;
        }
        preference_license.setContentDescription("txt_setting_license_type");
        preference_license.setTitle(R.string.setting_license_type);
        preference_license.setSummary(getString(R.string.setting_license_type_msg));

        CustomTwoLinePreference preference_subscription = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_subscription_details");
        if (preference_subscription == null) {
            Log.error("loadAccountInfo(): failed to load sunscription info item.");
            return;
        }
        preference_subscription.setVisible(false);
        preference_subscription.setSummary(getString(R.string.setting_subscription_summary));
        preference_subscription.setOnPreferenceClickListener(mOnPreferenceClickListener);

        AccountStatusHelper.LIC_SERVICE_ID serviceID;

        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean infoBean = AccountStatusHelper.getSubscriptionInfoBean(context);

        // A free license gets the free title and an empty summary. In local mode both are replaced
        // by the trial title and a valid-until message with the due date.
        if (AccountStatusHelper.isLicenseFree(context)) {
            preference_license.setTitle(getString(R.string.setting_license_type_title_free));
            preference_license.setSummary("");

            if (AccountStatusHelper.isLocalMode(context)) {
                preference_license.setTitle(getString(R.string.setting_license_type_title_trial));
                preference_license.setSummary(getString(R.string.setting_license_type_message_trial_valid) + " " +
                        AccountStatusHelper.getDueDateString());
            }

        } else if (AccountStatusHelper.isLicensePremium(context)) {

            // Both values come from the stored subscription info; remain_days must be a decimal
            // integer string, or parseInt throws NumberFormatException.
            String expires = infoBean.getExpires().trim();
            int remain_days = Integer.parseInt(infoBean.getRemain_days());
            boolean autoRenewAccount = AccountStatusHelper.isAutoRenewAccount(context);
            // True when days remain, auto-renew is off and an expiry is stored. With remain_days
            // 10, auto-renew off and a non-empty expiry it is true, so a LegalShield_FULL license
            // row stays visible; with auto-renew on it is false and the row is hidden below.
            boolean autoRenewAccountNotactivated = (remain_days >= 0) && (!autoRenewAccount) && !TextUtils.isEmpty(expires);

            AccountStatusHelper.LIC_DURATION mode = AccountStatusHelper.getLicenseDuration(context);
            boolean isGMO = AccountStatusHelper.isGMOVewsion(context);


            // Picks the title and summary by license duration; within monthly and yearly a CESSP
            // account wins over GMO, and GMO over the store text.
            switch (mode) {
                case ONE_TIME_PURCHASE:
                    if (isCESSP) {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                    } else {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_full));
                    }

                    // An empty expiry means no end date is stored, so the activation text is shown
                    // instead of a valid-until date.
                    if (!TextUtils.isEmpty(expires)) {
                        preference_license.setSummary(getString(R.string.setting_license_type_message_trial_valid) + " " + expires);
                    } else {
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_full_Activate));
                    }
                    break;

                case MONTHLY:
                    if (isCESSP) {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_cessp));
                    } else if (isGMO) {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_monthly_gmo));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_gmo));

                        preference_subscription.setVisible(true);
                    } else {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_monthly_store));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_store));
                    }
                    break;

                case YEARLY:
                    if (isCESSP) {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_cessp));
                    } else if (isGMO) {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_yearly_gmo));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_gmo));

                        preference_subscription.setVisible(true);
                    } else {
                        preference_license.setTitle(getString(R.string.setting_license_type_title_subscription_yearly_store));
                        preference_license.setSummary(getString(R.string.setting_license_type_summary_subscription_store));
                    }
                    break;

                // Quarterly keeps the generic title set at the top, gets a valid-until summary
                // with no date, and shows subscription details.
                case QUARTERLY:
                    preference_license.setSummary(getString(R.string.setting_license_type_message_trial_valid));
                    preference_subscription.setVisible(true);
                    break;
                // Any other duration clears the summary; for a CESSP account the whole license row
                // is hidden.
                default:
                    preference_license.setSummary("");
                    if (isCESSP) {
                        preference_license.setVisible(false);
                    }
            }

            // Runs after the switch, so a LegalShield_FULL account without the not-activated
            // auto-renew state hides the row whatever the duration case set.
            serviceID = AccountStatusHelper.getServiceID(context);
            if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL &&
                    !autoRenewAccountNotactivated) {
                preference_license.setVisible(false);
            }
        } else if (AccountStatusHelper.isLicenseExpired(context)) {
            preference_license.setTitle(getString(R.string.setting_license_type_title_expired));
            preference_license.setSummary(getString(R.string.setting_license_type_message_trial_valid) + " " + infoBean.getExpires().trim());
        }

        // Purchase rows depend on the same license state, so they are rebuilt whenever the license
        // rows are.
        initPurchaseItem(getContext());

        preference_license.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * One-time setup of the vault password, auto-lock, notification and lock-now rows, called from
     * onCreate before refreshUI. The auto-lock summary set here is replaced by
     * addLockTimePreference when refreshUI runs.
     */
    private void initApplication(Context context) {

        CustomTwoLinePreference preference_master_pwd = mPreferenceManager.findPreference("change_master_pwd");
        preference_master_pwd.setContentDescription("btn_setting_change_pin");
        preference_master_pwd.showBottomLine(true);
        preference_master_pwd.setTitle(getString(R.string.setting_tag_change_master_password));
        preference_master_pwd.setArrawEnable(true);
        preference_master_pwd.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_auto_lock = mPreferenceManager.findPreference("pref_auto_lock");
        preference_auto_lock.setContentDescription("btn_setting_auto_lock");
        preference_auto_lock.setTitle(getString(R.string.setting_auto_lock));
        preference_auto_lock.setSummary(getString(R.string.setting_auto_lock_title_low));
        // Session control 1 picks the high summary and 0 the low one; any other value keeps the
        // low summary set just above.
        if (AccountStatusHelper.getSessionControl(context) == 1)
            preference_auto_lock.setSummary(getString(R.string.setting_auto_lock_title_high));
        else if (AccountStatusHelper.getSessionControl(context) == 0)
            preference_auto_lock.setSummary(getString(R.string.setting_auto_lock_title_low));
        preference_auto_lock.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mNotificationPreference = mPreferenceManager.findPreference("pref_notification");
        // In local mode the notification row is drawn without a bottom line.
        if (AccountStatusHelper.isLocalMode(getContext()))
            mNotificationPreference.showBottomLine(false);
        mNotificationPreference.setTitle(getString(R.string.setting_notification));
        mNotificationPreference.setSummary(getString(R.string.setting_notification_msg));

        CustomTwoLinePreference preference_lock_now = mPreferenceManager.findPreference("pref_lock_now");
        preference_lock_now.setContentDescription("btn_setting_lock_now");
        preference_lock_now.setSummary(getString(R.string.setting_lock_now_desc));
        preference_lock_now.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * Sets up both purchase rows and the manage-subscription row, then decides what to show by
     * service id and license type. The manage-subscription row is shown only when a subscription
     * SKU name is stored.
     */
    private void initPurchaseItem(Context context) {
        CustomTwoLinePreference preference_purchase = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_purchase_option");
        preference_purchase.setContentDescription("btn_setting_buy_now");
        preference_purchase.showBottomLine(true);
        preference_purchase.setTitle(getString(R.string.setting_purchase_option));
        preference_purchase.setSummary(getString(R.string.setting_purchase_option_msg));
        preference_purchase.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_purchase_2 = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_purchase_option_2");
        preference_purchase_2.setContentDescription("btn_setting_ak");
        preference_purchase_2.setTitle(getString(R.string.setting_purchase_option));
        preference_purchase_2.setSummary(getString(R.string.setting_purchase_option_msg));
        preference_purchase_2.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_manage = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_manage_subscription");
        String skuName = AccountStatusHelper.getSubscriptionSkuName(context);
        if (!TextUtils.isEmpty(skuName)) {
            preference_manage.setTitle(getString(R.string.setting_manage_subscription));
            preference_manage.setSummary(getString(R.string.setting_manage_subscription_msg));
            preference_manage.setOnPreferenceClickListener(mOnPreferenceClickListener);
        } else {
            preference_manage.setVisible(false);
        }

        // Both purchase rows are made visible first, so each refresh starts from a shown state
        // before the checks below hide them again.
        preference_purchase.setVisible(true);
        preference_purchase_2.setVisible(true);

        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean infoBean = AccountStatusHelper.getSubscriptionInfoBean(getContext());
        AccountStatusHelper.LIC_DURATION mode = AccountStatusHelper.getLicenseDuration(context);
        AccountStatusHelper.isAutoRenewAccount(getContext());
        boolean isSubscriptionLicense = (mode == AccountStatusHelper.LIC_DURATION.MONTHLY ||
                mode == AccountStatusHelper.LIC_DURATION.YEARLY);
        AccountStatusHelper.LIC_SERVICE_ID serviceID = AccountStatusHelper.getServiceID(context);
        // These partner service ids never show the purchase row.
        if (
                serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL
                        || serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_TRIAL
                        || serviceID == AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL
                        || serviceID == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL
        ) {
            preference_purchase.setVisible(false);
        } else if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.RETAIL_FULL) {
            if (isSubscriptionLicense) {
                preference_purchase.setVisible(false);
            } else if (AccountStatusHelper.isGoogleSubscriptionLicense(context)) {
                preference_purchase.setVisible(false);
            } else {
                // remain_days must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                int remainDays = Integer.valueOf(infoBean.getRemain_days());
                if (remainDays <= DAYS_ENABLE_RENEW_BUTTON) {
                    preference_purchase.setTitle(R.string.account_renew_now);
                    preference_purchase.setSummary(R.string.account_renew_msg);
                } else {
                    preference_purchase.setVisible(false);
                }
            }
        } else {
            if (AccountStatusHelper.isLocalMode(getContext())) {
                preference_purchase.showBottomLine(false);
            }

            preference_purchase.setTitle(R.string.account_buynow);
            preference_purchase.setSummary(
                    AccountStatusHelper.isLocalMode(context) ?
                            R.string.account_buynow_msg_localmode :
                            R.string.account_buynow_msg
            );
        }

        // The second purchase row ends hidden on every path, whatever was set earlier.
        preference_purchase_2.setVisible(false);
    }

    /**
     * One-time setup of the about, help, license agreement, feedback and troubleshooting rows with
     * the shared click listener. The test-parameter category is hidden whenever it exists.
     */
    private void initAboutHelp() {

        CustomTwoLinePreference preference_about = mPreferenceManager.findPreference("pref_about");
        preference_about.setContentDescription("btn_setting_about");
        preference_about.setTitle(getString(R.string.setting_about));
        preference_about.setArrawEnable(true);
        preference_about.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_help = mPreferenceManager.findPreference("pref_help");
        preference_help.setContentDescription("btn_setting_help");
        preference_help.setTitle(getString(R.string.setting_online_help));
        preference_help.setArrawEnable(true);
        preference_help.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_license = mPreferenceManager.findPreference("pref_license");
        preference_license.setArrawEnable(true);
        preference_license.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_give_feedback = mPreferenceManager.findPreference("pref_give_feedback");
        preference_give_feedback.setContentDescription("btn_setting_give_feedback");
        preference_give_feedback.setTitle(getString(R.string.sidebar_feedback));
        preference_give_feedback.setArrawEnable(true);
        preference_give_feedback.setOnPreferenceClickListener(mOnPreferenceClickListener);

        CustomTwoLinePreference preference_troubleShootinglog = mPreferenceManager.findPreference("pref_debug");
        preference_troubleShootinglog.setContentDescription("btn_setting_send_troubshooting_logs");
        preference_troubleShootinglog.setTitle(getString(R.string.setting_troubleshooting));
        preference_troubleShootinglog.setSummary(getString(R.string.setting_troubleshooting_collected));
        preference_troubleShootinglog.setOnPreferenceClickListener(mOnPreferenceClickListener);

        PreferenceCategory categoryTest = findPreference("pref_category_test_param");

        if (categoryTest != null) {
            categoryTest.setVisible(false);
        }

    }

    /**
     * Safe to call more than once: EventBus registration and listener creation each happen only
     * when not already done. The listener sends an id to mCallback, so a click that resolves to an
     * id needs onStart to have run.
     */
    private void setupEventListener() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (mOnPreferenceClickListener == null) {
            mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // -1 means no host action; keys that set no id, and leak checking while the
                    // search feature is not shown, end with nothing sent to the host.
                    int id = -1;
                    String key = preference.getKey();
                    // The vault password row sends PREF_MANAGE_MY_VAULT_PASSWORD to the host.
                    if (key.equals("change_master_pwd")) {
                        id = PREF_MANAGE_MY_VAULT_PASSWORD;
                    } else if (key.equals("pref_sync_now")) {
                        id = PREF_SYNC_NOW;
                        tc("settings", "sync_now");
                    } else if (key.equals("pref_about")) {
                        id = PREF_ABOUT;
                        tc("settings", "about_pwm");
                    } else if (key.equals("pref_help")) {
                        id = PREF_HELP;
                        tc("settings", "help_center");
                    } else if (key.equals("pref_debug")) {
                        id = PREF_DEBUG;
                        tc("settings", "debug_logs");
                    } else if (key.equals("pref_account_email")) {
                        id = PREF_MUP_ACCOUNT;
                    } else if (key.equals("pref_license")) {
                        id = PREF_LICENSE_AGREEMENT;
                    } else if (key.equals("pref_manage_2fa")) {
                        id = PREF_MANAGE_2FA;
                        tc("settings", "manage_2fa");
                    } else if (key.equals("pref_account_sign_out")) {
                        id = PREF_SIGN_OUT;
                    } else if (key.equals("pref_account_sign_in")) {
                        id = PREF_TRIAL_SIGNIN;
                    } else if (key.equals("pref_account_purchase_option")) {
                        id = PREF_PURCHASE;
                    } else if (key.equals("pref_account_purchase_option_2")) {
                        id = PREF_PURCHASE_2;
                    } else if (key.equals("pref_account_manage_subscription")) {
                        id = PREF_MANAGE_SUBSCRIPTION;
                    } else if (key.equals("pref_auto_lock")) {
                        id = PREF_LOCK_LEVEL;
                        tc("settings", "auto_lock");
                    } else if (key.equals("pref_dataleak_checking")) {
                        // Only while the search feature is shown does a click flip and store the
                        // leak-checking switch and notify the host; otherwise the click does
                        // nothing.
                        if (DWMHelper.showSearchFeature) {
                            id = PREF_ID_SECURITY_SETTING;
                            handleIdSecuritySettingSwitch();
                            tc("settings", "password_checking");
                        }
                    } else if (key.equals("pref_account_license_type")) {
                        id = PREF_LICENSE_TYPE;
                    } else if (key.equals("pref_form_filling")) {
                        // Form filling is changed here and also forwarded to the host.
                        id = PREF_FORM_FILLING_TYPE;
                        onClickFormFillingPreference();
                    } else if (key.equals("pref_fingerprint")) {
                        // Fingerprint and screenshot clicks are handled entirely in this fragment;
                        // their id stays -1, so the host is not called.
                        onClickFingerprintPreference();
                    } else if (key.equals("pref_allow_screenshots")) {
                        onClickAllowScreenshotsPreference();
                    } else if (key.equals("pref_account_subscription_details")) {
                        id = PREF_SUBSCRIPTION_DETAILS;
                    } else if (key.equals("pref_give_feedback")) {
                        id = PREF_GIVE_FEEDBACK;
                        tc("settings", "my_suggestion");
                    } else if (key.equals("pref_lock_now")) {
                        id = PREF_LOCK_NOW;
                        tc("settings", "lock_now");
                    }

                    // Logs every click with the resolved id and key, including clicks that reach
                    // no host action.
                    Log.error("onPreferenceClick, id =" + id + " key:" + key);

                    if (id != -1) {
                        mCallback.onPreferenceClick(id);
                    }

                    // Returns true for every key, so the preference library treats each click as
                    // handled.
                    return true;

                }
            };
        }
    }

    /**
     * Flips the leak-checking switch and stores the new state through DWMUtils. It uses the row
     * most recently looked up by the add or remove helper.
     */
    private void handleIdSecuritySettingSwitch() {
        boolean curSwitchState = mDataLeakCheckingPreference.isSwitchChecked();
        mDataLeakCheckingPreference.setSwitchChecked(!curSwitchState);
        DWMUtils.getInstance(getContext()).enableDataLeakageChecking(!curSwitchState);
    }

    /**
     * Opens the leak-checking help link through the DWMViews instance for the given activity.
     */
    private void openCheckingForPasswordLeakLearnmoreLink(Activity activity) {
        DWMViews.getInstance(activity).openCheckingForPasswordLeakLearnmoreLink();
    }

    /**
     * Implemented by the host activity to act on the PREF_ ids that the shared click listener
     * sends.
     */
    public interface SettingListener {
        void onPreferenceClick(int id);
    }

}
