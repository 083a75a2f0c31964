package com.tc.lzqdg;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

/**
 * The app: loads the SDK bundle as it starts.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this);
    }

}
