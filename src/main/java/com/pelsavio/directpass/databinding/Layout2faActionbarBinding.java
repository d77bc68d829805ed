package com.pelsavio.directpass.databinding;

import android.view.View;
import android.widget.ImageButton;

import com.pelsavio.directpass.R;

/**
 * Binding of layout/layout_2fa_actionbar.xml (the two-factor page's top bar), written by hand in
 * the form the data-binding compiler would generate.
 */
public final class Layout2faActionbarBinding {
    private final View rootView;
    public final ImageButton btn2faBack;

    private Layout2faActionbarBinding(View rootView) {
        this.rootView = rootView;
        btn2faBack = rootView.findViewById(R.id.btn_2fa_back);
    }

    public View getRoot() {
        return rootView;
    }

    public static Layout2faActionbarBinding bind(View rootView) {
        return new Layout2faActionbarBinding(rootView);
    }
}
