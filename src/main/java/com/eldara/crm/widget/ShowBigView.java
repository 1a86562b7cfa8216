package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Full-screen image view. After enable(), two fingers zoom the image and one finger drags it; a
 * tap without a drag or zoom still counts as a click.
 */
public class ShowBigView extends ImageView {

	private boolean mZoomEnabled;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	/** True once the current gesture has moved or zoomed the image, so it is no click. */
	private boolean mMoved;

	public ShowBigView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				mMoved = true;
				return true;
			}
		});
	}

	/** Turns on zooming and dragging. */
	public void enable() {
		mZoomEnabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mZoomEnabled || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// The first gesture starts from where the image was drawn to fit the view.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
					mMoved = true;
				}
				if (mMoved) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					setImageMatrix(mMatrix);
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			break;
		}
		return true;
	}
}
