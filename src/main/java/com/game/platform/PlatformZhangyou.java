/*
 * Connects Lua game code running under Cocos2d-x to the payment SDK. Lua calls static methods such
 * as login or pay, which store a Lua function handle in _luaFunc and post the SDK call to the UI
 * thread. The listener that initPlatform registers later reports the outcome in one of two ways.
 * recallLua queues the stored handle onto the GL thread with a result string. javaCallLuaFunc
 * instead calls a global Lua function by name.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static bridge between Lua game code and the ZenvoNo SDK. initPlatform must run first, because
 * most methods dereference _gameActivity.
 */
public class PlatformZhangyou {

    private static final String TAG = "JNI_GameSdk";
    /**
     * Shared by every method here and by AppUtils; setCurrentActivity replaces it.
     */
    private static Activity _gameActivity = null;
    /**
     * Lua callback for the pending login or pay result. Each new login or pay overwrites it, so a
     * result goes to the most recently set handle.
     */
    private static int _luaFunc = 0;

    public static void setLuaFunc(int luaFunc) {
        Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
        _luaFunc = luaFunc;
    }

    public static void recallLua(String data) {
        // The handle is copied into the runnable when it is queued. A setLuaFunc that runs before
        // the GL thread executes the runnable therefore does not redirect this result.
        class LuaRunnable implements Runnable {
            public int luaFunc = 0;
            public String data = "";

            public LuaRunnable(int luaFunc, String data) {
                this.luaFunc = luaFunc;
                this.data = data;
            }

            public void run() {
                try {
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(this.luaFunc, this.data);
                    // The handle is released after its single use, so a later result needs a fresh
                    // handle set by login or pay.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(this.luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new LuaRunnable(_luaFunc, data));
    }

    public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
        // Runs on the GL thread like recallLua, but looks up a global Lua function by name and
        // releases nothing, so it can be called repeatedly.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void changeAccountTip() {
        // Builds the dialog on _gameActivity. Because of setCancelable(false), neither back nor an
        // outside touch dismisses it. Only the positive button closes it, and that button tells
        // Lua to switch account through floatSwitchAccount.
        AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity);
        ab.setMessage("请重新登录游戏！");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                javaCallLuaFunc("floatSwitchAccount", "");
            }
        });
        ab.setCancelable(false);
        ab.show();
    }

    public static void destroyGame() {
        // Finishes the activity and then terminates the process, so nothing after this call runs.
        _gameActivity.finish();
        System.exit(0);
    }

    public static Activity getGameActivity() {
        return _gameActivity;
    }

    public static void initPlatform(final Activity gameActivity) {
        //当前的activity
        _gameActivity = gameActivity;

        //正常SDK操作流程
        try {
            // The listener callbacks below use _gameActivity, which is stored just above. An
            // exception thrown while starting init here is only logged.
            ZenvoNoSDK.sdkInit(_gameActivity, new ZenvoNoSDKListener() {

                @Override
                public void onInitSuccess() {

                }

                @Override
                public void onInitFailure(String errorMsg) {
                    Toast.makeText(_gameActivity, "初始化失败:" + errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoginSuccess(String openid, String token) {
                    Log.e(TAG, "openId:" + openid);
                    // The success result is pipe-joined; for example, openid abc and token xyz
                    // give success|abc|xyz.
                    recallLua("success|" + openid + "|" + token);
                }

                @Override
                public void onLoginFailure(String errorMsg) {
                    // Failure and cancel both send the same faild string, so Lua cannot tell them
                    // apart.
                    recallLua("faild");
                }

                @Override
                public void onLoginCancel() {
                    recallLua("faild");
                }

                @Override
                public void onChangeUser() {
                    // The toast shows only when the SDK reports no active login; Lua is told to
                    // switch account either way.
                    if (!ZenvoNoSDK.isLogin()) {
                        Toast.makeText(_gameActivity, "切换账号", Toast.LENGTH_LONG).show();
                    }
                    javaCallLuaFunc("floatSwitchAccount", "");
                }

                @Override
                public void onLogout() {
                    // An SDK logout ends the whole process, just as destroyGame does.
                    _gameActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onPreventWallowQuery(final String msg) {

                }

                @Override
                public void onRealNameRegister(final String msg) {

                }

                @Override
                public void onPaySuccess(String sdkOrderId) {
                    // Pay results go to the handle that pay stored. Success sends only the word
                    // success, without the SDK order id.
                    recallLua("success");
                }

                @Override
                public void onPayFailure(String sdkOrderId) {
                    recallLua("faild");
                }

                @Override
                public void onPayCancel() {
                    recallLua("faild");
                }

                @Override
                public void onPayUnderway(String sdkOrderId) {
                    // An in-progress payment sends nothing to Lua; it only shows a toast.
                    Toast.makeText(_gameActivity, "支付进行中", Toast.LENGTH_SHORT).show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public static void setCurrentActivity(Activity gameActivity) {
        Log.e(TAG, "setCurrentActivity calling...");
        _gameActivity = gameActivity;
    }

    public static void login(final int luaFunc) {
        Log.e(TAG, "login calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "login run calling...");
                    // The handle is stored on the UI thread just before the SDK login call, so the
                    // login callbacks that follow use it.
                    setLuaFunc(luaFunc);
                    ZenvoNoSDK.Login(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void switchAccount(String luaFunc) {
        Log.e(TAG, "switchAccount calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "switchAccount run calling...");
                    ZenvoNoSDK.changeAccount(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void logout(String luaFunc) {
        Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "logout run calling...");
                    ZenvoNoSDK.changeAccount(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void pay(final int luaFunc, final String orderId, final String money,
                           final String productName, final String gameMoney, final String payurl) {
        Log.e(TAG, "pay calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);

        _gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // money must parse as an integer; for example, "30" maps to
                    // com.tc.gold300.id2. A non-numeric value throws NumberFormatException here,
                    // which the catch below logs, so no payment starts and Lua gets no result.
                    Log.e(TAG, "pay run calling..." + PlatformConfig.GetShopId(Integer.valueOf(money)));
                    setLuaFunc(luaFunc);
                    OrderInfo info = new OrderInfo();
                    info.setOrderId(orderId);
                    info.setProductId(PlatformConfig.GetShopId(Integer.valueOf(money)));
                    ZenvoNoSDK.pay(_gameActivity, info);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onDestroy() {

    }

    public static void exitGame(final int luaFunc) {
        Log.e(TAG, "exit calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "exitGame run calling...");
                    // Asks the SDK to log out. If the SDK then calls onLogout, the process exits
                    // there.
                    ZenvoNoSDK.Logout(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void submitLoginInfo(final String action, String rID, String rName, String sID, String sName, final int rLv, final String rVip) {

        // action is compared with equals, so it must not be null. Actions other than the three
        // handled below do nothing.
        if (action.equals("levelUp")) {
            Log.e(TAG, "=====levelUp===" + action + rLv);
            // A level-up sends only the level and a fixed label; role and server ids are not
            // passed.
            ZenvoNoSDK.roleUpgrade(_gameActivity, rLv, "升级");
        } else if (action.equals("createRole")) {
            ZenvoNoSDK.setRoleData(_gameActivity, rID, rName, rLv, sID, sName);
        } else if (action.equals("loginSuccess")) {
            String roleName;
            // Only loginSuccess replaces an empty role name with default; createRole passes rName
            // unchanged.
            if (rName.equals("")) {
                roleName = "default";
            } else {
                roleName = rName;
            }
            ZenvoNoSDK.setRoleData(_gameActivity, rID, roleName, rLv, sID, sName);
        }
    }

}
