/*
 * Inflates the verification layout and wires its three buttons. Send code posts the phone to the
 * code path and moves focus to the code field on success; verify posts phone plus code and reports
 * an Info marked MobileVerified; cancel only notifies. Each request map is built at click time, so
 * it carries the text typed by then and the session stored then. The listener has to be set before
 * any button is used.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.MemberVerificationListener;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

/** Verifies the account's phone with a code that the server sends to it. */
public class MemberVerificationDialogFragment extends DialogFragment {
    private final MemberCenterActivity activity;
    private MemberVerificationListener listener;

    public MemberVerificationDialogFragment(MemberCenterActivity activity) {
        this.activity = activity;
    }

    public void setMemberVerificationListener(MemberVerificationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_member_verification, container, false);
        EditText phone = view.findViewById(R.id.edtPhone);
        EditText code = view.findViewById(R.id.edtCode);
        SuperSDKManager manager = SuperSDKManager.instance(activity);
        view.findViewById(R.id.btnSendCode).setOnClickListener(v ->
                manager.post("code", phoneMap(phone), listener::onFail, json -> code.requestFocus()));
        // mobileValidation is set true on the server's code 0 alone, and data is the verify
        // answer.
        view.findViewById(R.id.btnVerify).setOnClickListener(v ->
                manager.post("verify", phoneMap(phone).put("code", code.getText().toString()), listener::onFail,
                        json -> listener.onComplete(Info.newBuilder().setCallbackType("MobileVerified")
                                .setMobileValidation(true).setData(json).build())));
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> listener.onCancel());
        return view;
    }

    /**
     * Fields in signing order game_id, session, phone, with code appended after them for verify;
     * the session is empty when logged out.
     */
    private MapCommponent phoneMap(EditText phone) {
        MapCommponent map = new MapCommponent();
        map.setGameId(SuperSDKManager.gameID);
        map.setSession(new SharedPreferencesUtils(activity).getSession());
        return map.put("phone", phone.getText().toString());
    }
}
