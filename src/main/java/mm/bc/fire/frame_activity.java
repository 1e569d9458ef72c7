/*
 * Shows the image in UtilImg.bitPick inside a PhotoSortrView, lets the user lay one of thirty
 * frame drawables over it through imgSetFrame, and runs image filters on a background task. Effect
 * buttons map to integer codes, and doBack turns each code into one ImageFilters call on src. Its
 * result replaces the displayed image. Saving and sharing both render the relForSave layout to a
 * bitmap with loadBitmapFromView and write it as JPEG through saveImg. Some frame and effect
 * buttons show startAppAd before acting and then preload the next ad.
 */
package mm.bc.fire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mm.bc.fire.imageeffect.ImageFilters;
import mm.bc.fire.imageeffect.multitouch.PhotoSortrView;

@SuppressLint({"SdCardPath", "ShowToast", "SimpleDateFormat"})
public class frame_activity extends Activity {
	HorizontalScrollView scrollFrame,scrollEffect,scrollOverlay;
	RelativeLayout relSetImg, relForSave;
	ImageView imgSetFrame;
	PhotoSortrView photoSorter;
	// Output of the most recent filter, written by doBack on its worker thread and read in
	// onPostExecute on the UI thread.
	Bitmap bmp = null;
	ImageFilters imgFilter = new ImageFilters();
	// Original picked image, and every filter reads from it, so effects replace one another rather
	// than stacking. Null means no image, which buttonClicked rejects.
	private Bitmap src = null;
	// One dialog is shared by every doBack run: shown in onPreExecute and dismissed in
	// onPostExecute.
	ProgressDialog pDialog;
	private InterstitialAd interstitial;
	private StartAppAd startAppAd = new StartAppAd(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the layout is set and before startAppAd.loadAd is called.
		StartAppSDK.init(this, Jonson.DEV_ID, Jonson.AD_APP_ID, true);
		setContentView(R.layout.activity_frame);
		startAppAd.loadAd();

		// Any exception while setting up the interstitial is swallowed, so a failing ad setup
		// never stops the editing screen from opening.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(Jonson.INTRESTITIAL_AD_PUB_ID);
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int arg0) {

				}

				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it finishes loading, with no user
					// action needed.
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
		}
		catch (Exception ex){

		}

		pDialog =new ProgressDialog(frame_activity.this);
		pDialog.setMessage("Please wait...");
		// Non-cancelable, so the user cannot dismiss it while a filter is still running.
		pDialog.setCancelable(false);

		src = UtilImg.bitPick;
		photoSorter=new PhotoSortrView(this);
		relSetImg=findViewById(R.id.relSetImage2);
		// A NullPointerException or OutOfMemoryError while loading the picked image shows a toast
		// and closes the activity.
		try
		{
			Drawable d = new BitmapDrawable(getResources(), src);
			photoSorter.loadImage(frame_activity.this, d);
			relSetImg.addView(photoSorter);
		}
		catch (NullPointerException | OutOfMemoryError e)
		{
			Toast.makeText(frame_activity.this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
			// finish() does not return from onCreate, so the view lookups below still run.
			frame_activity.this.finish();
		}

		scrollFrame=findViewById(R.id.scrollFrames);
		scrollEffect=findViewById(R.id.scrollEffects);
		// Only the effects strip is hidden here; the frames strip keeps whatever visibility the
		// layout gives it.
		scrollEffect.setVisibility(View.GONE);

		imgSetFrame=findViewById(R.id.imgSetFrame);

		relForSave=findViewById(R.id.relForSave);
	}

	// Click handler taking a View. Each id f1 to f30 loads the frame drawable with the same
	// number, and ids not listed are ignored.
	public void setFrames(View v)
	{
		switch (v.getId())
		{
			case R.id.f1:
				imgSetFrame.setImageResource(R.drawable.frame1);
				break;

			case R.id.f2:
				imgSetFrame.setImageResource(R.drawable.frame2);
				break;

			case R.id.f3:
				imgSetFrame.setImageResource(R.drawable.frame3);
				break;

			case R.id.f4:
				imgSetFrame.setImageResource(R.drawable.frame4);
				break;

			case R.id.f5:
				imgSetFrame.setImageResource(R.drawable.frame5);
				break;

			case R.id.f6:
				// Showing the loaded ad and then calling loadAd again keeps an ad ready for the
				// next trigger; f12, f18, f24 and f28 do the same.
				startAppAd.showAd();
				startAppAd.loadAd();
				imgSetFrame.setImageResource(R.drawable.frame6);
				break;

			case R.id.f7:
				imgSetFrame.setImageResource(R.drawable.frame7);
				break;

			case R.id.f8:
				imgSetFrame.setImageResource(R.drawable.frame8);
				break;

			case R.id.f9:
				imgSetFrame.setImageResource(R.drawable.frame9);
				break;

			case R.id.f10:
				imgSetFrame.setImageResource(R.drawable.frame10);
				break;

			case R.id.f11:
				imgSetFrame.setImageResource(R.drawable.frame11);
				break;

			case R.id.f12:
				startAppAd.showAd();
				startAppAd.loadAd();
				imgSetFrame.setImageResource(R.drawable.frame12);
				break;

			case R.id.f13:
				imgSetFrame.setImageResource(R.drawable.frame13);
				break;
			case R.id.f14:
				imgSetFrame.setImageResource(R.drawable.frame14);
				break;
			case R.id.f15:
				imgSetFrame.setImageResource(R.drawable.frame15);
				break;

			case R.id.f16:
				imgSetFrame.setImageResource(R.drawable.frame16);
				break;
			case R.id.f17:
				imgSetFrame.setImageResource(R.drawable.frame17);
				break;

			case R.id.f18:
				startAppAd.showAd();
				startAppAd.loadAd();
				imgSetFrame.setImageResource(R.drawable.frame18);
				break;
			case R.id.f19:
				imgSetFrame.setImageResource(R.drawable.frame19);
				break;

			case R.id.f20:
				imgSetFrame.setImageResource(R.drawable.frame20);
				break;
			case R.id.f21:
				imgSetFrame.setImageResource(R.drawable.frame21);
				break;

			case R.id.f22:
				imgSetFrame.setImageResource(R.drawable.frame22);
				break;
			case R.id.f23:
				imgSetFrame.setImageResource(R.drawable.frame23);
				break;

			case R.id.f24:
				startAppAd.showAd();
				startAppAd.loadAd();
				imgSetFrame.setImageResource(R.drawable.frame24);
				break;
			case R.id.f25:
				imgSetFrame.setImageResource(R.drawable.frame25);
				break;
			case R.id.f26:
				imgSetFrame.setImageResource(R.drawable.frame26);
				break;
			case R.id.f27:
				imgSetFrame.setImageResource(R.drawable.frame27);
				break;

			case R.id.f28:
				startAppAd.showAd();
				startAppAd.loadAd();
				imgSetFrame.setImageResource(R.drawable.frame28);
				break;

			case R.id.f29:
				imgSetFrame.setImageResource(R.drawable.frame29);
				break;
			case R.id.f30:
				imgSetFrame.setImageResource(R.drawable.frame30);
				break;

			default:
				break;
		}

	}


	// Applies one filter off the UI thread, then swaps the result into photoSorter.
	private class doBack extends AsyncTask<Void, Void, Void> {

		/**
		 * Selects the filter; codes 1 to 29 each map to one ImageFilters call with fixed
		 * arguments.
		 */
		int effectCode;

		public doBack(int effectCode) {
			this.effectCode=effectCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Example: the red color button passes 6, which calls applyColorFilterEffect(src, 255,
			// 0, 0); code 9 keeps 64 for the color-depth argument while code 10 uses 32.
			switch (effectCode) {
				case 1:
					bmp = imgFilter.applyBlackFilter(src);
					break;
				case 2:
					bmp = imgFilter.applyBoostEffect(src, 1, 1);
					break;
				case 3:
					bmp = imgFilter.applyBoostEffect(src, 2, 1);
					break;

				case 4:
					bmp = imgFilter.applyBoostEffect(src, 3, 3);
					break;

				case 5:
					bmp = imgFilter.applyBrightnessEffect(src, 80);
					break;

				case 6:
					bmp = imgFilter.applyColorFilterEffect(src, 255, 0, 0);
					break;

				case 7:
					bmp = imgFilter.applyColorFilterEffect(src, 0, 255, 0);
					break;

				case 8:
					bmp = imgFilter.applyColorFilterEffect(src, 0, 0, 255);
					break;

				case 9:
					bmp = imgFilter.applyDecreaseColorDepthEffect(src, 64);
					break;

				case 10:
					bmp = imgFilter.applyDecreaseColorDepthEffect(src, 32);
					break;

				case 11:
					bmp = imgFilter.applyContrastEffect(src, 70);
					break;

				case 12:
					bmp = imgFilter.applyEmbossEffect(src);
					break;

				case 13:
					bmp = imgFilter.applyEngraveEffect(src);
					break;

				case 14:
					bmp = imgFilter.applyFleaEffect(src);
					break;

				case 15:
					bmp = imgFilter.applyGaussianBlurEffect(src);
					break;

				case 16:
					bmp = imgFilter.applyGammaEffect(src, 1.8, 1.8, 1.8);
					break;

				case 17:
					bmp = imgFilter.applyGreyscaleEffect(src);
					break;

				case 18:
					bmp = imgFilter.applyHueFilter(src, 2);
					break;

				case 19:
					bmp = imgFilter.applyInvertEffect(src);
					break;

				case 20:
					bmp = imgFilter.applyMeanRemovalEffect(src);
					break;

				case 21:
					bmp = imgFilter.applySaturationFilter(src, 1);
					break;

				case 22:
					// Codes 22 to 24 share the first argument 10 and differ only in the three
					// factors that follow.
					bmp = imgFilter.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12);
					break;

				case 23:
					bmp = imgFilter.applySepiaToningEffect(src, 10, 0.88, 2.45, 1.43);
					break;

				case 24:
					bmp = imgFilter.applySepiaToningEffect(src, 10, 1.2, 0.87, 2.1);
					break;

				case 25:
					bmp = imgFilter.applySmoothEffect(src, 100);
					break;

				case 26:
					bmp = imgFilter.applyShadingFilter(src, Color.CYAN);
					break;

				case 27:
					bmp = imgFilter.applyShadingFilter(src, Color.YELLOW);
					break;

				case 28:
					bmp = imgFilter.applyShadingFilter(src, Color.GREEN);
					break;

				case 29:
					bmp = imgFilter.applyTintEffect(src, 100);
					break;

				default:
					// An unknown code leaves bmp at its previous value, so onPostExecute reloads
					// the last result.
					break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try
			{
				// The old image is removed first so the sorter holds only the newly filtered one.
				photoSorter.removeImages();
				Drawable d = new BitmapDrawable(getResources(), bmp);
				photoSorter.loadImage(frame_activity.this, d);
			}
			catch (NullPointerException | OutOfMemoryError e)
			{
				Toast.makeText(frame_activity.this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
				frame_activity.this.finish();
			}
			// Runs after the catch as well, so the dialog is dismissed even when the activity is
			// finishing.
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}

	// Click handler for the effect buttons; with no picked image it only shows a toast and starts
	// no task.
	public void buttonClicked(View v) {
		if (src == null) {
			Toast.makeText(frame_activity.this, "Please take image first..", Toast.LENGTH_SHORT).show();
		} else
			switch (v.getId()) {
				case R.id.effect_black:
					new doBack(1).execute();
					break;
				case R.id.effect_boost_1:
					// The ad is shown before the filter task starts; effect_contrast,
					// effect_gamma, effect_saturation and effect_sheding_yellow follow the same
					// pattern.
					startAppAd.showAd();
					startAppAd.loadAd();
					new doBack(2).execute();
					break;
				case R.id.effect_boost_3:
					new doBack(4).execute();
					break;

				case R.id.effect_color_blue:
					new doBack(8).execute();
					break;

				case R.id.effect_color_red:
					new doBack(6).execute();
					break;

				case R.id.effect_color_depth_32:
					new doBack(10).execute();
					break;

				case R.id.effect_color_depth_64:
					new doBack(9).execute();
					break;

				case R.id.effect_contrast:
					startAppAd.showAd();
					startAppAd.loadAd();
					new doBack(11).execute();
					break;

				case R.id.effect_emboss:
					new doBack(12).execute();
					break;

				case R.id.effect_engrave:
					new doBack(13).execute();
					break;

				case R.id.effect_flea:
					new doBack(14).execute();
					break;

				case R.id.effect_gamma:
					startAppAd.showAd();
					startAppAd.loadAd();
					new doBack(16).execute();
					break;

				case R.id.effect_gaussian_blue:
					new doBack(15).execute();
					break;

				case R.id.effect_grayscale:
					new doBack(17).execute();
					break;

				case R.id.effect_hue:
					new doBack(18).execute();
					break;

				case R.id.effect_invert:
					new doBack(19).execute();
					break;

				case R.id.effect_mean_remove:
					new doBack(20).execute();
					break;

				case R.id.effect_saturation:
					startAppAd.showAd();
					startAppAd.loadAd();
					new doBack(21).execute();
					break;

				case R.id.effect_sepia:
					new doBack(22).execute();
					break;

				case R.id.effect_sepia_blue:
					new doBack(24).execute();
					break;

				case R.id.effect_sepia_green:
					new doBack(23).execute();
					break;

				case R.id.effect_sheding_cyan:
					new doBack(26).execute();
					break;

				case R.id.effect_sheding_green:
					new doBack(28).execute();
					break;

				case R.id.effect_sheding_yellow:
					startAppAd.showAd();
					startAppAd.loadAd();
					new doBack(27).execute();
					break;

				case R.id.effect_smooth:
					new doBack(25).execute();
					break;

				case R.id.effect_tint:
					new doBack(29).execute();
					break;

				default:
					break;
			}
	}


	private boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	// The frames and effects strips act as a toggle pair: opening one hides the other, and tapping
	// the open one hides it.
	public void onclicked(View v)
	{
		switch (v.getId())
		{

			case R.id.imgFrames:
				if(scrollFrame.getVisibility()==View.GONE)
				{
					scrollFrame.setVisibility(View.VISIBLE);
					scrollEffect.setVisibility(View.GONE);
				}
				else
				{
					scrollFrame.setVisibility(View.GONE);
				}
				break;
			case R.id.imgEffects:
				if(scrollEffect.getVisibility()==View.GONE)
				{
					scrollEffect.setVisibility(View.VISIBLE);
					scrollFrame.setVisibility(View.GONE);
				}
				else
				{
					scrollEffect.setVisibility(View.GONE);
				}
				break;
			case R.id.save:
				// The timestamp name changes each second, so saves made within the same second
				// write to the same file and the later one overwrites the earlier.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String fileName = sdf.format(new Date());
				Bitmap bitMap  = loadBitmapFromView(this.relForSave);
				saveImg(bitMap,fileName);
				break;
			case R.id.fshare:
				shareImg();
				break;
			case R.id.moreapp:
				// The gift screen opens only with an active connection; otherwise a toast is shown
				// instead.
				if (isOnline()) {
					Intent giftIntent = new Intent(frame_activity.this,
							GiftActivity.class);
					startActivity(giftIntent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please check internet connection", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
		}
	}

	// Uses the fixed name forShare, so each share overwrites the file left by the previous share.
	public void shareImg(){
		String fileName="forShare";
		Bitmap bitMap  = loadBitmapFromView(this.relForSave);
		// If the save fails, saveImg has already shown its toast and no chooser is opened.
		if (!saveImg(bitMap,fileName))
			return;

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// The URI repeats the directory and .jpg extension that saveImg uses; the two must change
		// together or the shared file will not exist.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Fire_Photo_Frames/"+fileName+".jpg"));
		startActivity(Intent.createChooser(share, "Share Image"));

	}

	// Compresses to JPEG at quality 100 in memory, then writes the bytes to fName.jpg in the
	// frames directory, returning true only after the write and close succeed.
	@SuppressLint("ShowToast")
	public boolean saveImg(Bitmap bitmap,String fName){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File saveDirectory = new File("/sdcard/Fire_Photo_Frames/");
		// The result of mkdirs is ignored; if the directory is missing, the file operations below
		// throw IOException, which is reported as a failed save.
		saveDirectory.mkdirs();
		File f = new File(saveDirectory, fName+".jpg");
		try {
			// An existing file makes this return false, which is ignored, and FileOutputStream
			// then truncates that file and writes over it.
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(bytes.toByteArray());
			} finally {
				// Closing in finally releases the file even when write throws, and the IOException
				// still reaches the catch below.
				out.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(frame_activity.this, "Save Failed", Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(frame_activity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
		return true;
	}

	// Renders the view into a bitmap, measuring and laying it out first if it has not been measured yet.
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b;
		// A height of zero or less means the view has not been measured yet, so it is measured,
		// sized and laid out at the origin before drawing.
		if (v.getMeasuredHeight() <= 0) {
			v.measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// ARGB_8888 uses four bytes per pixel, so a 1080 by 1080 view needs 1080 × 1080 × 4 =
			// 4,665,600 bytes.
			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			// An already measured view is drawn at its current width and height, and laid out
			// again using its existing bounds.
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);
		}
		return b;
	}

}
