/*
 * Runs the app against a local hot-update server and follows the bundle com.zenvono.pay through
 * the patch file that Small gives it. An accepted offer is downloaded behind a progress dialog,
 * written byte for byte to the patch file, logged by Small as taken at the next start, and
 * confirmed by a toast. A config naming another pkg, a server with another key, or a stopped
 * server leaves no patch. The key can also come from the APK's zip comment.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.lzqdg.App;
import com.zenvono.pay.server.HotUpdateServer;

import net.wequick.small.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    private static final String PKG = "com.zenvono.pay";

    /** A patch zip: assets/config.ini with the given text, and some bytes to download. */
    private static byte[] patch(String config) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/config.ini"));
            zip.write(config.getBytes("UTF-8"));
            // Seeded bytes keep the patch the same on every run, so the downloaded file can be
            // compared byte for byte.
            byte[] body = new byte[20000];
            new Random(1).nextBytes(body);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(body);
        }
        return bytes.toByteArray();
    }

    private static File patchFile() {
        return Small.getBundle(PKG).getPatchFile();
    }

    @Test
    public void newerBundleIsDownloadedCheckedAndUpgraded() throws Exception {
        byte[] patch = patch("name=pay\npkg=zenvono\n");
        HotUpdateServer server = new HotUpdateServer(App.appKey());
        server.offer(PKG, 435, patch);
        try {
            App.start(server);
        } finally {
            server.stop();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Walks the dialog's views: content, then the CornerView card, then the second child of
        // the card's first child, which is the progress text. A change to that layout moves these
        // indices.
        CornerView card = (CornerView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        TextView progress = (TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
        assertEquals("Game update, please wait a moment:100%", progress.getText().toString());
        // At 100% the dialog is already dismissed, but its text can still be read.
        assertFalse(dialog.isShowing());
        assertArrayEquals(patch, Files.readAllBytes(patchFile().toPath()));
        assertTrue(App.log("Small").contains("upgrade " + PKG + ": " + patchFile() + " is taken at the next start"));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignPatchWrongSignAndNoServerLeaveNoPatch() throws Exception {
        HotUpdateServer server = new HotUpdateServer(App.appKey());
        // The server offers this patch, but its config names another pkg, so no patch file may
        // remain.
        server.offer(PKG, 436, patch("pkg=other\n"));
        // A server with a different key rejects the request's _sign with code 0, so no update is
        // listed and no dialog appears.
        HotUpdateServer wrongKey = new HotUpdateServer("another-key");
        wrongKey.offer(PKG, 436, patch("pkg=zenvono\n"));
        try {
            App.start(server);
            assertFalse(patchFile().exists());
            // Clears the dialog from the first start so that the null check below sees only the
            // second start.
            ShadowAlertDialog.reset();
            App.start(wrongKey);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
            wrongKey.stop();
        }
        // start calls useAsProxy again, which points HTTP at the closed port.
        App.start(server); // stopped: the request is refused
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(patchFile().exists());
    }

    @Test
    public void channelCommentOfTheApkGivesTheAppKey() throws Exception {
        // Spaces pad the comment to 199 characters, so the closing brace makes it 200.
        StringBuilder comment = new StringBuilder("{\"AF_APPID\":10002,\"AF_APPKEY\":\"channel-key\",\"AF_CHANNELID\":7");
        while (comment.length() < 199) comment.append(' ');
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(patch(""));
            zip.setComment(comment.append('}').toString()); // 200 bytes: the length's low byte is 0xC8
        }
        Object loadedApk = ReflectionHelpers.getField(RuntimeEnvironment.getApplication().getBaseContext(), "mPackageInfo");
        // Points the application's APK path at the temp file, so the app reads its channel comment
        // from there.
        ReflectionHelpers.setField(loadedApk, "mAppDir", apk.getPath());
        HotUpdateServer server = new HotUpdateServer("channel-key");
        server.offer(PKG, 435, patch("pkg=zenvono\n"));
        try {
            App.start(server);
        } finally {
            server.stop();
            apk.delete();
        }
        // The server signs only with channel-key, so a patch file shows that the key was taken
        // from the comment.
        assertTrue(patchFile().exists());
    }

}
