package com.km.copypasteshape.bean;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches into drags, pinches and turns of the object under the first finger, and reports
 * double taps and long presses. Times come from the events only.
 */
public class CustomTouch {
	/** When true, touches are ignored. */
	public static boolean notRequired;
	private static final long DOUBLE_TAP_TIME = 300;
	/** Pixels a finger may wander and stay in the same place; also the least finger span. */
	private static final float NEAR = 30;
	private final CommonListener listener;
	private final PointInfo cur = new PointInfo();
	private final ImageObject.PositionAndScale start = new ImageObject.PositionAndScale(),
			pos = new ImageObject.PositionAndScale();
	private Object obj, tapObj;
	// the fingers' midpoint and the vector between the two fingers when the gesture was anchored
	private float startX, startY, startDx, startDy, downX, downY, upX, upY;
	private long downTime, upTime;
	private boolean still;

	public CustomTouch(CommonListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (notRequired) {
			return false;
		}
		int action = event.getActionMasked();
		long t = event.getEventTime();
		cur.set(event);
		if (action == MotionEvent.ACTION_DOWN) {
			obj = listener.getDraggableObjectAtPoint(cur);
			listener.selectObject(obj, cur);
			still = true;
			downTime = t;
			downX = cur.getX();
			downY = cur.getY();
			// a double tap clears tapObj, so a third tap starts a new one
			if (obj != null && obj == tapObj && t - upTime < DOUBLE_TAP_TIME && Math.abs(downX - upX) < NEAR
					&& Math.abs(downY - upY) < NEAR) {
				tapObj = null;
				listener.onDoubleTap(obj, cur);
			} else {
				tapObj = obj;
			}
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (Math.hypot(cur.getX() - downX, cur.getY() - downY) > NEAR) {
				still = false;
			}
			move();
		} else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			// the number of fingers changed: start over from where the object is now
			still &= action == MotionEvent.ACTION_DOWN;
			anchor();
		}
		if (still && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				&& t - downTime > ViewConfiguration.getLongPressTimeout()) {
			still = false;
			listener.onLongClick(obj, cur);
		}
		if (action == MotionEvent.ACTION_UP) {
			upTime = t;
			upX = cur.getX();
			upY = cur.getY();
		}
		return true;
	}

	private void anchor() {
		if (obj == null) {
			return;
		}
		listener.getPositionAndScale(obj, start);
		startX = cur.getX();
		startY = cur.getY();
		if (cur.getNumTouchPoints() > 1) {
			startDx = cur.xs[1] - cur.xs[0];
			startDy = cur.ys[1] - cur.ys[0];
		}
	}

	private void move() {
		if (obj == null) {
			return;
		}
		float scale = start.getScale(), scaleX = start.getScaleX(), scaleY = start.getScaleY(),
				angle = start.getAngle();
		if (cur.getNumTouchPoints() > 1) {
			float dx = cur.xs[1] - cur.xs[0], dy = cur.ys[1] - cur.ys[0];
			if (start.isUpdateScale()) {
				scale *= (float) (Math.hypot(dx, dy) / Math.hypot(startDx, startDy));
			}
			if (start.isUpdateScaleXY()) {
				// spans under NEAR count as NEAR, so fingers in a line do not divide by zero
				scaleX *= Math.max(Math.abs(dx), NEAR) / Math.max(Math.abs(startDx), NEAR);
				scaleY *= Math.max(Math.abs(dy), NEAR) / Math.max(Math.abs(startDy), NEAR);
			}
			if (start.isUpdateAngle()) {
				angle += (float) (Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
			}
		}
		pos.set(start.getX() + cur.getX() - startX, start.getY() + cur.getY() - startY, start.isUpdateScale(), scale,
				start.isUpdateScaleXY(), scaleX, scaleY, start.isUpdateAngle(), angle);
		listener.setPositionAndScale(obj, pos, cur);
	}

	/** The fingers of one event; a finger being lifted is left out. */
	public static class PointInfo {
		private float[] xs = {}, ys = {}, pressures = {};
		private int count;
		private boolean down;

		void set(MotionEvent event) {
			int action = event.getActionMasked(), n = event.getPointerCount();
			int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			count = skip < 0 ? n : n - 1;
			xs = new float[count];
			ys = new float[count];
			pressures = new float[count];
			for (int i = 0, j = 0; i < n; i++) {
				if (i != skip) {
					xs[j] = event.getX(i);
					ys[j] = event.getY(i);
					pressures[j++] = event.getPressure(i);
				}
			}
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			count = other.count;
			down = other.down;
		}

		/** The first finger, or the midpoint of the first two. */
		public float getX() {
			return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return count;
		}

		public boolean isDown() {
			return down;
		}
	}

	public interface CommonListener {
		Object getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(Object obj, ImageObject.PositionAndScale out);

		boolean setPositionAndScale(Object obj, ImageObject.PositionAndScale newPos, PointInfo touchPoint);

		void selectObject(Object obj, PointInfo touchPoint);

		void onDoubleTap(Object obj, PointInfo touchPoint);

		void onLongClick(Object obj, PointInfo touchPoint);
	}
}
