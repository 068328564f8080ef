/*
 * Drives the bridge under Robolectric: start() brings up the host activity and call sends it a
 * text command, and when a result name is given the asserts read its return as that result's text.
 * Server calls need Initialize first, for the game id and key used in signing; loggedIn combines
 * that with a login. The locale and server.paid outlive a test, so tests that change them set them
 * back.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityHostExample.activity;
import static com.unity3d.player.UnityHostExample.await;
import static com.unity3d.player.UnityHostExample.call;
import static com.unity3d.player.UnityHostExample.server;
import static com.unity3d.player.UnityHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The app start and the bridge's setup, sign-in and store calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * A host that has run Initialize and one successful StartLogin, leaving sid, session and the
     * encrypted account in preferences.
     */
    static SuperSdkActivity loggedIn() throws Exception {
        SuperSdkActivity sdk = start();
        call(sdk, "Initialize");
        call(sdk, "StartLogin", "LoginSuccess");
        return sdk;
    }

    /**
     * Joins each message logged under tag with a trailing semicolon, so order is checked too, as
     * in two;zero;.
     */
    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(log -> text.append(log.msg).append(';'));
        return text.toString();
    }

    @Test
    public void appStartCreatesSdkApplicationWithItsContext() {
        ProxyApplication application = (ProxyApplication) RuntimeEnvironment.getApplication();
        assertEquals(application.getBaseContext(), ((SdkApplication) application.sdkApplicationListener).getBaseContext());
        assertTrue(log("AppsFlyer").startsWith("SuperSdkApplication  onCreate"));
    }

    @Test
    public void initializeSetLogDebugModeAndLanguage() throws Exception {
        SuperSdkActivity sdk = start();
        // Null until Initialize assigns the manager's logger.
        assertNull(SuperSDKManager.mLogger);
        call(sdk, "Initialize");
        assertEquals(activity.getString(R.string.gameId), SuperSDKManager.gameID);
        assertEquals(1, SuperSDKManager.screenOrientation);
        call(sdk, "SetLog true 2");
        // Level 2 hides one and shows two; SetLog false hides off; DebugMode re-enables logging at
        // level 0, so zero shows.
        SuperSDKManager.mLogger.showLog(1, "one");
        SuperSDKManager.mLogger.showLog(2, "two");
        call(sdk, "SetLog false 0");
        SuperSDKManager.mLogger.showLog(3, "off");
        call(sdk, "DebugMode");
        SuperSDKManager.mLogger.showLog(0, "zero");
        assertEquals("two;zero;", log("SuperSDK"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("device" + UnityHostExample.devices));
        call(sdk, "SetSdkLanguage 1");
        assertTrue(LocaleManager.isTWLanguage());
        call(sdk, "SetSdkLanguage 0");
        assertFalse(LocaleManager.isTWLanguage());
        // Language 0 follows the default locale, whose tag zh-TW matches; US is set back for later
        // tests.
        Locale.setDefault(Locale.TAIWAN);
        assertTrue(LocaleManager.isTWLanguage());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void alertsAndCcbMode() throws Exception {
        SuperSdkActivity sdk = start();
        call(sdk, "SetAlertEnable false");
        call(sdk, "GetLoginStatus", "GetLoginStatusFailed");
        assertNull(ShadowToast.getLatestToast());
        call(sdk, "SetAlertEnable true");
        assertEquals("Not logged in", call(sdk, "GetLoginStatus", "GetLoginStatusFailed"));
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
        call(sdk, "Initialize");
        // ccb is read when StartLogin builds its map, so it is set before the login.
        call(sdk, "SetCCBModeEnable true");
        assertTrue(call(sdk, "StartLogin", "LoginSuccess").contains("\"ccb\":true"));
    }

    @Test
    public void loginStoresTheAccountLogoutClearsIt() throws Exception {
        SuperSdkActivity sdk = loggedIn();
        JSONObject login = new JSONObject(call(sdk, "StartLogin", "LoginSuccess"));
        SharedPreferencesUtils stored = new SharedPreferencesUtils(activity);
        String account = login.getString("decryptAccount");
        assertEquals(account, stored.getDecryptAccount());
        // The raw stored value is the encrypted form.
        assertNotEquals(account, activity.getSharedPreferences("super_sdk", 0).getString("account", ""));
        assertEquals(stored.getSid(), login.getJSONObject("data").getString("sid"));
        assertEquals("127.0.0.1", SuperSDKManager.ip);
        assertTrue(call(sdk, "GetLoginStatus", "GetLoginStatusSuccess").contains(account));
        // Logout clears preferences, and the empty session then makes status fail.
        call(sdk, "Logout");
        call(sdk, "GetLoginStatus", "GetLoginStatusFailed");
    }

    @Test
    public void gameServerAcceptsTheLoginSidOnly() throws Exception {
        SuperSdkActivity sdk = loggedIn();
        String sid = new SharedPreferencesUtils(activity).getSid();
        call(sdk, "SendSidToServer " + sid + " http://localhost:18080/game/sid", "SendSidToServerSuccess");
        // An unknown sid gets a non-zero code, so the server's message is the error; port 1
        // refuses the connection, so the exception text arrives instead.
        assertEquals("Unknown sid", call(sdk, "SendSidToServer x http://localhost:18080/game/sid", "SendSidToServerFailed"));
        assertTrue(call(sdk, "SendSidToServer " + sid + " http://localhost:1/", "SendSidToServerFailed").contains("refused"));
    }

    /**
     * Fills the form by child position, account then password, presses OK and waits for result.
     */
    static String bind(SuperSdkActivity sdk, String account, String result) throws Exception {
        call(sdk, "ShowGuestBinding");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) Shadows.shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return await(result);
    }

    @Test
    public void guestBindingMakesTheGuestAMemberOnce() throws Exception {
        SuperSdkActivity sdk = loggedIn();
        String account = "member" + UnityHostExample.devices;
        assertTrue(bind(sdk, account, "GuestBindingSuccess").contains(account));
        // The asserts expect status to fail after binding, so a new login comes before the second
        // bind, which the server refuses.
        call(sdk, "GetLoginStatus", "GetLoginStatusFailed");
        call(sdk, "StartLogin", "LoginSuccess");
        assertEquals("Account is already bound", bind(sdk, "other", "GuestBindingFailed"));
    }

    @Test
    public void accountVerificationAndStore() throws Exception {
        SuperSdkActivity sdk = loggedIn();
        assertTrue(call(sdk, "AccountVerification", "AccountVerificationSuccess").contains("\"mobileValidation\":false"));
        assertTrue(call(sdk, "GetProductList", "GetProductListSuccess").contains("gem_60"));
        // The server refuses payment until server.paid is set.
        assertEquals("Payment was not completed", call(sdk, "StartPurchase gem_60 0 x", "PurchaseFailed"));
        server.paid = true;
        call(sdk, "StartPurchase gem_60 0 x", "PurchaseSuccess");
        // After finalize, the purchase fails with the billing guard's local message.
        sdk.finalize();
        assertEquals("Billing is not ready", call(sdk, "StartPurchase gem_60 0 x", "PurchaseFailed"));
        server.paid = false;
    }
}
