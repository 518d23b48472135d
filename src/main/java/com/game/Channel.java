/*
 * Connects the game's render view to the UC game SDK for login, payment, role reporting, logout
 * and exit. onCreate checks the network, initializes the SDK with launch data from the intent and
 * registers the event receiver. SDK events then reach the render view through loginInfo,
 * loginResponse and logout. A login asked for before initialization is kept in callLogin and
 * replayed when event 1 arrives. openPay and syncChannelInfo turn JSON strings from the game into
 * SDK parameter maps.
 */
package com.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import org.json.JSONObject;

public class Channel {
    private static final String TAG = "GamePlatform";
    private static final String game = "xy";
    private static final String o_channel = "uc";
    /**
     * Static, so a login request outlives a single Channel instance; openLogin sets it and nothing
     * in this class resets it.
     */
    private static boolean callLogin = false;
    /**
     * Stays false until event 1 arrives; while it is false, openLogin only records the request.
     */
    private boolean init = false;
    /**
     * Set by syncChannelInfo and sent to the SDK as accountId and inside callbackInfo; it is null
     * until the first sync.
     */
    private String userId;
    private String roleId = null;
    private String roleName = null;
    private String roleLevel = null;
    private String currentTime = null;
    protected Activity mContext = null;
    protected RenderView mRenderView = null;
    private String roleVipLevel = null;
    private String serverId = null;
    private String serverName = null;
    private String tongName = null;
    private String qh_name = null;
    private String eventName = null;
    private SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Channel.this.logout();
        }

        @Subscribe(event = 1)
        private void onInitSucc() {
            // Login was requested before init finished. init is set before openLogin runs so that
            // the deferred login call goes through. Without such a request init is set too, so a
            // later openLogin reaches the SDK at once.
            if (Channel.callLogin && !Channel.this.init) {
                Channel.this.init = true;
                Channel.this.openLogin();
            }
            Channel.this.init = true;
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // Hands the SDK session id to the render view, tagged with the channel and game names
            // and an empty extra field.
            Channel.this.loginInfo("uc", sid, "", Channel.game);
            Channel.this.loginResponse(true);
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            // Sends the user to the home screen first, then kills the process, so no activity of
            // this app is left in front.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Channel.this.mContext.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            // Retries initialization without launch data; with no network the settings dialog is
            // shown again instead.
            Channel.this.ucNetworkAndInitUCGameSDK(null);
        }
    };

    public Channel(RenderView view, Activity activity) {
        this.mContext = activity;
        this.mRenderView = view;
        // Before any SDK call, the render view is told that verification passed and that nobody is
        // logged in yet.
        loginVerify(true);
        loginResponse(false);
    }

    /**
     * Takes the intent's data URI string and falls back to the "data" extra when that is null or
     * empty; a null intent gives null.
     */
    private String getPullupInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String pullUpInfo = intent.getDataString();
        if (TextUtils.isEmpty(pullUpInfo)) {
            pullUpInfo = intent.getStringExtra("data");
        }
        return pullUpInfo;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet in the connected state counts as unavailable.
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public void ucNetworkAndInitUCGameSDK(String pullUpInfo) {
        // Without a network, init is skipped on this call. The positive button opens system
        // settings and the negative button ends the process.
        if (!isNetworkAvailable(this.mContext)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this.mContext);
            ab.setMessage("网络未连接,请设置网络");
            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    Channel.this.mContext.startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            ab.show();
            return;
        }
        ucSdkInit(pullUpInfo);
    }

    private void ucSdkInit(String pullUpInfo) {
        // Game id and landscape orientation are fixed. The launch data goes in under pullup_info
        // and may be null.
        GameParamInfo gameParamInfo = new GameParamInfo();
        gameParamInfo.setGameId(916032);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("pullup_info", pullUpInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(this.mContext, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        // An intent brought to the front means an existing task was reused, so this activity
        // finishes without starting the SDK or registering the receiver.
        if ((this.mContext.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.d(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            this.mContext.finish();
            return;
        }
        String pullUpInfo = getPullupInfo(this.mContext.getIntent());
        ucNetworkAndInitUCGameSDK(pullUpInfo);
        UCGameSdk.defaultSdk().registerSDKEventReceiver(this.receiver);
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void openLogin() {
        Log.d(TAG, "call back openLogin" + this.init);
        // The flag is set even while init is false, so the event-1 handler can open login once the
        // SDK is ready.
        callLogin = true;
        try {
            if (this.init) {
                UCGameSdk.defaultSdk().login(this.mContext, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeLogin() {
    }

    public void openCenter() {
    }

    public void closeCenter() {
    }

    public String getExtendData() {
        // Callback data sent with every payment. Because org.json drops a key whose value is null,
        // userId is left out until syncChannelInfo has set it.
        JSONObject jsExtend = new JSONObject();
        try {
            jsExtend.put("o_channel", o_channel);
            jsExtend.put("game", game);
            jsExtend.put("userId", this.userId);
        } catch (Exception e) {
        }
        return jsExtend.toString();
    }

    public void openPay(String fields) {
        Log.d(TAG, fields);
        try {
            JSONObject js = new JSONObject(fields);
            // These getString calls only check that each key is present. A missing key throws and
            // skips the payment; the values themselves go unused.
            js.getString("serverId");
            js.getString("serverName");
            js.getString("roleId");
            js.getString("roleName");
            js.getString("productID");
            js.getString("productName");
            String goodsSum = js.getString("amount");
            String orderId = js.getString("orderID");
            String channel_extend = js.getString("extend");
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("callbackInfo", getExtendData());
            // amount must be an integer string, read as hundredths and formatted with two
            // decimals, so "1234" becomes "12.34". A non-integer value throws and pay is not
            // called.
            sdkParams.put("amount", String.format("%.2f", Integer.parseInt(goodsSum) / 100.0d));
            sdkParams.put("cpOrderId", orderId);
            sdkParams.put("accountId", this.userId);
            sdkParams.put("signType", "MD5");
            // The game's extend field is passed as the signature, with MD5 named as its type.
            sdkParams.put("sign", channel_extend);
            UCGameSdk.defaultSdk().pay(this.mContext, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closePay() {
    }

    public void syncChannelInfo(String fields) {
        Log.d(TAG, fields);
        try {
            JSONObject json = new JSONObject(fields);
            // optString returns "" for absent keys, so every sync overwrites all stored fields,
            // even those the JSON leaves out.
            this.userId = json.optString("userId");
            this.roleId = json.optString("roleId");
            this.roleName = json.optString("roleName");
            this.roleLevel = json.optString("roleLevel");
            this.roleVipLevel = json.optString("roleVipLevel");
            this.serverId = json.optString("serverId");
            this.serverName = json.optString("serverName");
            this.tongName = json.optString("tongName");
            String roleCreateTime = json.optString("roleCreateTime");
            this.eventName = json.optString("eventName");
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("roleId", this.roleId);
            sdkParams.put("roleName", this.roleName);
            // Long.parseLong throws on "", so an absent roleLevel or roleCreateTime aborts the
            // whole sync before anything is submitted.
            sdkParams.put("roleLevel", Long.parseLong(this.roleLevel));
            sdkParams.put("roleCTime", Long.parseLong(roleCreateTime));
            sdkParams.put("zoneId", this.serverId);
            sdkParams.put("zoneName", this.serverName);
            // Role data is submitted for CreateRole, LevelUp or Login, and for any event other
            // than SDK_LOGIN_SUCCESS_EXTEND; only that event falls through to log extend.
            // getString throws when eventName is absent, so submission is skipped in that case.
            if ("CreateRole".equals(json.getString("eventName")) || "LevelUp".equals(json.getString("eventName")) || "Login".equals(json.getString("eventName")) || !"SDK_LOGIN_SUCCESS_EXTEND".equals(this.eventName)) {
                UCGameSdk.defaultSdk().submitRoleData(this.mContext, sdkParams);
                return;
            }
            try {
                String str_extend = json.getString("extend");
                Log.d(TAG, str_extend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    protected void logout() {
        // The render view is told it is logged out before the SDK call, so game state resets even
        // if that call throws.
        loginResponse(false);
        this.mRenderView.logout();
        try {
            UCGameSdk.defaultSdk().logout(this.mContext, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void switchAccount() {
        // Only resets the game's login state; no SDK call is made.
        loginResponse(false);
    }

    protected void loginInfo(String channel, String sid, String extra, String loginChannel) {
        this.mRenderView.loginInfo(channel, sid, extra, loginChannel);
    }

    protected void loginVerify(boolean success) {
        this.mRenderView.loginVerify(success);
    }

    protected void loginResponse(boolean result) {
        this.mRenderView.loginResponse(result);
    }

    protected void channelCallback(String msg) {
        this.mRenderView.channelCallback(msg);
    }

    protected void exit() {
        try {
            // Asks the SDK to run its exit flow; the event-15 handler then leaves to the home
            // screen and ends the process.
            UCGameSdk.defaultSdk().exit(this.mContext, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
