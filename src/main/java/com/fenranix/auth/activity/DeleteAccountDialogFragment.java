/*
 * Builds a two-button dialog. The delete button hands the caller's map to SuperSDKManager.post on
 * the delete path, and the other button reports cancel. Both handlers call the listener from
 * setDeleteAccountListener, so it has to be set before a button is pressed. The map is sent as
 * given: if it already holds verify, post does not sign it again.
 */
package com.fenranix.auth.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.DeleteAccountListener;
import com.fenranix.auth.utils.MapCommponent;

/** Asks to confirm, then posts the signed request to delete the account. */
public class DeleteAccountDialogFragment extends DialogFragment {
    private final MemberCenterActivity activity;
    private final MapCommponent mapCommponent;
    private DeleteAccountListener listener;

    public DeleteAccountDialogFragment(MemberCenterActivity activity, MapCommponent mapCommponent) {
        this.activity = activity;
        this.mapCommponent = mapCommponent;
    }

    public void setDeleteAccountListener(DeleteAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity).setMessage(R.string.delete_account_confirm)
                .setPositiveButton(R.string.delete_account, (dialog, which) -> SuperSDKManager.instance(activity)
                        .post("delete", mapCommponent, listener::onFail, json -> listener.onComplete()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onCancel()).create();
    }
}
