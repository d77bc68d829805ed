/*
 * Shows a dialog while the fingerprint sensor listens with the set crypto object. A match calls
 * onAuthenticated() and closes the dialog, and every dismissal cancels the sensor request and
 * calls onDismiss(). Both setters must be called before the dialog is shown, because
 * onCreateDialog() and the callbacks use their values directly.
 */
package com.pelsavio.directpass.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * The legacy fingerprint prompt: listens for a fingerprint with the given crypto object and
 * reports it to its listener.
 */
public class FingerprintDialogFragment extends DialogFragment {
    public interface OnFingerprintListener {
        void onAuthenticated();

        void onDismiss();
    }

    private OnFingerprintListener mListener;
    private FingerprintManager.CryptoObject mCryptoObject;
    private CancellationSignal mCancellationSignal;

    public void setOnFingerprintListener(OnFingerprintListener listener) {
        mListener = listener;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCancellationSignal = new CancellationSignal();
        // Only success is handled, so failed or error callbacks leave the dialog open until a
        // match, Cancel or another dismissal. The null handler delivers the callbacks on the main
        // thread.
        getActivity().getSystemService(FingerprintManager.class).authenticate(mCryptoObject, mCancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        mListener.onAuthenticated();
                        // dismiss() leads to onDismiss() below, so after a match the listener gets
                        // onAuthenticated() and then onDismiss().
                        dismiss();
                    }
                }, null);
        return new AlertDialog.Builder(getActivity()).setMessage(android.R.string.fingerprint_icon_content_description)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mCancellationSignal.cancel();
        mListener.onDismiss();
    }
}
