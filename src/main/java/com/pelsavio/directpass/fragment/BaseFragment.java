package com.pelsavio.directpass.fragment;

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
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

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
        init();
        setUpView(view);
        setUpAdapter();
        setUpEvent();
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
}
