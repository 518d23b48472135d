/*
 * Drives the channel SDK layer through MainActivity's engine entry points and checks two outputs:
 * what the SDK logged under its tag, read by sdkCalls, and what the engine received, read by
 * awaitEngine. ROLE and ORDER are the JSON the engine would send; tests derive variants from them
 * by removing or replacing one field. Login tests clear the static login flag first, because
 * static state survives from one test's activity to the next.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChannelTest extends GameTest {
    private static final String ROLE = "{\"userId\":\"u7\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\","
            + "\"roleCreateTime\":\"1700000000\",\"serverId\":\"s3\",\"serverName\":\"Zone 3\",\"eventName\":\"Login\"}";
    private static final String ORDER = "{\"serverId\":\"s3\",\"serverName\":\"Zone 3\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"productID\":\"p1\",\"productName\":\"Gems\",\"amount\":\"648\",\"orderID\":\"o9\",\"extend\":\"signed\"}";

    /** What the SDK stand-in logged of the calls that reached it, by call name. */
    private static List<String> sdkCalls(String name) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
            // Matching the name plus a space keeps "pay" from also catching a longer call name
            // that begins with it.
            if (item.msg.startsWith(name + " ")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** Asserts that the SDK stand-in logged one call of that name, holding each field. */
    private static void assertOneSdkCallWith(String name, String... fields) {
        List<String> calls = sdkCalls(name);
        assertEquals(calls.toString(), 1, calls.size());
        for (String field : fields) {
            assertTrue(calls.get(0) + " lacks " + field, calls.get(0).contains(field));
        }
    }

    /** The login flag outlives each activity, as it does the process's: a new launch starts without it. */
    private static void forgetEarlierLogins() throws ReflectiveOperationException {
        // Set by reflection with a null target, which works because the field is static; it must
        // run before start so the new activity sees no earlier login.
        Field callLogin = Channel.class.getDeclaredField("callLogin");
        callLogin.setAccessible(true);
        callLogin.set(null, false);
    }

    @Test
    public void startWithoutNetworkAsksForTheSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the channel shows its settings prompt instead of initializing the
        // SDK.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
        assertTrue(sdkCalls("initSdk").isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system settings for a result with request code 0.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.SETTINGS", settings.intent.getAction());
        assertEquals(0, settings.requestCode);
    }

    @Test
    public void loginAfterStartReachesTheEngine() throws Exception {
        forgetEarlierLogins();
        MainActivity activity = start();

        activity.jniOpenLogin();

        List<String> calls = awaitEngine("nativeLoginInfo(\"uc\", \"", "nativeLoginResponse(true)");
        // The second argument may be any non-empty value without quotes, while the third must be
        // empty.
        assertTrue(calls.stream().anyMatch(call -> call.matches("nativeLoginInfo\\(\"uc\", \"[^\"]+\", \"\", \"xy\"\\)")));
    }

    @Test
    public void loginAskedBeforeInitIsMadeWhenInitEnds() throws Exception {
        forgetEarlierLogins();
        // Created but neither started nor resumed, and the looper not idled, so openLogin arrives
        // before the SDK's init has finished.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        activity.mChannel.openLogin();

        // The false response comes first and the login info later, which shows the request waited
        // for init.
        awaitEngine("nativeLoginResponse(false)", "nativeLoginInfo(\"uc\", \"", "nativeLoginResponse(true)");
    }

    @Test
    public void logoutAndSwitchAccountTellTheEngine() throws Exception {
        MainActivity activity = start();
        activity.jniOpenLogin();
        awaitEngine("nativeLoginResponse(true)");

        UCGameSdk.defaultSdk().logout(activity, null);
        // awaitEngine reads every call since the test began, so each list opens with an earlier
        // expected call to force the new ones to come after it.
        awaitEngine("nativeLoginResponse(true)", "nativeLoginResponse(false)", "nativeLogout()");
        activity.jniSwitchAccount();
        // The logout produced false and then nativeLogout, so a false after that first
        // nativeLogout must be a second one, from the switch.
        awaitEngine("nativeLogout()", "nativeLoginResponse(false)");
    }

    @Test
    public void payHandsTheSdkTheOrder() {
        MainActivity activity = start();
        activity.jniSyncChannelInfo(ROLE);

        activity.jniOpenPay(ORDER);
        idle();

        // ORDER's amount "648" is in cents and reaches the SDK as 6.48; the account and the
        // callback user come from ROLE's synced userId and the sign from ORDER's extend.
        assertOneSdkCallWith("pay", "amount=6.48", "cpOrderId=o9", "accountId=u7", "signType=MD5", "sign=signed",
                "callbackInfo={\"o_channel\":\"uc\",\"game\":\"xy\",\"userId\":\"u7\"}");
    }

    @Test
    public void payWithAMissingFieldOrAFractionalAmountStartsNothing() throws Exception {
        MainActivity activity = start();

        JSONObject missing = new JSONObject(ORDER);
        missing.remove("productID");
        activity.jniOpenPay(missing.toString());
        // "6.48" is refused: the amount must be a whole number of cents.
        activity.jniOpenPay(new JSONObject(ORDER).put("amount", "6.48").toString());
        idle();

        assertTrue(sdkCalls("pay").isEmpty());
    }

    @Test
    public void roleDataIsSubmitted() {
        MainActivity activity = start();

        activity.jniSyncChannelInfo(ROLE);
        idle();

        // Checks the renamed fields too: roleCreateTime becomes roleCTime, serverId zoneId and
        // serverName zoneName.
        assertOneSdkCallWith("submitRoleData", "roleId=r1", "roleName=Hero", "roleLevel=12", "roleCTime=1700000000",
                "zoneId=s3", "zoneName=Zone 3");
    }

    @Test
    public void roleDataWithoutLevelOrForTheLoginExtendSubmitsNothing() throws Exception {
        MainActivity activity = start();

        JSONObject noLevel = new JSONObject(ROLE);
        noLevel.remove("roleLevel");
        activity.jniSyncChannelInfo(noLevel.toString());
        // This event is not role data; its extend value is only logged under the GamePlatform tag,
        // which the last assertion checks.
        activity.jniSyncChannelInfo(new JSONObject(ROLE).put("eventName", "SDK_LOGIN_SUCCESS_EXTEND").put("extend", "ext-42").toString());
        idle();

        assertTrue(sdkCalls("submitRoleData").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GamePlatform").stream().anyMatch(item -> item.msg.equals("ext-42")));
    }

    @Test
    public void channelInfoCarriesTheSyncedUser() throws Exception {
        MainActivity activity = start();
        JSONObject before = new JSONObject(activity.jniGetChannelInfo());
        assertEquals("uc", before.getString("o_channel"));
        assertEquals("xy", before.getString("game"));
        // Before any sync the channel info has the channel and game but no user.
        assertFalse(before.has("userId"));

        activity.jniSyncChannelInfo(ROLE);
        idle();

        assertEquals("u7", new JSONObject(activity.jniGetChannelInfo()).getString("userId"));
    }

    @Test
    public void backRunsTheSdkExitWhichGoesHomeAndEndsTheProcess() {
        MainActivity activity = start();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
