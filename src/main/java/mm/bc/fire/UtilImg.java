package mm.bc.fire;

import android.graphics.Bitmap;

public class UtilImg {
	// The picture picked in the launcher, which frame_activity edits.
	public static Bitmap bitPick;
}
