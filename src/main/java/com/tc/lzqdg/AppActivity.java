/*
 * Starts the game screen. onCreate shows the layout that PlatformConfig.getLayoutSplash returns,
 * builds a Cocos2dxGLSurfaceView for this activity, and then hands the activity to
 * PlatformZhangyou.initPlatform. Resume, pause and destroy are each passed on to PlatformZhangyou.
 */
package com.tc.lzqdg;

import android.app.Activity;
import android.os.Bundle;

import com.game.platform.PlatformConfig;
import com.game.platform.PlatformZhangyou;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The launcher activity: shows the splash, creates the engine's GL view and starts the platform.
 */
public class AppActivity extends Activity {

    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PlatformConfig.getLayoutSplash());
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        PlatformZhangyou.initPlatform(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformZhangyou.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformZhangyou.onPause();
    }

    @Override
    protected void onDestroy() {
        // Here the platform is told first and super runs after it, the reverse of the order in
        // resume and pause.
        PlatformZhangyou.onDestroy();
        super.onDestroy();
    }

}
