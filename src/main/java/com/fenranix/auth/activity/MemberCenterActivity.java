/*
 * Shows the member center screen for the stored account and routes its buttons. Back just closes
 * the screen. Logout and a completed account deletion both log out through the SDK manager, report
 * a "Logout" callback and close. The secret mail and delete buttons open dialog fragments whose
 * results go to the shared SDK callback, and customer service opens a browser on a signed URL.
 * onCreate reads static fields of SuperSDKManager (logger, callback, game id, orientation) and
 * must choose the layout before any view lookup.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.DeleteAccountListener;
import com.fenranix.auth.listener.MemberVerificationListener;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MemberCenterActivity extends BaseActivity {
    /**
     * Ends with "?" so getCustomerServiceUri can append "game_id=" and the other pairs directly.
     */
    private static final String CUSTOMER_SERVICE_URL = "https://support.sdk.example/mobileSDK/?";
    /**
     * The sid placed in the support URL comes from the launching intent under this key, although
     * the click handler checks that the sid in preferences is non-empty.
     */
    private static final String EXTRA_SID = "extra_sid";

    private Logger mLogger;

    SuperSDKCallback superSDKCallback;
    SuperSDKManager superSDKManager;

    /**
     * Shared by both dialog buttons, so an accepted click on either one blocks the other for a
     * second too.
     */
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the findViewById calls below, since they look up views in the layout chosen
        // here.
        setContentView();

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);

        mLogger = SuperSDKManager.mLogger;
        // Without a logger the screen closes before init, so no listener is attached;
        // getCustomerServiceUri also logs through mLogger.
        if (mLogger == null) {
            finish();
            return;
        }

        // Must run before the listeners are set, because they use superSDKManager and
        // superSDKCallback.
        init();

        EditText edtAccount = findViewById(R.id.edtAccount);
        Button btnLogout = findViewById(R.id.btnLogout);
        Button btnServicerQuestion = findViewById(R.id.btnServicerQuestion);
        ImageView btnBack = findViewById(R.id.btn_back);

        Button mBtnSecretMail = findViewById(R.id.btnSecretMail);

        Button mBtnDeleteAccount = findViewById(R.id.btnDeleteAccount);

        edtAccount.setText(sharedPreferencesUtils.getDecryptAccount());

        btnBack.setOnClickListener(v -> {
            finish();
        });
        btnLogout.setOnClickListener(v -> {
            // 執行登出
            superSDKManager.logout(this);
            // Order matters: log out first, then report the "Logout" callback, then close the
            // screen.
            superSDKCallback.onSuccess(Info.newBuilder().setCallbackType("Logout").build());
            finish();
        });
        btnServicerQuestion.setOnClickListener(v -> {
            // All three stored values must be non-empty; otherwise only a toast is shown.
            if (!StringUtils.isEmpty(sharedPreferencesUtils.getSid()) && !StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())
                    && !StringUtils.isEmpty(sharedPreferencesUtils.getSession())) {
                String account = sharedPreferencesUtils.getDecryptAccount();
                String session = sharedPreferencesUtils.getSession();
                String sid = getIntent().getStringExtra(EXTRA_SID);

                try {
                    // The session is URL-encoded once here, and that encoded string goes into both
                    // the query and the verify map.
                    Uri uri = Uri.parse(getCustomerServiceUri(account, sid, URLEncoder.encode(session, "UTF-8")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.uninitialization), Toast.LENGTH_SHORT).show();
            }
        });
        mBtnSecretMail.setOnClickListener(v -> {
            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            MemberVerificationDialogFragment memberVerification = new MemberVerificationDialogFragment(MemberCenterActivity.this);
            memberVerification.setMemberVerificationListener(new MemberVerificationListener() {
                @Override
                public void onComplete(Info info) {
                    memberVerification.dismiss();
                    // Success is forwarded only when a callback type is set, but the dialog is
                    // dismissed either way.
                    if (info.getCallbackType() != null) {
                        MemberCenterActivity.this.superSDKCallback.onSuccess(info);
                    }
                }

                @Override
                public void onFail(ErrorInfo errorInfo) {
                    // A failure is reported but leaves the dialog open.
                    MemberCenterActivity.this.superSDKCallback.onFail(errorInfo);
                }

                @Override
                public void onCancel() {
                    memberVerification.dismiss();
                }
            });
            memberVerification.show(getSupportFragmentManager(), "member verification");
        });
        mBtnDeleteAccount.setOnClickListener(v -> {
            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // The signed request map is built at click time from the current preferences.
            DeleteAccountDialogFragment deleteAccount = new DeleteAccountDialogFragment(MemberCenterActivity.this, getDeleteAccountMapComponent(sharedPreferencesUtils));
            deleteAccount.setDeleteAccountListener(new DeleteAccountListener() {
                @Override
                public void onComplete() {
                    deleteAccount.dismiss();
                    superSDKManager.logout(MemberCenterActivity.this);
                    superSDKCallback.onSuccess(Info.newBuilder().setCallbackType("Logout").build());
                    finish();
                }

                @Override
                public void onFail(ErrorInfo errorInfo) {
                    MemberCenterActivity.this.superSDKCallback.onFail(errorInfo);
                }

                @Override
                public void onCancel() {
                    deleteAccount.dismiss();
                }
            });
            deleteAccount.show(getSupportFragmentManager(), "delete account");
        });
    }

    private MapCommponent getDeleteAccountMapComponent(SharedPreferencesUtils preferencesUtils) {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(preferencesUtils.getDecryptAccount());
        // The ip is added only when known, so the verify hash covers whichever fields are present.
        if (null != SuperSDKManager.ip) {
            mapCommponent.setIp(SuperSDKManager.ip);
        }
        // The verify hash is computed last, over the fields set above; setting a field after this
        // would leave it stale.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        return mapCommponent;
    }

    private void init() {
        superSDKManager = SuperSDKManager.instance(this);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
    }

    private void setContentView() {
        if (SuperSDKManager.screenOrientation == 0) {
            // On API level 26 no orientation is requested, but the matching layout is still used.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_member_center_landscape);
        } else if (SuperSDKManager.screenOrientation == 1) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_member_center_portrait);
        }
    }

    private String getCustomerServiceUri(String account, String sid, String session) {
        String len;
        // The language code, "tw" or "en", is both sent and signed.
        if (LocaleManager.isTWLanguage()) {
            len = "tw";
        } else {
            len = "en";
        }

        // The time parameter is read from the same map the verify hash is computed over, so the
        // two agree.
        MapCommponent mapCommponent = getVerifyInfo(account, sid, len, session);
        // Account is Uri-encoded in the query but signed raw; sid is neither encoded nor escaped;
        // the fixed platform "G" is not in the signed map.
        String url = CUSTOMER_SERVICE_URL + "game_id=" + SuperSDKManager.gameID
                + "&len=" + len
                + "&account=" + Uri.encode(account)
                + "&sid=" + sid
                + "&platform=" + "G"
                + "&time=" + mapCommponent.getTime()
                + "&session=" + session
                + "&verify=" + EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        // The session is masked as *** before logging.
        mLogger.showLog(2, "Customer service url : " + url.replace(session, "***"));
        return url;
    }

    /**
     * Holds only the signed fields: game id, account, sid, language and the already-encoded
     * session.
     */
    private MapCommponent getVerifyInfo(String account, String sid, String len, String session) {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setSid(sid);
        mapCommponent.setLen(len);
        mapCommponent.setSession(session);
        return mapCommponent;
    }
}
