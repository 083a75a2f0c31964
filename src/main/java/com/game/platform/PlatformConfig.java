/*
 * Gives the platform layer two lookups: the splash layout resource id, and a store product id
 * chosen from a money amount.
 */
package com.game.platform;

import com.tc.lzqdg.R;

public class PlatformConfig {

    public static int getLayoutSplash() {
        return R.layout.splash;
    }

    public static String GetShopId(int money) {
        if (money == 6) {
            return "com.tc.gold60.id1";
        } else if (money == 30) {
            return "com.tc.gold300.id2";
        } else if (money == 68) {
            return "com.tc.gold680.id3";
        } else if (money == 198) {
            return "com.tc.gold1980.id4";
        } else if (money == 328) {
            return "com.tc.gold3280.id5";
        } else if (money == 648) {
            return "com.tc.gold6480.id6";
        } else if (money == 28) {
            return "com.tc.gold280.id7";
        } else if (money == 288) {
            return "com.tc.gold2880.id8";
        }
        // Any amount not matched above, for example 7, falls back to the same id that 6 returns.
        return "com.tc.gold60.id1";
    }

}
