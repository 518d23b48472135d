/*
 * Hosts the native game in a GLSurfaceView. viewOption must be called once, after construction, to
 * set up OpenGL ES 2 with the RenderConfig chooser and the RenderContext factory. It also builds a
 * RenderFrame with the view size and the UPDATE_PACKAGE manifest flag, then starts continuous
 * rendering. Every other public method wraps its native call in queueEvent. That call runs on the
 * GL thread, in the order calls were queued, and never runs on the caller's UI thread.
 */
package com.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class RenderView
    extends GLSurfaceView
{
	public static final long RENDER_INTERVAL      = 22 * 1000000;
	
	private Context      mContext       = null;
	private RenderContext mRenderContext          = null;
	private RenderConfig  mRenderConfig           = null;
	private RenderFrame mRenderFrame          = null;
	private long                 mFrameTime           = 0;
	/**
	 * Nothing in this class assigns this field after it is set, so the fixed surface size and
	 * touch coordinates stay at 1x.
	 */
	private float				 mScaleFactor		  = 1;
	
    public RenderView(final Context context) {
    	super(context);
    	
    	mContext = context;
    }
    
    public void viewOption
    (
    	int viewWidth,
    	int viewHeight,
    	String strVersionName
    )
    {
        // GLSurfaceView requires the client version, config chooser and context factory to be set
        // before setRenderer, so this order must be kept.
        setEGLContextClientVersion(2);
        
        // needed to get key-events.
        setFocusableInTouchMode(true);
        
        mRenderConfig = new RenderConfig();
        setEGLConfigChooser(mRenderConfig);
        
        mRenderContext = new RenderContext();
        setEGLContextFactory(mRenderContext);
        mRenderFrame = new RenderFrame();
        
        // Stays false if the lookup throws. A Bundle returns false for a missing key. If the
        // manifest has no meta-data at all, metaData is null and the resulting exception is caught
        // here, which also leaves false.
        boolean flag = false;
        try
        {
        	// Without GET_META_DATA, metaData would not be filled in.
        	ApplicationInfo appInfo = mContext.getPackageManager()
			.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        	
			flag = appInfo.metaData.getBoolean("UPDATE_PACKAGE");
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        Log.d(RenderView.class.getSimpleName(), "setInitInfo() :: width = " + viewWidth + ";height = " + viewHeight);
        // The scale is passed as a literal 1.0f rather than mScaleFactor, so RenderFrame always
        // receives 1.0.
        mRenderFrame.setInitInfo(viewWidth, viewHeight, 1.0f, strVersionName, flag, mContext);
        // Starts the GL thread. GLSurfaceView allows setRenderer only once per view, so viewOption
        // cannot be called a second time.
        setRenderer(mRenderFrame);
        
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        // Requests a 16-bit RGB_565 buffer. RenderConfig should pick an EGL config that matches
        // it.
        getHolder().setFormat(PixelFormat.RGB_565);
        // Fixes the surface buffer size regardless of the view's layout size, and the system
        // scales it to the view. With scale 1, a 1280x720 request gives a 1280x720 buffer.
        getHolder().setFixedSize(((int)(viewWidth * mScaleFactor)), (int)((viewHeight * mScaleFactor)));
    }
    
    public void onRequestRender()
    {
    	// In the continuous mode set by viewOption, frames are drawn anyway, so this only changes
    	// anything if the mode is switched to when-dirty.
    	super.requestRender();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// super.onResume restarts the GL thread first, and nativeResume is then queued to run on
    	// that thread.
    	queueEvent(new Runnable() { public void run() { nativeResume(); } });
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// 由于GLThread与UI线程为异步方式，线程请求与执行可能存在先后顺序，所以将全部指令全部提交到GLRenderThread中执行；
    	queueEvent(new Runnable() { public void run() { nativeStop(); } });
    }
    
    public void onDestroy()
    {
    	// This is not a View lifecycle override, so the owner must call it explicitly. It does not
    	// pause the GL thread; it only queues nativeExit.
    	queueEvent(new Runnable(){ public void run() { nativeExit(); } });
    }
    
    public void onTouch 
    (
		final int touchID, 
		final int action, 
		final int x, 
		final int y
    )
    {
    	// Coordinates are scaled and truncated toward zero on the GL thread, e.g. x=101 with scale
    	// 1.5 gives 151.
    	queueEvent(new Runnable() { public void run() { nativeTouch(touchID, action, (int)(x * mScaleFactor), (int)(y * mScaleFactor)); } });
    }

    public void onGesture
    (
	    final int touchId, 
	    final int access,
	    final int x, 
	    final int y
	)
    {
    	// Unlike onTouch, gesture coordinates are forwarded without applying mScaleFactor.
    	queueEvent(new Runnable() { public void run() { nativeGesture(touchId, access, x, y); } });
    }
    
    public void onChar
    (
    	final byte[] buffer,
    	final int length
    )
    {
    	// The array reference, not a copy, is captured, so changes the caller makes before the GL
    	// thread runs this are seen by nativeChar.
    	queueEvent(new Runnable() { public void run() { nativeChar(buffer, length); } });
    }

    public void onKey
	( 
		final int keyCode,
		final int keyAction
	)
    {
    	// The log line runs on the GL thread just before the native call, so its timing reflects
    	// when the key is actually delivered.
    	queueEvent(new Runnable() { public void run() { Log.d("GamePlatform","nativeKey(keyCode = "+keyCode+", keyAction = "+keyAction+");");nativeKey(keyCode, keyAction); } });
    }

    public void loginVerify(final boolean isSuccess)
    {
    	queueEvent(new Runnable() { public void run() { nativeLoginVerify(isSuccess); } });
    }

    public void loginResponse(final boolean isSuccess)
    {
    	queueEvent(new Runnable() { public void run() { nativeLoginResponse(isSuccess); } });
    }

    public void loginInfo
    (
    	final String strUser,
    	final String strSession,
    	final String strUid,
    	final String strExt
    )
    {
    	// All four strings are forwarded unchanged, including nulls, to the native side.
    	queueEvent(new Runnable() { public void run() { nativeLoginInfo(strUser, strSession, strUid, strExt); } });
    }

    public void httpResponse
    (
    	final int resultCode,
    	final String strMessage,
    	final String strExtra
    )
    {
    	// The result code and both strings reach native code only when the GL thread next drains
    	// its event queue.
    	queueEvent(new Runnable() { public void run() { nativeHttpResponse(resultCode, strMessage, strExtra); } });
    }

    public void logout()
    {
    	queueEvent(new Runnable() { public void run() { nativeLogout(); } });
    }

    public void killFocus(final boolean focus)
    {
        queueEvent(new Runnable() { public void run() { Log.d("GamePlatform","nativeKillFocus(focus = "+focus+");");nativeKillFocus(focus); } });
    }

    public void channelCallback(final String parameters)
    {
    	queueEvent(new Runnable() { public void run() { nativeChannelCallback(parameters); } });
    }
    
    protected native void nativeExit        	();
    protected native void nativeResume        	();
    protected native void nativeStop    		();
    protected native void nativeTouch           ( final int touchID, final int action, final int x, final int y);
    protected native void nativeGesture        	( final int touchId, final int access, final int x, final int y);
    protected native void nativeChar           	(final byte[] buffer, final int length);
    protected native void nativeKey        		( final int keyCode, final int keyAction);
    protected native void nativeLoginResponse   (final boolean isSuccess);
    protected native void nativeLoginVerify     ( final boolean isSuccess );
    protected native void nativeLoginInfo       (final String strUser, final String strSession, final String strUid, final String strExt);
    protected native void nativeHttpResponse    (final int resultCode, final String strMessage, final String strExtra);
    protected native void nativeLogout          ();
    protected native void nativeKillFocus       (final boolean focus);
    protected native void nativeChannelCallback (final String parameters);
    protected native String nativeGetSystemProperty(String prop);
    protected native void nativeSetSystemProperty(String prop, String value);
}
