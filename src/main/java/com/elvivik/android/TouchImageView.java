/*
 * Image view that keeps one bitmap per camera number, shows one at a time and draws it through an
 * image matrix. At zoom 1, fitMatrix scales the picture to fit centred in the view. The scale
 * gesture listener scales the matrix around the fingers' focus and keeps the total zoom in
 * saveScale, while one-finger moves pan only when zoomed. Every change to the matrix passes
 * through fitMatrix, which recentres or clamps the picture before setting the matrix. Switching
 * camera or resizing resets the zoom to 1.
 */
package com.elvivik.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows one of the station's camera pictures, fitted to the view; a pinch zooms it from 1 up
 * to the maximum zoom, and a drag pans it while zoomed.
 */
public class TouchImageView extends ImageView {

	/** the pictures by camera number, null for a camera that failed */
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	/**
	 * Total zoom relative to the fitted picture, kept between 1 and maxZoom by onScale.
	 */
	private float saveScale = 1f;
	/**
	 * Stays 1 until setMaxZoom is called, and while it is 1 a pinch leaves the picture unchanged.
	 */
	private float maxZoom = 1f;
	private final Matrix matrix = new Matrix();
	/**
	 * Finger position of the previous event, used to turn moves into pan steps.
	 */
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps the new total zoom. For example, with saveScale 3, maxZoom 4 and
						// a gesture factor of 2, scale becomes 4 and the matrix is scaled by only
						// 4/3.
						float scale = Math.max(1f, Math.min(maxZoom, saveScale * detector.getScaleFactor()));
						float factor = scale / saveScale;
						saveScale = scale;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						// Scaling about the focus can uncover an edge of the view, which fitMatrix
						// closes.
						fitMatrix();
						return true;
					}
				});
	}

	public void set_bitmap(int camera, Bitmap bitmap) {
		bitmaps.put(camera, bitmap);
	}

	/**
	 * Shows the picture of the given camera, unzoomed
	 */
	public void set_displayBitmap(int camera) {
		// A camera that was never set, or was set to null, shows no picture, and fitMatrix then
		// returns early.
		setImageBitmap(bitmaps.get(camera));
		saveScale = 1f;
		matrix.reset();
		fitMatrix();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		matrix.reset();
		saveScale = 1f;
		fitMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a pinch are left to the scale detector, but last is still updated, so a
			// pan after the pinch does not jump.
			if (saveScale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fitMatrix();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	/**
	 * Fits the picture into the view at zoom 1, and keeps a zoomed picture covering the view
	 */
	private void fitMatrix() {
		Drawable drawable = getDrawable();
		// Before layout the width is 0 and nothing can be fitted; onSizeChanged calls again once
		// the size is known.
		if (drawable == null || getWidth() == 0) {
			return;
		}
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// At zoom 1 the matrix is rebuilt from scratch, so any pan is dropped and the whole
		// picture is centred inside the view.
		if (saveScale == 1f) {
			matrix.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		// bounds now holds where the picture lands on screen, and the shifts are measured from it.
		matrix.mapRect(bounds);
		matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
				shift(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * @return the move that centres a picture smaller than the view, or closes a gap at its edge
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Centres along this axis. For example, a picture spanning 100 to 300 in a 600-wide
			// view moves by (600-300-100)/2 = 100, to span 200 to 400.
			return (size - end - start) / 2;
		}
		// A picture larger than the view is pulled back so that no gap shows. A left edge at 50
		// moves by -50, a right edge at 550 in a 600 view moves by 50, and otherwise nothing
		// moves.
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
