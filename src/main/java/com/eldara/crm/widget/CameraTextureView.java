/*
 * TextureView that is its own surface listener: it stores the SurfaceTexture once available for
 * callers to fetch, and releases the shared CameraController when the surface is destroyed.
 */
package com.eldara.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.eldara.crm.camera.CameraController;

@SuppressLint("NewApi")
public class CameraTextureView extends TextureView implements
		TextureView.SurfaceTextureListener {

	private Context context;
	private SurfaceTexture surfaceTexture;

	/**
	 * Null until onSurfaceTextureAvailable has run.
	 */
	public SurfaceTexture getCurrentSurfaceTexture() {
		return surfaceTexture;
	}

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		surfaceTexture = surface;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		CameraController.get().release();
		// True lets the TextureView release the SurfaceTexture after this returns.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
