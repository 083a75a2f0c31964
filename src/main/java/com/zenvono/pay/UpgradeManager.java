/*
 * Checks a remote service for newer plugin bundles managed by the Small library, downloads and
 * installs them, and can restart the app afterwards. checkUpgrade starts a worker thread that
 * posts a signed form request and parses the JSON reply. The reply comes back through a Handler on
 * the calling thread, where each offered version is compared with the locally installed one. If
 * any entry needs an update, a progress dialog opens and a second worker downloads each enabled
 * bundle, checks a config entry inside the archive and installs it. Progress, completion and
 * restart requests return through DownloadHandler, which also drives the dialog's custom bar.
 */
package com.zenvono.pay;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.wequick.small.Bundle;
import net.wequick.small.Small;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-instance state for a check: the Context, the credentials filled in while the request
 * body is built, the two result handlers and the dialog views. Each checkUpgrade call replaces
 * these fields, so overlapping checks on one instance would share them.
 */
class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    public static final String INFO_NAME = "assets/config.ini";
    /**
     * Fallback version used for bundles with no recorded version. It is also the threshold a
     * server version must exceed before an entry is considered at all.
     */
    private static final int DEFAULT_VERSION_CODE = 434;
    /**
     * Uppercase digits, so getMD5 yields uppercase hex; getRequestBody lowercases the signature
     * itself.
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static final File appFile = new File(Environment
            .getExternalStorageDirectory(), "/anfengdatabase/");
    public static final File appDownload = new File(appFile, "/download/");
    public static final File appCache = new File(appFile, "/cache/");
    public static final File appTempFile =  new File(appFile, "/temp/");
    /**
     * Progress prompts indexed by locale: 0 for zh_CN, 1 for zh_TW, 2 for every other locale. The
     * percentage is appended after the colon.
     */
    private static String[] localwords = {"游戏更新中，请稍后:","遊戲更新中，請稍後:", "Game update, please wait a moment:"};
    static {
        // Runs once at class load and creates the root, download and cache folders under external
        // storage if they are absent.
        fileMkdirs(appFile, appDownload, appCache);
    }

    /**
     * SharedPreferences file name shared by put and getString, which store the generated device
     * id.
     */
    private static final String Pref = "config";
    private String appKey;
    private String appId;
    private String channelId;
    private Context mContext;
    /**
     * Replaced on every requestUpgradeInfo call. The worker thread posts to whichever handler this
     * field holds when it finishes.
     */
    private ResponseHandler mResponseHandler;
    private AlertDialog mProgressDlg;
    private TextView tvUpdate;
    public UpgradeManager(Context context) {
        mContext = context;
    }

    /**
     * Must be called on a thread that has a Looper, usually the main thread. Both handlers are
     * created here without an explicit Looper, so the callbacks and dialog work run on the calling
     * thread.
     */
    public void checkUpgrade(final OnFinishListener onFinishListener) {
        LogUtil.e(TAG,"检查更新");
        requestUpgradeInfo(new OnResponseListener() {
            @Override
            public void onResponse(UpgradeInfo upgradeInfo) {
                LogUtil.e(TAG,"更新内容:"+upgradeInfo);
                boolean isNeedUpdate = false;
                // Installed bundle versions keyed by package name. An absent package is treated as
                // DEFAULT_VERSION_CODE just below.
                Map<String, Integer> versions = Small.getBundleVersions();
                LogUtil.e(TAG,"versions:本地"+versions.toString());
                if (upgradeInfo != null) {
                    for (UpdateInfo updateInfo : upgradeInfo.updates) {
                        Integer v = versions.get(updateInfo.packageName);
                        if (v == null) v = DEFAULT_VERSION_CODE;
                        LogUtil.e(TAG,"version:"+v);

                        // An entry is kept only when the server version is above the default and
                        // differs from the local one. Example: server 440 with local 436 updates,
                        // server 440 with local 440 is disabled, server 400 is disabled whatever
                        // the local value. The check is inequality, so a local version above the
                        // server's also triggers a download.
                        if (DEFAULT_VERSION_CODE < updateInfo.version) {
                            // v was replaced by the default above when absent, so only the version
                            // comparison decides here. Disabled entries are skipped by
                            // upgradeBundles.
                            if (v != null && v != updateInfo.version) {
                                isNeedUpdate = true;
                            } else updateInfo.enable = false;
                        } else {
                            updateInfo.enable = false;
                        }
                    }
                }
                LogUtil.e(TAG,"isNeedUpdate:"+isNeedUpdate);
                if (isNeedUpdate) {
                    // Opened before the download starts so that MSG_PROGRESS messages find a
                    // showing dialog. It is null if the logo asset could not be opened.
                    mProgressDlg = showUpdateView();
                    upgradeBundles(upgradeInfo, new OnUpgradeListener() {
                        @Override
                        public void onUpgrade(boolean succeeded) {
                            if (mProgressDlg != null && mProgressDlg.isShowing()) {
                                mProgressDlg.dismiss();
                            }
                            mProgressDlg = null;
                            String desc = succeeded ? "更新成功" : "更新失败";
                            Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                            // In the restart branch onFinish is not called; MSG_RESTARTAPP goes to
                            // the current DownloadHandler and reaches restartApp after three
                            // seconds.
                            if (succeeded && ZenvoNoSDK.isRestartApp) {
                                Toast.makeText(mContext,"游戏重启中,请稍后",Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessageDelayed(MSG_RESTARTAPP,3000);
                            }else {
                                onFinishListener.onFinish();
                            }
                        }
                    });
                } else {
                    onFinishListener.onFinish();
                }
            }
        });
    }

    /**
     * Every path, including no network, a non-200 reply, a code other than 1 and any parse
     * exception, posts exactly one MSG_RESPONSE. A failed request therefore reaches the listener
     * as a null UpgradeInfo rather than being lost.
     */
    private void requestUpgradeInfo(OnResponseListener listener) {
        mResponseHandler = new ResponseHandler(listener);
        new Thread() {
            @Override
            public void run() {
                if (!isNetworkAvailable(mContext)) {
                    Message.obtain(mResponseHandler, MSG_RESPONSE, null).sendToTarget();
                } else {
                    try {
                        String result = postRequest(getUpdateUrl());
                        if (result != null) {
                            JSONObject root = new JSONObject(result);
                            // Only code 1 counts as success. "manifest" is optional, while
                            // "updates" and each entry's pkg, version and url are required; a
                            // missing one throws and falls into the catch below.
                            if (root.getInt("code") == 1) {
                                JSONObject data = root.getJSONObject("data");
                                JSONObject manifest = null;
                                if (data.has("manifest")) {
                                    manifest = data.getJSONObject("manifest");
                                }
                                JSONArray updates = data.getJSONArray("updates");
                                int count = updates.length();
                                List<UpdateInfo> updateList = new ArrayList<>(count);
                                for (int i = 0; i < count; i++) {
                                    JSONObject update = updates.getJSONObject(i);
                                    UpdateInfo updateInfo = new UpdateInfo();
                                    updateInfo.packageName = update.getString("pkg");
                                    updateInfo.version = update.getInt("version");
                                    updateInfo.downloadUrl = update.getString("url");
                                    updateList.add(updateInfo);
                                }

                                UpgradeInfo upgradeInfo = new UpgradeInfo();
                                upgradeInfo.manifest = manifest;
                                upgradeInfo.updates = updateList;

                                Message.obtain(mResponseHandler, MSG_RESPONSE, upgradeInfo).sendToTarget();
                            } else {
                                Message.obtain(mResponseHandler, MSG_RESPONSE, null).sendToTarget();
                            }
                        } else {
                            Message.obtain(mResponseHandler, MSG_RESPONSE, null).sendToTarget();
                        }
                    } catch (Exception ex) {
                        LogUtil.e(TAG, ex.toString());
                        ex.printStackTrace();
                        Message.obtain(mResponseHandler, MSG_RESPONSE, null).sendToTarget();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs the downloads one after another on a worker thread. A failed archive check marks the
     * run as failed but continues with later entries, while any exception stops the whole run and
     * reports failure.
     */
    private void upgradeBundles(final UpgradeInfo upgradeInfo, OnUpgradeListener listener) {
        // Assigned before the thread starts, so every message the worker posts, and the later
        // restart message, goes to this handler and its listener.
        mHandler = new DownloadHandler(listener);
        new Thread() {
            @Override
            public void run() {
                File tmpFile = null;
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                boolean succeeded = true;
                try {
                    if (upgradeInfo.manifest != null) {
                        // The manifest is applied first. If Small rejects it, failure is reported
                        // and no bundle is downloaded.
                        if (!Small.updateManifest(upgradeInfo.manifest, false)) {
                            Message.obtain(mHandler, MSG_UPGRADE, false).sendToTarget();
                            return;
                        }
                    }

                    for (UpdateInfo ui : upgradeInfo.updates) {
                        if (!ui.enable) continue;

                        String pkgName = ui.packageName;
                        Bundle bundle = Small.getBundle(pkgName);
                        // Small.getBundle is not checked for null, so a package the server names
                        // must be known locally.
                        File patchFile = bundle.getPatchFile();

                        // Download goes to a sibling .tmp file so the existing patch file is only
                        // replaced once the new archive has passed checkConfigInfo.
                        tmpFile = new File(patchFile + ".tmp");

                        URL url = new URL(ui.downloadUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(PROGRESS_TIME_OUT);
                        in = conn.getInputStream();
                        // -1 when the server sends no length, in which case no progress messages
                        // are posted.
                        long total = conn.getContentLength();

                        out = new FileOutputStream(tmpFile);
                        byte[] buffer = new byte[1024];
                        int len;
                        long progress = 0;
                        int lastNotifyProgress = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            progress += len;

                            // Progress is sent only when the whole-percent value changes, limiting
                            // messages to about 100 per file. Example: total 200000 bytes with
                            // 51200 read gives 51200*100/200000 = 25.
                            if (total > 0 && progress <= total) {
                                int p = (int)(progress * 100 / total);
                                if (p != lastNotifyProgress) {
                                    lastNotifyProgress = p;
                                    Message.obtain(mHandler, MSG_PROGRESS, p).sendToTarget();
                                }
                            }
                        }

                        out.flush();
                        out.close();
                        in.close();

                        // The archive must contain the config entry with the expected pkg value.
                        // If it does, bundle.upgrade() runs, then the old patch file is deleted
                        // and the temp file is renamed over it, in that order.
                        if (checkConfigInfo(tmpFile)) {
                            bundle.upgrade();
                            if (patchFile.exists()) patchFile.delete();
                            tmpFile.renameTo(patchFile);
                        } else {
                            tmpFile.delete();
                            succeeded = false;
                        }
                    }
                    Message.obtain(mHandler, MSG_UPGRADE, succeeded).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Streams from the entry being downloaded when the exception hit are closed
                    // here. Only that entry's temp file is removed; earlier installed entries stay
                    // in place.
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException ignored) {
                    }
                    if (conn != null) conn.disconnect();
                    if (tmpFile != null) tmpFile.delete();
                    Message.obtain(mHandler, MSG_UPGRADE, false).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The downloaded file is accepted only when its config has a "pkg" key equal to one fixed
     * expected value. A missing entry or key gives false, while an unreadable zip throws into the
     * caller's catch.
     */
    private boolean checkConfigInfo(File tmp) throws Exception {
        HashMap<String, String> config = getConfigInfo(tmp);
        String pkg = config.get("pkg");
        return pkg != null && pkg.equals("zenvono");
    }

    /**
     * 读取配置文件信息
     */
    private HashMap<String, String> getConfigInfo(File tmp) throws Exception {
        // Iterates entries with a ZipInputStream but reads the matching entry's content through
        // the ZipFile, so the file is opened twice. Lines split on "=" into exactly two parts are
        // kept and trimmed: "pkg = x" stores pkg to x, while "a=b=c" and lines without "=" are
        // dropped. A repeated key keeps its last value.
        HashMap<String, String> config = new HashMap<String, String>();
        ZipFile zipFile = new ZipFile(tmp);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(tmp));
        ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (!zipEntry.isDirectory() && zipEntry.getName().equals(INFO_NAME)) {
                BufferedReader bs = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                String line = null;
                while ((line = bs.readLine()) != null) {

                    Log.e(TAG,line);
                    String[] split = line.split("=");
                    if (split.length == 2)
                        config.put(split[0].trim(), split[1].trim());
                }
            }
            zipInputStream.closeEntry();
        }
        zipInputStream.close();
        zipFile.close();
        return config;
    }
    /**
     * MSG_UPGRADE and MSG_RESPONSE share the value 1 without clashing because they are handled by
     * different Handler classes.
     */
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_UPGRADE = 1;
    private static final int MSG_RESTARTAPP = 10;
    private DownloadHandler mHandler;
    private static final int MSG_RESPONSE = 1;
    /**
     * Used as the read timeout for bundle downloads, so a stall of five seconds between reads
     * throws and fails the run.
     */
    private static final int PROGRESS_TIME_OUT = 5000;
    private static final String DEBUG_UPDATE_URL = "http://sdkapi.example/api/app/hotupdate";
    private static final String UPDATE_URL = "http://sdkapi.example/api/app/hotupdate";
    private MyProgressBar pb;

    /**
     * 获取应用更新url
     */
    private String getUpdateUrl() {
        String url = UPDATE_URL;
        if (LogUtil.isDebugable()) {
            // 调试模式下使用同一地址
        }
        return url;
    }

    /**
     * Schedules the app's launch intent through AlarmManager one second ahead, then kills the
     * current process so the relaunch starts fresh with the upgraded bundles loaded.
     */
    public void restartApp() {
        Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(
                mContext.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        //退出程序
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True as soon as any network reported by the ConnectivityManager is in the CONNECTED state;
     * false when the manager or its list is null.
     */
    private static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] nis = manager.getAllNetworkInfo();
            if (nis != null) {
                for (int i = 0; i < nis.length; i++) {
                    NetworkInfo info = nis[i];
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the signed form body as a POST with five-second connect and read timeouts. The reply
     * body is returned only for HTTP 200; any other status gives null, which requestUpgradeInfo
     * treats as no update info.
     */
    public String postRequest(String url) throws Exception {
        LogUtil.e(TAG,"请求网址"+url);
        URL requestUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)
                requestUrl.openConnection();
        conn.setRequestMethod("POST");
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        String body = getRequestBody();
        LogUtil.e(TAG,"加密后"+body);
        conn.getOutputStream().write(body.getBytes());
        conn.getOutputStream().flush();
        conn.getOutputStream().close();
        int code = conn.getResponseCode();
        LogUtil.e("HttpUtil", "code=" + code);
        if (code == 200) {
            return readContents(conn);
        } else {
            return null;
        }
    }

    /**
     * Fills appId, appKey and channelId as a side effect before building the common parameters.
     * The APK comment is tried first; an empty comment or one that fails JSON parsing falls back
     * to manifest meta-data. If both fail, the fields keep their previous values, null on first
     * use.
     */
    private Map<String, String> getCommon() {
        String comment = readComment(mContext);
        if (TextUtils.isEmpty(comment)) {
            try {
                getFromMetaData(mContext);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Log.e(getClass().getSimpleName(), "comment:" + comment);
                getFromComment(comment);
            } catch (JSONException e) {
                try {
                    getFromMetaData(mContext);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
                LogUtil.e(getClass().getSimpleName(), "json解析失败了");
            }
        }
        Map<String, String> common = new HashMap<>();
        common.put("_appid", appId);
        common.put("_type", "json");
        common.put("_timestamp", System.currentTimeMillis() + "");
        common.put("_rid", channelId);
        common.put("_sign_type", "md5");
        // Device id from getIMEI, which falls back to a stored random UUID so the value stays
        // stable across calls.
        common.put("_device_id", getIMEI(mContext));
        common.put("sdk_version",getSDKVersion());
        common.put("game_version",getGameVersion());
        return common;
    }

    /**
     * Reports the installed version of this SDK's own bundle, or DEFAULT_VERSION_CODE when Small
     * has none recorded.
     */
    public static String getSDKVersion(){
        LogUtil.e(TAG,"getSDKVersion");
        Map<String, Integer> versions = Small.getBundleVersions();
       Integer v = versions.get("com.zenvono.pay");
        if (v == null) {
         v = DEFAULT_VERSION_CODE;
        }
        LogUtil.e(TAG,"return SDKVersion:"+v);
        return String.valueOf(v);
    }
    /**
     * Returns the host app's versionName, or an empty string if the package lookup fails.
     */
    public String getGameVersion(){
        String versionName = "";
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return versionName;
    }

    /**
     * getDeviceId may throw or return empty, for example without the phone-state permission.
     * Either case falls back to a UUID generated once and persisted under "uuid", so later calls
     * return the same value.
     */
    public static String getIMEI(Context context) {
        String result = "";
        try {
            result = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            result = getString(context, "uuid", "");
            if (TextUtils.isEmpty(result)) {
                result = UUID.randomUUID().toString();
                put(context, "uuid", result);
            }
        }
        return result;
    }

    /**
     * commit() writes synchronously, so the stored id is on disk before getIMEI returns.
     */
    public static void put(Context ctx, String key, String data) {
        ctx.getSharedPreferences(Pref, Context.MODE_PRIVATE).edit()
                .putString(key, data).commit();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return ctx.getSharedPreferences(Pref, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Reads the last 1024 bytes of the installed APK and looks for a zip comment: a two-byte
     * little-endian length immediately followed by exactly that many bytes up to the end of the
     * file. Example: a 40-byte comment has its length at buf[982..983], matches at i = 41, and is
     * returned from offset 984. APKs shorter than 1024 bytes, or comments longer than 1021 bytes,
     * yield an empty string.
     */
    public String readComment(Context c) {
        String comment = "";
        try {
            String apkfile = c.getPackageCodePath();
            RandomAccessFile rFile = new RandomAccessFile(apkfile, "r");
            int fileLen = (int) rFile.length();
            int readLen = 1024;
            if (fileLen >= readLen) {
                rFile.seek(fileLen - readLen);
                byte[] buf = new byte[readLen];
                rFile.read(buf, 0, readLen);
                rFile.close();
                for (int i = 1; i < readLen - 1; i++) {
                    // Low byte first, then the high byte times 256, as zip length fields are
                    // stored.
                    int len = (buf[readLen - i - 1] & 0xff) + (buf[readLen - i] & 0xff) * 256;
                    if (i == len + 1) {
                        return new String(buf, readLen - i + 1, len);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * AF_APPID must be a JSON number and AF_APPKEY a string, or JSONException triggers the
     * meta-data fallback in getCommon. AF_CHANNELID may be of any type because it is converted
     * with toString.
     */
    private void getFromComment(String comment) throws JSONException {
        JSONObject json = new JSONObject(comment);
        appId = String.valueOf(json.getInt("AF_APPID"));
        appKey = json.getString("AF_APPKEY");
        channelId = json.get("AF_CHANNELID").toString();
        LogUtil.e(TAG, "Comment:productid:" + appId);
        LogUtil.e(TAG, "Comment:retailer::" + channelId);
    }

    /**
     * Bundle.getInt returns 0 for a missing AF_APPID, so appId becomes "0" rather than null.
     * AF_CHANNELID is read with get(...).toString(), so it must be present.
     */
    private void getFromMetaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
        android.os.Bundle bundle = appInfo.metaData;
        if (bundle != null) {
            appId = String.valueOf(bundle.getInt("AF_APPID"));
            appKey = bundle.getString("AF_APPKEY");
            LogUtil.e(TAG, "id" + appId);
            channelId = bundle.get("AF_CHANNELID").toString();
        }
    }

    /*请求参数签名*/
    private String getRequestBody() throws Exception {
        // Keys are sorted so the signed string has a fixed order; underscore-prefixed keys sort
        // before lowercase ones, so "_appid" comes before "game_version". The body and the signing
        // string share every URL-encoded "k=v&" pair, but only the signing string ends with "key="
        // plus appKey. The body instead ends with "_sign=" plus the lowercase MD5 of that string,
        // so the key itself is not sent.
        StringBuilder stringBuilder = new StringBuilder();
        // Must run before appKey is read below, because getCommon is what loads the credentials.
        Map<String, String> common = getCommon();
        List<String> keys = new ArrayList<>(common.keySet());
        Collections.sort(keys);
        StringBuilder postBuilder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String s = common.get(key);
            // Null values become empty strings so URLEncoder.encode does not receive null.
            if (TextUtils.isEmpty(s)) s = "";
            stringBuilder.append(key + "=" + URLEncoder.encode(s, "utf-8") + "&");
            postBuilder.append(key + "=" + URLEncoder.encode(s, "utf-8") + "&");
        }
        postBuilder.append("key=" + appKey);
        String sign = getMD5(postBuilder.toString()).toLowerCase();
        stringBuilder.append("_sign=" + sign);
        return stringBuilder.toString();
    }

    /**
     * Joins the lines with their line breaks removed. An IOException while reading is logged and
     * gives null, and the connection is disconnected afterwards.
     */
    private static String readContents(HttpURLConnection conn)
            throws IOException {
        BufferedReader bufferedReader = null;
        String result = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String inputLine = "";
            while ((inputLine = bufferedReader.readLine()) != null) {
                buffer.append(inputLine);
            }
            result = buffer.toString();

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            bufferedReader.close();
            conn.disconnect();
        }
        return result;

    }

    /**
     * Hashes the string's default-charset bytes and returns 32 uppercase hex characters, high
     * nibble first. Example: digest byte 0xAB gives "AB"; the mask after >>> drops the sign
     * extension of negative bytes. Returns null if MD5 is unavailable.
     */
    public static String getMD5(String source) {
        byte[] bs = source.getBytes();
        String s = null;
        try {
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");
            mdTemp.update(bs);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Creates any listed directory that does not exist yet; a null array is ignored.
     */
    public static void fileMkdirs(final File... files) {
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].exists()) {
                files[i].mkdirs();
            }
        }
    }

    /**
     * Parsed server reply: an optional manifest for Small.updateManifest and one entry per offered
     * bundle.
     */
    private static class UpgradeInfo {
        public JSONObject manifest;
        public List<UpdateInfo> updates;

        @Override
        public String toString() {
            return "UpgradeInfo{" +
                    "manifest=" + manifest +
                    ", updates=" + updates +
                    '}';
        }
    }

    private static class UpdateInfo {
        public String packageName;
        public int version;
        public String downloadUrl;
        /**
         * Starts true; checkUpgrade clears it for entries that need no download, and
         * upgradeBundles skips those.
         */
        public boolean enable = true;

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", version=" + version +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", enable=" + enable +
                    '}';
        }
    }

    private interface OnResponseListener {
        void onResponse(UpgradeInfo upgradeInfo);
    }

    private interface OnUpgradeListener {
        void onUpgrade(boolean succeeded);
    }

    /**
     * Inner class, so it reads the outer dialog, progress bar and label fields directly. Runs on
     * the thread where checkUpgrade was called.
     */
    private class DownloadHandler extends Handler {
        private OnUpgradeListener mListener;

        public DownloadHandler(OnUpgradeListener listener) {
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPGRADE:
                    mListener.onUpgrade((Boolean) msg.obj);
                    break;
                case MSG_PROGRESS:
                    // Progress is shown only while the dialog is open; messages arriving after
                    // dismissal are ignored.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        pb.setProgress(Float.valueOf((Integer) msg.obj));
                        String s = Locale.getDefault().toString();
                        // The locale string must match exactly, so regional variants other than
                        // zh_CN and zh_TW get the English prompt.
                        if(s.equals("zh_CN")){
                            tvUpdate.setText(localwords[0]+msg.obj+"%");
                        }else if(s.equals("zh_TW")){
                            tvUpdate.setText(localwords[1]+msg.obj+"%");
                        }else{
                            tvUpdate.setText(localwords[2]+msg.obj+"%");
                        }
                    }
                    break;
                case MSG_RESTARTAPP:
                    restartApp();
                    break;
            }
        }
    }

    /**
     * Static, so it holds no reference to the manager; the listener carries the outer state
     * instead.
     */
    private static class ResponseHandler extends Handler {
        private OnResponseListener mListener;

        public ResponseHandler(OnResponseListener listener) {
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESPONSE:
                    mListener.onResponse((UpgradeInfo) msg.obj);
                    break;
            }
        }
    }

    interface OnFinishListener {
        void onFinish();
    }

    /**
     * Builds a vertical layout of a density-specific logo, the localized prompt and the progress
     * bar, wrapped in a rounded CornerView, inside a non-cancelable dialog. If the logo asset
     * cannot be opened, the IOException is caught and null is returned with no dialog shown.
     */
    private AlertDialog showUpdateView() {
        AlertDialog dialog = null;
        final LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = dip2px(mContext,45);
        ll.setPadding(padding, 0, padding,dip2px(mContext,10));
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.setMargins(0, dip2px(mContext,10), 0, 0);
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;
            String language = Locale.getDefault().toString();
            AssetManager assetmanager = mContext.getAssets();
            String name = "ic_logo_title_m.png";
            // Up to 320 dpi uses the _l asset, above 480 dpi uses _h, and 321 to 480 dpi keeps _m.
            if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                name = "ic_logo_title_l.png";
            } else if (densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
                name = "ic_logo_title_h.png";
            }
            InputStream is = assetmanager.open(name);
            ImageView iv = new ImageView(mContext);
            Bitmap bitmap = inputStream2Bitmap(is);
            iv.setImageBitmap(bitmap);
            iv.setLayoutParams(textParams);
            ll.addView(iv);

            tvUpdate = new TextView(mContext);
            if(language.equals("zh_CN")){
                tvUpdate.setText(localwords[0]);
            }else if(language.equals("zh_TW")){
                tvUpdate.setText(localwords[1]);
            }else{
                tvUpdate.setText(localwords[2]);
            }
            tvUpdate.setGravity(Gravity.CENTER);
            tvUpdate.setTextColor(Color.parseColor("#ff000000"));
            tvUpdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvUpdate.setLayoutParams(textParams);
            ll.addView(tvUpdate);
            pb = new MyProgressBar(mContext);
            pb.setLayoutParams(textParams);
            pb.setRadius(8f);
            pb.setMaxProgress(100f);
            pb.setPadding(0, dip2px(mContext, 5), 0, 0);
            // Replaces the layout params set a few lines above with a fixed 180 by 15 dp size.
            pb.setLayoutParams(new LinearLayout.LayoutParams(dip2px(mContext, 180), dip2px(mContext, 15)));
            ll.addView(pb);
            CornerView cv = new CornerView(mContext);
            cv.setCorner(10);
            cv.addView(ll);
            dialog = new AlertDialog.Builder(mContext).create();
            dialog.setCancelable(false);
            // show() runs the dialog's creation, which installs the default alert layout; setting
            // the content view afterwards replaces that layout with the custom view.
            dialog.show();
            dialog.setContentView(cv);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * Scales dp by densityDpi over 160 and rounds half up. Example: 45 dp at 480 dpi gives 3 * 45
     * + 0.5, which truncates to 135 px.
     */
    public static int dip2px(Context context, int dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        return (int) (0.5 + (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT * dpValue);
    }
    public Bitmap inputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }
    public Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
    /**
     * Draws a grey rounded track, then the same rounded shape in green clipped to the progress
     * fraction. setMaxProgress must be given a non-zero value before drawing, since progress is
     * divided by it.
     */
    private class MyProgressBar extends View{
        private float progress;//进度
        private float maxProgress;//最大进度
        private Paint mPaint;
        private float mDensity;
        private RectF mRectF;
        private Rect mClipRect;
        private float radius;//进度条圆角半径

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        public void setMaxProgress(float maxProgress) {
            this.maxProgress = maxProgress;
            invalidate();
        }

        public MyProgressBar(Context context) {
            super(context);

            // Kept so the corner radius given in dp-like units can be scaled to pixels when
            // drawing.
            mDensity = context.getResources().getDisplayMetrics().density;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int availableWidth = getWidth();
            int height = getHeight();
            if(mRectF == null){
                mRectF = new RectF();
            }
            // Top padding is applied to both top and bottom of the bar; left and right always span
            // the full width.
            mRectF.set(0,getPaddingTop(),availableWidth,height - getPaddingTop());
            canvas.save();
            mPaint.setColor(0xffcccccc);
            canvas.drawRoundRect(mRectF, radius * mDensity, radius * mDensity, mPaint);
            canvas.restore();
            canvas.save();
            float scale = progress / maxProgress;
            // Example: width 540 px at progress 25 of 100 clips the green layer to 135 px, so its
            // rounded right corner only shows once the bar is full.
            int clipWidth = (int)(availableWidth * scale);
            if(mClipRect == null){
                mClipRect = new Rect();
            }
            mClipRect.set(0,0,clipWidth,height);
            canvas.clipRect(mClipRect);
            mPaint.setColor(0xff06a165);
            canvas.drawRoundRect(mRectF, radius * mDensity, radius * mDensity, mPaint);
            canvas.restore();
        }
    }

}
