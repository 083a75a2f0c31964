/*
 * Stand-in for the Small plug-in framework. It loads no plug-in code: the bundles are those of
 * the bundle list shipped in the app's assets (bundle.json), or of the manifest last given to
 * updateManifest, which it keeps in the app's preferences.
 */
package net.wequick.small;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public final class Small {

    /** Called when setUp has loaded the bundles. */
    public interface b {
        void onComplete();
    }

    private static final String TAG = "Small";
    private static final String BUNDLE_LIST = "bundle.json";
    private static final String PREFS = "small";
    private static final String MANIFEST_KEY = "manifest";

    private static boolean loadFromAssets;
    private static Context context;
    private static final Map<String, Bundle> bundles = new LinkedHashMap<>();

    public static void setLoadFromAssets(boolean flag) {
        loadFromAssets = flag;
    }

    public static void preSetUp(Application application) {
        context = application;
    }

    public static void setUp(Context ctx, b listener) {
        context = ctx.getApplicationContext();
        try {
            String kept = prefs().getString(MANIFEST_KEY, null);
            load(kept != null ? new JSONObject(kept) : new JSONObject(readBundleList()));
            Log.i(TAG, "setUp: bundles " + bundles.keySet() + (kept != null ? " from the kept manifest" : " from assets"));
        } catch (Exception e) {
            Log.e(TAG, "setUp failed: " + e);
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    public static Map<String, Integer> getBundleVersions() {
        Map<String, Integer> versions = new HashMap<>();
        for (Bundle bundle : bundles.values()) {
            versions.put(bundle.getPackageName(), bundle.getVersionCode());
        }
        return versions;
    }

    public static Bundle getBundle(String packageName) {
        return bundles.get(packageName);
    }

    public static boolean updateManifest(JSONObject manifest, boolean force) {
        try {
            load(manifest);
        } catch (JSONException e) {
            Log.e(TAG, "updateManifest: " + e);
            return false;
        }
        prefs().edit().putString(MANIFEST_KEY, manifest.toString()).commit();
        return true;
    }

    private static void load(JSONObject manifest) throws JSONException {
        JSONArray list = manifest.getJSONArray("bundles");
        Map<String, Bundle> loaded = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String pkg = item.getString("pkg");
            loaded.put(pkg, new Bundle(context, pkg, item.optInt("versionCode"), item.optString("versionName")));
        }
        bundles.clear();
        bundles.putAll(loaded);
    }

    private static String readBundleList() throws Exception {
        if (!loadFromAssets) {
            throw new IllegalStateException("bundles are only loaded from assets");
        }
        try (InputStream in = context.getAssets().open(BUNDLE_LIST);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

}
