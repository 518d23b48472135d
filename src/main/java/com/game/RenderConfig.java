/*
 * Picks an EGL framebuffer config for the GL surface. The attribute list is built from
 * mConfigAttrs plus, when bES2 is set, an OpenGL ES 2.0 renderable-type entry, then colour,
 * stencil, depth and optional multisample sizes. EGL returns up to 20 candidates, and each one
 * that has the ES 2.0 bit is scored by its distance from the preferred sizes. The lowest score
 * wins, and null is returned when nothing matches.
 */
package com.game;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 对OpenGL ES进行配置。例如，颜色缓冲区，深度缓冲区，模板缓冲区的格式
 */
class RenderConfig implements GLSurfaceView.EGLConfigChooser
{
	private static final int EGL_OPENGL_ES2_BIT = 4;  
	private static final int EGL_RENDERABLE_TYPE = 0x3040;

	/**
	 * The preferred sizes are used twice: as minimums in the EGL request and as targets when
	 * scoring candidates.
	 */
	protected int redSize = 5;  
	protected int greenSize = 6;  
	protected int blueSize = 5;  
	protected int alphaSize = 0;  
	protected int stencilSize = 0;
	protected int depthSize = 16;  
	/**
	 * Optional base list ending in EGL_NONE; each extension step copies all but the final
	 * EGL_NONE, then appends its pairs and a new terminator.
	 */
	protected int[] mConfigAttrs = null;

	protected boolean bES2 = true;
	protected boolean bEnableAA = false;

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) { 
		EGLConfig chosenConfig = null;
		int[] oldConf = null;
		// The list is extended in a local, so a second call, made when the EGL context is
		// recreated, starts again from the field's base list.
		int[] mConfigAttrs = this.mConfigAttrs;

		if(bES2)
		{
			// Add ES 2.0 support
			if (mConfigAttrs == null)
				mConfigAttrs = new int[] { EGL10.EGL_NONE };
			oldConf = mConfigAttrs;
			// Two more slots: the base list {EGL_NONE} becomes {EGL_RENDERABLE_TYPE,
			// EGL_OPENGL_ES2_BIT, EGL_NONE}, length 3.
			mConfigAttrs = new int[oldConf.length + 3 - 1];
			int i;
			for (i = 0; i < oldConf.length - 1; i++)
				mConfigAttrs[i] = oldConf[i];
			mConfigAttrs[i++] = EGL_RENDERABLE_TYPE;
			mConfigAttrs[i++] = EGL_OPENGL_ES2_BIT;
			mConfigAttrs[i++] = EGL10.EGL_NONE;
		}

		if (mConfigAttrs == null)
			mConfigAttrs = new int[] { EGL10.EGL_NONE };
		oldConf = mConfigAttrs;

		if(bEnableAA)
		{
			mConfigAttrs = new int[oldConf.length + 17 - 1];
		}
		else
		{
			// Six size pairs add 12 slots, so with the ES 2.0 list of length 3 the result is 3 +
			// 12 = 15; the four antialiasing values make it 19.
			mConfigAttrs = new int[oldConf.length + 13 - 1];
		}

		int i;
		for (i = 0; i < oldConf.length - 1; i++)
			mConfigAttrs[i] = oldConf[i];

		mConfigAttrs[i++] = EGL10.EGL_RED_SIZE;  
		mConfigAttrs[i++] = redSize;  
		mConfigAttrs[i++] = EGL10.EGL_GREEN_SIZE;  
		mConfigAttrs[i++] = greenSize;  
		mConfigAttrs[i++] = EGL10.EGL_BLUE_SIZE;  
		mConfigAttrs[i++] = blueSize;  
		mConfigAttrs[i++] = EGL10.EGL_ALPHA_SIZE;  
		mConfigAttrs[i++] = alphaSize;

		mConfigAttrs[i++] = EGL10.EGL_STENCIL_SIZE;
		mConfigAttrs[i++] = stencilSize;

		mConfigAttrs[i++] = EGL10.EGL_DEPTH_SIZE;  
		mConfigAttrs[i++] = depthSize;

		if(bEnableAA)
		{
			mConfigAttrs[i++] = EGL10.EGL_SAMPLE_BUFFERS;
			mConfigAttrs[i++] = 1;
			mConfigAttrs[i++] = EGL10.EGL_SAMPLES;
			mConfigAttrs[i++] = 2;
		}
		
		mConfigAttrs[i++] = EGL10.EGL_NONE;      	
		
		// Only the first 20 configs EGL reports are considered; numconfigs holds how many were
		// filled.
		EGLConfig[] configs = new EGLConfig[20];  
		int[] numconfigs = new int[1];  
		// Choose config  
		egl.eglChooseConfig(display, mConfigAttrs, configs, configs.length, numconfigs);  
		// Choose best config  
		int score = 0x01000000;
		int[] val = new int[1];  
		for (int j = 0; j < numconfigs[0]; j++)  
		{  
			boolean matches = true;  
			// Checks the pairs inherited from oldConf; with the ES 2.0 list that is one pair,
			// testing that the renderable-type mask contains the ES 2.0 bit.
			for (int i1 = 0; i1 < (oldConf.length-1) >> 1; i1++)
			{
				egl.eglGetConfigAttrib(display, configs[j], mConfigAttrs[i1*2], val);  
				if ( (val[0]&(mConfigAttrs[i1*2+1])) != mConfigAttrs[i1*2+1] )	
				{  
					matches = false;  
					break;  
				}  
			}
			if ( matches )  
			{  
				int r,g,b,a,d,s;  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_RED_SIZE, val);  
				r = val[0];  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_GREEN_SIZE, val);  
				g = val[0];  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_BLUE_SIZE, val);  
				b = val[0];  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_ALPHA_SIZE, val);  
				a = val[0];  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_DEPTH_SIZE, val);  
				d = val[0];  
				egl.eglGetConfigAttrib(display, configs[j], EGL10.EGL_STENCIL_SIZE, val);  
				s = val[0];  

				System.out.println(">>> EGL Config ["+j+"] R"+r+"G"+g+"B"+b+"A"+a+" D"+d+"S"+s);

				// Colour error weighs most, then depth, then stencil. Example: R8G8B8A8 D24 S8
				// against 5/6/5/0/16/0 scores (16 << 16) + (8 << 8) + 8 = 1050632, while an exact
				// R5G6B5A0 D16 S0 scores 0 and wins.
				int currScore = ( (Math.abs(r-redSize) + Math.abs(g-greenSize) + Math.abs(b-blueSize) + Math.abs(a-alphaSize))<<16 ) +  
						( Math.abs(d-depthSize) << 8 ) +  
						( Math.abs(s-stencilSize) );  
				if ( currScore < score )  
				{  
					System.out.println("New config chosen: " + j);  
					score = currScore;  
					chosenConfig = configs[j];  
					for (int i1 = 0; i1 < mConfigAttrs.length - 1 >> 1; i1++)	
					{  
						egl.eglGetConfigAttrib(display, configs[j], mConfigAttrs[i1*2], val);	 
					}
				}
			}
		}

		return chosenConfig;
	}
}
