/*
 * onTouchEvent passes every event to a ScaleGestureDetector, whose callback updates zoom and the
 * offset. While one pointer is down, it also moves the offset itself. onDraw turns that state into
 * one translate and one scale of the canvas. loadImage resets the offset and zoom; removeImages
 * leaves them as they are.
 */
package mm.bc.fire.imageeffect.multitouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

// The photo in the editor, drawn centred and fitted to the view: one finger drags it, two fingers
// pinch to zoom it about their middle.
public class PhotoSortrView extends View {
	private Drawable image;
	// The picture's centre, from the view's centre, and its zoom over the fitted size.
	private float dx, dy, zoom = 1;
	private float lastX, lastY;
	private boolean dragging;
	private final ScaleGestureDetector scaler;

	public PhotoSortrView(Context context) {
		super(context);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float s = detector.getScaleFactor();
				float fx = detector.getFocusX() - getWidth() / 2f, fy = detector.getFocusY() - getHeight() / 2f;
				zoom *= s;
				// Keeps the point under the fingers fixed. With focus 100 left of centre, dx 0 and
				// s 2, dx becomes -100 + 100*2 = 100.
				dx = fx + (dx - fx) * s;
				dy = fy + (dy - fy) * s;
				invalidate();
				return true;
			}
		});
	}

	public void loadImage(Context context, Drawable d) {
		image = d;
		dx = dy = 0;
		zoom = 1;
		invalidate();
	}

	public void removeImages() {
		image = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		// Two fingers stop the drag. Later single-pointer events first just record a position, so
		// a lifted finger causes no jump.
		if (event.getPointerCount() > 1) {
			dragging = false;
		} else {
			if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				dx += event.getX() - lastX;
				dy += event.getY() - lastY;
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null)
			return;
		int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
		// The image fits inside the view at zoom 1, with its aspect ratio kept. The translate
		// places its centre at the view centre plus dx, dy.
		float scale = Math.min((float) getWidth() / w, (float) getHeight() / h) * zoom;
		canvas.save();
		canvas.translate(getWidth() / 2f + dx - w * scale / 2, getHeight() / 2f + dy - h * scale / 2);
		canvas.scale(scale, scale);
		image.setBounds(0, 0, w, h);
		image.draw(canvas);
		canvas.restore();
	}
}
