/*
 * Stand-in for the ZenvoNo SDK bundle, the sign-in and billing service that ZenvoNoSDK reaches by
 * reflection. It logs each call under the tag "ZenvoNoPaySDK" and calls the listener back as the
 * service would. Pay always answers unpaid (onPayFailure), unless a test's own call of setPaid
 * said otherwise.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ZenvoNoPaySDK {

    private static final String TAG = "ZenvoNoPaySDK";
    private static ZenvoNoPaySDK instance;

    private Context context;
    private ZenvoNoSDKListener listener;
    private String openId;
    private int users;
    private int orders;
    private boolean paid;
    private final Set<String> realNamed = new HashSet<>();

    public static synchronized ZenvoNoPaySDK getInstance() {
        if (instance == null) {
            instance = new ZenvoNoPaySDK();
        }
        return instance;
    }

    /** For tests only: whether pay answers paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void _initFB(Application application) {
        context = application;
        Log.i(TAG, "_initFB");
    }

    public void init(Activity activity, ZenvoNoSDKListener listener) {
        this.listener = listener;
        Log.i(TAG, "init -> onInitSuccess");
        listener.onInitSuccess();
    }

    public void anfanLogin(Activity activity) {
        if (openId == null) {
            openId = "user" + (++users);
        }
        String token = UUID.randomUUID().toString();
        Log.i(TAG, "anfanLogin -> onLoginSuccess " + openId);
        listener.onLoginSuccess(openId, token);
    }

    public void anfanLogout(Activity activity) {
        openId = null;
        Log.i(TAG, "anfanLogout -> onLogout");
        listener.onLogout();
    }

    public void changeAccount(Activity activity) {
        openId = null;
        Log.i(TAG, "changeAccount -> onChangeUser");
        listener.onChangeUser();
    }

    public void anFanPay(Activity activity, OrderInfo orderInfo) {
        String sdkOrderId = "sdk" + (++orders);
        Log.i(TAG, "anFanPay " + orderInfo.getOrderId() + " " + orderInfo.getProductId() + " -> " + (paid ? "paid " : "unpaid ") + sdkOrderId);
        if (paid) {
            listener.onPaySuccess(sdkOrderId);
        } else {
            listener.onPayFailure(sdkOrderId);
        }
    }

    public void setRoleData(Activity activity, String rid, String rName, int level, String sId, String sName) {
        Log.i(TAG, "setRoleData " + rid + " " + rName + " " + level + " " + sId + " " + sName);
    }

    public void roleUpgrade(Activity activity, int level, String nickName) {
        Log.i(TAG, "roleUpgrade " + level + " " + nickName);
    }

    public void realNameRegister(Activity activity) {
        if (openId != null) {
            realNamed.add(openId);
        }
        Log.i(TAG, "realNameRegister " + openId);
        listener.onRealNameRegister(String.valueOf(openId));
    }

    public void preventWallowQuery(Activity activity) {
        String registered = realNamed.contains(openId) ? "1" : "0";
        Log.i(TAG, "preventWallowQuery " + openId + " -> " + registered);
        listener.onPreventWallowQuery(registered);
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isLogin() {
        return openId != null;
    }

    public String getChannelID() {
        try {
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("AF_CHANNELID"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void resetPayStatus(Activity activity) {
        Log.i(TAG, "resetPayStatus");
    }

    public void onEvent(Activity activity, String eventId, Map<String, String> data) {
        Log.i(TAG, "onEvent " + eventId + " " + data);
    }

    public void anfanViewUserInfo(Activity activity) {
        Log.i(TAG, "anfanViewUserInfo " + openId);
    }

    public void hideChangeAccount(boolean isHide) {
        Log.i(TAG, "hideChangeAccount " + isHide);
    }

    public void openSDKActivity(Activity activity, int openPageType) {
        Log.i(TAG, "openSDKActivity " + openPageType);
    }

}
