package com.pelsavio.directpass.fragment.settings;

import androidx.fragment.app.Fragment;

/**
 * Base of the settings pages that build their own view (ManageMyVPFragment).
 */
public class BaseSettingsFragment extends Fragment {
}
