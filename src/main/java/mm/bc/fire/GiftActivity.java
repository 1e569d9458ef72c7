package mm.bc.fire;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// The publisher's other apps, shown from the page that Jonson.MORE_APPS_URL names.
public class GiftActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(Jonson.MORE_APPS_URL);
	}
}
