/*
 * Opens whatever activity the manifest declares as launcher, through the full create-to-resume
 * setup, and dumps it in two forms: the texts of visible views and a PNG of the drawn window. The
 * launch intent comes from the package manager and its component class is loaded by name, so no
 * activity class is named here. print walks the view tree depth first. save measures, lays out and
 * draws a view into a bitmap before writing it. Both run for the activity's decor view, and again
 * for the latest dialog if it is still showing.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: opens the manifest's launcher activity the way a user does, prints what the screen
 * shows and writes target/screen.png (and target/dialog.png for a dialog on top).
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.garlezo.dzienniczek_cukrzyka");
		// asSubclass rejects a component class that is not an Activity before it is built.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

		System.out.println("== " + main.getSimpleName());
		// Title and subtitle come from the ActionBarSherlock bar, so they are printed only for
		// activities extending SherlockActivity.
		if (activity instanceof SherlockActivity) {
			SherlockActivity sherlock = (SherlockActivity) activity;
			System.out.println("title: " + sherlock.getSupportActionBar().getTitle());
			System.out.println("subtitle: " + sherlock.getSupportActionBar().getSubtitle());
		}
		View screen = activity.getWindow().getDecorView();
		print(screen);
		save(screen, "target/screen.png");

		// Only a dialog still showing is dumped; one already dismissed is skipped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			View window = dialog.getWindow().getDecorView();
			print(window);
			save(window, "target/dialog.png");
		}
	}

	private static void print(View view) {
		// INVISIBLE and GONE views are both skipped, and with them their whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so empty input fields still show what they ask
			// for; buttons and edit fields are TextViews and print too.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private static void save(View view, String file) throws Exception {
		// A view that was never laid out has size 0, so 480 × 800 is used instead.
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing into the ARGB bitmap gives real pixels because the class runs in Robolectric's
		// native graphics mode.
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  -> " + file);
	}
}
