/*
 * Fills in the account name and hint from the arguments, then waits. OK checks the typed password
 * and either shows the error line or finishes, and Cancel finishes with "". finishWith() is the
 * single exit: it removes the page and posts the result.
 */
package com.pelsavio.directpass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.LocalLoginBaseActivity;
import com.pelsavio.directpass.event.LocalLoginEvent;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks a local (trial) user who signs in to a cloud account for that account's master password,
 * checks it against the account's table (argument "MPtable"; "MPhint" and "signed-in-account" are
 * shown) and posts it in a LocalLoginEvent; cancel posts "".
 */
public class LocalLoginMasterPinFragment extends Fragment {
    private EditText mPinEditText;
    private TextView mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_login_master_pin, container, false);
        // requireArguments() throws when the fragment was created without arguments, so the caller
        // must set them; a missing key only gives null text in the views.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.local_login_mp_account)).setText(args.getString(LocalLoginBaseActivity.ARG_SIGNEDIN_ACCOUNT));
        ((TextView) view.findViewById(R.id.local_login_mp_hint)).setText(getString(R.string.local_login_mp_hint, args.getString(LocalLoginBaseActivity.ARG_MP_HINT)));
        mPinEditText = view.findViewById(R.id.local_login_mp_edittext);
        mErrorView = view.findViewById(R.id.local_login_mp_error);
        view.findViewById(R.id.local_login_mp_ok).setOnClickListener(v -> submit());
        view.findViewById(R.id.local_login_mp_cancel).setOnClickListener(v -> finishWith(""));
        return view;
    }

    private void submit() {
        String pin = mPinEditText.getText().toString();
        String table = requireArguments().getString(LocalLoginBaseActivity.ARG_MP_TABLE);
        // The typed text is checked against the table with the session key. On failure the page
        // stays open with the error shown, and nothing here hides the error again on a later try.
        if (!CommonUtils.validateMasterPassword(requireContext(), table, pin, EnvProperty.SESSION_KEY)) {
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }
        finishWith(pin);
    }

    private void finishWith(String pin) {
        // popBackStack() only queues the removal, so the event is posted while this page may still
        // be attached. Subscribers tell a cancel from a success by the empty string.
        getParentFragmentManager().popBackStack();
        EventBus.getDefault().post(new LocalLoginEvent(pin));
    }
}
