/*
 * Robolectric tests for the CropImage activity, each built from an Intent that names a shape extra
 * (key and value the same string) and the path of a 400 by 300 two-colour picture rewritten before
 * every test. The start helper builds the activity and waits for its crop box, and cut presses
 * Done and reads back the saved file, so most tests run start, then act, then cut. The tests check
 * the saved or returned bitmap, the result and started Intents, toasts and finishing state. The
 * last test drives HighlightView directly to check its hit, move, clamp and minimum-size
 * arithmetic.
 */
package com.km.copypasteshape.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.copypasteshape.FreeFormActivity;
import com.km.copypasteshape.R;
import com.km.copypasteshape.TabActivity;
import com.km.copypasteshape.Tests;
import com.km.copypasteshape.bean.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /**
     * Reassigned by picture() before each test; the Intents a test inspects must carry this same
     * path.
     */
    private String path;

    @Before
    public void picture() throws Exception {
        // Later assertions expect red a third of the way into the default square cut and blue once
        // the cut is dragged to the right edge.
        path = Tests.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"),
                400, 300, Color.RED, Color.BLUE);
    }

    private CropImage start(String shape, boolean returnData) throws Exception {
        // With returnData, "return-data" makes Done set a result Intent instead of starting
        // TabActivity, as returnsDataAndSwitches checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra(shape, shape).putExtra("image-path", path);
        if (returnData)
            i.putExtra("return-data", true);
        CropImage a = Robolectric.buildActivity(CropImage.class, i).setup().get();
        // Every caller reads mCrop at once, so the helper does not return until it is non-null.
        Tests.until(() -> a.mCrop != null);
        return a;
    }

    // Saves the cut and returns it, checking the size and the screen that follows.
    private Bitmap cut(CropImage a) throws Exception {
        // The saved cut is read back as the first file listed in this folder, so it should hold
        // only the new file.
        File dir = Tests.clean(AppConstant.CUT);
        a.onClickDone(null);
        // Saving may end after onClickDone returns, so the started activity is polled; peeking
        // leaves it queued for getNextStartedActivity.
        Tests.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromCut", false));
        Bitmap b = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        Rect r = a.mCrop.getCropRect();
        // The file is as large as the crop rect, and its centre pixel is opaque for every shape.
        assertEquals(r.width(), b.getWidth());
        assertEquals(r.height(), b.getHeight());
        assertEquals(0xFF, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        return b;
    }

    @Test
    public void cutsEachShape() throws Exception {
        for (String s : new String[] {"squareCrop", "circleCrop", "starCrop", "heartCrop",
                "triangleCrop"}) {
            Bitmap b = cut(start(s, false));
            // Only the square keeps an opaque top-left corner; the other shapes leave (0,0)
            // transparent. The shape name is the failure message.
            assertEquals(s, s.equals("squareCrop") ? 0xFF : 0, Color.alpha(b.getPixel(0, 0)));
            if (s.equals("squareCrop"))
                assertEquals(Color.RED, b.getPixel(b.getWidth() / 3, b.getHeight() / 2));
        }
    }

    @Test
    public void dragMovesTheCut() throws Exception {
        CropImage a = start("squareCrop", false);
        CropImageView v = a.findViewById(R.id.image);
        Rect r = a.mCrop.getCropRect();
        float[] p = {r.exactCenterX(), r.exactCenterY()};
        // The crop rect is in bitmap pixels, and the image matrix maps its centre to the screen
        // point the touches need.
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], p[0] + i * 1000, p[1], 0));
        Rect moved = a.mCrop.getCropRect();
        assertEquals(((BitmapDrawable) v.getDrawable()).getBitmap().getWidth(), moved.right);
        assertEquals(r.top, moved.top);
        Bitmap b = cut(a);
        assertEquals(Color.BLUE, b.getPixel(b.getWidth() / 3, b.getHeight() / 2));
    }

    @Test
    public void returnsDataAndSwitches() throws Exception {
        CropImage a = start("circleCrop", true);
        a.onClickDone(null);
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("inline-data", data.getAction());
        // The returned shape code for circleCrop is 2.
        assertEquals(2, data.getIntExtra("shape", 0));
        Bitmap b = data.getParcelableExtra("data");
        assertEquals(a.mCrop.getCropRect().width(), b.getWidth());

        a = start("squareCrop", false);
        View options = a.findViewById(R.id.linearLayoutOptions);
        int visibility = options.getVisibility();
        // Two notch taps must toggle the options row and then restore its first visibility.
        a.onNotchClick(null);
        assertNotEquals(visibility, options.getVisibility());
        a.onNotchClick(null);
        assertEquals(visibility, options.getVisibility());

        a.onClickHelp(null);
        assertEquals("cut_activity", shadowOf(a).getNextStartedActivity().getStringExtra("help_hint"));
        a.onClickCircle(null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), next.getComponent().getClassName());
        assertEquals("circleCrop", next.getStringExtra("circleCrop"));
        assertEquals(path, next.getStringExtra("image-path"));
        // Switching shape starts a new CropImage with the same picture and finishes this one.
        assertTrue(a.isFinishing());
        a.onClickFreeForm(null);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("url"));
    }

    @Test
    public void aFailedWriteSaysSoAndDoneCanBeTappedAgain() throws Exception {
        CropImage a = start("squareCrop", false);
        File cut = Tests.clean(AppConstant.CUT);
        // The folder is deleted and a plain file takes its path, so the save cannot write.
        cut.delete();
        try {
            assertTrue(cut.createNewFile()); // a file where the cut folder should be
            a.onClickDone(null);
            Tests.until(() -> a.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        } finally {
            // The blocking file is removed in finally, so the cut(a) below shows Done works again
            // on the same activity.
            cut.delete();
        }
        cut(a);
    }

    @Test
    public void shapeButtonsKeepAResourcePicture() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("squareCrop", "squareCrop").putExtra("res", R.drawable.h_1);
        CropImage a = Robolectric.buildActivity(CropImage.class, i).setup().get();
        a.onClickHeart(null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(R.drawable.h_1, next.getIntExtra("res", 0));
        // The shape switch carries the resource id on, and the new activity does not finish
        // straight away with it.
        assertFalse(Robolectric.buildActivity(CropImage.class, next).setup().get().isFinishing());
    }

    @Test
    public void boxRules() {
        HighlightView hv = new HighlightView(null);
        Matrix m = new Matrix();
        m.setScale(2, 2);
        // Bitmap box 80..320 x 30..270 is 160..640 x 60..540 on screen.
        hv.setup(m, new Rect(0, 0, 400, 300), new RectF(80, 30, 320, 270), 2, true);
        // Screen point (400, 300) is inside the screen box 160..640 by 60..540, so it hits MOVE; x
        // 165 is near the left edge and x 10 is outside.
        assertEquals(HighlightView.MOVE, hv.getHit(400, 300));
        assertTrue((hv.getHit(165, 300) & HighlightView.GROW_LEFT_EDGE) != 0);
        assertEquals(HighlightView.GROW_NONE, hv.getHit(10, 300));

        // A 20 pixel screen drag at scale 2 moves the box 10 bitmap pixels, giving 90..330.
        hv.handleMotion(HighlightView.MOVE, 20, 0); // 10 bitmap pixels
        assertEquals(new Rect(90, 30, 330, 270), hv.getCropRect());
        // The large move is clamped: the right side stops at 400 and the top at 0, keeping the 240
        // by 240 size.
        hv.handleMotion(HighlightView.MOVE, 1000, -1000);
        assertEquals(new Rect(160, 0, 400, 240), hv.getCropRect());
        // Growing left keeps the box square, so its height is capped by the 300 pixel bitmap and
        // the left side stops at 100 rather than 0.
        hv.handleMotion(HighlightView.GROW_LEFT_EDGE, -1000, 0);
        assertEquals(new Rect(100, 0, 400, 300), hv.getCropRect());
        // A large inward drag leaves a 25 by 25 box, the smallest size this test shows.
        hv.handleMotion(HighlightView.GROW_LEFT_EDGE, 1000, 0);
        assertEquals(25, hv.getCropRect().width());
        assertEquals(25, hv.getCropRect().height());
    }
}
