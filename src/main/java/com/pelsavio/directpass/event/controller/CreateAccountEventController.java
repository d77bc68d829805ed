/*
 * Chains local-mode setup steps through EventBus results, starting each next task when the
 * previous one reports. Code 1170 starts LocalmodeSettingsTask; its result 1100 starts
 * LocalmodeCreateMasterPasswordTask; that result, 1110, starts LocalmodeUploadlocaldata; and its
 * result, 1120, ends local mode. Each failure code logs and falls through into its success case,
 * so the chain continues after a failed step. Purchase and license results post a purchase event
 * and start a device status read. The instance unregisters itself only on 1120 or 1121, after
 * which LoginActivity restarts in a fresh task.
 */
package com.pelsavio.directpass.event.controller;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.LocalmodeCreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeSettingsTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeUploadlocaldata;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.activity.LoginActivity;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.ICreateAccountAidlCallback;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.Iab.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountEventController {

    static final Logger Log = LoggerFactory.getLogger(CreateAccountEventController.class);

    private Context mContext;
    private ICreateAccountAidlCallback mCallback;


    public CreateAccountEventController(Context context, ICreateAccountAidlCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Subscription purchases update the subscription license; any other purchase goes through the
     * update-and-consume path.
     */
    public void updateLicense(Purchase purchase) {
        Log.info("");
        if (CommonUtils.isSubscribePurchaseItem(purchase)) {
            CommonUtils.updatesSubscriptionLicense(mContext, purchase);
        } else {
            CommonUtils.updateLicenseAndConsumePurchase(mContext, purchase);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPwMJobsEvent(PwMJobsEvent e) throws RemoteException {
        Log.info("onPwMJobsEvent:" + e.what);
        switch (e.what) {
            case 5500:
            case 5501:
                // 5500 and 5501 are forwarded as they are; a RemoteException from the AIDL
                // callback leaves the handler.
                mCallback.actionPerformed(e.what);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent result) throws RemoteException {
        Log.info("onRetrofitHttpEvent:" + result.what);
        switch (result.what) {
            // Falls through to 1110 on purpose, but only a real 1110 clears the
            // created-but-no-master-pin flag, so a failed create leaves it set.
            case 1111:
                Log.error("LOCALMODE_CREATEMASTERPASSWORD_FAIL");
            case 1110: {
                if (result.what == 1110) {
                    AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(mContext, false);
                }
                RetrofitBaseApi sessionApi = new TowerRetrofit().getBaseAPI();
                LocalmodeUploadlocaldata task = new LocalmodeUploadlocaldata(mContext, sessionApi, EnvProperty.CI_SESSION);
                task.executeAsync();
                return;
            }
            // Falls through, so master-password creation starts even when the settings step
            // failed.
            case 1101:
                Log.error("LOCALMODE_SETTINGS_FAIL");
            case 1100: {
                RetrofitBaseApi sessionApi = new TowerRetrofit().getBaseAPI();
                LocalmodeCreateMasterPasswordTask task = new LocalmodeCreateMasterPasswordTask(mContext, sessionApi, EnvProperty.CI_SESSION);
                task.executeAsync();
                return;
            }
            // Falls through, so the settings task runs even after a failed device status read.
            case 1171:
                Log.error("TOWER_READDEVICESTATUS_FAIL");
            case 1170: {
                RetrofitBaseApi sessionApi = new TowerRetrofit().getBaseAPI();
                LocalmodeSettingsTask task = new LocalmodeSettingsTask(mContext, sessionApi, EnvProperty.CI_SESSION);
                task.executeAsync();
                return;
            }
            // Falls through after recording, so a failed upload still clears the local-mode flags
            // and returns to login.
            case 1121:
                CommonUtils.recordNonFatalException("[Create Account] Upload data fail", result.obj);
            case 1120: {

                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(mContext, false);
                AccountStatusHelper.setLocalMode(mContext, false);

                // The callback receives the actual code, letting the caller tell 1120 from 1121.
                mCallback.actionPerformed(result.what);
                // Unregisters before leaving so no later event reaches this controller once the
                // flow is done.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }

                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                intent.putExtra(LoginActivity.WAITFORUSERDATARESPONSE, true);
                // NEW_TASK allows the start from a non-activity context, and with CLEAR_TASK the
                // existing task is replaced by LoginActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                return;
            }
            // Has no break: after the 5021 event and the toast it runs on into the 1181/1441 block
            // and reads the device status.
            case 1180: {
                EventBus.getDefault().post(new BooleanEvent(5021, true));
                Toast.makeText(mContext,
                        R.string.purchase_successful_local_to_cloud,
                        Toast.LENGTH_LONG).show();
            }
            // These codes skip the toast and only read the device status, using the CI session
            // from AccountStatusHelper rather than EnvProperty.
            case 1181:
            case 1441: {

                RetrofitBaseApi sessionApi = new TowerRetrofit().getBaseAPI();
                ReadDeviceStatusTask readDeviceStatusTask = new ReadDeviceStatusTask(mContext, sessionApi,
                        AccountStatusHelper.getCISession(mContext, false));
                readDeviceStatusTask.executeAsync();
            }
            break;
            case 1440: {
                // Assumes result.obj is an UpdateLicenseByIAPSubResponse and reads five license
                // fields into the UBM event map.
                UpdateLicenseByIAPSubResponse updateLicenseByIAPSubResponse = (UpdateLicenseByIAPSubResponse) result.obj;
                UpdateLicenseByIAPSubResponse.UpdateLicenseByInAppSubscriptionGoogleResponseBean updateLicenseByInAppSubscriptionGoogleResponse =
                        updateLicenseByIAPSubResponse.getUpdateLicenseByInAppSubscriptionGoogleResponse();
                //send license to UBM
                Map<String, String> map = new HashMap<>();
                map.put("license_service_id", updateLicenseByInAppSubscriptionGoogleResponse.getResponse().getLicenseInfo().getServiceID());
                map.put("license_service_status", updateLicenseByInAppSubscriptionGoogleResponse.getResponse().getLicenseInfo().getServiceStatus());
                map.put("license_auto_renew", updateLicenseByInAppSubscriptionGoogleResponse.getResponse().getLicenseInfo().getAutoRenew());
                map.put("license_period", updateLicenseByInAppSubscriptionGoogleResponse.getResponse().getLicenseInfo().getAutoRenewPeriod());
                map.put("license_remaining_days", updateLicenseByInAppSubscriptionGoogleResponse.getResponse().getLicenseInfo().getRemainDays());
                UBMTracker ubmTracker = UBMTracker.getInstance(mContext);
                ubmTracker.recordCustomActionEvent("UpdateLicenseAfterPurchase", UBMProperty.actionSource.APP, map);

                // After the UBM record this repeats the 1180 path: the 5021 event, the toast and a
                // device status read.
                EventBus.getDefault().post(new BooleanEvent(5021, true));
                Toast.makeText(mContext,
                        R.string.purchase_successful_local_to_cloud,
                        Toast.LENGTH_LONG).show();
                RetrofitBaseApi sessionApi = new TowerRetrofit().getBaseAPI();
                ReadDeviceStatusTask readDeviceStatusTask = new ReadDeviceStatusTask(mContext, sessionApi,
                        AccountStatusHelper.getCISession(mContext, false));
                readDeviceStatusTask.executeAsync();
            }
            break;
            default:
                break;
        }

    }


}
