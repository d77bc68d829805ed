/*
 * Collects action-bar display settings on a builder and writes them to the bar only when build is
 * called; until then the bar is untouched.
 */
package com.pelsavio.directpass.utils;

import android.view.View;

import androidx.appcompat.app.ActionBar;

/**
 * Sets up an action bar in one chain of calls.
 */
public class ActionBarUtils {
    public static class Builder {
        private final ActionBar mActionBar;
        /**
         * Each flag starts false, so build turns off home, title or custom display unless its
         * setter was called.
         */
        private boolean mShowHome, mShowTitle, mShowCustom;
        private View mCustomView;

        public Builder(ActionBar actionBar) {
            mActionBar = actionBar;
        }

        public Builder setDisplayShowHomeEnabled(boolean show) {
            mShowHome = show;
            return this;
        }

        public Builder setDisplayShowTitleEnabled(boolean show) {
            mShowTitle = show;
            return this;
        }

        public Builder setDisplayShowCustomEnabled(boolean show) {
            mShowCustom = show;
            return this;
        }

        public Builder setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        /** Applies the settings to the action bar. */
        public ActionBar build() {
            mActionBar.setDisplayShowHomeEnabled(mShowHome);
            mActionBar.setDisplayShowTitleEnabled(mShowTitle);
            // A null custom view keeps whatever view the bar already has, and the custom flag is
            // still applied below.
            if (mCustomView != null) {
                mActionBar.setCustomView(mCustomView);
            }
            mActionBar.setDisplayShowCustomEnabled(mShowCustom);
            return mActionBar;
        }
    }
}
