/*
 * Robolectric tests that drive the app's screens: the launcher's pick, the photo view's fit, drag
 * and pinch, the frame and effect panels, saving, sharing and the more-apps page. openEditor sets
 * UtilImg.bitPick before building the editor. draw uses Drawn to record the bitmap the photo view
 * draws and its rectangle in view coordinates. touch stamps each event 20 ms after the previous
 * one, through the time field.
 */
package mm.bc.fire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The save and share tests look for their files here by name, and assertJpeg deletes each file
	 * it checks.
	 */
	private static final File DIR = new File("/sdcard/Fire_Photo_Frames");
	private long time;

	// Records what the photo view draws and where.
	private static class Drawn extends Canvas {
		/**
		 * x, y is the current origin and sx, sy the scale. A translate is scaled by the scale set
		 * before it, matching translate-then-scale; save and restore are not tracked.
		 */
		float x, y, sx = 1, sy = 1;
		Bitmap bitmap;
		RectF where;

		@Override
		public void translate(float dx, float dy) {
			x += dx * sx;
			y += dy * sy;
		}

		@Override
		public void scale(float scaleX, float scaleY) {
			sx *= scaleX;
			sy *= scaleY;
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			// Maps the bitmap's corners through the recorded origin and scale into view
			// coordinates.
			bitmap = b;
			where = new RectF(x + left * sx, y + top * sy, x + (left + b.getWidth()) * sx, y + (top + b.getHeight()) * sy);
		}
	}

	private static Bitmap photo(int color) {
		// 40 by 30, a 4:3 shape that the fit assertions in dragAndPinchThePhoto rely on.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static frame_activity openEditor(Bitmap picked) {
		UtilImg.bitPick = picked;
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(frame_activity.class).setup().get();
	}

	private static View photoView(Activity editor) {
		// The photo view is expected to be the first child of relSetImage2.
		return ((ViewGroup) editor.findViewById(R.id.relSetImage2)).getChildAt(0);
	}

	private static Drawn draw(View view) {
		Drawn canvas = new Drawn();
		view.draw(canvas);
		return canvas;
	}

	private static void click(Activity editor, int id) {
		editor.findViewById(id).performClick();
	}

	// Sends a touch event with one pointer for each x, y pair.
	private void touch(View view, int action, float... xy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The ids array always has two entries; only the first coords.length are used.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, coords.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void openPhotoFromLauncher() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		shadowOf(launcher.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		ShadowActivity shadow = shadowOf(launcher);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The result goes straight to the launcher's onActivityResult, which reads the PNG
		// registered for uri.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(Color.RED, UtilImg.bitPick.getPixel(20, 15));
		assertTrue(launcher.isFinishing());
		Intent open = shadow.getNextStartedActivity();
		assertEquals(frame_activity.class.getName(), open.getComponent().getClassName());
		frame_activity editor = Robolectric.buildActivity(frame_activity.class, open).setup().get();
		assertTrue(draw(photoView(editor)).bitmap.sameAs(UtilImg.bitPick));
	}

	@Test
	public void dragAndPinchThePhoto() {
		View view = photoView(openEditor(photo(Color.BLUE)));
		int w = view.getWidth(), h = view.getHeight();
		RectF fitted = draw(view).where;
		assertEquals(w / 2f, fitted.centerX(), 0.01);
		assertEquals(h / 2f, fitted.centerY(), 0.01);
		// A 40x30 image fitted by min(w/40, h/30) is min(w, 4h/3) wide.
		assertEquals(Math.min(w, h * 4f / 3), fitted.width(), 0.01);
		assertEquals(fitted.width() * 3 / 4, fitted.height(), 0.01);

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 130, 120);
		touch(view, MotionEvent.ACTION_UP, 130, 120);
		RectF moved = draw(view).where;
		assertEquals(fitted.left + 30, moved.left, 0.01);
		assertEquals(fitted.top + 20, moved.top, 0.01);

		touch(view, MotionEvent.ACTION_DOWN, 40, 200);
		// Second pointer down: pointer index 1 is shifted into the action's pointer-index bits.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 200, 280, 200);
		// The fingers spread from 240 apart to 280 and then 320. The assertion only asks for
		// growth of more than 1.1.
		touch(view, MotionEvent.ACTION_MOVE, 20, 200, 300, 200);
		touch(view, MotionEvent.ACTION_MOVE, 0, 200, 320, 200);
		RectF zoomed = draw(view).where;
		assertTrue(zoomed.width() > moved.width() * 1.1);
	}

	@Test
	public void chooseFrame() {
		frame_activity editor = openEditor(photo(Color.BLUE));
		View frames = editor.findViewById(R.id.scrollFrames), effects = editor.findViewById(R.id.scrollEffects);
		click(editor, R.id.imgEffects);
		assertEquals(View.VISIBLE, effects.getVisibility());
		assertEquals(View.GONE, frames.getVisibility());
		click(editor, R.id.imgFrames);
		assertEquals(View.VISIBLE, frames.getVisibility());
		assertEquals(View.GONE, effects.getVisibility());
		// A second click on imgFrames hides the frames panel again.
		click(editor, R.id.imgFrames);
		assertEquals(View.GONE, frames.getVisibility());

		ImageView frame = editor.findViewById(R.id.imgSetFrame);
		click(editor, R.id.f7);
		assertEquals(R.drawable.frame7, shadowOf(frame.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void applyEffect() {
		// AsyncTask work runs on the calling thread. The dialog is still showing after the click
		// and closes only once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		frame_activity editor = openEditor(photo(Color.RED));
		click(editor, R.id.effect_invert);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Inverting red (255, 0, 0) gives (0, 255, 255), which is cyan.
		assertEquals(Color.CYAN, draw(photoView(editor)).bitmap.getPixel(5, 5));

		// With no picked picture, the editor shows a toast instead of applying the effect.
		click(openEditor(null), R.id.effect_invert);
		assertEquals("Please take image first..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void save() throws Exception {
		frame_activity editor = openEditor(photo(Color.BLUE));
		// The clock is read before and after the click, so the file is found even if the second
		// changes during the save.
		String before = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		click(editor, R.id.save);
		String after = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File saved = new File(DIR, before + ".jpg");
		if (!saved.exists())
			saved = new File(DIR, after + ".jpg");
		assertTrue(saved.exists());
		assertJpeg(saved);
		assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void share() throws Exception {
		frame_activity editor = openEditor(photo(Color.BLUE));
		click(editor, R.id.fshare);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(DIR, "forShare.jpg").getPath(), stream.getPath());
		assertJpeg(new File(stream.getPath()));

		File blocked = new File(DIR, "forShare.jpg");
		// A directory at the share file's path makes the write fail, so share must toast and start
		// nothing.
		blocked.mkdir();
		click(editor, R.id.fshare);
		blocked.delete();
		assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	// The file holds a JPEG; it is removed.
	private static void assertJpeg(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			// Every JPEG starts with the bytes FF D8.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		} finally {
			file.delete();
		}
	}

	@Test
	public void moreApps() {
		frame_activity editor = openEditor(photo(Color.BLUE));
		click(editor, R.id.moreapp);
		Intent gift = shadowOf(editor).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		GiftActivity page = Robolectric.buildActivity(GiftActivity.class, gift).setup().get();
		assertEquals(Jonson.MORE_APPS_URL, shadowOf((WebView) shadowOf(page).getContentView()).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, More apps must toast and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(editor, R.id.moreapp);
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}
}
