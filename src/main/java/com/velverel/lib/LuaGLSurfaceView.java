/*
 * A Cocos2dxGLSurfaceView that adds nothing; it passes the context straight through.
 */
package com.velverel.lib;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
