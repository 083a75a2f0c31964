/*
 * Checks the first start: the splash view is present, the platform holds the launcher activity as
 * its game activity, and the facade reports version 4.3.4.
 */
package com.tc.lzqdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.game.platform.PlatformZhangyou;
import com.zenvono.pay.ZenvoNoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashAndStartsTheSdk() throws Exception {
        AppActivity activity = App.start();
        assertNotNull(activity.findViewById(R.id.splash));
        assertSame(activity, PlatformZhangyou.getGameActivity());
        // _initFB is the first recorded SDK call, ahead of init.
        assertEquals("_initFB", App.sdk().get(0));
        assertEquals("4.3.4", ZenvoNoSDK.getSDKVersion());
    }

}
