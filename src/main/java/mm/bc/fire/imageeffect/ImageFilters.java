/*
 * Most effects hand eachPixel a rule that rewrites one pixel's red, green and blue in an int
 * array, and eachPixel clamps the results and builds the new bitmap. Hue, tint and saturation go
 * through eachHsv, which wraps the rule in an RGB-to-HSV round trip. Emboss, engrave, blur, mean
 * removal and smooth go through convolve, which weights each 3x3 neighbourhood. A rule may push a
 * channel below 0 or above 255, because clamping happens once, after the rule.
 */
package mm.bc.fire.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

// The effects behind the editor's buttons. Each leaves the source unchanged and returns a new
// ARGB_8888 bitmap of its size, each pixel's alpha kept and every channel clamped to 0..255.
public class ImageFilters {

	private interface Rule<T> {
		void apply(T values);
	}

	public Bitmap applyBlackFilter(Bitmap src) {
		return eachPixel(src, c -> {
			// A channel sum of at least 384 (mean 128) gives white, else black: 200+100+50 = 350
			// gives black.
			int v = c[0] + c[1] + c[2] >= 3 * 128 ? 255 : 0;
			c[0] = c[1] = c[2] = v;
		});
	}

	// type 1, 2, 3 boosts red, green, blue.
	public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
		// type outside 1..3 throws ArrayIndexOutOfBoundsException on the first pixel. The compound
		// *= truncates the float product back to int: percent 1 doubles green 100 to 200.
		return eachPixel(src, c -> c[type - 1] *= 1 + percent);
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value) {
		return eachPixel(src, c -> {
			for (int i = 0; i < 3; i++) c[i] += value;
		});
	}

	public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue) {
		// Each channel is scaled by its argument over 255, so 255 keeps it, 0 removes it and
		// values above 255 brighten up to the clamp.
		double[] k = {red / 255, green / 255, blue / 255};
		return eachPixel(src, c -> {
			for (int i = 0; i < 3; i++) c[i] *= k[i];
		});
	}

	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
		return eachPixel(src, c -> {
			// Rounds each channel down to a multiple of bitOffset: 200 with 64 becomes 192. A zero
			// bitOffset throws ArithmeticException.
			for (int i = 0; i < 3; i++) c[i] -= c[i] % bitOffset;
		});
	}

	public Bitmap applyContrastEffect(Bitmap src, double value) {
		// value -100 gives contrast 0, which sends every channel to (int) 127.5 = 127; positive
		// values spread channels away from the middle.
		double contrast = Math.pow((100 + value) / 100, 2);
		return eachPixel(src, c -> {
			for (int i = 0; i < 3; i++) c[i] = (int) (((c[i] / 255.0 - 0.5) * contrast + 0.5) * 255);
		});
	}

	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
		double[] gamma = {red, green, blue};
		return eachPixel(src, c -> {
			// Gamma above 1 brightens: gamma 2 turns 100 into 255 * sqrt(100/255), about 159.7,
			// truncated to 159.
			for (int i = 0; i < 3; i++) c[i] = (int) (255 * Math.pow(c[i] / 255.0, 1 / gamma[i]));
		});
	}

	public Bitmap applyGreyscaleEffect(Bitmap src) {
		return eachPixel(src, c -> c[0] = c[1] = c[2] = grey(c));
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		return eachPixel(src, c -> {
			for (int i = 0; i < 3; i++) c[i] = 255 - c[i];
		});
	}

	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		double[] tone = {red, green, blue};
		return eachPixel(src, c -> {
			int grey = grey(c);
			// Grey 124, depth 10 and tones 1, 1.5, 0.1 give 134, 139, 125.
			for (int i = 0; i < 3; i++) c[i] = (int) (grey + depth * tone[i]);
		});
	}

	public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		return eachPixel(src, c -> {
			// AND keeps only the bits set in both values, so this can only darken a channel.
			c[0] &= Color.red(shadingColor);
			c[1] &= Color.green(shadingColor);
			c[2] &= Color.blue(shadingColor);
		});
	}

	public Bitmap applyHueFilter(Bitmap src, int level) {
		// The hue is multiplied, then wrapped by 360: hue 200 at level 2 gives 400, which becomes
		// 40.
		return eachHsv(src, hsv -> hsv[0] = hsv[0] * level % 360);
	}

	public Bitmap applyTintEffect(Bitmap src, int degree) {
		return eachHsv(src, hsv -> hsv[0] = (hsv[0] + degree) % 360);
	}

	public Bitmap applySaturationFilter(Bitmap src, int level) {
		// level 1 doubles saturation. Results above 1 are capped, so high levels push colours to
		// full saturation.
		return eachHsv(src, hsv -> hsv[1] = Math.min(1, hsv[1] * (1 + level)));
	}

	// Noise: each pixel OR-ed with one random value.
	public Bitmap applyFleaEffect(Bitmap src) {
		Random random = new Random();
		return eachPixel(src, c -> {
			// One random value is shared by all three channels. OR only sets bits, so no channel
			// can go down.
			int noise = random.nextInt(256);
			for (int i = 0; i < 3; i++) c[i] |= noise;
		});
	}

	public Bitmap applyEmbossEffect(Bitmap src) {
		return convolve(src, new int[] {-1, 0, -1, 0, 4, 0, -1, 0, -1}, 1, 127);
	}

	public Bitmap applyEngraveEffect(Bitmap src) {
		return convolve(src, new int[] {-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 95);
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src) {
		return convolve(src, new int[] {1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
	}

	public Bitmap applyMeanRemovalEffect(Bitmap src) {
		return convolve(src, new int[] {-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0);
	}

	public Bitmap applySmoothEffect(Bitmap src, int value) {
		// The divisor equals the sum of the weights, so a flat area keeps its colour; value -8
		// makes it zero and throws once an inner pixel exists.
		return convolve(src, new int[] {1, 1, 1, 1, value, 1, 1, 1, 1}, value + 8, 0);
	}

	private static int grey(int[] c) {
		// Luma weights, truncated: 200, 100, 50 gives 124.2, so 124.
		return (int) (0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2]);
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	private static Bitmap eachHsv(Bitmap src, Rule<float[]> rule) {
		// A single array is reused for every pixel; the rule edits it in place before it is
		// converted back.
		float[] hsv = new float[3];
		return eachPixel(src, c -> {
			Color.RGBToHSV(c[0], c[1], c[2], hsv);
			rule.apply(hsv);
			// HSVToColor's own alpha is dropped; eachPixel restores the source alpha.
			int color = Color.HSVToColor(hsv);
			c[0] = Color.red(color);
			c[1] = Color.green(color);
			c[2] = Color.blue(color);
		});
	}

	// Runs the rule on each pixel's {red, green, blue}.
	private static Bitmap eachPixel(Bitmap src, Rule<int[]> rule) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		// The array is refilled from the source pixel before each call to the rule, so nothing
		// carries over from one pixel to the next.
		int[] c = new int[3];
		for (int i = 0; i < px.length; i++) {
			c[0] = Color.red(px[i]);
			c[1] = Color.green(px[i]);
			c[2] = Color.blue(px[i]);
			rule.apply(c);
			// The alpha is taken from the source pixel. The clamp is the only range check on what
			// a rule produces.
			px[i] = Color.argb(Color.alpha(px[i]), clamp(c[0]), clamp(c[1]), clamp(c[2]));
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	// A 3x3 matrix, row by row, over each inner pixel: the weighted sum / divisor + offset. Edge
	// pixels are kept as they are.
	private static Bitmap convolve(Bitmap src, int[] matrix, int divisor, int offset) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		// Sums read only from in, so pixels already filtered never feed a neighbour; the clone
		// also gives edge pixels their source values.
		int[] out = in.clone();
		for (int y = 1; y < h - 1; y++)
			for (int x = 1; x < w - 1; x++) {
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// k/3 - 1 is the row offset and k%3 - 1 the column offset, so k = 4 is the
					// centre pixel.
					int p = in[(y + k / 3 - 1) * w + x + k % 3 - 1];
					r += matrix[k] * Color.red(p);
					g += matrix[k] * Color.green(p);
					b += matrix[k] * Color.blue(p);
				}
				// Integer division truncates before the offset is added. Blurring centre red 100
				// among reds of 10 gives (12*10 + 4*100) / 16 = 520 / 16 = 32.
				out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp(r / divisor + offset),
						clamp(g / divisor + offset), clamp(b / divisor + offset));
			}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}
}
