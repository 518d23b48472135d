/*
 * Creates GL contexts for the surface that request OpenGL ES client version 2, share no objects
 * with other contexts, and destroys them on request.
 */
package com.game;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 这个接口通过继承GLSurfaceView.EGLContextFactory实现创建和释放一个RenderContext的功能
 * RenderContext接口用于对OpenGL ES图形状态的设置和更改，例如颜色，材质，光线和图片等，每个环境维护自己的数据，通过交换环境来切换显示状态
 */

public class RenderContext implements GLSurfaceView.EGLContextFactory
{
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * 创建上下文
     */
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {  
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };  
        // EGL_NO_CONTEXT as the share context means textures and buffers are not shared, so a
        // recreated context starts empty.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);  
    }
    
    /**
     * 销毁上下文
     */
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        egl.eglDestroyContext(display, context);
    }
}
