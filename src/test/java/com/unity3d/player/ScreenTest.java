/*
 * Drives the member center and other SDK features as the Unity side would, through
 * UnityHostExample's helpers. call invokes a bridge method by name and runs the main looper. await
 * polls for a named callback and removes the first match from the shared list, so each expected
 * callback is awaited once. The helpers also share the host activity and local server, which the
 * tests read for started intents, SMS codes and recorded rewards.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityHostExample.activity;
import static com.unity3d.player.UnityHostExample.await;
import static com.unity3d.player.UnityHostExample.call;
import static com.unity3d.player.UnityHostExample.start;
import static com.unity3d.player.UnityHostExample.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.fenranix.auth.R;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The member center as the SDK starts it; announcement, questionnaire, share, event and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    SuperSdkActivity sdk;
    MemberCenterActivity screen;
    SharedPreferencesUtils stored;

    void open() throws Exception {
        sdk = BridgeTest.loggedIn();
        call(sdk, "ShowMemberCenter");
        // Robolectric only records the start, so the screen is built by hand from this intent
        // below; reading it also takes it off the queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        stored = new SharedPreferencesUtils(activity);
        assertEquals(stored.getSid(), intent.getStringExtra("extra_sid"));
        screen = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
    }

    /** Clicks a second on (the screen drops quicker clicks); gives the verification dialog's view. */
    View click(int id) {
        // Advancing the clock a second first keeps two clicks in a row from being dropped as too
        // quick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("member verification");
        // null means no verification dialog is showing; verificationChecksTheSmsCode clicks the
        // account field just to read this.
        return dialog == null ? null : dialog.getView();
    }

    static AlertDialog dialog() throws Exception {
        // Polls up to five seconds, but once any dialog has been shown it returns at once, so
        // callers rely on click having shown the new one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void memberCenterShowsTheAccountBackAndLogoutClose() throws Exception {
        open();
        assertEquals(stored.getDecryptAccount(), ((EditText) screen.findViewById(R.id.edtAccount)).getText().toString());
        click(R.id.btn_back);
        assertTrue(screen.isFinishing());
        open();
        click(R.id.btnLogout);
        assertTrue(await("ShowMemberCenterSuccess").contains("\"Logout\""));
        assertEquals("", stored.getSession());
    }

    @Test
    public void customerServiceOpensTheSignedPageOnlyWhenLoggedIn() throws Exception {
        open();
        click(R.id.btnServicerQuestion);
        String page = shadowOf(screen).getNextStartedActivity().getDataString();
        // The page carries sid, platform G and time, and ends in a 32-hex-digit verify, the form
        // of the server's MD5 signatures.
        assertTrue(page.contains("&sid=" + stored.getSid() + "&platform=G&time="));
        assertTrue(page.matches(".*&verify=\\p{XDigit}{32}"));
        call(sdk, "Logout");
        click(R.id.btnServicerQuestion);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.uninitialization), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verificationChecksTheSmsCode() throws Exception {
        open();
        // Opens the dialog and cancels it; the next click then finds no dialog, which shows that
        // cancel closed it.
        click(R.id.btnSecretMail).findViewById(R.id.btnCancel).performClick();
        assertNull(click(R.id.edtAccount));
        View dialog = click(R.id.btnSecretMail);
        ((EditText) dialog.findViewById(R.id.edtPhone)).setText("0912");
        EditText code = dialog.findViewById(R.id.edtCode);
        // A one-digit code cannot match the server's six-digit codes, and none has been sent yet,
        // so the server answers "Wrong code".
        code.setText("1");
        dialog.findViewById(R.id.btnVerify).performClick();
        assertEquals("Wrong code", await("ShowMemberCenterFailed"));
        assertEquals(dialog, click(R.id.edtAccount));
        dialog.findViewById(R.id.btnSendCode).performClick();
        // The server keeps the last code sent to each phone and drops it at the next verify,
        // whether it matched or not.
        assertTrue(await(() -> server.codes.containsKey("0912"), 5000));
        code.setText(server.codes.get("0912"));
        dialog.findViewById(R.id.btnVerify).performClick();
        assertTrue(await("ShowMemberCenterSuccess").contains("\"MobileVerified\""));
        assertNull(click(R.id.edtAccount));
    }

    @Test
    public void deleteAccountAsksThenDeletesAndLogsOut() throws Exception {
        open();
        String account = stored.getDecryptAccount();
        click(R.id.btnDeleteAccount);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.btnDeleteAccount);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await("ShowMemberCenterSuccess").contains("\"Logout\""));
        // The server drops the deleted account's device link, so logging in again from this device
        // makes a new guest with the next number, under another name.
        assertFalse(call(sdk, "StartLogin", "LoginSuccess").contains(account));
        call(sdk, "Logout");
        click(R.id.btnDeleteAccount);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logged out, the request names no account, and this is the message of the server's
        // required-value check.
        assertEquals("account is required", await("ShowMemberCenterFailed"));
    }

    @Test
    public void announcementInTheSdkLanguageReportsItsClosing() throws Exception {
        sdk = BridgeTest.loggedIn();
        // Language 2 must select English, as the message is compared with the server's "en" text.
        call(sdk, "SetSdkLanguage 2");
        call(sdk, "ShowAnnouncement");
        assertEquals(server.announcements.get("en"), shadowOf(dialog()).getMessage());
        dialog().dismiss();
        assertTrue(await("ShowAnnouncementClose").contains("\"Announcement\""));
    }

    @Test
    public void questionnaireShareAndEventLeaveTheGame() throws Exception {
        sdk = BridgeTest.loggedIn();
        call(sdk, "ShowQuestionnaire q1", "ShowQuestionnaireSuccess");
        String page = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(page.matches(".*questionnaire_id=q1&time=\\d+&verify=\\p{XDigit}{32}"));
        call(sdk, "Logout");
        assertEquals("Not logged in", call(sdk, "ShowQuestionnaire q1", "ShowQuestionnaireFailed"));
        call(sdk, "FaceBookShareLink https://game.example/", "FacebookShareLinkFailed");
        ComponentName share = new ComponentName("com.facebook.katana", "Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity in that package that answers ACTION_SEND text/plain, so the second
        // share finds a target.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        call(sdk, "FaceBookShareLink https://game.example/", "FacebookShareLinkSuccess");
        assertEquals("https://game.example/", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Debug logging makes the library write its sendTrackingWithEvent line, which the poll
        // below reads from the log under that tag.
        AppsFlyerLib.getInstance().setDebugLog(true);
        call(sdk, "LogEvent level_up level 5 s1");
        assertTrue(await(() -> BridgeTest.log("AppsFlyer_6.12.2").contains("sendTrackingWithEvent: level_up"), 5000));
    }

    @Test
    public void rewardedAdLoadsShowsOnceAndRecordsTheReward() throws Exception {
        sdk = start();
        call(sdk, "Initialize");
        // "," goes in as a list, and in Java ",".split(",") is an empty array, so no ad unit is
        // given and initialization fails.
        call(sdk, "InitializeAd ,", "InitializeAdFailed");
        call(sdk, "InitializeAd a1", "InitializeAd");
        // a2 was not among the initialized units, so loading it fails and the callback carries its
        // id.
        assertEquals("a2", call(sdk, "RewardedAdLoad a2", "AdFailedToLoad"));
        assertEquals("Ad a1 is not loaded", call(sdk, "RewardedAdShow a1 r1 o1 e", "OnAdFailedToShow"));
        call(sdk, "RewardedAdLoad a1", "OnAdLoaded");
        call(sdk, "RewardedAdShow a1 r1 o1 e");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("OnAdDismissed");
        // The server records a reward as unit, role, order and extra joined by spaces, and removes
        // the ad's fill.
        assertTrue(await(() -> server.rewards.contains("a1 r1 o1 e"), 5000));
        call(sdk, "RewardedAdShow a1 r1 o1 e", "OnAdFailedToShow");
    }
}
