/*
 * Drives PlatformZhangyou's static calls after App.start and checks two ordered logs: App.sdk()
 * for what reached the SDK bundle, and App.lua() for what reached Lua once the GL thread has
 * drained its queue. Toasts and dialogs are read from Robolectric's shadows. The exits helper
 * catches System.exit with a temporary SecurityManager, so the JVM keeps running.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.tc.lzqdg.App;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ZenvoNoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformZhangyouTest {

    /**
     * The Lua line expected for a floatSwitchAccount global call. It ends right after the function
     * name and a space.
     */
    private static final String FLOAT_SWITCH = "callLuaGlobalFunctionWithString floatSwitchAccount ";

    @Test
    public void loginSendsOpenIdAndTokenToEachLuaFunction() throws Exception {
        App.start();
        PlatformZhangyou.login(7);
        // Read between the logins, because the second login must report this same openId while the
        // account stays logged in. Each callback id is called once and then released, which gives
        // exactly four Lua lines.
        String openId = ZenvoNoSDK.getOpenId();
        PlatformZhangyou.login(8);
        List<String> lua = App.lua();
        assertEquals(4, lua.size());
        assertTrue(lua.get(0).startsWith("callLuaFunctionWithString 7 success|" + openId + "|"));
        assertEquals("releaseLuaFunction 7", lua.get(1));
        assertTrue(lua.get(2).startsWith("callLuaFunctionWithString 8 success|" + openId + "|"));
        assertEquals("releaseLuaFunction 8", lua.get(3));
    }

    @Test
    public void payOrdersTheShopIdAndAnswersLua() throws Exception {
        App.start();
        // The price "6" becomes product com.tc.gold60.id1 and "648" becomes com.tc.gold6480.id6.
        // Order-3, priced "6.00", makes no SDK call, and its callback 13 gets no Lua line.
        PlatformZhangyou.pay(11, "order-1", "6", "gold", "60", "");
        ZenvoNoPaySDK.getInstance().setPaid(true);
        try {
            PlatformZhangyou.pay(12, "order-2", "648", "gold", "6480", "");
        } finally {
            // Reset in finally so that the shared singleton cannot stay answering paid if the call
            // throws.
            ZenvoNoPaySDK.getInstance().setPaid(false);
        }
        PlatformZhangyou.pay(13, "order-3", "6.00", "gold", "60", "");
        List<String> sdk = App.sdk();
        assertEquals(Arrays.asList("anFanPay order-1 com.tc.gold60.id1 -> unpaid sdk1",
                "anFanPay order-2 com.tc.gold6480.id6 -> paid sdk2"), sdk.subList(sdk.size() - 2, sdk.size()));
        // An unpaid order answers Lua with the literal "faild" and a paid one with "success".
        // Neither answer carries the SDK order id.
        assertEquals(Arrays.asList("callLuaFunctionWithString 11 faild", "releaseLuaFunction 11",
                "callLuaFunctionWithString 12 success", "releaseLuaFunction 12"), App.lua());
    }

    @Test
    public void switchAccountAndLogoutChangeTheAccount() throws Exception {
        App.start();
        PlatformZhangyou.login(7);
        PlatformZhangyou.switchAccount("");
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals("切换账号", ShadowToast.getTextOfLatestToast());
        PlatformZhangyou.logout("");
        List<String> sdk = App.sdk();
        // logout also reaches the SDK as changeAccount, not anfanLogout, so both of the last two
        // SDK calls are changeAccount.
        assertEquals("changeAccount -> onChangeUser", sdk.get(sdk.size() - 1));
        assertEquals("changeAccount -> onChangeUser", sdk.get(sdk.size() - 2));
        assertEquals(2, ShadowToast.shownToastCount());
        List<String> lua = App.lua();
        // Index 2 skips the login's callback and release lines. switchAccount and logout then each
        // call floatSwitchAccount once.
        assertEquals(Arrays.asList(FLOAT_SWITCH, FLOAT_SWITCH), lua.subList(2, lua.size()));
    }

    /** Records what System.exit was asked for, and ends nothing. */
    private static List<Integer> exits(Runnable run) {
        // Installs a manager that vetoes exit by throwing, runs the code, and then restores the
        // previous manager. The returned list holds each status that exit was asked for.
        List<Integer> statuses = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                // The throw is what stops System.exit before the JVM ends. It unwinds out of run
                // and is swallowed below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        return statuses;
    }

    @Test
    public void exitGameAndDestroyGameEndTheCurrentActivityAndProcess() throws Exception {
        Activity game = App.start();
        // exitGame(3) still exits with status 0 and finishes the started activity, and the last
        // SDK call is anfanLogout.
        assertEquals(Arrays.asList(0), exits(() -> PlatformZhangyou.exitGame(3)));
        assertTrue(game.isFinishing());
        assertEquals("anfanLogout -> onLogout", App.sdk().get(App.sdk().size() - 1));

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // destroyGame acts on the activity set here, not on the one App.start created.
        PlatformZhangyou.setCurrentActivity(other);
        assertEquals(Arrays.asList(0), exits(PlatformZhangyou::destroyGame));
        assertTrue(other.isFinishing());
    }

    @Test
    public void submitLoginInfoSendsRoleData() throws Exception {
        App.start();
        int before = App.sdk().size();
        PlatformZhangyou.submitLoginInfo("levelUp", "r1", "Ann", "s1", "S1", 10, "0");
        PlatformZhangyou.submitLoginInfo("createRole", "r1", "", "s1", "S1", 1, "0");
        PlatformZhangyou.submitLoginInfo("loginSuccess", "r1", "", "s1", "S1", 10, "0");
        PlatformZhangyou.submitLoginInfo("enterGame", "r1", "Ann", "s1", "S1", 10, "0");
        // Four calls give three SDK lines. levelUp gives roleUpgrade with the level and a fixed
        // text in place of the name. createRole gives setRoleData with level 1 and the empty name.
        // Only one of loginSuccess and enterGame reaches the SDK, and it reports the name as
        // "default".
        assertEquals(Arrays.asList("roleUpgrade 10 升级", "setRoleData r1  1 s1 S1", "setRoleData r1 default 10 s1 S1"),
                App.sdk().subList(before, App.sdk().size()));
    }

    @Test
    public void changeAccountTipButtonCallsLua() throws Exception {
        App.start();
        PlatformZhangyou.changeAccountTip();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the Lua log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FLOAT_SWITCH), App.lua());
    }

    @Test
    public void clipboardGivesBackTheText() throws Exception {
        App.start();
        // An empty clipboard gives an empty string, not null.
        assertEquals("", AppUtils.getClipText());
        AppUtils.setClipText("room 42");
        assertEquals("room 42", AppUtils.getClipText());
    }

}
