package com.zenvono.pay.inter;

/**
 * The SDK's callbacks to the game: init, login, account, anti-addiction and pay results.
 */
public interface ZenvoNoSDKListener {

    void onInitSuccess();

    void onInitFailure(String errorMsg);

    void onLoginSuccess(String openid, String token);

    void onLoginFailure(String errorMsg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String msg);

    void onRealNameRegister(String msg);

    void onPaySuccess(String sdkOrderId);

    void onPayFailure(String sdkOrderId);

    void onPayCancel();

    void onPayUnderway(String sdkOrderId);

}
