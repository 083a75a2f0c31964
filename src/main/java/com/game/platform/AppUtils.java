/*
 * Reads and writes plain-text clipboard contents through the game activity held by
 * PlatformZhangyou, so that activity must already be set.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils {

    public static String getClipText() {
        ClipboardManager clipboard = (ClipboardManager) PlatformZhangyou.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        // An empty clipboard gives an empty string, never null.
        return text == null ? "" : text.toString();
    }

    public static void setClipText(final String content) {
        // The write is posted to the UI thread and this method returns at once; any failure there
        // is only printed.
        PlatformZhangyou.getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) PlatformZhangyou.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
