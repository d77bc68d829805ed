package com.pelsavio.directpass.views;

import android.app.Activity;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Dark-web-monitoring dialogs and links, shown over the given activity.
 */
public class DWMViews {
    private final Activity mActivity;

    private DWMViews(Activity activity) {
        mActivity = activity;
    }

    public static DWMViews getInstance(Activity activity) {
        return new DWMViews(activity);
    }

    /** Opens the help page about password-leak checking in the browser. */
    public void openCheckingForPasswordLeakLearnmoreLink() {
        CommonUtils.startGeneralBrowser(mActivity,
                mActivity.getString(R.string.gr_link_dwm_learn_more) + CommonUtils.getDispLocale(mActivity),
                "DWMLearnMore", false);
    }
}
