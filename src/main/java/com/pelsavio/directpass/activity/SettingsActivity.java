package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.event.ApplyVpEvent;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.TakeScreenshotAndApplyVpEvent;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.settings.ManageMyVPFragment;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.helper.VPScreenshotHelper;
import com.pelsavio.directpass.notification.LocalNotification;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.IABHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host of the settings pages: shows SettingsFragment in R.id.main_view and acts on its rows; the
 * pages it opens add themselves to R.id.main_view.
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingListener {
    static final Logger Log = LoggerFactory.getLogger(SettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_view, new SettingsFragment()).commit();
        }
    }

    /** The storage permission asked for by the screenshot page, as GenerateVPActivity answers it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VPScreenshotHelper.REQUEST_CODE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new TakeScreenshotAndApplyVpEvent());
            } else {
                EventBus.getDefault().post(new ApplyVpEvent());
            }
        }
    }

    /** Opens what the app holds for the row; rows whose target is not in the app are only logged. */
    @Override
    public void onPreferenceClick(int id) {
        switch (id) {
            case SettingsFragment.PREF_MANAGE_MY_VAULT_PASSWORD:
                getSupportFragmentManager().beginTransaction().add(R.id.main_view, new ManageMyVPFragment())
                        .addToBackStack("tab_settings").commit();
                break;
            case SettingsFragment.PREF_MANAGE_2FA:
                MfaUtils.start2faSetupPage(this, "Settings");
                break;
            case SettingsFragment.PREF_LOCK_NOW:
                startActivity(new Intent(this, ValidateMasterPassword.class));
                finish();
                break;
            case SettingsFragment.PREF_SIGN_OUT:
                doLogout();
                break;
            case SettingsFragment.PREF_HELP:
                Intent help = new Intent(this, OnlineHelpActivity.class);
                help.putExtra("IKB_HELP_URL", getString(R.string.gr_link_ikb) + CommonUtils.getDispLocale(this));
                startActivity(help);
                break;
            case SettingsFragment.PREF_LICENSE_AGREEMENT:
                CommonUtils.startSystemDefaultBrowser(this, getString(R.string.gr_link_eula) + CommonUtils.getDispLocale(this));
                break;
            case SettingsFragment.PREF_TRIAL_SIGNIN:
                startActivity(new Intent(this, LocalLoginActivity.class));
                break;
            case SettingsFragment.PREF_SYNC_NOW:
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                new UserDataTask(this, false, EnvProperty.CI_SESSION).executeAsync();
                break;
            case SettingsFragment.PREF_PURCHASE:
            case SettingsFragment.PREF_SUBSCRIPTION_DETAILS:
            case SettingsFragment.PREF_MANAGE_SUBSCRIPTION:
                if (!IABHandler.getInstance().launchPurchaseFlow(this)) {
                    Toast.makeText(this, R.string.setting_store_not_paid, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Log.info("onPreferenceClick: nothing in the app for id " + id);
        }
    }

    /**
     * Sync now: the user data with its master-password table, then the vaults and passcards; the
     * sync-time row shows the new time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        if (event.what == 1150 || event.what == 1151) {
            EventBus.getDefault().unregister(this);
        }
        if (event.what == 1150) {
            AccountStatusHelper.setSyncTime(this);
            VaultHelper.getInstance(this).doSyncVaults();
            PasswordHelper.getInstance(this).doSyncPasswords();
            EventBus.getDefault().post(new BooleanEvent(5021, true));
        }
    }

    /** The lock screen's sign-out (ValidateMasterPassword.doLogout): the Tower, then the welcome page. */
    private void doLogout() {
        new Thread(() -> {
            String ret = CommonUtils.executeLogoutTask(SettingsActivity.this);
            if (ret.equals("OK")) {
                FcmAnalytics.resetAnalyticsState(SettingsActivity.this);
                FcmAnalytics.setUserPropety("mode", "None");
                sendBroadcast(new Intent(IDSafeBrowser.ACTION_FORCE_CLOSE));
                AccountStatusHelper.logout(getApplicationContext());
                EnvProperty.STOP_TOWER = true;

                Intent i = new Intent(SettingsActivity.this, WelcomePageActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                IDSafeBrowser.removeAllCacheData();
                AppExtensionUtils.cancelLaunchNotification(getApplicationContext());
                LocalNotification.getInstance().cancelAllGoingToExpireNotification();
            } else {
                Log.error("logout failed");
            }
        }).start();
    }
}
