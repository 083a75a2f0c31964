/*
 * Stand-in for a bundle of the Small plug-in framework: its package, version and patch file.
 * upgrade() only logs that the patch is to be taken at the next start.
 */
package net.wequick.small;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Bundle {

    private final Context context;
    private final String packageName;
    private final int versionCode;
    private final String versionName;

    Bundle(Context context, String packageName, int versionCode, String versionName) {
        this.context = context;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    String getPackageName() {
        return packageName;
    }

    int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public File getPatchFile() {
        return new File(context.getDir("small_patch", Context.MODE_PRIVATE), packageName + ".apk");
    }

    public void upgrade() {
        Log.i("Small", "upgrade " + packageName + ": " + getPatchFile() + " is taken at the next start");
    }

}
