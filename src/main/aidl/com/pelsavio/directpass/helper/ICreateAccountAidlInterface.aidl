package com.pelsavio.directpass.helper;

import com.pelsavio.directpass.helper.ICreateAccountAidlCallback;

/** The account-creation service that the sign-up screen binds to (CreateAccountAidlService). */
interface ICreateAccountAidlInterface {
    boolean isCurrentLoggedIn();
    void setLoggedIn(boolean isLoggedIn);
    void setCISession(String cisession, boolean isBreezeEnabled);
    String getCISession(boolean isBreezeEnabled);
    void setLocalModePurchasedButNotCreateAccount(boolean isPurchased);
    boolean isLocalModeAccountCreatedButNoMasterPin();
    void setLocalModeAccountCreatedButNoMasterPin(boolean isAccountCreatedButNoMasterPin);
    boolean isLocalModeAccountCreatedButNotUploadData();
    void setLocalModeAccountCreatedButNotUploadData(boolean isAccountCreatedButNotUploadData);
    void setLocalMode(boolean isLocalMode);
    boolean isLocalMode();
    void registerEventController(ICreateAccountAidlCallback callback);
    void unregisterEventController();
    void updateLicense(String purchaseJsonStr);
}
