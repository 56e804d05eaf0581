/*
 * Robolectric tests for Kalkulator's running totals. riceAndApple opens the screen from
 * MainActivity's calculator tab and sets the rate through action-bar dialog item 5. It then adds
 * rice by its autocomplete name and an apple through the product picker, each confirmed in the
 * amount dialog. assertSums then compares the carbohydrate and kcal fields and the WW, WBT and
 * dose texts. The expected values fit WW = carbs / 10, WBT = (kcal − 4 × carbs) / 100 and dose =
 * (WW + WBT) × rate. For rice: (5.64 + 0.344) × 1.5 = 8.976, shown as "8.98 j.".
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.idle;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KalkulatorTest {

	private Kalkulator k;

	private String text(int id) {
		return ((TextView) k.findViewById(id)).getText().toString();
	}

	private void assertSums(double carbs, double kcal, String ww, String wbt, String dose) {
		// The totals are parsed as float, so they are compared with a 0.001 tolerance.
		assertEquals(carbs, Float.parseFloat(text(R.id.editTextWegle)), 0.001);
		assertEquals(kcal, Float.parseFloat(text(R.id.editTextEnergia)), 0.001);
		assertEquals(ww, text(R.id.textViewWW));
		assertEquals(wbt, text(R.id.textViewWBT));
		assertEquals(dose, text(R.id.textViewInsulina));
	}

	/**
	 * Fills the quantity field of the latest alert, the amount dialog, and confirms it, then
	 * drains the looper so the totals update.
	 */
	private static void amount(String n) {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) a.findViewById(R.id.editTextIlosc)).setText(n);
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	// From MainActivity's calculator tab: rate 1.5, 200 g of rice by name, one apple by the picker.
	private void riceAndApple() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TabCalcAmain).performClick();
		k = Robolectric.buildActivity(Kalkulator.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(k).clickMenuItem(R.action_bar.action_wskaznik);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("1.5", text(R.id.textViewWskaznik));

		AutoCompleteTextView name = (AutoCompleteTextView) k.findViewById(R.id.autoCompleteTextView1);
		name.setText("Ryż biały gotowany");
		// Calls the listener directly with position 0, the first suggestion for the typed name.
		name.getOnItemClickListener().onItemClick(null, null, 0, 0);
		amount("200");
		// 56.4 g carbs, 260 kcal: WW 5.64, WBT (260 - 225.6) / 100
		assertSums(56.4, 260, "5.64", "0.34", "8.98 j.");

		k.findViewById(R.activity_calculator.button1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		int i = 0;
		// Scans the picker's list for the apple, so the test does not assume its position.
		while (!picker.getListView().getAdapter().getItem(i).equals("Jabłko"))
			i++;
		shadowOf(picker).clickOnItem(i);
		idle();
		amount("1");
	}

	@Test
	public void productsByNameAndPickerGiveCarbsKcalWwWbtAndDose() {
		riceAndApple();
		// + 14 * 1.8 g carbs and 52 * 1.8 kcal
		assertSums(81.6, 353.6, "8.16", "0.27", "12.65 j.");
	}

	@Test
	public void detailsDeleteAndClear() {
		riceAndApple();
		ListView list = (ListView) k.findViewById(R.id.listViewDodane);
		// Row 1 is the apple, the second product added.
		list.performItemClick(null, 1, 1);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Jabłko", shadowOf(details).getTitle().toString());
		// The first line of the details dialog shows the apple's own WW, 25.2 / 10.
		assertEquals("WW: 2.52", details.getListView().getAdapter().getItem(0));

		// Long-clicking row 0 and confirming removes the rice.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The apple alone gives 93.6 − 4 × 25.2 = −7.2, and a negative WBT is shown as "0".
		assertSums(25.2, 93.6, "2.52", "0", "3.78 j.");
		assertEquals(1, list.getAdapter().getCount());

		k.findViewById(R.id.buttonCzysc).performClick();
		assertSums(0, 0, "0", "0", "0");
		assertEquals(0, list.getAdapter().getCount());
		((TextView) k.findViewById(R.id.editTextEnergia)).setText("."); // a total begun with its point
		// A lone decimal point in the energy field must still leave WBT at "0".
		assertEquals("0", text(R.id.textViewWBT));
	}
}
