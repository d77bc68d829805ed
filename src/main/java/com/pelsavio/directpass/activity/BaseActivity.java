package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;

import org.slf4j.LoggerFactory;

/**
 * Common base of the app's activities: orientation, usage tracking, the progress bar and the
 * allow-screenshots choice, applied to each page as it comes to the front.
 */
public class BaseActivity extends AppCompatActivity {
    protected static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(BaseActivity.class), "[BaseActivity] ");

    protected View mProgressBar;

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.setWindowCaptureCapability(this, EnvProperty.ENABLE_SCREEN_CAPTURE);
    }

    public void setDefaultOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void tc(String category, String action) {
        TCLogger.sendTCData(this, category, action);
    }

    public void showProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = findViewById(R.id.marker_progress);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressBar(int delayMs) {
        CommonUtils.delayedUiAction(() -> {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }, delayMs);
    }
}
