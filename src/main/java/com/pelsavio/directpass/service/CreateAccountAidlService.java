/*
 * Exposes account-status reads and writes to bound clients over an AIDL binder, along with
 * registration of one event controller and license updates. Most binder methods pass the
 * application context straight to AccountStatusHelper; setCISession also stores the session in the
 * static EnvProperty.CI_SESSION. A client's registerEventController creates a
 * CreateAccountEventController around its callback and subscribes it to the default EventBus.
 * updateLicense then parses a purchase from JSON and hands it to that controller. The controller
 * is unsubscribed and dropped by unregisterEventController or when the service is unbound.
 */
package com.pelsavio.directpass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.pelsavio.directpass.event.controller.CreateAccountEventController;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.ICreateAccountAidlCallback;
import com.pelsavio.directpass.helper.ICreateAccountAidlInterface;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.Iab.Purchase;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountAidlService extends Service {
    static final Logger Log = LoggerFactory.getLogger(CreateAccountAidlService.class);

    /**
     * Shared by all binder calls; non-null exactly while it is subscribed to the default EventBus,
     * because each path that clears it unregisters it first.
     */
    private CreateAccountEventController mCreateAccountEventController;
    private ICreateAccountAidlCallback mCallback;

    /**
     * The same binder is returned from every onBind, so all clients share this instance and the
     * controller and callback fields above.
     */
    private final ICreateAccountAidlInterface.Stub mBinder = new ICreateAccountAidlInterface.Stub() {
        @Override
        public boolean isCurrentLoggedIn() throws RemoteException {
            return AccountStatusHelper.isCurrentLoggedIn(getApplicationContext());
        }

        @Override
        public void setLoggedIn(boolean isLoggedIn) throws RemoteException {
            AccountStatusHelper.setLoggedIn(getApplicationContext(), isLoggedIn);
        }

        @Override
        public void setCISession(String cisession, boolean isBreezeEnabled) throws RemoteException {
            // The static field is set before persisting, so code in this process that reads
            // EnvProperty.CI_SESSION sees the new session at once.
            EnvProperty.CI_SESSION = cisession;
            AccountStatusHelper.setCISession(getApplicationContext(), cisession, isBreezeEnabled);
        }

        @Override
        public String getCISession(boolean isBreezeEnabled) throws RemoteException {
            return AccountStatusHelper.getCISession(getApplicationContext(), isBreezeEnabled);
        }

        @Override
        public void setLocalModePurchasedButNotCreateAccount(final boolean isPurchased) throws RemoteException {
            AccountStatusHelper.setLocalModePurchasedButNotCreateAccount(getApplicationContext(), isPurchased);
        }

        @Override
        public boolean isLocalModeAccountCreatedButNoMasterPin() throws RemoteException {
            return AccountStatusHelper.isLocalModeAccountCreatedButNoMasterPin(getApplicationContext());
        }

        @Override
        public void setLocalModeAccountCreatedButNoMasterPin(final boolean isAccountCreatedButNoMasterPin) throws RemoteException {
            AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(getApplicationContext(), isAccountCreatedButNoMasterPin);
        }

        @Override
        public boolean isLocalModeAccountCreatedButNotUploadData() throws RemoteException {
            return AccountStatusHelper.isLocalModeAccountCreatedButNotUploadData(getApplicationContext());
        }

        @Override
        public void setLocalModeAccountCreatedButNotUploadData(final boolean isAccountCreatedButNotUploadData) throws RemoteException {
            AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(getApplicationContext(), isAccountCreatedButNotUploadData);
        }

        @Override
        public void setLocalMode(boolean isLocalMode) throws RemoteException {
            AccountStatusHelper.setLocalMode(getApplicationContext(), isLocalMode);
        }

        @Override
        public boolean isLocalMode() throws RemoteException {
            return AccountStatusHelper.isLocalMode(getApplicationContext());
        }

        @Override
        public void registerEventController(ICreateAccountAidlCallback callback) throws RemoteException {
            // Only the first registration creates and subscribes a controller. A second call keeps
            // the existing controller, which still holds the earlier callback, and only logs an
            // error.
            if (mCreateAccountEventController == null) {
                mCreateAccountEventController = new CreateAccountEventController(getApplicationContext(), callback);
                EventBus.getDefault().register(mCreateAccountEventController);
            } else {
                Log.error("fail, CreateAccountEventController already exist");
            }
            // Runs in both branches, so mCallback holds the latest callback even when the
            // controller was built with an earlier one.
            mCallback = callback;
        }

        @Override
        public void unregisterEventController() throws RemoteException {
            // With no controller registered, nothing is unsubscribed and the call only clears both
            // fields.
            if (mCreateAccountEventController != null) {
                EventBus.getDefault().unregister(mCreateAccountEventController);
            }
            Log.debug("unregisterEventController(): set mCreateAccountEventController=null");
            mCreateAccountEventController = null;
            mCallback = null;
        }

        @Override
        public void updateLicense(String purchaseJsonStr) throws RemoteException {
            // With no registered controller, the purchase JSON is neither parsed nor used.
            if (mCreateAccountEventController != null) {
                // Gson fills a new Purchase from the JSON fields that match its members.
                Purchase purchase = new Gson().fromJson(purchaseJsonStr, Purchase.class);
                mCreateAccountEventController.updateLicense(purchase);
            }
        }
    };

    public CreateAccountAidlService() {
        super();
        Log.info("");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.info("");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.info("");
        // Dropping the controller here lets a later bind followed by registerEventController
        // create a fresh one; mCallback is left unchanged.
        if (mCreateAccountEventController != null) {
            EventBus.getDefault().unregister(mCreateAccountEventController);
            mCreateAccountEventController = null;
        }
        // The base Service implementation returns false, so the system will not call onRebind for
        // later binds.
        return super.onUnbind(intent);
    }
}
