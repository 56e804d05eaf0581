/*
 * Follows a unit change from the settings screen back to MainActivity and the history list: a
 * reading saved in mg/dL is later shown in mmol/L, and the chosen unit and language end up in
 * shared preferences.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.click;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.save;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UstawieniaTest {

	/**
	 * Builds row i through the adapter, as the list itself would, and reads its value text.
	 */
	private static String rowValue(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.textView2)).getText().toString();
	}

	@Test
	public void unitChosenInSettingsIsShownOnMainScreenAndInHistory() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		// The first-run unit dialog; bUnit1 is mg/dL, as row 0 of the settings shows below.
		click(ShadowDialog.getLatestDialog(), R.id.bUnit1);
		save(a, "126");
		((TextView) a.findViewById(R.id.ET_resultMeasure)).setText("95"); // typed in mg/dL, not saved

		shadowOf(a).clickMenuItem(R.id.action_settings);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Ustawienia.class.getName(), i.getComponent().getClassName());
		// Main is paused while settings is open, so the later resume gives it the chance to pick
		// up the new unit.
		main.pause();
		ActivityController<Ustawienia> settings = Robolectric.buildActivity(Ustawienia.class, i).setup();
		ListView list = (ListView) settings.get().findViewById(R.id.listView1);
		assertEquals("[mg/dL]", rowValue(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Row 0 opened the unit dialog; bUnit2 switches it to mmol/L.
		click(ShadowDialog.getLatestDialog(), R.id.bUnit2);
		assertEquals("[mmol/L]", rowValue(list, 0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewJezyk);
		// Row 1 opened the language list, whose item 1 is English.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		assertEquals("English", rowValue(list, 1));
		assertEquals("English", a.getSharedPreferences("PREFERENCE", 0).getString("jezyk", null));

		settings.get().finish();
		settings.pause().stop().destroy();
		main.resume();
		assertEquals("[mmol/L]", text(a, R.id.textViewPomiar));
		assertEquals(View.VISIBLE, a.findViewById(R.activity_main.point).getVisibility());
		assertEquals("", text(a, R.id.ET_resultMeasure)); // 95 mg/dL is not 95 mmol/L
		// A second settings screen left without a choice must not change the saved unit.
		Robolectric.buildActivity(Ustawienia.class).setup().pause(); // left without a choice
		assertEquals("[mmol/L]", a.getSharedPreferences("preferences", 0).getString("preferencesJednostki", null));

		MesList.which = 1; // static: a date pick elsewhere leaves 2, which skips the list once
		MesList history = Robolectric.buildActivity(MesList.class).setup().get();
		View row = history.getListAdapter().getView(0, null, history.getListView());
		// The 126 mg/dL saved at the start, shown as 126 / 18 = 7.0 mmol/L.
		assertEquals("7.0 mmol/l", ((TextView) row.findViewById(R.id.mes_list_mes)).getText().toString());
	}
}
