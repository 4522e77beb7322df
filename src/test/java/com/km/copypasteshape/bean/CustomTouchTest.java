/*
 * Unit tests for CustomTouch, which turns MotionEvents into dragging, pinch scaling and turning,
 * double taps and long presses. The listener reports img as draggable only where img.containsPoint
 * holds, and passes its current position along with the scale, scaleXY and rotate flags. It writes
 * results back through setPos, counts double taps and records the long-pressed object. event
 * builds multi-pointer events with explicit timestamps, so all timing is under the test's control;
 * SetPhotoActivityTest reuses it.
 */
package com.km.copypasteshape.bean;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTouchTest {
	private ImageObject img;
	/**
	 * The flags are read on each getPositionAndScale call, so a test sets them before sending its
	 * first event.
	 */
	private boolean scale = true, scaleXY, rotate = true;
	private Object longClicked;
	private int doubleTaps;
	private final CustomTouch touch = new CustomTouch(new CustomTouch.CommonListener() {
		public Object getDraggableObjectAtPoint(CustomTouch.PointInfo p) {
			return img.containsPoint(p.getX(), p.getY()) ? img : null;
		}

		public void getPositionAndScale(Object o, ImageObject.PositionAndScale out) {
			out.set(img.getCenterX(), img.getCenterY(), scale, img.getScaleX(), scaleXY, img.getScaleX(),
					img.getScaleY(), rotate, img.getAngle());
		}

		public boolean setPositionAndScale(Object o, ImageObject.PositionAndScale pos, CustomTouch.PointInfo p) {
			// The result of setPos is passed back, and setPos returns false when it rejects a
			// position.
			return img.setPos(pos);
		}

		public void selectObject(Object o, CustomTouch.PointInfo p) {
		}

		public void onDoubleTap(Object o, CustomTouch.PointInfo p) {
			doubleTaps++;
		}

		public void onLongClick(Object o, CustomTouch.PointInfo p) {
			longClicked = o;
		}
	});

	/** An event at time t with a pointer per x, y pair. */
	public static MotionEvent event(long t, int action, float... xy) {
		// Pointer ids run 0..n-1 in argument order. With an odd count of values, the last one is
		// dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// The down time is fixed at 0. Meta and button state, device, edge flags, source and flags
		// are 0, and both precisions are 1.
		return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void send(long t, int action, float... xy) {
		// Every event must be consumed by the handler.
		assertTrue(touch.onTouchEvent(event(t, action, xy)));
	}

	private void tap(long t, float x, float y) {
		send(t, ACTION_DOWN, x, y);
		send(t + 50, ACTION_UP, x, y);
	}

	private void assertPos(float x, float y, float sx, float sy, double angle) {
		assertEquals(x, img.getCenterX(), 0.01);
		assertEquals(y, img.getCenterY(), 0.01);
		assertEquals(sx, img.getScaleX(), 0.001);
		assertEquals(sy, img.getScaleY(), 0.001);
		assertEquals(angle, img.getAngle(), 0.001);
	}

	@Before
	public void setUp() {
		// 100 x 50 at (200, 200), scale 1
		img = new ImageObject(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null);
		img.load(null, new Rect(0, 0, 400, 400));
	}

	@Test
	public void dragMovesByTheFinger() {
		send(0, ACTION_DOWN, 170, 210);
		send(20, ACTION_MOVE, 200, 190);
		// The finger moves by (+30, -20), which takes the centre from (200, 200) to (230, 180).
		assertPos(230, 180, 1, 1, 0);
	}

	@Test
	public void pinchScalesAndTurnsThenOneFingerDragsWithoutJump() {
		send(0, ACTION_DOWN, 180, 200);
		send(10, ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180, 200, 220, 200);
		// twice as far apart, turned a quarter, midpoint moved by (10, 5)
		send(20, ACTION_MOVE, 210, 165, 210, 245);
		// The span goes from 40 px horizontal to 80 px vertical, giving scale 2 and a turn of π/2.
		// The midpoint moves from (200, 200) to (210, 205).
		assertPos(210, 205, 2, 2, Math.PI / 2);
		// the first finger lifts; the second, at (210, 245), carries on alone
		send(30, ACTION_POINTER_UP, 210, 165, 210, 245);
		send(40, ACTION_MOVE, 215, 255);
		// The remaining finger moves from (210, 245) to (215, 255), which shifts the centre by (5,
		// 10) from (210, 205).
		assertPos(215, 215, 2, 2, Math.PI / 2);
	}

	@Test
	public void pinchHonoursTheFlags() {
		scale = false;
		rotate = false;
		scaleXY = true;
		send(0, ACTION_DOWN, 160, 190);
		send(10, ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 190, 260, 290);
		// the spans go from 100 x 100 to 140 x 60, and the fingers turn
		send(20, ACTION_MOVE, 140, 210, 280, 270);
		// The midpoint stays at (210, 240), so the centre does not move. With rotate off the angle
		// stays 0, and scaleXY gives 140/100 and 60/100 per axis.
		assertPos(200, 200, 1.4f, 0.6f, 0);
	}

	@Test
	public void doubleTapNeedsQuickSecondTapInThePlace() {
		tap(0, 200, 200);
		// Presses come at 0, 500, 650 and 800 ms. The third press fails only on distance, being 40
		// px right of and 10 px below the second.
		tap(500, 200, 200); // too late
		tap(650, 240, 210); // too far
		assertEquals(0, doubleTaps);
		tap(800, 240, 210);
		assertEquals(1, doubleTaps);
	}

	@Test
	public void longPressNeedsAStillFinger() {
		// late lies 100 ms past the system long-press timeout.
		long late = ViewConfiguration.getLongPressTimeout() + 100;
		send(0, ACTION_DOWN, 200, 200);
		// The finger moves 60 px away before the timeout. Even though it is back at the start once
		// the timeout has passed, no long click follows.
		send(100, ACTION_MOVE, 260, 200);
		send(late, ACTION_MOVE, 200, 200);
		send(late, ACTION_UP, 200, 200);
		assertNull(longClicked);
		send(5000, ACTION_DOWN, 200, 200);
		// A small drift of (5, 3) after the timeout still counts as a long press, with no UP
		// needed.
		send(5000 + late, ACTION_MOVE, 205, 203);
		assertSame(img, longClicked);
	}

	@Test
	public void containsPointFollowsScaleAndAngle() {
		ImageObject.PositionAndScale pos = new ImageObject.PositionAndScale();
		pos.set(200, 200, true, 2, false, 0, 0, true, (float) Math.PI / 2);
		// Scale 2 turns the 100 x 50 image into 200 x 100, and the quarter turn makes it 100 wide
		// and 200 tall.
		assertTrue(img.setPos(pos));
		// now 100 wide and 200 tall
		assertTrue(img.containsPoint(200, 290));
		// x now spans 150..250 and y spans 100..300. So (200, 290) is inside, while (290, 200) and
		// (200, 310) fall outside.
		assertFalse(img.containsPoint(290, 200));
		assertFalse(img.containsPoint(200, 310));
		pos.set(0, 0, true, 0, false, 0, 0, true, 0);
		// Scale 0 is rejected, and the previous position, scale and angle stay as they were.
		assertFalse(img.setPos(pos));
		assertPos(200, 200, 2, 2, Math.PI / 2);
	}
}
