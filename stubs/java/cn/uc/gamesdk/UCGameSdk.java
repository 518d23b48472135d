package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UC game SDK, a sign-in and billing service that is not to be had here. It keeps
 * a session of its own and answers each call with the SDK's event, posted to the main looper, so
 * an answer never arrives inside the call. Billing always answers unpaid: a payment ends in the
 * user leaving it.
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final int INIT_SUCCEEDED = 1;
    private static final int LOGIN_SUCCEEDED = 4;
    private static final int LOGIN_FAILED = 5;
    private static final int PAY_USER_EXIT = 8;
    private static final int LOGOUT_SUCCEEDED = 13;
    private static final int LOGOUT_FAILED = 14;
    private static final int EXIT_CONFIRMED = 15;

    private static final UCGameSdk sdk = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialised = false;
    private String sessionId = null;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Log.d(TAG, "initSdk " + params);
        initialised = true;
        post(INIT_SUCCEEDED, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        if (!initialised) {
            post(LOGIN_FAILED, "the SDK is not initialised");
            return;
        }
        // The session id is a random UUID made locally, whereas the real SDK's login returns one
        // issued by its service.
        sessionId = UUID.randomUUID().toString();
        post(LOGIN_SUCCEEDED, sessionId);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        if (sessionId == null) {
            post(LOGOUT_FAILED, "no user is logged in");
            return;
        }
        sessionId = null;
        post(LOGOUT_SUCCEEDED, null);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Log.d(TAG, "pay " + params);
        post(PAY_USER_EXIT, new OrderInfo());
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        // Role data is only logged in this stub; the real SDK sends it to its service.
        Log.d(TAG, "submitRoleData " + params);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        post(EXIT_CONFIRMED, "exit");
    }

    private static void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    /**
     * Delivers the event later on the main looper to each receiver method subscribed to it, with
     * the argument where the method takes one.
     */
    private void post(final int event, final Object argument) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            if (method.getParameterTypes().length == 0) {
                                method.invoke(receiver);
                            } else {
                                method.invoke(receiver, argument);
                            }
                        } catch (ReflectiveOperationException e) {
                            Log.e(TAG, "event " + event + " failed in " + method, e);
                        }
                    }
                }
            }
        });
    }
}
