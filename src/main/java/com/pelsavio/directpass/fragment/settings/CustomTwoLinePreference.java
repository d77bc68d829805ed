/*
 * A Preference that binds its own two-line layout and turns parts of it on or off from fields the
 * setters fill. Each setter stores its value and calls notifyChanged so the row is bound again,
 * and onBindViewHolder then applies every field at once. Subclasses call super first and may
 * override what it sets, which DataLeakCheckingPreference does for the learn-more view that is
 * hidden here.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;

/**
 * Settings row: title and summary, with an optional switch (shown once a state is set), an
 * optional arrow and a bottom divider.
 */
public class CustomTwoLinePreference extends Preference {
    /**
     * Only setSwitchChecked sets this, and nothing clears it, so once a state has been given the
     * switch stays shown for the life of the preference.
     */
    private boolean mHasSwitch = false;
    private boolean mSwitchChecked = false;
    private boolean mArrowEnabled = false;
    private boolean mBottomLine = true;
    private String mContentDescription;

    public CustomTwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_two_line);
    }

    public void setContentDescription(String description) {
        mContentDescription = description;
        notifyChanged();
    }

    public void setArrawEnable(boolean enable) {
        mArrowEnabled = enable;
        notifyChanged();
    }

    public void showBottomLine(boolean show) {
        mBottomLine = show;
        notifyChanged();
    }

    public void setSwitchChecked(boolean checked) {
        mHasSwitch = true;
        mSwitchChecked = checked;
        notifyChanged();
    }

    public boolean isSwitchChecked() {
        return mSwitchChecked;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setContentDescription(mContentDescription);
        SwitchCompat switchView = (SwitchCompat) holder.findViewById(R.id.pref_switch);
        switchView.setVisibility(mHasSwitch ? View.VISIBLE : View.GONE);
        // isSwitchChecked returns the last value passed to setSwitchChecked; nothing here reads
        // the switch view's state back.
        switchView.setChecked(mSwitchChecked);
        holder.findViewById(R.id.pref_arrow).setVisibility(mArrowEnabled ? View.VISIBLE : View.GONE);
        holder.findViewById(R.id.pref_bottom_line).setVisibility(mBottomLine ? View.VISIBLE : View.GONE);
        holder.findViewById(R.id.pref_learn_more).setVisibility(View.GONE);
    }
}
