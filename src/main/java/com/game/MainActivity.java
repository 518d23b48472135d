/*
 * Hosts the game. It loads the Client native library, builds a full-screen window with a render
 * view under a text-input view, and hands itself and the asset manager to native code. Native code
 * calls the public jni methods. Those that touch UI or start work post a Runnable to the main
 * looper and return at once. The getters answer synchronously on the calling thread from mPlatform
 * or mChannel. onCreate must run its setup steps in order, because the text edit, Platform and
 * Channel all take the render view made in frameOption. Lifecycle, intent and result callbacks are
 * forwarded to the channel, and onDestroy ends the process.
 */
package com.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvanex.log.LogcatFileManager;
import com.nvidia.devtech.AudioHelper;
import com.nvidia.devtech.NvAPKFileHelper;
import com.nvidia.devtech.NvUtil;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity
{ 
	protected static final String TAG = "GamePlatform";

	static
	{
		// Runs once when the class is first loaded, so the library is bound before any native
		// method below can be called; a missing library fails here with UnsatisfiedLinkError.
		System.loadLibrary("Client");
	}

	/**
	 * Called from onDestroy after the render view is destroyed, undoing what nativeSetMainActivity
	 * registered in onCreate.
	 */
	protected native void nativeReleaseMainActivity();
	protected native void nativeSetAssetsManager(AssetManager amgr);
	/**
	 * Called first among the native calls in onCreate, before the views exist, so native code has
	 * this instance from the start.
	 */
	protected native void nativeSetMainActivity(MainActivity mainActivity);

	/**
	 * 渲染视图
	 */
	protected RenderView mRenderView = null;

	/**
	 * 文本输入
	 */
	protected GameTextEdit mGameTextEdit = null;

	/**
	 * 渠道
	 */
	protected Channel mChannel = null;

	/**
	 * 用于和操作系统的交互
	 */
	protected Platform mPlatform = null;

	/**
	 * Created in gestureOption and fed every touch event before the pointer handling in
	 * onTouchEvent.
	 */
	protected ScaleGestureDetector mGestureDetector = null;

	/**
	 * Builds a new Handler on the main looper per call; post only queues the work, so native
	 * threads never block, and even a call made on the main thread runs later, on a later turn of
	 * the message loop.
	 */
	protected void runMainThread(Runnable runnable)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	/**
	 * 请求刷新
	 */
	public void jniRequestRender() 
	{
		// mRenderView is read when the Runnable runs, not when it is posted, so it uses whatever
		// the field holds at that time.
		runMainThread(new Runnable() {
			@Override
			public void run() 
			{
				mRenderView.onRequestRender();
			}
		});
	}

	/**
	 * jni接口，接收native传递到Java的弹出软键盘的信息
	 */
	public void jniOpenSoftKeyboard(final String text, final int length, final int caret, final int type)
	{
		// text, length, caret and type are final captures, so the values native code passed are
		// the ones delivered later on the UI thread.
		runMainThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "openSoftKeyboard()::text=" + text + ";length=" + length + ";caret=" + caret + ";type=" + type);
				mGameTextEdit.openSoftKeyboard(text, length, caret, type);
			}
		});
	}

	/**
	 * jni接口，接收native传递到Java的关闭软键盘的信息
	 */
	public void jniCloseSoftKeyboard() 
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "jniCloseSoftKeyboard()");
				mGameTextEdit.closeSoftKeyboard();
			}
		});
	}

	/**
	 * 打开游戏登录
	 */
	public void jniOpenLogin()
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openLogin();
			}
		});
	}

	/**
	 * 关闭游戏登录
	 */
	public void jniCloseLogin()
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closeLogin();
			}
		});
	}

	/**
	 * 打开游戏中心
	 */
	public void jniOpenCenter()
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openCenter();
			}
		});
	}

	/**
	 * 关闭游戏中心
	 */
	public void jniCloseCenter()
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closeCenter();
			}
		});
	}

	/**
	 * 打开充值
	 */
	public void jniOpenPay(final String args) 
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openPay(args);
			}
		});
	}

	/**
	 * 关闭充值
	 */
	public void jniClosePay()
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closePay();
			}
		});
	}

	/**
	 * 同步渠道信息到渠道
	 */
	public void jniSyncChannelInfo(final String args)
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.syncChannelInfo(args);
			}
		});
	}

	/**
	 * 切换账号
	 */
	public void jniSwitchAccount() 
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.switchAccount();
			}
		});
	}

	/**
	 * 获得游戏跟目录
	 */
	public String jniGetAssetRootPath() 
	{
		// Not posted: runs on the native caller's thread and needs mPlatform, which platformOption
		// sets during onCreate.
		return mPlatform.getAssetsRootPath();
	}

	/**
	 * 获得游戏可写入目录
	 */
	public String jniGetAssetWritablePath() 
	{
		return mPlatform.getAssetsWritablePath();
	}

	/**
	 * 获得游戏跟目录
	 */
	public String jniGetPackageRootPath() 
	{
		return mPlatform.getPackageRootPath();
	}

	/**
	 * 获得游戏可写入目录
	 */
	public String jniGetPackageWritablePath() 
	{
		return mPlatform.getPackageWritablePath();
	}

	/**
	 * HTTP POST请求
	 */
	public void jniHttpPost(final String url, final String through, final String cookie)
	{
		// Posted like the UI calls, so this returns before the request is even started and gives
		// native code no result.
		runMainThread(new Runnable() {
			@Override
			public void run() {			
				mPlatform.httpPost(url, through, cookie);
			}
		});
	}

	/**
	 * HTTP GET请求
	 */
	public void jniHttpGet(final String url, final String through, final String cookie)
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.httpGet(url, through, cookie);
			}
		});
	}

	/**
	 * 获得包名
	 */
	public String jniGetPackageName()
	{
		return mPlatform.getPackageName();
	}

	/**
	 * 获得应用包版本名称
	 */
	public String jniGetPackageVersionName()
	{
		return mPlatform.getPackageVersionName();
	}

	/**
	 * 获取应用版本编号
	 */
	public String jniGetPackageVersionCode()
	{
		return mPlatform.getPackageVersionCode();
	}

	/**
	 * 获得设备名称
	 */
	public String jniGetDeviceName()
	{
		return mPlatform.getDeviceName();
	}

	/**
	 * 获得设备ID
	 */
	public String jniGetDeviceID()
	{
		return mPlatform.getDeviceID();
	}

	/**
	 * 获得操作系统版本信息
	 */
	public String jniGetOSVersion()
	{
		return mPlatform.getOSVersion();
	}

	/**
	 * 获取 网络连接状态
	 */
	public int jniGetNetState()
	{
		return mPlatform.getNetState();
	}
	
	/**
	 * 获取 信号强度
	 */
	public int jniGetNetStrength()
	{
		return mPlatform.getNetStrength();
	}

	/**
	 * 获取 电池信息
	 */
	public int jniGetBattery()
	{
		return mPlatform.getBattery();
	}

	/**
	 * 打开URL网页地址
	 */
	public void jniOpenURL(final String url)
	{
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.openURL(url);
			}
		});
	}

	/**
	 * 获得渠道信息
	 */
	public String jniGetChannelInfo()
	{
		// Synchronous like the Platform getters; needs mChannel, which is set by channelOption,
		// the second-to-last setup step in onCreate.
		return mChannel.getExtendData();
	}
 
	/**
	 * 构造属性窗口  // 设置程序全屏
	 */
	@SuppressLint("NewApi") 
	protected void windowOption()
	{
		//获取窗口对象
		Window window = getWindow();
		// Keeps the display awake while this window is visible, independent of the system sleep
		// timeout.
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature only works before content is set, which is why onCreate calls
		// windowOption ahead of frameOption.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16-bit RGB_565 surface format, the same 5/6/5 colour split that RenderConfig prefers.
		window.setFormat(PixelFormat.RGB_565);
		WindowManager.LayoutParams params = window.getAttributes();
		// Layout flags let content draw under the system bars, hide flags remove them, and
		// immersive sticky makes a swipe show them only briefly before they hide again.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		window.setAttributes(params);
	}

	/**
	 * 构造容器窗口 // 初始化容器
	 */
	protected void frameOption()
	{
		//实例化一个Frame容器，用于盛放RenderView和GameTextEdit
		FrameLayout mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The render view must exist before GameTextEdit, which takes it as an argument, and
		// before Platform and Channel, which are built from it later in onCreate.
		mRenderView = new RenderView(this);
		mGameTextEdit = new GameTextEdit(this, mRenderView);
		mGameTextEdit.option();

		LinearLayout.LayoutParams mEditerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mRenderViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// A FrameLayout stacks children in add order, so the render view fills the screen
		// underneath and the wrap-content text edit sits on top of it.
		mFrameLayout.addView(mRenderView, mRenderViewParams);
		mFrameLayout.addView(mGameTextEdit, mEditerParams);
		
		setContentView(mFrameLayout);
		
		// Gives the render view focus at start; the listener below then closes the soft keyboard
		// each time focus comes back to it, via the posted jniCloseSoftKeyboard.
		mRenderView.requestFocus();
		
		mRenderView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					jniCloseSoftKeyboard();
				}	
			}
		});

	}
 
	/**
	 * 渲染视图，获得窗口大小用于OPENGL初始化
	 */
	protected void renderViewOption()
	{
		// Must run after frameOption because it configures mRenderView; the width and height are
		// raw pixels of the default display at creation time.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(displayMetrics);

		Log.d("MainActivity", "renderViewOption() w = " + displayMetrics.widthPixels + "; h = " + displayMetrics.heightPixels);

		mRenderView.viewOption(displayMetrics.widthPixels, displayMetrics.heightPixels, "zhCN_Android");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Only logs the new display size; nothing here updates mRenderView or native code.
		super.onConfigurationChanged(newConfig);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(displayMetrics);

		Log.d("MainActivity", "onConfigurationChanged()" + displayMetrics.widthPixels + " -- " + displayMetrics.heightPixels);
	}

	/**
	 * 渠道初始化
	 */
	protected void channelOption()
	{
		// Channel gets its onCreate here, and every later lifecycle override forwards to it, so
		// this must run inside onCreate before any of them.
		mChannel = new Channel(mRenderView, this);
		mChannel.onCreate();
	}

	/**
	 * 平台操作
	 */
	protected void platformOption()
	{
		mPlatform = new Platform(mRenderView, this);	
		// Paired with unregisterReceiver at the start of onDestroy.
		mPlatform.registerReceiver();
	}

	/**
	 * 初始化音频
	 */
	protected void audioOption()
	{
		// Gives the three audio and file helper singletons this activity; audioResume sets the
		// AudioHelper context again on every resume.
		NvUtil.getInstance().setActivity(this);
		NvAPKFileHelper.getInstance().setContext(this);
		AudioHelper.getInstance().setContext(this);
	}

	protected void audioResume()
	{
		AudioHelper.getInstance().setContext(this);		
		// An IOException from resuming music is printed and dropped so onResume still completes.
		try {
			AudioHelper.getInstance().MusicResume();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void audioPause()
	{
		// Stops only when the reported music duration is positive, so a helper with nothing loaded
		// is left alone.
		if(AudioHelper.getInstance().GetMusicDuration() > 0)
    	{
        	AudioHelper.getInstance().MusicStop();
    	}
	}
	
	protected void assetsOption()
	{
		nativeSetAssetsManager(getAssets());
	}

	protected void activityOption()
	{
		nativeSetMainActivity(this);
	}

	protected void gestureOption()
	{
		mGestureDetector = new ScaleGestureDetector(this, new GestureListener());
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		
		Log.d(MainActivity.TAG, "MainActivity oncreate()");

		// Order matters: window flags before any content, native registration and assets before
		// views, views before audio, display size, Platform and Channel, which all use
		// mRenderView.
		windowOption();
		activityOption();
		assetsOption();
		frameOption();
		audioOption();
		renderViewOption();
		platformOption();
		channelOption();
		gestureOption();
    }
 
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Render view is resumed here but paused in onStop, not onPause, so it keeps running while
        // the activity is paused yet still visible.
        mRenderView.onResume();
        
        mChannel.onResume();
        
        // 恢复播放音乐
        audioResume();
    }
     
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	mRenderView.onPause();
    	
    	mChannel.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        mChannel.onPause();
        
        // 暂停音乐
        audioPause();
    }

    @Override
    public void onDestroy()
    {
    	// Tear-down runs before super.onDestroy: receiver first, then the render view, then the
    	// native release, then the channel, and the fields are cleared last.
    	mPlatform.unregisterReceiver();

    	mRenderView.onDestroy();

    	nativeReleaseMainActivity();
    	
    	mChannel.onDestroy();
    	
    	mRenderView = null;
    	
    	mChannel = null;
    	
    	mGameTextEdit = null;
    	
    	mPlatform = null;

        super.onDestroy();

        // Ends the whole process, so a later launch starts a new process, reloads the native
        // library and runs onCreate from scratch.
        System.exit(0);
    }
    
	@Override
	public void onRestart()
	{
      super.onRestart();
      
      mChannel.onRestart();
	}
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	mChannel.onStart();
    }
    
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		mChannel.onNewIntent(intent);
	}
    
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		mChannel.onActivityResult(requestCode, resultCode, data);
	}

    //************************************************
	// onKeyDown ActivityEvent
	//************************************************
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent)
	{
		// true means the key was handled here; only the default branch defers to the framework.
		boolean bResult = true;
		switch (iKeyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				// 调大音量
				AudioManager audioMgrUp = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				int currentVolumeUp = audioMgrUp.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Raises the music stream by one step from its current level and shows the system
				// volume UI; the down case lowers it the same way.
				audioMgrUp.setStreamVolume(AudioManager.STREAM_MUSIC, ++currentVolumeUp, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 调小音量
				AudioManager audioMgrDown = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				int currentVolumeDown = audioMgrDown.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioMgrDown.setStreamVolume(AudioManager.STREAM_MUSIC, --currentVolumeDown, AudioManager.FLAG_SHOW_UI);
				break;

			case KeyEvent.KEYCODE_BACK:
				// Back is handed to the channel's exit instead of the default finish, and is
				// reported as handled.
				mChannel.exit();
				break;

			// Menu and delete are consumed and do nothing, so the framework never sees them.
			case KeyEvent.KEYCODE_MENU:
				
				break;
			case KeyEvent.KEYCODE_DEL:
				
				break;
			default:
				bResult = super.onKeyDown(iKeyCode, keyEvent);
				break;
		}
		return bResult;
	}

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// The scale detector sees every event first, independent of the pointer forwarding below.
    	mGestureDetector.onTouchEvent(event);
    	
    	// 触摸类型: 0 按下, 1 抬起, 2 移动
    	try{
    		int action = event.getAction();

    		// Masking drops the pointer-index bits, so a secondary pointer going down or up still
    		// matches its case.
    		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Down and up report only pointer index 0; move reports every active pointer's
				// current position, and coordinates are truncated to int.
				mRenderView.onTouch(0, event.getPointerId(0), (int) event.getX(0), (int) event.getY(0));
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int aPointNum = event.getPointerCount();
				for (int i = 0; i < aPointNum; i++) {
					mRenderView.onTouch(2, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				mRenderView.onTouch(1, event.getPointerId(0), (int) event.getX(0), (int) event.getY(0));
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// Example: action 0x0105 masks to ACTION_POINTER_DOWN and yields index (0x0105 &
				// 0xff00) >> 8 = 1, whose pointer id and position are then reported.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int id1 = event.getPointerId(index);
				mRenderView.onTouch(1, id1, (int) event.getX(index), (int) event.getY(index));
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int id1 = event.getPointerId(index);
				mRenderView.onTouch(0, id1, (int) event.getX(index), (int) event.getY(index));
				break;
			}
			default:
				break;
			}
    	}catch(Exception e1){
    		
    	}
		// Any exception from the forwarding is swallowed, and the event is reported as consumed
		// either way.
		return true;
	}

	private class GestureListener implements ScaleGestureDetector.OnScaleGestureListener
	{
		public boolean onScale(ScaleGestureDetector detector) {
			if (detector.getScaleFactor() >= 1.0f) {
			}
			// Returning true marks each scale step as handled, so the detector measures the next
			// factor from this point rather than accumulating.
			return true;
		}
		public boolean onScaleBegin(ScaleGestureDetector detector) { return true; }
		public void onScaleEnd(ScaleGestureDetector detector) {}
	}
	private final int GESTURE_SCROLL = 0;


	//=====================================日志服务=================================================
	/**
	 * 开始日志服务
	 */
	private void startLogcatManager() {
		String LOG_PATH = ""; // 日志文件的保存路径
		// 1.优先使用外部储存卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 2.设置log日志文件保存在外部储存的BDT-Logcat文件夹内
			String externalStorageDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// External storage is used when mounted; otherwise the same folder name is created
			// under the app's private files directory.
			LOG_PATH = externalStorageDir + File.separator + "BDT-Logcat";
		} else {
			LOG_PATH = getFilesDir().getAbsolutePath() + File.separator
					+ "BDT-Logcat";
		}
		// 3.启动LogcatFileManager 记录Log日志
		LogcatFileManager.getInstance().start(LOG_PATH);
	}



	private void stopLogcatManager()
	{
		LogcatFileManager.getInstance().stop();
	}

	//=====================================加载界面=================================================

	/**
	 * 广播接收器 接收加载结束事件
	 */
	private class LoadingEndBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the dialog and clears the field, so the next showLoadingDialog builds a
			// new dialog.
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}
	
	/**
	 * The action that showLoadingDialog registers LoadingEndBR for; a broadcast with it dismisses
	 * the dialog.
	 */
	private final static String ACTION_LOADING_END = "com.torvanex.game.loading.end";

	//=====================================导航栏===================================================

	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context activity) {
		ViewConfiguration viewConfig = ViewConfiguration.get(activity);
		boolean hasPermanentMenuKey = viewConfig.hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// Treats a permanent menu key or hardware back key as proof of no on-screen bar, so it
		// returns true only when neither is reported.
		if (hasPermanentMenuKey || hasBackKey) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * 获取导航栏高度
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		// Looks up the system dimension by name; if no such resource exists, getIdentifier gives 0
		// and getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		return height;
	}

	private LoadingDialog loadingDialog = null;
	private BroadcastReceiver broadcastReceiver = null;
	private void showLoadingDialog()
	{
		// The receiver is created once and reused, and registered on each call; the dialog is also
		// created lazily and reused until LoadingEndBR clears it.
		if (broadcastReceiver == null) {
			broadcastReceiver = new LoadingEndBR();
		}
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_LOADING_END));

		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this);
		}

		loadingDialog.show();
	}
}
