package com.pelsavio.directpass.activity;

import com.pelsavio.directpass.event.RetrofitHttpEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two-factor page of a local (trial) user signing in to a cloud account: the cloud page, with
 * the local sign-in page kept underneath. The credential step's answer (1400, or 1381/1401) is
 * that page's: this page hands it on and closes, and the local sign-in page carries the merge on.
 */
public class LocalLogin2faActivity extends TwoFactorAuthenticationActivity {
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        switch (event.what) {
            case 1381:
            case 1400:
            case 1401:
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().postSticky(event);
                finish();
                break;
            default:
                super.onRetrofitHttpEvent(event);
        }
    }

    /** Back returns to the local sign-in page underneath. */
    @Override
    public void checkWhichPage(int page) {
    }
}
