/*
 * Calls Login on an activity while the facade was never initialised. No SDK call is recorded,
 * isLogin is false, and openId, channel ID and SDK version all come back as empty strings, not
 * null.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.tc.lzqdg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A class of its own: the facade's state is static, and here ZenvoNoSDK.init never ran. */
@RunWith(RobolectricTestRunner.class)
public class ZenvoNoSDKBeforeInitTest {

    @Test
    @Config(application = Application.class)
    public void beforeInitTheFacadeGivesNothing() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZenvoNoSDK.Login(game);
        assertEquals("", ZenvoNoSDK.getOpenId());
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals("", ZenvoNoSDK.getChannelID());
        assertEquals("", ZenvoNoSDK.getSDKVersion());
        assertEquals(Collections.emptyList(), App.sdk());
    }

}
