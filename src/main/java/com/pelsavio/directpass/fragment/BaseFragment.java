package com.pelsavio.directpass.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsavio.directpass.R;
import android.view.inputmethod.InputMethodManager;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.helper.AccountStatusHelper;

/**
 * Template of the app's fragments: the view is inflated from setUpLayout(), then init(),
 * setUpView(view), setUpAdapter() and setUpEvent() run in that order. setUpEnterAnimation() and
 * setUpExitAnimation() say whether the fragment slides in and out.
 */
public abstract class BaseFragment extends Fragment {
    protected abstract int setUpLayout();

    protected abstract void init();

    protected abstract void setUpView(View view);

    protected abstract void setUpAdapter();

    protected abstract void setUpEvent();

    protected abstract boolean setUpEnterAnimation();

    protected abstract boolean setUpExitAnimation();

    /** True when the fragment handled the back press. */
    protected boolean onBackPressed() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setUpLayout(), container, false);
        mRootView = view;
        init();
        setUpView(view);
        setUpAdapter();
        setUpEvent();
        setContentDescription();
        return view;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter && setUpEnterAnimation()) {
            return AnimationUtils.loadAnimation(requireContext(), R.anim.trans_left_in);
        }
        if (!enter && setUpExitAnimation()) {
            return AnimationUtils.loadAnimation(requireContext(), R.anim.trans_right_out);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public static void on(View view) {
        view.setAlpha(1f);
    }

    public static void off(View view) {
        view.setAlpha(0.4f);
    }

    /** Closes the soft keyboard of the view that has the focus. */
    protected void hideKeyboard() {
        View focus = requireActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
    /** The host activity, from onAttach on. */
    protected Activity mActivity;
    /** A progress dialog a subclass may build and show. */
    protected ProgressDialog mDialog;
    /** The progress view a subclass looks up in its layout (may be absent). */
    protected View mProgressBar;
    /** True when the local-mode trial has expired: actions that add data are greyed out. */
    protected boolean mIsTrialExpired;
    /** The view inflated from setUpLayout(), for $(id) while the view is being set up. */
    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
        mIsTrialExpired = AccountStatusHelper.isTrialExpired(context);
    }

    /** Sets the views' content descriptions (UI-test ids); runs after setUpEvent(). */
    public void setContentDescription() {
    }

    /** The view of that id in this fragment's layout, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) mRootView.findViewById(id);
    }

    /** Usage-tracking record of this page. */
    protected void tc(String page, String action) {
        TCLogger.sendTCData(mActivity, page, action);
    }

    protected void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the view as unavailable; it stays clickable. */
    protected void grayOut(View view) {
        off(view);
    }

    protected int getColor(int colorRes) {
        return requireContext().getColor(colorRes);
    }

    protected void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }
}
