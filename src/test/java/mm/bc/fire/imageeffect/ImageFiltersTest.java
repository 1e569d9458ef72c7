/*
 * Checks ImageFilters against pixels worked out by hand on tiny bitmaps. pixels() lays the colours
 * out row by row at the given width. Each expected value applies the filter's rule, then
 * truncation and clamping.
 */
package mm.bc.fire.imageeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
	private final ImageFilters filters = new ImageFilters();

	private static Bitmap pixels(int w, int... colors) {
		// colors.length must be a multiple of w; the height is the quotient.
		return Bitmap.createBitmap(colors, w, colors.length / w, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void perPixelRules() {
		// The second pixel has alpha 128, to show that filters keep alpha.
		Bitmap src = pixels(2, Color.rgb(200, 100, 50), Color.argb(128, 10, 250, 130));
		assertEquals(Color.rgb(55, 155, 205), filters.applyInvertEffect(src).getPixel(0, 0));
		// 200+80 clamps to 255; 100 and 50 become 180 and 130.
		assertEquals(Color.rgb(255, 180, 130), filters.applyBrightnessEffect(src, 80).getPixel(0, 0));
		assertEquals(Color.rgb(124, 124, 124), filters.applyGreyscaleEffect(src).getPixel(0, 0));
		assertEquals(Color.rgb(134, 139, 125), filters.applySepiaToningEffect(src, 10, 1, 1.5, 0.1).getPixel(0, 0));
		assertEquals(Color.BLACK, filters.applyBlackFilter(src).getPixel(0, 0));
		// 10+250+130 = 390 is at least 384, so the pixel is white and keeps alpha 128.
		assertEquals(Color.argb(128, 255, 255, 255), filters.applyBlackFilter(src).getPixel(1, 0));
		assertEquals(Color.rgb(200, 200, 50), filters.applyBoostEffect(src, 2, 1).getPixel(0, 0));
		assertEquals(Color.rgb(200, 0, 0), filters.applyColorFilterEffect(src, 255, 0, 0).getPixel(0, 0));
		assertEquals(Color.rgb(192, 64, 0), filters.applyDecreaseColorDepthEffect(src, 64).getPixel(0, 0));
		assertEquals(Color.rgb(0, 0, 50), filters.applyShadingFilter(src, Color.BLUE).getPixel(0, 0));
		assertEquals(Color.argb(128, 127, 127, 127), filters.applyContrastEffect(src, -100).getPixel(1, 0));
		assertEquals(Color.rgb(225, 159, 112), filters.applyGammaEffect(src, 2, 2, 2).getPixel(0, 0));
		// The source is unchanged after every filter.
		assertEquals(Color.rgb(200, 100, 50), src.getPixel(0, 0));
	}

	@Test
	public void hsvRules() {
		Bitmap src = pixels(2, Color.HSVToColor(new float[] {200, 1, 1}), Color.rgb(200, 150, 150));
		assertEquals(Color.HSVToColor(new float[] {40, 1, 1}), filters.applyHueFilter(src, 2).getPixel(0, 0));
		assertEquals(Color.HSVToColor(new float[] {20, 1, 1}), filters.applyTintEffect(src, 180).getPixel(0, 0));
		// (200, 150, 150) has saturation 50/200 = 0.25. Level 1 doubles it to 0.5, giving (200,
		// 100, 100). Level 5 gives 1.5, capped at 1, giving (200, 0, 0).
		assertEquals(Color.rgb(200, 100, 100), filters.applySaturationFilter(src, 1).getPixel(1, 0));
		assertEquals(Color.rgb(200, 0, 0), filters.applySaturationFilter(src, 5).getPixel(1, 0));
	}

	@Test
	public void convolutionsKeepEdgesAndComputeInnerPixels() {
		int e = Color.rgb(10, 20, 30);
		Bitmap src = pixels(3, e, e, e, e, Color.rgb(100, 100, 100), e, e, e, e);
		Bitmap blur = filters.applyGaussianBlurEffect(src);
		// Green: (12*20 + 4*100) / 16 = 40. Blue: 760 / 16 = 47.5, truncated to 47.
		assertEquals(Color.rgb(32, 40, 47), blur.getPixel(1, 1));
		assertEquals(e, blur.getPixel(0, 0));
		// Red: -2*10 + 2*100 + 95 = 275, clamped to 255. Blue: -60 + 200 + 95 = 235.
		assertEquals(Color.rgb(255, 255, 235), filters.applyEngraveEffect(src).getPixel(1, 1));
		// Red: (8*10 + 100*100) / 108 = 93. Blue: 10240 / 108 = 94.8, truncated to 94.
		assertEquals(Color.rgb(93, 94, 94), filters.applySmoothEffect(src, 100).getPixel(1, 1));
	}

	@Test
	public void fleaAddsNoiseWithoutDarkening() {
		int[] colors = new int[100];
		java.util.Arrays.fill(colors, Color.rgb(16, 32, 48));
		Bitmap flea = filters.applyFleaEffect(pixels(10, colors));
		int changed = 0;
		for (int i = 0; i < 100; i++) {
			int p = flea.getPixel(i % 10, i / 10);
			assertTrue(Color.red(p) >= 16 && Color.green(p) >= 32 && Color.blue(p) >= 48);
			if (p != colors[i])
				changed++;
		}
		// The noise is random, so a pixel can stay unchanged when the noise sets no new bits; the
		// test asks only that more than half change.
		assertTrue(changed > 50);
	}
}
