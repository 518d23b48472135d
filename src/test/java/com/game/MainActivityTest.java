/*
 * Checks MainActivity and its helpers end to end under Robolectric: views and startup calls, the
 * render frame and EGL config choice, touch, keys and the soft keyboard, the lifecycle through
 * process exit, the loading dialog, and the layout and network helpers. Most tests drive the
 * activity and then compare the engine's call log with awaitEngine, which also fixes the order;
 * private members are reached by reflection.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldevik.dhneg.aligames.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainActivityTest extends GameTest {
    @Test
    public void startHandsTheEngineTheActivityAndBuildsTheViews() throws Exception {
        MainActivity activity = start();

        FrameLayout frame = (FrameLayout) activity.mRenderView.getParent();
        // The frame holds the render view at index 0 and the text field at index 1, above it,
        // hidden until a keyboard opens.
        assertSame(activity.mRenderView, frame.getChildAt(0));
        assertSame(activity.mGameTextEdit, frame.getChildAt(1));
        assertEquals(View.GONE, activity.mGameTextEdit.getVisibility());
        // Object arguments are logged by class name; the login calls must come after the asset
        // manager and before resume.
        awaitEngine("nativeSetMainActivity(com.game.MainActivity)",
                "nativeSetAssetsManager(android.content.res.AssetManager)",
                "nativeLoginVerify(true)", "nativeLoginResponse(false)", "nativeResume()");
    }

    @Test
    public void renderFrameHandsTheEngineTheLandscapeSize() throws Exception {
        MainActivity activity = start();
        Field field = RenderView.class.getDeclaredField("mRenderFrame");
        field.setAccessible(true);
        // mRenderFrame is private, so it is taken by reflection to call the GL callbacks directly,
        // in the order a GL thread would, with a null GL.
        RenderFrame frame = (RenderFrame) field.get(activity.mRenderView);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        int longSide = Math.max(display.widthPixels, display.heightPixels);
        int shortSide = Math.min(display.widthPixels, display.heightPixels);

        frame.onSurfaceCreated(null, null);
        // The surface is given in portrait, short side first, yet the engine must get the long
        // side first: a 1080 by 1920 surface reaches nativeInit as 1920, 1080.
        frame.onSurfaceChanged(null, shortSide, longSide);
        frame.onDrawFrame(null);

        awaitEngine("nativeInit(" + longSide + ", " + shortSide + ", 1.00, \"zhCN_Android\", false)",
                "nativeResize(" + longSide + ", " + shortSide + ", 1.00)", "nativeActivite()");
    }

    /**
     * An EGL10 that offers its configs, each a map of attribute to value. A proxy can't stand in:
     * making one loads EGL10's statics, which need the device's EGL library.
     */
    private static class OfferedConfigs implements EGL10 {
        /**
         * One attribute map per offered config, in offer order, which the LinkedHashMap keeps for
         * eglChooseConfig.
         */
        final Map<EGLConfig, Map<Integer, Integer>> configs = new LinkedHashMap<>();

        EGLConfig offer(int renderable, int r, int g, int b, int a, int depth, int stencil) {
            EGLConfig config = new EGLConfig() { };
            // The attribute 0x3040 carries the renderable argument; the other keys are EGL10's
            // size constants.
            configs.put(config, Map.of(0x3040, renderable, EGL_RED_SIZE, r, EGL_GREEN_SIZE, g, EGL_BLUE_SIZE, b,
                    EGL_ALPHA_SIZE, a, EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil));
            return config;
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] attributes, EGLConfig[] out, int size, int[] count) {
            // The requested attributes and size are ignored: every offered config comes back and
            // the count is their number.
            count[0] = configs.size();
            configs.keySet().toArray(out);
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            // An attribute that was not offered reads as 0.
            value[0] = configs.get(config).getOrDefault(attribute, 0);
            return true;
        }

        /**
         * The remaining EGL calls do nothing and report false or null.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    @Test
    public void renderConfigPicksTheClosestConfigThatRendersEs2() {
        OfferedConfigs egl = new OfferedConfigs();
        egl.offer(4, 8, 8, 8, 8, 24, 8);
        egl.offer(1, 5, 6, 5, 0, 16, 0);
        // Renderable values 4 and 5 share the bit of value 4 that 1 lacks; of those two, the test
        // expects the one without alpha, with 16-bit depth and no stencil, over the one with 8-bit
        // alpha, 24-bit depth and 8-bit stencil.
        EGLConfig closest = egl.offer(5, 8, 8, 8, 0, 16, 0);
        RenderConfig config = new RenderConfig();

        assertSame(closest, config.chooseConfig(egl, null));
        // A recreated EGL context chooses again.
        assertSame(closest, config.chooseConfig(egl, null));
    }

    private static MotionEvent touch(int action, int[] ids, int[] xs, int[] ys) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = ys[i];
        }
        long now = SystemClock.uptimeMillis();
        // Builds an event whose pointer ids differ from their indexes, with meta state and buttons
        // 0, precision 1, and device, edge flags, source and flags 0.
        return MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirPointer() throws Exception {
        MainActivity activity = start();
        // The pointer index shifted into the action, here index 1 (256), tells which pointer went
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, new int[] {10}, new int[] {20}));
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, new int[] {0, 5}, new int[] {10, 100}, new int[] {20, 200}));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {0, 5}, new int[] {11, 101}, new int[] {21, 201}));
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, new int[] {0, 5}, new int[] {11, 101}, new int[] {21, 201}));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[] {0}, new int[] {12}, new int[] {22}));

        // Calls read as action, pointer id, x, y, with 0 down, 1 up and 2 move: a pointer down or
        // up is reported as a plain down or up for the changing pointer's id 5, not its index 1,
        // while a move reports every pointer.
        awaitEngine("nativeTouch(0, 0, 10, 20)", "nativeTouch(0, 5, 100, 200)", "nativeTouch(2, 0, 11, 21)",
                "nativeTouch(2, 5, 101, 201)", "nativeTouch(1, 5, 101, 201)", "nativeTouch(1, 0, 12, 22)");
    }

    @Test
    public void volumeKeysMoveTheMusicVolumeAndMenuAndDelAreEaten() {
        MainActivity activity = start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Each volume key moves the music stream one step: 5 up to 6, then down twice to 4.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // Menu and delete return true, so the system does not act on them.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
    }

    @Test
    public void textInputReachesTheEngineOnDoneAndOnBack() throws Exception {
        MainActivity activity = start();
        GameTextEdit edit = activity.mGameTextEdit;

        // The last argument chooses the input type: 3 gives masked password text here, and 2 below
        // gives input type 2.
        activity.jniOpenSoftKeyboard("abc", 3, 3, 3);
        idle();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done sends a fixed run of key presses and releases before the text, then the text with
        // its length and the focus loss.
        awaitEngine("nativeKey(17, 0)", "nativeKey(65, 0)", "nativeKey(65, 1)", "nativeKey(17, 1)",
                "nativeKey(8, 0)", "nativeKey(8, 1)", "nativeChar(\"abc\", 3)", "nativeKillFocus(true)");

        activity.jniOpenSoftKeyboard("", 0, 0, 2);
        idle();
        assertEquals(2, edit.getInputType());
        edit.setText("42");
        // Releasing Back also commits the text: "42" arrives with length 2, after the earlier
        // "abc".
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitEngine("nativeChar(\"abc\", 3)", "nativeChar(\"42\", 2)", "nativeKillFocus(true)");

        activity.jniCloseSoftKeyboard();
        idle();
        // Closing hides the field again.
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void lifecycleReachesTheEngineAndDestroyEndsTheProcess() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause and stop must bring nativeStop after the earlier nativeResume.
        controller.pause().stop();
        awaitEngine("nativeResume()", "nativeStop()");

        // checkExit turns System.exit into an exception the test can catch; checkPermission allows
        // everything else, including removing this manager in finally.
        SecurityManager blockExit = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        };
        System.setSecurityManager(blockExit);
        try {
            controller.destroy();
            // Reached only when destroy returns without calling exit.
            fail("onDestroy did not end the process");
        } catch (SecurityException expected) {
            // Exit status 0 is required, and the release call must have reached the engine before
            // the exit.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Cleared so later tests and the JVM can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(engineCalls().contains("nativeReleaseMainActivity()"));
    }

    @Test
    public void launchBroughtToFrontFinishesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // A launch flagged as brought to front finishes during setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogTurnsUntilTheLoadingEndBroadcast() throws Exception {
        MainActivity activity = start();
        // showLoadingDialog is private, so it is invoked by reflection.
        Method show = MainActivity.class.getDeclaredMethod("showLoadingDialog");
        show.setAccessible(true);

        show.invoke(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.loading_image_view);
        assertNotNull(image.getAnimation());
        // The image comes from the launcher layout with the game_loading drawable and an animation
        // already started.
        assertEquals(R.drawable.game_loading, shadowOf(image.getDrawable()).getCreatedFromResId());

        activity.sendBroadcast(new Intent("com.torvanex.game.loading.end"));
        // The receiver runs on the main looper, so idle is needed before checking that the dialog
        // closed.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpersFitTheViewToTheWindowAndReadTheDevice() {
        MainActivity activity = start();
        View content = (View) activity.mRenderView.getParent();
        AdapterView.assistActivity(content);
        // Dispatching a global layout runs the layout listener, after which the content height
        // must equal the visible frame's height.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.height(), content.getLayoutParams().height);

        // Arguments are the view, the new left, top, right and bottom, then the old ones: the
        // bottom moves 1920 to 1000, 1000 to 1920 and 1920 to 1500, and only two of these three
        // changes are logged under "jule_input".
        new FrameLayoutChangeListener(1920).onLayoutChange(content, 0, 0, 0, 1000, 0, 0, 0, 1920);
        new FrameLayoutChangeListener(1920).onLayoutChange(content, 0, 0, 0, 1920, 0, 0, 0, 1000);
        new FrameLayoutChangeListener(1920).onLayoutChange(content, 0, 0, 0, 1500, 0, 0, 0, 1920);
        assertEquals(2, ShadowLog.getLogsForTag("jule_input").size());

        // The test resources must report a positive bar height; the device check need only not
        // throw.
        assertTrue(MainActivity.getNavigationBarHeight(activity) > 0);
        MainActivity.checkDeviceHasNavigationBar(activity);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A Wi-Fi network still connecting counts as unavailable; only a connected one counts, and
        // no network at all is unavailable.
        assertFalse(Channel.isNetworkAvailable(activity));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Channel.isNetworkAvailable(activity));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Channel.isNetworkAvailable(activity));
    }
}
