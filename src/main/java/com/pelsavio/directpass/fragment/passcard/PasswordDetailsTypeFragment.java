package com.pelsavio.directpass.fragment.passcard;

import androidx.fragment.app.Fragment;

/**
 * The passcard details page. Not in this build: only its name is used, by the e-mail
 * verification pages, which log and name themselves after it.
 */
public class PasswordDetailsTypeFragment extends Fragment {
}
