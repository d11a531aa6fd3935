/*
 * Stand-in for PanoramaGL's PLView (not the real library class): a plain Activity. Its content is
 * a plain view standing where the OpenGL panorama would be drawn, passed through
 * onContentViewCreated; it keeps its listener and runs the loader of each panorama it is asked to load (no
 * rendering, no hotspots of its own: whoever plays the user calls the listener).
 */
package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.panoramagl.loaders.PLILoader;
import com.panoramagl.transitions.PLITransition;

public class PLView extends Activity implements PLIView {

	private PLViewListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = onContentViewCreated(new FrameLayout(this));
		if (content != null) {
			setContentView(content);
		}
	}

	/** The view to show, built around the panorama's view; by default the panorama alone. */
	protected View onContentViewCreated(View contentView) {
		return contentView;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void setListener(PLViewListener listener) {
		mListener = listener;
	}

	public PLViewListener getListener() {
		return mListener;
	}

	/** Runs the loader (the panorama it loads is not drawn). */
	public void load(PLILoader loader, boolean cleanImageCache, PLITransition transition) {
		loader.load(this);
	}
}
