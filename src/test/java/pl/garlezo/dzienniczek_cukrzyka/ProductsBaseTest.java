package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsBaseTest {

	private ProductsBase base;

	// MainActivity -> calculator tab -> its menu item for the product base.
	private void openBase() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TabCalcAmain).performClick();
		Kalkulator k = Robolectric.buildActivity(Kalkulator.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(k).clickMenuItem(R.action_bar.action_addProduct);
		base = Robolectric.buildActivity(ProductsBase.class, shadowOf(k).getNextStartedActivity()).setup().get();
	}

	private Produkt food(String name) {
		for (Produkt p : new DBProducts(base).getFood())
			if (p.getName().equals(name))
				return p;
		return null;
	}

	private static Dialog fill(String name, String carbo, String kcal) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextName)).setText(name);
		((EditText) d.findViewById(R.id.editTextCarbo)).setText(carbo);
		((EditText) d.findViewById(R.id.editTextKcal)).setText(kcal);
		d.findViewById(R.id.buttonPositive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	// Types the query and waits (up to 3 s) for the filter, which runs on its own thread.
	private int filtered(String query) throws InterruptedException {
		ListAdapter adapter = base.getListView().getAdapter();
		int before = adapter.getCount();
		((EditText) base.findViewById(R.id.editText1)).setText(query);
		for (int i = 0; i < 150 && adapter.getCount() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return adapter.getCount();
	}

	// The row showing name, bound the way the list binds it (which also sets the list's listeners).
	private View row(String name) {
		ListView list = base.getListView();
		int i = Kalkulator.listaNazw.indexOf(name);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void addedProductIsStoredAndListedAndFilterNarrows() throws Exception {
		openBase();
		int all = Kalkulator.listaNazw.size();
		shadowOf(base).clickMenuItem(R.action_bar.action_addProduct);
		Dialog d = fill("Kasza gryczana", "", "120");
		assertEquals(base.getString(R.string.product_fill_required), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		fill("Kasza gryczana", "20.5", "120");
		assertFalse(d.isShowing());

		Produkt p = food("Kasza gryczana");
		assertEquals(20.5f, p.getWeglowodany(), 0);
		assertEquals(120f, p.getKcal(), 0);
		assertEquals(MainActivity.Acc_name, p.getUserId());
		assertEquals("Kasza gryczana", Kalkulator.listaNazw.get(0));

		assertEquals(2, filtered("chleb"));
		assertEquals(all + 1, filtered(""));
	}

	@Test
	public void editChangesDbAndDeleteHidesForAccountOnly() {
		openBase();
		ListView list = base.getListView();
		View rice = row("Ryż biały gotowany");
		list.performItemClick(rice, Kalkulator.listaNazw.indexOf("Ryż biały gotowany"), 0);
		fill("Ryż biały gotowany", "30", "140.9");
		assertEquals(30f, food("Ryż biały gotowany").getWeglowodany(), 0);
		assertEquals(140f, food("Ryż biały gotowany").getKcal(), 0);

		View banana = row("Banan");
		list.getOnItemLongClickListener().onItemLongClick(list, banana, Kalkulator.listaNazw.indexOf("Banan"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, food("Banan"));
		assertFalse(Kalkulator.listaNazw.contains("Banan"));
		MainActivity.Acc_name = "Ola";
		assertEquals(23f, food("Banan").getWeglowodany(), 0);
	}
}
