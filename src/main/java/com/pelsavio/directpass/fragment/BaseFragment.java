package com.pelsavio.directpass.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. So far only its helpers that show a control as enabled or
 * disabled are in the build.
 */
public abstract class BaseFragment extends Fragment {
    public static void on(View view) {
        view.setAlpha(1f);
    }

    public static void off(View view) {
        view.setAlpha(0.4f);
    }
}
