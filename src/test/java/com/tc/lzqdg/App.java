package com.tc.lzqdg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenvono.pay.server.HotUpdateServer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the app from its start under Robolectric, and reads what reached the stand-ins. */
public final class App {

    public static String appKey() throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("AF_APPKEY");
    }

    /** Starts the app against a stand-in update server that offers nothing. */
    public static AppActivity start() throws Exception {
        HotUpdateServer server = new HotUpdateServer(appKey());
        try {
            return start(server);
        } finally {
            server.stop();
        }
    }

    /**
     * Creates the launcher activity with the server as the update server, and runs the main
     * looper until the SDK called onInitSuccess.
     */
    public static AppActivity start(HotUpdateServer server) throws InterruptedException {
        server.useAsProxy();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!sdk().contains("init -> onInitSuccess")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the SDK did not start");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    /** What the SDK bundle stand-in was asked, in order. */
    public static List<String> sdk() {
        return log("ZenvoNoPaySDK");
    }

    /** What reached Lua, in order, once the GL thread has run all that was queued. */
    public static List<String> lua() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        return log("Cocos2dxLuaJavaBridge");
    }

    /** The messages logged under the tag, in order. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

}
