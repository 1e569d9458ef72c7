/*
 * At launch, asks for any image, decodes the chosen one into UtilImg.bitPick and starts
 * frame_activity; the launcher finishes after any result, so the editor never returns to it.
 */
package mm.bc.fire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

// The start: asks the gallery for a picture and opens it in the editor.
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			// If opening or reading the stream throws, the error is only logged and the editor is
			// not started; a cancelled pick also skips this block.
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				UtilImg.bitPick = BitmapFactory.decodeStream(in);
				startActivity(new Intent(this, frame_activity.class));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
