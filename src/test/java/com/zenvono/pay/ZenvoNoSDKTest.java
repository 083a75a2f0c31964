/*
 * Once the app has started and a player has logged in through PlatformZhangyou, checks that each
 * ZenvoNoSDK facade call reaches the SDK bundle with its arguments and in call order.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.platform.PlatformZhangyou;
import com.tc.lzqdg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZenvoNoSDKTest {

    @Test
    public void facadeReachesTheSdkBundle() throws Exception {
        Activity game = App.start();
        assertFalse(ZenvoNoSDK.isLogin());
        // Before login the facade gives an empty openId, not null.
        assertEquals("", ZenvoNoSDK.getOpenId());
        PlatformZhangyou.login(1);
        String openId = ZenvoNoSDK.getOpenId();
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals("1", ZenvoNoSDK.getChannelID());
        assertEquals("4.3.4", ZenvoNoSDK.getSDKVersion());
        // Only the SDK lines logged from here on are compared.
        int before = App.sdk().size();
        ZenvoNoSDK.preventWallowQuery(game);
        ZenvoNoSDK.realNameRegister(game);
        // This second query answers 1 where the first answered 0, because the realNameRegister
        // call in between registered this openId.
        ZenvoNoSDK.preventWallowQuery(game);
        ZenvoNoSDK.resetPayStatus(game);
        ZenvoNoSDK.onEvent(game, "level", Collections.singletonMap("id", "3"));
        ZenvoNoSDK.viewUserInfo(game);
        ZenvoNoSDK.hideChangeAccount(true);
        ZenvoNoSDK.openSDKActivity(game, 2);
        assertEquals(Arrays.asList("preventWallowQuery " + openId + " -> 0", "realNameRegister " + openId,
                "preventWallowQuery " + openId + " -> 1", "resetPayStatus", "onEvent level {id=3}",
                "anfanViewUserInfo " + openId, "hideChangeAccount true", "openSDKActivity 2"),
                App.sdk().subList(before, App.sdk().size()));
    }

}
