/*
 * Extends the two-line row by showing the learn-more view that the base bind hides, and gives it
 * the stored click listener. The base onBindViewHolder runs first, so the visibility set here
 * wins. The setter calls notifyChanged, so a listener set after the first bind still reaches the
 * view.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;

/**
 * The data-leak checking row: a switch row with a "learn more" link under its summary.
 */
public class DataLeakCheckingPreference extends CustomTwoLinePreference {
    private View.OnClickListener mLearnMoreClickListener;

    public DataLeakCheckingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLearnMoreClickListener(View.OnClickListener listener) {
        mLearnMoreClickListener = listener;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View learnMore = holder.findViewById(R.id.pref_learn_more);
        learnMore.setVisibility(View.VISIBLE);
        learnMore.setOnClickListener(mLearnMoreClickListener);
    }
}
