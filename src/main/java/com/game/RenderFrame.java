/*
 * Bridges Android's GL render thread to native code: each GLSurfaceView callback forwards to a
 * native method. setInitInfo stores the window size, scale, version name and update flag, and
 * onSurfaceCreated hands them to nativeInit, so setInitInfo has to run before the surface is
 * created. Both setInitInfo and onSurfaceChanged put the larger dimension first, so native code
 * always gets landscape order. onDrawFrame calls nativeActivite once per frame.
 */
package com.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderFrame
    implements GLSurfaceView.Renderer
{	
	private int mWindowWidth  = 0;
	private int mWindowHeight = 0;
	private String mVersionName = "";
	private float mScaleFactor = 1.0f;
	private Context mContext = null;
	private boolean mUpdatePackage = false;
	private boolean mCloseDilagFlag = false;
	
    @Override 
    public void onDrawFrame(GL10 gl) 
    {
    	nativeActivite();
    }
    
    @Override 
    public void onSurfaceChanged(GL10 gl, int w, int h) 
    {
    	Log.e(RenderFrame.class.getSimpleName(), "RenderFrame onSurfaceChanged() w = " + w + "; h = " + h);
    	// Puts the larger side first whatever the device orientation, e.g. a portrait 720x1280
    	// surface gives nativeResize(1280, 720, scale).
    	if (w > h)
    	{
    		nativeResize(w, h, mScaleFactor);
    	}
    	else
    	{
    		nativeResize(h, w, mScaleFactor);
    	}
    }
    
    @Override 
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	Log.e(RenderFrame.class.getSimpleName(), "RenderFrame onSurfaceCreated() w = " + mWindowWidth + "; h = " + mWindowHeight);
    	// If setInitInfo was never called, this passes the field defaults: 0x0, scale 1.0, an
    	// empty version name and false.
    	nativeInit(mWindowWidth, mWindowHeight, mScaleFactor, mVersionName, mUpdatePackage);
    }
    
    public void setInitInfo 
    (
		int windowWidth, 
		int windowHeight, 
		float scaleFactor,
		String strVersionName,
		boolean flag,
		Context context
	)
	{
    	// Equal sides take the else branch, which gives the same result because the swap changes
    	// nothing.
    	if (windowWidth > windowHeight)
    	{
    		mWindowWidth  = windowWidth;
    		mWindowHeight = windowHeight;
    	}
    	else
    	{
    		mWindowWidth  = windowHeight;
    		mWindowHeight = windowWidth;
    	}
    	
		
		mScaleFactor = scaleFactor;
		mVersionName = strVersionName;
		mUpdatePackage = flag;
		mContext = context;
	}
    
    protected native void nativeInit(int width, int height, float scaleFactor, String strVersionName, boolean isUpdatePackage);
    protected native void nativeResize(int width, int height, float scaleFactor);    
    protected native void nativeActivite();
}
