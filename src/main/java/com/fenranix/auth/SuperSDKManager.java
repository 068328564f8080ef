/*
 * A process-wide singleton that builds signed field maps, POSTs them on a background thread and
 * returns each JSON answer or error to the caller's listener on the main thread. initialize sets
 * the static game id and key that field maps and signatures read, and it opens billing, so it
 * belongs before any server call. Login saves sid, session and the encrypted account in
 * preferences, and status, binding, verification, purchase and the questionnaire read them back.
 * Rewarded ads pass through two in-memory tables: ids registered by initializeAd, then answers
 * kept by rewardedAdLoad until one show consumes them.
 */
package com.fenranix.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.listener.OnInitializationListener;
import com.fenranix.auth.listener.OnRewardedAdLoadListener;
import com.fenranix.auth.listener.OnRewardedAdShowListener;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.RewardedAdModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class SuperSDKManager {
    private static final String QUESTIONNAIRE_URL = "https://support.sdk.example/questionnaire/?";

    /**
     * Null until initialize assigns this instance's logger to it.
     */
    public static Logger mLogger;
    /**
     * Set by showMemberCenter just before it starts the member center activity, and holds the most
     * recent callback.
     */
    public static SuperSDKCallback mSuperSDKCallback;
    public static String gameID;
    /**
     * Appended to every signature's input and hashed into the AES key for the stored account; null
     * before initialize.
     */
    public static String gameKey;
    /**
     * Client address from the last login reply; it is empty if the reply has no ip.
     */
    public static String ip;
    /** 0 landscape, 1 portrait. */
    public static int screenOrientation;

    private static SuperSDKManager instance;

    /**
     * Always the application context, so the singleton keeps no activity alive.
     */
    private final Context context;
    private final Logger logger = new Logger();
    /**
     * Bound to the main looper, so replies, failures, toasts and dialogs all run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferencesUtils preferences;
    /**
     * Ids accepted by initializeAd; later calls add to them and nothing removes any.
     */
    private final Set<String> adUnitIds = new HashSet<>();
    /**
     * Last load answer per ad unit. A reload replaces it and a show removes it, so each load
     * allows one show.
     */
    private final Map<String, JSONObject> loadedAds = new HashMap<>();
    /**
     * When true, fail() also shows each error as a short toast.
     */
    private boolean alertEnable = true;
    private boolean ccbModeEnable;
    /**
     * Set by initialize and cleared by finishBilling; startPurchase fails locally while it is
     * false, including before initialize.
     */
    private boolean billing;

    /**
     * Gets the parsed answer of a request whose code was 0, on the main thread.
     */
    public interface Reply {
        void on(JSONObject json);
    }

    public interface Fail {
        void onFail(ErrorInfo errorInfo);
    }

    private SuperSDKManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = new SharedPreferencesUtils(this.context);
    }

    /**
     * The first call's context builds the instance and later contexts are ignored; synchronized so
     * concurrent first calls create only one.
     */
    public static synchronized SuperSDKManager instance(Context context) {
        if (instance == null) {
            instance = new SuperSDKManager(context);
        }
        return instance;
    }

    public void initialize(int orientation, String gameId, String key, int language) {
        screenOrientation = orientation;
        gameID = gameId;
        gameKey = key;
        LocaleManager.setLanguage(language);
        // Shares this instance's logger, so setLogEnable and setLogLevel also affect mLogger.
        mLogger = logger;
        billing = true;
    }

    public void setLogEnable(boolean logEnable) {
        logger.setLogEnable(logEnable);
    }

    public void setLogLevel(int logLevel) {
        logger.setLogLevel(logLevel);
    }

    public void setSdkLanguage(int language) {
        LocaleManager.setLanguage(language);
    }

    public void setAlertEnable(boolean alertEnable) {
        this.alertEnable = alertEnable;
    }

    public void setCCBModeEnable(boolean ccbModeEnable) {
        this.ccbModeEnable = ccbModeEnable;
    }

    /**
     * Turns on logging at every level and toasts the ANDROID_ID device id.
     */
    public void debugMode(Context context) {
        logger.setLogEnable(true);
        logger.setLogLevel(0);
        Toast.makeText(context, "Device id: " + deviceId(), Toast.LENGTH_LONG).show();
    }

    /** POSTs the map, signed unless it is already, to a server path or url; an answer with code 0 goes to reply. */
    public void post(String url, MapCommponent map, Fail fail, Reply reply) {
        // A target starting with http is used as is; a path such as login is appended to the
        // sdk_server_url string resource.
        String target = url.startsWith("http") ? url : context.getString(R.string.sdk_server_url) + url;
        // A map that already holds verify is sent as given. Otherwise verify is added last,
        // computed over the values present now, so later puts on this map are not covered.
        if (!map.getMap().containsKey("verify")) {
            map.setVerify(EncryptionUtils.md5VerifyCode2(map.getMap()));
        }
        logger.showLog(1, "post " + target);
        // Android does not allow network I/O on the main thread, so the request runs on a new
        // thread.
        new Thread(() -> {
            JSONObject json = null;
            String error;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : map.getMap().entrySet()) {
                    // Form-encoded in insertion order; values are never null because
                    // MapCommponent.put stores null as empty.
                    body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                // The \A delimiter makes next() return the whole body; an HTTP error status or a
                // body that is not JSON throws into the catch.
                json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // Only code 0 succeeds. A missing code counts as -1, so the server's message,
                // empty if absent, becomes the error.
                error = json.optInt("code", -1) == 0 ? null : json.optString("message");
            } catch (Exception e) {
                // For example, a refused connection; a null message becomes the text null.
                error = String.valueOf(e.getMessage());
            }
            JSONObject answer = json;
            String message = error;
            // Exactly one of reply or fail runs, back on the main thread.
            handler.post(() -> {
                if (message == null) {
                    reply.on(answer);
                } else {
                    fail(fail, message);
                }
            });
        }).start();
    }

    /**
     * Shared path for server and local failures: the error is logged at level 3, toasted if alerts
     * are on, then handed to the listener as ErrorInfo.
     */
    private void fail(Fail fail, String error) {
        logger.showLog(3, error);
        if (alertEnable) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
        fail.onFail(new ErrorInfo(error));
    }

    private String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private MapCommponent gameMap() {
        return new MapCommponent().put("game_id", gameID);
    }

    /**
     * Fields start with game_id, then session, taken from preferences and empty when logged out.
     */
    private MapCommponent sessionMap() {
        return gameMap().put("session", preferences.getSession());
    }

    public void startLogin(Context context, SuperSDKCallback callback) {
        // Login fields in order: game_id, device_id, ccb, where ccb is 1 or 0 from
        // setCCBModeEnable.
        post("login", gameMap().put("device_id", deviceId()).put("ccb", ccbModeEnable ? "1" : "0"), callback::onFail, json -> {
            String account = json.optString("account");
            String session = json.optString("session");
            ip = json.optString("ip");
            preferences.save(json.optString("sid"), account, session);
            callback.onSuccess(Info.newBuilder().setCallbackType("Login").setSession(session).setDecryptAccount(account)
                    .setDebugWhitelist(json.optBoolean("debug_whitelist"))
                    .setMobileValidation(json.optBoolean("mobile_validation"))
                    .setEmailValidation(json.optBoolean("email_validation")).setData(json).build());
        });
    }

    public void logout(Activity activity) {
        // Removes sid, session and account alike, so getLoginStatus and showQuestionnaire fail
        // until the next login.
        preferences.clear();
    }

    public void getLoginStatus(Context context, SuperSDKCallback callback) {
        String session = preferences.getSession();
        if (StringUtils.isEmpty(session)) {
            fail(callback::onFail, "Not logged in");
            return;
        }
        callback.onSuccess(Info.newBuilder().setCallbackType("LoginStatus").setSession(session)
                .setDecryptAccount(preferences.getDecryptAccount()).build());
    }

    public void sendSidToServer(String sid, String url, SuperSDKCallback callback) {
        // The map holds only sid, so the signature covers just the sid and the key; url may be the
        // full address of another server.
        post(url, new MapCommponent().put("sid", sid), callback::onFail,
                json -> callback.onSuccess(Info.newBuilder().setCallbackType("SendSidToServer").setData(json).build()));
    }

    public void showGuestBinding(Context context, SuperSDKCallback callback) {
        EditText account = new EditText(context);
        account.setHint(R.string.account);
        EditText password = new EditText(context);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(account);
        form.addView(password);
        new AlertDialog.Builder(context).setTitle(R.string.guest_binding).setView(form)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Built when OK is pressed, with fields game_id, session, account, password.
                    MapCommponent map = sessionMap().put("account", account.getText().toString())
                            .put("password", password.getText().toString());
                    post("bind", map, callback::onFail, json -> callback.onSuccess(Info.newBuilder()
                            .setCallbackType("GuestBinding").setDecryptAccount(json.optString("account")).setData(json).build()));
                }).show();
    }

    public void showMemberCenter(Context context, SuperSDKCallback callback) {
        // The started activity gets only the stored sid, as extra_sid.
        mSuperSDKCallback = callback;
        context.startActivity(new Intent(context, MemberCenterActivity.class).putExtra("extra_sid", preferences.getSid()));
    }

    public void accountVerification(Context context, SuperSDKCallback callback) {
        post("status", sessionMap(), callback::onFail, json -> callback.onSuccess(Info.newBuilder()
                .setCallbackType("AccountVerification").setMobileValidation(json.optBoolean("mobile_validation"))
                .setEmailValidation(json.optBoolean("email_validation")).setData(json).build()));
    }

    public void getProductList(SuperSDKCallback callback) {
        post("products", gameMap(), callback::onFail,
                json -> callback.onSuccess(Info.newBuilder().setCallbackType("ProductList").setData(json).build()));
    }

    public void startPurchase(Activity activity, IabModel iabModel, PurchaseCallback callback) {
        if (!billing) {
            fail(callback::onFail, "Billing is not ready");
            return;
        }
        // Field order is game_id, session, sid, product_id, stand_alone, extra; success carries no
        // data.
        post("purchase", sessionMap().put("sid", preferences.getSid()).put("product_id", iabModel.getProductId())
                .put("stand_alone", iabModel.getStandAlone()).put("extra", iabModel.getExtra()), callback::onFail,
                json -> callback.onSuccess());
    }

    public void finishBilling() {
        billing = false;
    }

    public void showAnnouncement(Context context, SuperSDKCallback callback) {
        // len is tw or en from LocaleManager; success is reported only when the dialog is
        // dismissed, with the answer as data.
        post("announcement", gameMap().put("len", LocaleManager.isTWLanguage() ? "tw" : "en"), callback::onFail, json -> new AlertDialog.Builder(context)
                .setMessage(json.optString("content")).setPositiveButton(R.string.close, null)
                .setOnDismissListener(dialog -> callback.onSuccess(
                        Info.newBuilder().setCallbackType("Announcement").setData(json).build())).show());
    }

    public void showQuestionnaire(Context context, String questionnaireId, SuperSDKCallback callback) {
        String account = preferences.getDecryptAccount();
        // Needs a stored account; an empty decrypt result counts as logged out.
        if (StringUtils.isEmpty(account)) {
            fail(callback::onFail, "Not logged in");
            return;
        }
        MapCommponent map = gameMap().put("account", account).put("sid", preferences.getSid())
                .put("questionnaire_id", questionnaireId);
        // Fields become query parameters in map order, then time (seconds at map creation) and
        // verify, which is computed over the map's values only.
        Uri.Builder uri = Uri.parse(QUESTIONNAIRE_URL).buildUpon();
        for (Map.Entry<String, String> field : map.getMap().entrySet()) {
            uri.appendQueryParameter(field.getKey(), field.getValue());
        }
        String url = uri.appendQueryParameter("time", String.valueOf(map.getTime()))
                .appendQueryParameter("verify", EncryptionUtils.md5VerifyCode2(map.getMap())).toString();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Success comes as soon as the view intent is started, with the built url as data.
        callback.onSuccess(Info.newBuilder().setCallbackType("Questionnaire").setData(url).build());
    }

    public void facebookShareLink(Context context, String link, SuperSDKCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.katana")
                .putExtra(Intent.EXTRA_TEXT, link);
        // With no activity to take the intent, the call fails here instead of startActivity
        // throwing.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            fail(callback::onFail, "Facebook app is not installed");
            return;
        }
        context.startActivity(intent);
        callback.onSuccess(Info.newBuilder().setCallbackType("FacebookShareLink").setData(link).build());
    }

    public void logEvent(Context context, String eventName, Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        // Each bundle entry is copied into the map that AppsFlyerLib takes.
        for (String key : bundle.keySet()) {
            values.put(key, bundle.get(key));
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    public void initializeAd(List<String> ids, OnInitializationListener listener) {
        // The listener gets no message, though fail() still logs and toasts it; otherwise the ids
        // add to earlier ones.
        if (ids.isEmpty()) {
            fail(error -> listener.onFail(), "No ad unit ids");
            return;
        }
        adUnitIds.addAll(ids);
        listener.onComplete();
    }

    public void rewardedAdLoad(String id, OnRewardedAdLoadListener listener) {
        // Fires first on every call, even one that then fails at once.
        listener.onAdLoading();
        Fail fail = error -> listener.onAdFailedToLoad(error.getErrorMessage());
        if (!adUnitIds.contains(id)) {
            fail(fail, "Ad unit " + id + " is not initialized");
            return;
        }
        post("ad", gameMap().put("ad_unit_id", id), fail, json -> {
            // Replaces any earlier answer for this id.
            loadedAds.put(id, json);
            listener.onAdLoaded();
        });
    }

    public void rewardedAdShow(Activity activity, RewardedAdModel model, OnRewardedAdShowListener listener) {
        // remove consumes the answer, so a second show without a new load fails.
        JSONObject ad = loadedAds.remove(model.getAdUnitId());
        if (ad == null) {
            fail(error -> listener.onAdFailedToShow(error.getErrorMessage()), "Ad " + model.getAdUnitId() + " is not loaded");
            return;
        }
        new AlertDialog.Builder(activity).setMessage(ad.optString("content")).setPositiveButton(R.string.close, null)
                .setOnDismissListener(dialog -> {
                    // The reward request starts on dismiss. Its failures are logged and toasted
                    // but not passed on, and since the post is asynchronous, onUserEarnedReward
                    // comes after onAdDismissed.
                    post("reward", gameMap().put("fill_id", ad.optString("fill_id")).put("role_id", model.getRoleId())
                            .put("order_id", model.getOrderId()).put("extra", model.getExtra()), error -> { },
                            json -> listener.onUserEarnedReward());
                    listener.onAdDismissed();
                }).show();
        // Called right after show() returns, before the user closes the dialog.
        listener.onAdShowed();
    }
}
