/*
 * Bridges Unity calls to SuperSDKManager. Each public method forwards its arguments, sometimes
 * wrapped in an IabModel, RewardedAdModel or Bundle, and turns each SDK result it passes on into
 * one UnitySuperSDKCallback call. Success carries the Info as JSON from ObjectToJson, and failure
 * carries the error message. One object is kept in a static field and reused, together with the
 * context it was first built with. Logout, StartPurchase, ShowGuestBinding and the rewarded-ad
 * methods cast that context to Activity, so it must be an Activity for them to run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.OnInitializationListener;
import com.fenranix.auth.listener.OnRewardedAdLoadListener;
import com.fenranix.auth.listener.OnRewardedAdShowListener;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.RewardedAdModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SuperSdkActivity {

    /**
     * The constructor sets this field, so the first object built is the one every later
     * sharedInstance call returns.
     */
    private static SuperSdkActivity instance;
    private final Context mContext;
    private static final String TAG = "SuperSdkActivity";
    private SuperSDKManager superSDKManager;


    /**
     * A null context returns null without touching the shared object. Otherwise the first call
     * builds the object and later calls return it, ignoring their own context. Example:
     * sharedInstance(a) followed by sharedInstance(b) both yield the object bound to a.
     */
    public static SuperSdkActivity sharedInstance(Context context) {
        if (context == null) {
            Log.e(TAG, "sharedInstance: App context is required to get sdk instance");
            return null;
        }
        if (instance == null) {
            return new SuperSdkActivity(context);
        }
        return instance;
    }


    private SuperSdkActivity(Context context) {
        mContext = context;
        superSDKManager = SuperSDKManager.instance(context);
        instance = this;
    }

    /**
     * finishBilling runs only when the collector finalizes this object, which cannot happen while
     * the static instance field still refers to it.
     */
    @Override
    protected void finalize() {
        superSDKManager.finishBilling();
    }

    /**
     * Builds a JSON object from the seven Info fields. org.json removes a key whose value is null,
     * so absent fields are left out rather than written as null. Any exception, including one from
     * a null object, is caught and leaves the result as the empty string, which the finally block
     * still logs as 0 chars.
     */
    public String ObjectToJson(Info object) {
        String jsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callbackType", object.getCallbackType());
            jsonObject.put("session", object.getSession());
            jsonObject.put("decryptAccount", object.getDecryptAccount());
            jsonObject.put("debugWhitelist", object.getDebugWhitelist());
            jsonObject.put("data", object.getData());
            jsonObject.put("mobileValidation", object.getMobileValidation());
            jsonObject.put("emailValidation", object.getEmailValidation());

            Log.d(TAG, "ObjectToJson: " + object.getCallbackType() + ":" + object.getDebugWhitelist());
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "ObjectToJson: " + jsonStr.length() + " chars");
        }
        return jsonStr;
    }

    /**
     * 初始化
     */
    public void Initialize() {
        Log.d(TAG, "Initialize: ");
        // The game id and game key come from string resources. The first and last arguments are
        // passed as the constants 1 and 0.
        superSDKManager.initialize(1, mContext.getString(R.string.gameId), mContext.getString(R.string.gameKey),
                0);
    }

    /**
     * 設置 log
     */
    public void SetLog(boolean setLogEnable, int setLogLevel) {
        Log.d(TAG, "SetLog: ");
        /* 設置是否可顯示 log */
        superSDKManager.setLogEnable(setLogEnable);
        /* 設置顯示的 log 級別 */
        superSDKManager.setLogLevel(setLogLevel);
    }

    /**
     * 開始執行登入動作
     */
    public void StartLogin(UnitySuperSDKCallback mCallback) {
        // The SDK answers through the anonymous callback. Success serializes the Info for Unity;
        // failure passes only the error message.
        superSDKManager.startLogin(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                Log.d(TAG, " login onSuccess");
                mCallback.LoginSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                Log.e(TAG, "logion onFail: " + errorInfo);
                mCallback.LoginFailed(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * 登出
     */
    public void Logout() {
        // Throws ClassCastException if the shared context is not an Activity.
        superSDKManager.logout((Activity)mContext);
    }

    /**
     * 送出 sid 給遊戲伺服器做驗證
     */
    public void SendSidToServer(String sid, String sidToServerUrl, UnitySuperSDKCallback mCallback) {
        Log.e("tag",sidToServerUrl);
        // The sid and the server URL go straight to the SDK, which reports the outcome through the
        // callback.
        superSDKManager.sendSidToServer(sid, sidToServerUrl, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                mCallback.SendSidToServerSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.SendSidToServerFailed(errorInfo.getErrorMessage());
            }
        });
    }


    /**
     * 內購
     */
    public void StartPurchase(String productId, String standAlone, String extra, UnitySuperSDKCallback mCallback ) {
        // The three purchase strings are copied into an IabModel. On success Unity gets only the
        // signal, with no data.
        IabModel iabModel = new IabModel();
        iabModel.setProductId(productId);
        iabModel.setStandAlone(standAlone);
        iabModel.setExtra(extra);

        superSDKManager.startPurchase((Activity)mContext, iabModel, new PurchaseCallback() {
            @Override
            public void onSuccess() {
                mCallback.PurchaseSuccess();
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.PurchaseFailed(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * 顯示遊客綁定
     */
    public void ShowGuestBinding(UnitySuperSDKCallback mCallback) {
        superSDKManager.showGuestBinding(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                // Only a GuestBinding result is forwarded: the SDK session is logged out first,
                // and then Unity gets the JSON. Any other callback type produces no Unity call.
                // The logout uses the shared instance's context, which equals mContext when this
                // is the shared object.
                if ("GuestBinding".equals(info.getCallbackType())) {

                    superSDKManager.logout((Activity)instance.mContext);

                    mCallback.GuestBindingSuccess(ObjectToJson(info));
                    Log.e(TAG, " ShowGuestBinding " );
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.GuestBindingFailed(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * 顯示會員中心
     */

    public void ShowMemberCenter(UnitySuperSDKCallback mCallback) {
        Log.e(TAG, "ShowMemberCenter " );
        superSDKManager.showMemberCenter(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                // The callback-type checks only choose a log line. Every success, Logout and
                // MobileVerified included, is forwarded to Unity.
                if (info.getCallbackType().equals("Logout")) {
                    Log.e(TAG, "ShowMemberCenter 登出成功" );
                } else if (info.getCallbackType().equals("MobileVerified")) {
                    Log.e(TAG, "ShowMemberCenter 會員手機認證成功" );
                }
                mCallback.ShowMemberCenterSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.ShowMemberCenterFailed(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * 取得商品列表
     */
    public void GetProductList(UnitySuperSDKCallback mCallback ) {
        superSDKManager.getProductList(new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                mCallback.GetProductListSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.GetProductListFailed(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * FB 分享
     */
    public void FaceBookShareLink(String link, UnitySuperSDKCallback mCallback )
    {

        Log.e(TAG, "FaceBookShareLink: " + link );

        superSDKManager.facebookShareLink(mContext, link, new SuperSDKCallback() {

            @Override
            public void onSuccess(Info info) {
                // Successes of any other callback type are dropped, so Unity hears only of
                // FacebookShareLink results.
                if ("FacebookShareLink".equals(info.getCallbackType())) {
                    mCallback.FacebookShareLinkSuccess(ObjectToJson(info));
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.FacebookShareLinkFailed(errorInfo.getErrorMessage());
            }
        });
    }


    public void LogEvent(String eventName, String key, String value, String server) {
        // The event carries one caller-chosen pair plus the server name. Example:
        // LogEvent("level_up", "level", "5", "s1") sends {level=5, server=s1}. A key of "server"
        // is overwritten by the server argument.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        bundle.putString("server", server);
        superSDKManager.logEvent(mContext, eventName, bundle);
    }

    /**
     * 公告
     */
    public void ShowAnnouncement(UnitySuperSDKCallback mCallback ) {
        superSDKManager.showAnnouncement(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                // A successful announcement result is reported to Unity as the announcement
                // closing.
                mCallback.ShowAnnouncementClose(ObjectToJson(info));
            }
            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.ShowAnnouncementFail(errorInfo.getErrorMessage());
            }
        });
    }

    public void SetSdkLanguage( int language ) {
        superSDKManager.setSdkLanguage(language);
    }

 //取得登入狀態並取得加密帳號
    public void GetLoginStatus(UnitySuperSDKCallback mCallback) {
        // On success, the login status Info, including its decryptAccount field, goes to Unity as
        // JSON.
        superSDKManager.getLoginStatus(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                mCallback.GetLoginStatusSuccess(ObjectToJson(info));
             }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                 mCallback.GetLoginStatusFailed(errorInfo.getErrorMessage());
             }
        });
    }


    public void DebugMode() {
        superSDKManager.debugMode(mContext);
    }

    public void SetAlertEnable(boolean setEnable) {
        superSDKManager.setAlertEnable(setEnable);
    }

    public void SetCCBModeEnable(boolean setCCBEnable) {
        superSDKManager.setCCBModeEnable(setCCBEnable);
    }

    public void AccountVerification(UnitySuperSDKCallback mCallback) {
        superSDKManager.accountVerification(mContext, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                mCallback.AccountVerificationSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.AccountVerificationFailed(errorInfo.getErrorMessage());
            }
        });
    }

    public void ShowQuestionnaire( String questionnaireId, UnitySuperSDKCallback mCallback) {
        superSDKManager.showQuestionnaire(mContext, questionnaireId, new SuperSDKCallback() {
            @Override
            public void onSuccess(Info info) {
                mCallback.ShowQuestionnaireSuccess(ObjectToJson(info));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                mCallback.ShowQuestionnaireFailed(errorInfo.getErrorMessage());
            }
        });
    }

    public void InitializeAd(String[] mAdUnitIds , UnitySuperSDKCallback mCallback) {
        Log.d(TAG, "InitializeAd" );
        // A null array becomes an empty list, so the SDK always receives a list. Otherwise order
        // is kept; for example, {"a","b"} becomes [a, b].
        List<String> adUnitIds = new LinkedList<>();
        if(mAdUnitIds !=null ){
            for (int i = 0; i < mAdUnitIds.length; i++) {
                adUnitIds.add(mAdUnitIds[i]);
            }
        }

        superSDKManager.initializeAd(adUnitIds, new OnInitializationListener() {
            @Override
            public void onComplete() {
                Log.d(TAG, "InitializeAd complete");
                mCallback.InitializeAd();
            }

            @Override
            public void onFail() {
                Log.e(TAG, "onFail:广告sdk初始化失败");
                mCallback.InitializeAdFailed();

            }
        });
    }

    public void RewardedAdLoad(String id, UnitySuperSDKCallback mCallback) {
        ((Activity)mContext).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                superSDKManager.rewardedAdLoad(id, new OnRewardedAdLoadListener() {
                    @Override
                    public void onAdFailedToLoad(String error) {
                        // Unity receives the ad unit id here, and the SDK's error text is dropped.
                        mCallback.AdFailedToLoad(id);
                    }

                    // Loading progress is ignored.
                    @Override
                    public void onAdLoading() {

                    }

                    @Override
                    public void onAdLoaded() {
                        mCallback.OnAdLoaded(id);
                    }
                });
            }
        });
    }

    public void RewardedAdShow(String id, String roleId, String orderID, String extra, UnitySuperSDKCallback mCallback) {
            //广告展示

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onAdShowedStart");
                            // The model gathers the unit id, role id, order id and extra string
                            // for this one show request.
                            RewardedAdModel rewardedAdModel = new RewardedAdModel();
                            rewardedAdModel.setAdUnitId(id);
                            rewardedAdModel.setRoleId(roleId);
                            rewardedAdModel.setOrderId(orderID);
                            rewardedAdModel.setExtra(extra);
                            superSDKManager.rewardedAdShow((Activity)mContext, rewardedAdModel, new OnRewardedAdShowListener() {
                                // Showing and earning a reward are only logged. Unity is told only
                                // of a failure to show or of dismissal, so no reward is reported
                                // to it separately.
                                @Override
                                public void onAdShowed() {
                                    Log.d(TAG, "onAdShowed");
                                }

                                @Override
                                public void onAdFailedToShow(String error) {
                                    mCallback.OnAdFailedToShow(error);
                                    Log.d(TAG, "onAdFailedToShow");
                                }

                                @Override
                                public void onAdDismissed() {
                                    mCallback.OnAdDismissed();
                                    Log.d(TAG, "onAdDismissed");
                                }

                                @Override
                                public void onUserEarnedReward() {
                                    Log.d(TAG, "onUserEarnedReward");
                                }
                            });
                        }
                    });
                }
            });


    }
}
