/*
 * Exercises the product base screen reached from the calculator. Tests add, edit and delete
 * products through its dialogs, then check DBProducts, the static Kalkulator.listaNazw name list
 * and the calculator's name suggestions. Counts in both screens are read through settled, which
 * polls an adapter until its size moves away from a given value. calc is kept as a controller, so
 * suggestedBack can run the calculator through the lifecycle of coming back from another screen;
 * base holds the open ProductsBase that food queries.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsBaseTest {

	private ActivityController<Kalkulator> calc;
	private ProductsBase base;

	// MainActivity -> calculator tab, where a name is typed -> its menu item for the product base.
	private void openBase() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TabCalcAmain).performClick();
		calc = Robolectric.buildActivity(Kalkulator.class, shadowOf(main).getNextStartedActivity()).setup();
		suggested("ja");
		shadowOf(calc.get()).clickMenuItem(R.action_bar.action_addProduct);
		base = Robolectric.buildActivity(ProductsBase.class, shadowOf(calc.get()).getNextStartedActivity()).setup().get();
	}

	// Back from the product base to the calculator: how many names it suggests for query.
	private int suggestedBack(String query) throws InterruptedException {
		// pause, stop, restart, start, resume is the order an activity goes through when a screen
		// above it closes.
		calc.pause().stop().restart().start().resume();
		return suggested(query);
	}

	private Produkt food(String name) {
		// Searches the current account's products by exact name and returns null when none
		// matches; a later test shows the result depends on MainActivity.Acc_name.
		for (Produkt p : new DBProducts(base).getFood())
			if (p.getName().equals(name))
				return p;
		return null;
	}

	/**
	 * Fills the latest dialog and confirms it; the dialog is returned so a caller can check
	 * whether it stayed open after invalid input.
	 */
	private static Dialog fill(String name, String carbo, String kcal) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextName)).setText(name);
		((EditText) d.findViewById(R.id.editTextCarbo)).setText(carbo);
		((EditText) d.findViewById(R.id.editTextKcal)).setText(kcal);
		d.findViewById(R.id.buttonPositive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	// Waits (up to 3 s) for the list to change from before, as filters run on their own thread.
	private static int settled(ListAdapter adapter, int before) throws InterruptedException {
		// If the count never changes, the loop runs out and the unchanged count is returned, so
		// asserting an unchanged size costs the whole wait.
		for (int i = 0; i < 150 && adapter.getCount() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return adapter.getCount();
	}

	private static int typed(TextView field, ListAdapter adapter, String query) throws InterruptedException {
		// The count is taken before the text changes, so settled waits for a change from it.
		int before = adapter.getCount();
		field.setText(query);
		return settled(adapter, before);
	}

	private int filtered(String query) throws InterruptedException {
		return typed((EditText) base.findViewById(R.id.editText1), base.getListView().getAdapter(), query);
	}

	private int suggested(String query) throws InterruptedException {
		AutoCompleteTextView name = (AutoCompleteTextView) calc.get().findViewById(R.id.autoCompleteTextView1);
		return typed(name, name.getAdapter(), query);
	}

	@Test
	public void addedProductIsStoredAndListedAndFilterNarrows() throws Exception {
		openBase();
		// all is the number of names before the add; the empty filter later must show one more.
		int all = Kalkulator.listaNazw.size();
		assertEquals(0, filtered("kasza"));
		shadowOf(base).clickMenuItem(R.action_bar.action_addProduct);
		// Empty carbohydrates are refused with a toast, and the dialog stays open.
		Dialog d = fill("Kasza gryczana", "", "120");
		assertEquals(base.getString(R.string.product_fill_required), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Valid input closes the dialog, and the list, still filtered by 'kasza', goes from 0 to 1
		// row.
		fill("Kasza gryczana", "20.5", "120.5");
		assertFalse(d.isShowing());
		assertEquals(1, settled(base.getListView().getAdapter(), 0));

		Produkt p = food("Kasza gryczana");
		assertEquals(20.5f, p.getWeglowodany(), 0);
		// Kcal 120.5 is stored as 120, while carbohydrates keep 20.5.
		assertEquals(120f, p.getKcal(), 0);
		assertEquals(MainActivity.Acc_name, p.getUserId());
		// The new name goes to the front of the calculator's name list.
		assertEquals("Kasza gryczana", Kalkulator.listaNazw.get(0));

		assertEquals(2, filtered("chleb"));
		assertEquals(0, filtered("xyz"));
		assertEquals(all + 1, filtered(""));
		assertEquals(1, suggestedBack("kasza"));
	}

	@Test
	public void editChangesDbAndDeleteHidesForAccountOnly() throws Exception {
		openBase();
		ListView list = base.getListView();
		// Rows are bound the way the list binds them, which also sets the list's listeners.
		assertEquals(1, filtered("banan"));
		View banana = list.getAdapter().getView(0, null, list);
		// true means the long click is consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, banana, 0, 0)); // no tap after it
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the only filtered row leaves 0 rows, and Banan is gone from this account's
		// products and from the name list.
		assertEquals(0, settled(list.getAdapter(), 1));
		assertEquals(null, food("Banan"));
		assertFalse(Kalkulator.listaNazw.contains("Banan"));

		assertEquals(2, filtered("gotowany")); // Makaron gotowany, Ryż biały gotowany
		// Tapping row 1 opens the edit dialog for that product.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		fill("Ryż biały", "30", "140.9");
		assertEquals(1, settled(list.getAdapter(), 2)); // renamed out of the filter
		assertEquals(30f, food("Ryż biały").getWeglowodany(), 0);
		// 140.9 kcal is stored as 140.
		assertEquals(140f, food("Ryż biały").getKcal(), 0);

		// The deletion holds for this account only: under another account Banan is still there
		// with 23 carbohydrates.
		assertEquals(0, suggestedBack("banan"));
		MainActivity.Acc_name = "Ola";
		assertEquals(23f, food("Banan").getWeglowodany(), 0);
	}
}
