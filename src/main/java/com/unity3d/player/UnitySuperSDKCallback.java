package com.unity3d.player;

/**
 * Results sent to Unity. Success methods get the JSON from ObjectToJson, which may be "". Failure
 * methods get the SDK error message, except AdFailedToLoad, which gets the ad unit id, and
 * InitializeAdFailed, which gets nothing.
 */
interface UnitySuperSDKCallback {

        void LoginSuccess(String info);

        void LoginFailed(String error);

        void SendSidToServerSuccess(String info);

        void SendSidToServerFailed(String error);

        void GuestBindingSuccess(String info);

        void GuestBindingFailed(String error);

        void ShowMemberCenterSuccess(String info);

        void ShowMemberCenterFailed(String error);

        void PurchaseSuccess();

        void PurchaseFailed(String error);

        void GetProductListSuccess(String info);

        void GetProductListFailed(String error);

        void FacebookShareLinkSuccess(String info);

        void FacebookShareLinkFailed(String error);

        void ShowAnnouncementClose(String info);

        void ShowAnnouncementFail(String error);

        void GetLoginStatusSuccess(String info);

        void GetLoginStatusFailed(String error);

        void AccountVerificationSuccess(String info);

        void AccountVerificationFailed(String error);

        void ShowQuestionnaireSuccess(String info);

        void ShowQuestionnaireFailed(String error);

        void InitializeAd();

        void InitializeAdFailed();

        void AdFailedToLoad(String error);

        void OnAdLoaded(String id);

        /**
         * Receives the SDK's error string for the failed show.
         */
        void OnAdFailedToShow(String error);

        void OnAdDismissed();

}
