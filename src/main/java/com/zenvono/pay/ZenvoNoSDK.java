/*
 * init, or sdkInit once its upgrade check and Small setup finish, fetches the bundle singleton
 * into sProxyInstance. Every later call is matched against that object by method name and exact
 * parameter types. Until the proxy exists, each forwarded call does nothing and yields null, and
 * the getters turn that into an empty string or false. getSDKVersion alone asks Small for the
 * bundle directly and does not need the proxy.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;

import java.util.Map;

import net.wequick.small.Bundle;
import net.wequick.small.Small;

/**
 * Static facade that forwards each call by reflection to the com.zenvono.pay.ZenvoNoPaySDK
 * singleton, which is loaded as a Small bundle.
 */
public class ZenvoNoSDK {

    static String TAG = ZenvoNoSDK.class.getSimpleName();

    /**
     * Stays null until setUpProxyInstance succeeds; callProxyMethod checks it, so calls made
     * earlier become no-ops.
     */
    private static Object sProxyInstance;

    /**
     * Holds the flag last passed to sdkInit; the two-argument overload sets it to false.
     */
    public static boolean isRestartApp = false;

    /**
     * SDK准备加载，主要是获取代理对象
     */
    private static void setUpProxyInstance() {
        // The reflective lookup runs only while no instance is held, so later calls skip it.
        if (sProxyInstance == null) {
            synchronized (ZenvoNoSDK.class) {
                //获取代理类
                Class bridgeClazz = Reflect.classFrom("com.zenvono.pay.ZenvoNoPaySDK");
                // Fetches the singleton by calling the class's static no-argument getInstance.
                sProxyInstance = Reflect.invokeStaticMethod(bridgeClazz, "getInstance", new Class[0], new Object[0]);
            }
        }
    }

    /**
     * @param application 必须传入Application
     */
    public static void init(Application application) {
        // The proxy is fetched only after Small.setUp, so the bundle class lookup happens with
        // Small configured. _initFB is then called on the proxy and is skipped silently if the
        // proxy is still null.
        Small.setLoadFromAssets(true);
        Small.preSetUp(application);//启用前预加载
        Small.setUp(application, null);//启用Small框架
        setUpProxyInstance();

        callProxyMethod("_initFB", new Class[]{Application.class}, new Object[]{application});
    }

    /**
     * SDK初始化
     *
     * @param activity 必须传入启动的activity
     * @param listener 初始化回调
     */
    public static void sdkInit(final Activity activity, boolean _isRestartApp, final ZenvoNoSDKListener listener) {
        isRestartApp = _isRestartApp;
        // Initialisation is deferred. The upgrade check runs first, its onFinish sets Small up on
        // the activity, and only Small's completion callback fetches the proxy and calls the
        // bundle's init with the listener. SDK calls made before then reach a null proxy and do
        // nothing.
        UpgradeManager.OnFinishListener onFinishListener = new UpgradeManager.OnFinishListener() {
            @Override
            public void onFinish() {
                Small.setUp(activity, new Small.b() {
                    @Override
                    public void onComplete() {
                        setUpProxyInstance();
                        _sdkInit(activity, listener);
                    }
                });
            }
        };
        UpgradeManager upgrade = new UpgradeManager(activity);
        upgrade.checkUpgrade(onFinishListener);

    }

    public static void sdkInit(final Activity activity, final ZenvoNoSDKListener listener) {
        // Treats the call as not a restart.
        sdkInit(activity, false, listener);
    }

    private static void _sdkInit(Activity activity, ZenvoNoSDKListener listener) {

        callProxyMethod("init", new Class[]{Activity.class, ZenvoNoSDKListener.class}, new Object[]{activity, listener});
    }

    /**
     * 登录
     */
    public static void Login(Activity activity) {
        // Wrapper names differ from the bundle's method names; for example, Login forwards to
        // anfanLogin. The string and parameter types must match the bundle's method exactly.
        callProxyMethod("anfanLogin", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 退出
     */
    public static void Logout(Activity activity) {
        callProxyMethod("anfanLogout", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 支付
     */
    public static void pay(Activity activity, OrderInfo orderInfo) {
        callProxyMethod("anFanPay", new Class[]{Activity.class, OrderInfo.class}, new Object[]{activity, orderInfo});
    }

    public static void setRoleData(Activity activity, String rid, String rName, int level, String sId, String sName) {
        // The type array must match the bundle method's signature exactly. That is why level is
        // declared as int.class even though it is boxed inside the Object array.
        callProxyMethod("setRoleData", new Class[]{Activity.class, String.class, String.class, int.class, String.class, String.class},
                new Object[]{activity, rid, rName, level, sId, sName});
    }

    public static void roleUpgrade(Activity activity, int level, String nickName) {
        callProxyMethod("roleUpgrade", new Class[]{Activity.class, int.class, String.class}, new Object[]{activity, level, nickName});
    }

    /**
     * 实名制
     */
    public static void realNameRegister(Activity activity) {
        callProxyMethod("realNameRegister", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 查询防沉迷
     */
    public static void preventWallowQuery(Activity activity) {
        callProxyMethod("preventWallowQuery", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 获取用户OpenId
     */
    public static String getOpenId() {
        Object openId = callProxyMethod("getOpenId");
        // A null result, whether from an unset proxy or from the bundle, becomes an empty string.
        // A non-String result would throw ClassCastException.
        return openId == null ? "" : (String) openId;
    }

    public static void resetPayStatus(Activity activity) {
        callProxyMethod("resetPayStatus", new Class[]{Activity.class}, new Object[]{activity});
    }

    public static void onEvent(Activity activity, String eventId, Map<String, String> data) {
        callProxyMethod("onEvent", new Class[]{Activity.class, String.class, Map.class}, new Object[]{activity, eventId, data});
    }

    /**
     * 切换账户接口
     */
    public static void changeAccount(Activity activity) {
        callProxyMethod("changeAccount", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 个人中心接口
     */
    public static void viewUserInfo(Activity activity) {
        callProxyMethod("anfanViewUserInfo", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 隐藏切换用户接口
     */
    public static void hideChangeAccount(boolean isHide) {
        // Boolean.TYPE is the primitive boolean class, so this matches a boolean parameter rather
        // than Boolean.
        callProxyMethod("hideChangeAccount", new Class[]{Boolean.TYPE}, new Object[]{isHide});
    }

    /**
     * 查询是否已经登录过
     *
     * @return true已登录
     */
    public static boolean isLogin() {
        Object isLogin = callProxyMethod("isLogin");
        // A null result, for example before init completes, reads as not logged in.
        return isLogin == null ? false : (Boolean) isLogin;
    }

    /**
     * 获取SDK版本
     */
    public static String getSDKVersion() {
        LogUtil.e(TAG, "getSDKVersion");
        Bundle bundle = Small.getBundle("com.zenvono.pay");
        // Asks Small for the bundle directly, so this works without the proxy; a missing bundle
        // gives an empty string.
        return bundle == null ? "" : bundle.getVersionName();
    }

    /**
     * 获取渠道的ID
     */
    public static String getChannelID() {
        Object value = callProxyMethod("getChannelID");
        return value == null ? "" : (String) value;
    }

    /**
     * 打开SDK界面
     */
    public static void openSDKActivity(Activity activity, int openPageType) {
        callProxyMethod("openSDKActivity", new Class[]{Activity.class, int.class}, new Object[]{activity, openPageType});
    }

    private static Object callProxyMethod(String methodName) {
        // Empty type and argument arrays select a method that takes no arguments.
        return callProxyMethod(methodName, new Class[]{}, new Object[]{});
    }

    private static Object callProxyMethod(String methodName, Class[] paramsTypes, Object[] params) {
        // Returns whatever the reflective call returns. With no proxy it returns null without
        // attempting the call.
        return sProxyInstance == null ? null : Reflect.invokeMethod(sProxyInstance, methodName, paramsTypes, params);
    }

}
