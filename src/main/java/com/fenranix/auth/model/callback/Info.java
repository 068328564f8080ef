/*
 * build returns the same object, so builder and result are one mutable instance and setters called
 * after build still change it. Fields left unset stay null or false; for example, a LoginStatus
 * Info has false validation flags. callbackType names the producing call, such as Login or
 * Questionnaire. data is the server's JSON answer for request-backed calls but a String for the
 * questionnaire url or a shared link, so readers have to check its type.
 */
package com.fenranix.auth.model.callback;

/** A result for the game; newBuilder() gives an empty one whose setters chain. */
public class Info {
    private String callbackType;
    private String session;
    private String decryptAccount;
    private boolean debugWhitelist;
    private boolean mobileValidation;
    private boolean emailValidation;
    private Object data;

    public static Info newBuilder() {
        return new Info();
    }

    public Info build() {
        return this;
    }

    public Info setCallbackType(String callbackType) {
        this.callbackType = callbackType;
        return this;
    }

    public Info setSession(String session) {
        this.session = session;
        return this;
    }

    public Info setDecryptAccount(String decryptAccount) {
        this.decryptAccount = decryptAccount;
        return this;
    }

    public Info setDebugWhitelist(boolean debugWhitelist) {
        this.debugWhitelist = debugWhitelist;
        return this;
    }

    public Info setMobileValidation(boolean mobileValidation) {
        this.mobileValidation = mobileValidation;
        return this;
    }

    public Info setEmailValidation(boolean emailValidation) {
        this.emailValidation = emailValidation;
        return this;
    }

    public Info setData(Object data) {
        this.data = data;
        return this;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public String getSession() {
        return session;
    }

    public String getDecryptAccount() {
        return decryptAccount;
    }

    public boolean getDebugWhitelist() {
        return debugWhitelist;
    }

    public boolean getMobileValidation() {
        return mobileValidation;
    }

    public boolean getEmailValidation() {
        return emailValidation;
    }

    public Object getData() {
        return data;
    }
}
