/*
 * Checks the mean glucose StasActivity shows for the last week, month, 3, 6 and 12 months, first
 * over every type and then for the type picked in its spinner, from measurements saved straight
 * into DB a whole number of days back.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StasActivityTest {

	private static final long D = 24 * 3600000L;
	private final DB db = new DB(RuntimeEnvironment.getApplication());

	private static void pickType(StasActivity stats, int position) {
		((Spinner) stats.findViewById(R.id.spinnerStatsTyp)).setSelection(position);
		// Runs the work queued on the main looper, so the selection's callback has refreshed the
		// scores before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Week, month, 3 months, 6 months and year, as shown. */
	private static void assertScores(Activity stats, String... expected) {
		int[] ids = { R.id.las_weekScore, R.id.last_monthScore, R.id.last_3monthScore, R.id.last_6monthScore,
				R.id.last_yearScore };
		for (int i = 0; i < ids.length; i++)
			assertEquals("range " + i, expected[i], ((TextView) stats.findViewById(ids[i])).getText().toString());
	}

	@Test
	public void statsFromHistoryMenuWithTypeSpinner() {
		MesList.which = 1;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String acc = MainActivity.Acc_name;
		long now = System.currentTimeMillis();
		// Rows are {days ago, mg/dL, type}; the mmol value is saved as mg/dL divided by 18.
		int[][] mes = { { 1, 100, 0 }, { 3, 200, 2 }, { 20, 120, 0 }, { 60, 80, 0 }, { 150, 300, 2 }, { 300, 60, 0 } };
		for (int[] m : mes)
			db.saveMes(acc, now - m[0] * D, m[1], m[1] / 18.0, m[2], 0, 0);
		// Another account's 999 would throw off every mean below if it were counted.
		db.saveMes("Inny", now - 2 * D, 999, 55.5, 0, 0, 0);

		main.findViewById(R.id.TabHistoryAmain).performClick();
		MesList list = Robolectric.buildActivity(MesList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_stats);
		StasActivity stats = Robolectric.buildActivity(StasActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// Week: 100 and 200 give 150; the month adds 120 (140); three months add 80 (500/4 = 125);
		// six months add 300 (800/5 = 160); the year adds 60 (860/6 = 143.33).
		assertScores(stats, "150.00 mg/dL", "140.00 mg/dL", "125.00 mg/dL", "160.00 mg/dL", "143.33 mg/dL");

		pickType(stats, 1);
		// Position 1 keeps type 0 only: 100, then 100 and 120 give 110, adding 80 gives 100 twice,
		// adding 60 gives 360/4 = 90.
		assertScores(stats, "100.00 mg/dL", "110.00 mg/dL", "100.00 mg/dL", "100.00 mg/dL", "90.00 mg/dL");

		String none = stats.getString(R.string.no_mes);
		pickType(stats, 4);
		assertScores(stats, none, none, none, none, none);
	}

	@Test
	public void mmolMeanPositionIsTypePlusOneAndEmptyRangesShowNoMes() {
		MainActivity.Acc_name = "Konto";
		MainActivity.unitBoolean = true;
		long now = System.currentTimeMillis();
		db.saveMes("Konto", now - D, 100, 5.0, 2, 0, 0);
		db.saveMes("Konto", now - 2 * D, 200, 12.0, 2, 0, 0);
		db.saveMes("Konto", now - 40 * D, 300, 20.0, 3, 0, 0);

		StasActivity stats = Robolectric.buildActivity(StasActivity.class).setup().get();
		pickType(stats, 3);
		// Position 3 is type 2; the stored mmol values 5.0 and 12.0, not mg/dL over 18, give 8.5
		// in every range.
		assertScores(stats, "8.50 mmol/L", "8.50 mmol/L", "8.50 mmol/L", "8.50 mmol/L", "8.50 mmol/L");

		String none = stats.getString(R.string.no_mes); // none in the last week and month
		pickType(stats, 4);
		// Type 3's only value is 40 days old, so the week and the month have nothing to average.
		assertScores(stats, none, none, "20.00 mmol/L", "20.00 mmol/L", "20.00 mmol/L");
	}
}
