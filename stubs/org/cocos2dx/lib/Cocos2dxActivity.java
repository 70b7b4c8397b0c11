/*
 * Stand-in for the Cocos2d-x engine's activity (not the engine): it shows the subclass's GL view
 * and runs "GL thread" work on the UI thread, since no renderer runs here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		// Unlike the engine, which queues this on its GL thread, it runs on the UI thread, at once
		// if already there.
		runOnUiThread(runnable);
	}
}
