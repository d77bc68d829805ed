package com.pelsavio.directpass.ViewModel;

import androidx.lifecycle.ViewModel;

import com.pelsavio.directpass.utils.DWMUtils;

/**
 * The item being verified, shared by the pages of VerifyMonitorItemActivity (activity-scoped):
 * the monitored value (an e-mail address) and the flow the verification was started from.
 */
public class MonitorVerificationViewModel extends ViewModel {
    private String mMonitorValue;
    /** No host in this build starts the ID-security flow, so it stays null (close button shown). */
    private DWMUtils.VerifyFlow mVerifyFlow;

    public String getMonitorValue() {
        return mMonitorValue;
    }

    public void setMonitorValue(String monitorValue) {
        mMonitorValue = monitorValue;
    }

    public DWMUtils.VerifyFlow getVerifyFlow() {
        return mVerifyFlow;
    }
}
