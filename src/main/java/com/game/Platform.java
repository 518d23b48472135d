/*
 * Serves the engine device facts read from the activity: storage paths, package name and version,
 * device model and ID, network type and strength, and battery level. A broadcast receiver keeps
 * the network state and battery percent in two volatile fields, so those getters only read cached
 * values; registerReceiver must run before they change and before unregisterReceiver. Each HTTP
 * call builds its own client and hands it a ResponseProcessor, which carries the status from the
 * start event to the success event and passes the result with the caller's pass-through string to
 * the render view.
 */
package com.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torvanex.base.http.AsyncBepHttpClient;
import com.torvanex.base.http.BaseProcessor;
import com.torvanex.base.http.ContentHeaderField;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the engine's questions about the device, the package, the network and the battery, and
 * runs its HTTP requests, whose results go back through the render view.
 */
public class Platform {
    private static final String TAG = "GamePlatform";

    /** Network states returned by getNetState(). */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    /** The code of an HTTP response for a request that got no answer; the body is the error. */
    public static final int HTTP_FAILED = -1;

    /** Signal levels run from 0 (none) to SIGNAL_LEVELS - 1. */
    private static final int SIGNAL_LEVELS = 5;

    protected RenderView mRenderView = null;
    protected Activity mActivity = null;
    /**
     * Volatile so a getter called on another thread sees the receiver's latest write; both stay at
     * 0 (NET_NONE) until registerReceiver fills them.
     */
    private volatile int mBattery = 0;
    private volatile int mNetState = NET_NONE;

    /**
     * Keeps the battery level and the network state current.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scaled to percent with integer division: level 45 of scale 50 gives 90, and a
                // scale of 0 or less gives 0 instead of dividing by zero.
                mBattery = scale > 0 ? level * 100 / scale : 0;
            } else {
                // The filter holds only the battery and connectivity actions, so any other intent
                // here is a connectivity change; the state is read afresh from ConnectivityManager
                // rather than from the intent.
                mNetState = readNetState();
            }
        }
    };

    public Platform(RenderView view, Activity activity) {
        this.mRenderView = view;
        this.mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Read before registering so getNetState is right even before the first connectivity
        // broadcast arrives.
        mNetState = readNetState();
        // The battery broadcast is sticky: its last value comes back at once.
        Intent battery = mActivity.registerReceiver(mReceiver, filter);
        if (battery != null) {
            // Passing the returned intent through the same handler sets mBattery at once instead
            // of waiting for the next level change.
            mReceiver.onReceive(mActivity, battery);
        }
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException for a receiver that was never registered, so
        // this must follow one registerReceiver.
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * The game's resources kept beside the package: the app's expansion (OBB) folder.
     */
    public String getAssetsRootPath() {
        return pathOf(mActivity.getObbDir());
    }

    /**
     * Where the game writes the resources it downloads: the app's folder on shared storage.
     */
    public String getAssetsWritablePath() {
        return pathOf(mActivity.getExternalFilesDir(null));
    }

    /**
     * The app's own data folder.
     */
    public String getPackageRootPath() {
        return mActivity.getApplicationInfo().dataDir;
    }

    /**
     * The app's private files folder.
     */
    public String getPackageWritablePath() {
        return mActivity.getFilesDir().getAbsolutePath();
    }

    /** A storage folder's path, or the private files folder where there is no such storage. */
    private String pathOf(File folder) {
        // getObbDir and getExternalFilesDir can return null when shared storage is not mounted;
        // both asset paths then fall back to getFilesDir.
        return (folder != null ? folder : mActivity.getFilesDir()).getAbsolutePath();
    }

    public String getPackageName() {
        return mActivity.getPackageName();
    }

    public String getPackageVersionName() {
        PackageInfo info = packageInfo();
        // Both version getters return an empty string when the package manager cannot find this
        // package.
        return info == null ? "" : info.versionName;
    }

    public String getPackageVersionCode() {
        PackageInfo info = packageInfo();
        // getLongVersionCode puts versionCodeMajor above the 32-bit versionCode, so a plain
        // versionCode 12 gives "12".
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    private PackageInfo packageInfo() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            return null;
        }
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceID() {
        String id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string so the engine never receives null.
        return id == null ? "" : id;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * NET_NONE, NET_WIFI or NET_MOBILE, as the receiver last saw it.
     */
    public int getNetState() {
        return mNetState;
    }

    @SuppressWarnings("deprecation")
    private int readNetState() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Every connected type other than Wi-Fi, Ethernet included, reports as NET_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    /**
     * The signal level of the current network, from 0 (none) to 4.
     */
    @SuppressWarnings("deprecation")
    public int getNetStrength() {
        // Switches on the cached state rather than asking the system, so a level is read only for
        // the network the receiver last saw.
        switch (mNetState) {
            case NET_WIFI:
                WifiManager wifi = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Maps the RSSI onto SIGNAL_LEVELS buckets, giving 0 to 4.
                return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), SIGNAL_LEVELS);
            case NET_MOBILE:
                TelephonyManager phone = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength signal = phone.getSignalStrength();
                // getSignalStrength can return null when no cellular signal is known; that counts
                // as level 0.
                return signal == null ? 0 : signal.getLevel();
            default:
                return 0;
        }
    }

    /**
     * The battery charge in percent.
     */
    public int getBattery() {
        return mBattery;
    }

    public void openURL(String url) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL the failure is only logged; the engine learns nothing.
            Log.e(TAG, "nothing opens " + url, e);
        }
    }

    public void httpGet(String url, String through, String cookie) {
        AsyncBepHttpClient client = new AsyncBepHttpClient(url);
        client.setCookie(cookie);
        client.get(new ResponseProcessor(through));
    }

    /**
     * Sends the URL's query as the form fields of a POST to the URL without it.
     */
    public void httpPost(String url, String through, String cookie) {
        Uri uri = Uri.parse(url);
        Map<String, String> fields = new LinkedHashMap<>();
        // Repeated names keep one entry because getQueryParameter returns the first value:
        // "?a=1&b=2&a=3" posts a=1&b=2, in first-seen order kept by the LinkedHashMap.
        for (String name : uri.getQueryParameterNames()) {
            fields.put(name, uri.getQueryParameter(name));
        }
        AsyncBepHttpClient client = new AsyncBepHttpClient(uri.buildUpon().clearQuery().build().toString());
        client.setCookie(cookie);
        client.post(fields, new ResponseProcessor(through));
    }

    /**
     * Hands the response code, the body and the caller's pass-through value to the engine.
     */
    private class ResponseProcessor extends BaseProcessor {
        private final String through;
        /**
         * Stays HTTP_FAILED until onStart delivers the real status.
         */
        private int code = HTTP_FAILED;

        ResponseProcessor(String through) {
            this.through = through;
        }

        @Override
        public void onStart(ContentHeaderField header) {
            // Kept here because onSuccess receives only the body.
            code = header.getResponseCode();
        }

        @Override
        public void onSuccess(byte[] body) {
            // The body is decoded as UTF-8 whatever charset the server declares.
            mRenderView.httpResponse(code, new String(body, StandardCharsets.UTF_8), through);
        }

        @Override
        public void onFailure(String error) {
            // A failure always reports HTTP_FAILED, even when a status already arrived through
            // onStart, and the error text takes the body's place.
            mRenderView.httpResponse(HTTP_FAILED, error, through);
        }
    }
}
