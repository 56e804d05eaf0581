/*
 * Robolectric tests that drive MainActivity through its widgets and dialogs. They cover the
 * first-run unit choice and saving results typed in or set on the digit wheels, with type, date,
 * time, insulin and WW. They also cover unit conversion, WW returned from KalkulatorWW, tags,
 * accounts, the rate-app menu item, About and Help, tab navigation and exit on a double back
 * press. Each result is checked through DB, SharedPreferences, toasts or view texts. Because
 * clicks often post their work, the static helpers drain the main looper after acting. Those
 * helpers are shared with other tests.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The default account's name is read from resources, so the assertions do not depend on the
	 * locale.
	 */
	private final String def = ctx.getString(R.string.default_user);

	/** Launches MainActivity on a fresh install; the first-run unit dialog is left open. */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so work posted by a click is done before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static void click(Dialog d, int id) {
		click(d.findViewById(id));
	}

	static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drag over a wheel laid out 500 px wide: down, one move by (dx, dy), up. */
	static void drag(View v, float dx, float dy) {
		// Measures and lays out the wheel first, because a view never attached to a window has no
		// size, and the wheel reads its size when handling the drag.
		v.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 500, 200);
		long t = SystemClock.uptimeMillis();
		// Each event starts at (10, 100); the move comes 50 ms after the down and the up 50 ms
		// after that.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 100 + dy, 0));
		idle();
	}

	/** Turns a digit wheel (starting at 0) up by n items. */
	static void turnDigit(Activity a, int id, int n) {
		// One wheel item is 24 dp × 1.5, cut to whole pixels: 36 px at density 1.
		float item = (int) (24 * a.getResources().getDisplayMetrics().density * 1.5f);
		// Drags upward. The extra pixel carries the drag just past the n-th item, so n = 5 at
		// density 1 moves 181 px.
		drag(a.findViewById(id), 0, -(n * item + 1));
	}

	/** Types a value into the result field and presses bSetResult. */
	static void save(MainActivity a, String value) {
		((TextView) a.findViewById(R.id.ET_resultMeasure)).setText(value);
		click(a.findViewById(R.id.bSetResult));
	}

	@Test
	public void firstRunAsksUnitCreatesDefaultAccountAndMmolShowsPoint() {
		MainActivity a = launch();
		Dialog unit = ShadowDialog.getLatestDialog();
		assertTrue(unit.isShowing());
		assertTrue(new DB(ctx).getAccNames().contains(def));
		// The -1 default would show that the conversion factor was never stored; a fresh install
		// stores 1.0.
		assertEquals(1.0f, ctx.getSharedPreferences("PREFERENCE", 0).getFloat("przelicznik", -1), 0);
		assertEquals(View.GONE, a.findViewById(R.activity_main.point).getVisibility());

		click(unit, R.id.bUnit2);
		assertFalse(unit.isShowing());
		assertEquals("[mmol/L]", text(a, R.id.textViewPomiar));
		assertEquals(View.VISIBLE, a.findViewById(R.activity_main.point).getVisibility());
		assertTrue(ctx.getSharedPreferences("PREFERENCE", 0).getBoolean("unit", false));
	}

	@Test
	public void addResultWithWheelsTypeDateTimeInsulinAndWW() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = screen.get();
		click(ShadowDialog.getLatestDialog(), R.id.bUnit1);
		click(a.findViewById(R.id.bSetResult));
		assertEquals(ctx.getString(R.string.toast_meas_input_meas), toast());
		// With mg/dL chosen through bUnit1, a fractional value is refused with the same toast as
		// an empty field, and nothing is saved.
		save(a, "95.5"); // not a whole number of mg/dL
		assertEquals(ctx.getString(R.string.toast_meas_input_meas), toast());
		assertTrue(new DB(ctx).getAllUserMes(def).isEmpty());

		// Setting the wheels to 1, 2 and 5 is expected to fill the result field with "125".
		turnDigit(a, R.id.passw_1, 1);
		turnDigit(a, R.id.passw_2, 2);
		turnDigit(a, R.id.passw_3, 5);
		assertEquals("125", text(a, R.id.ET_resultMeasure));

		click(a.findViewById(R.id.TVTypes));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(ctx.getResources().getStringArray(R.array.type)[2], text(a, R.id.TVTypes));

		click(a.findViewById(R.id.bDate));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March, which is why the button reads
		// "05/03/2024".
		date.updateDate(2024, 2, 5);
		button(date, AlertDialog.BUTTON_POSITIVE);
		assertEquals("05/03/2024", text(a, R.id.bDate));
		// TimerTask.cancel returns false when the task was already cancelled, which shows that the
		// date pick stopped it.
		assertFalse(a.myTask.cancel()); // the date pick stopped the minute refresh to now
		click(a.findViewById(R.id.bTime));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		button(time, AlertDialog.BUTTON_POSITIVE);
		assertEquals("07:05", text(a, R.id.bTime));

		click(a.findViewById(R.activity_main.add_insulin_dose));
		Dialog insulin = ShadowDialog.getLatestDialog();
		drag(insulin.findViewById(R.dialog_insulin.wheel), 150, 0); // 0.3 of the width: 15 steps
		click(insulin, R.dialog_insulin.button);
		assertEquals("6.5", text(a, R.activity_main.add_insulin_dose));
		click(a.findViewById(R.activity_main.add_WW));
		Dialog ww = ShadowDialog.getLatestDialog();
		drag(ww.findViewById(R.dialog_ww.wheel), 125, 0); // 0.25 of the width: 25 steps
		click(ww, R.dialog_ww.button);
		assertEquals("12.5", text(a, R.activity_main.add_WW));

		click(a.findViewById(R.id.bSetResult));
		assertEquals(ctx.getString(R.string.toast_meas_added), toast());
		ArrayList<MesObject> rows = new DB(ctx).getAllUserMes(def);
		assertEquals(1, rows.size());
		MesObject m = rows.get(0);
		assertEquals(125, m.getResult1());
		// The second value is the mmol/L form: 125 / 18 ≈ 6.944.
		assertEquals(125 / 18.0, m.getResult2(), 1e-9);
		assertEquals(2, m.getType());
		assertEquals(6.5f, m.getInsulin(), 0);
		assertEquals(12.5f, m.getWW(), 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(m.getDate());
		assertEquals("2024-2-5 7:5", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		// Saving clears the WW field for the next entry.
		assertEquals("", text(a, R.activity_main.add_WW));
		// Here cancel returns true, so a new task was scheduled after the save.
		assertTrue(a.myTask.cancel()); // saving started the minute refresh again

		click(a.findViewById(R.id.TabHistoryAmain));
		screen.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// that destroying the screen cancels myTimer.
		assertThrows(IllegalStateException.class, () -> a.myTimer.schedule(a.new MyTimerTask(), 60000));
	}

	@Test
	public void savedResultIsConvertedToTheOtherUnit() {
		MainActivity a = launch();
		// Saved while the unit dialog is still open, so it is read as mg/dL: 126 / 18 = 7.0.
		save(a, "126");
		click(ShadowDialog.getLatestDialog(), R.id.bUnit2);
		// In mmol/L the stored mg/dL value is derived: 7.5 × 18 = 135.
		save(a, "7.5");
		// 5.55 × 18 = 99.9, which is stored rounded to 100.
		save(a, "5.55");
		ArrayList<MesObject> rows = new DB(ctx).getAllUserMes(def);
		assertEquals(3, rows.size());
		assertEquals(126, rows.get(0).getResult1());
		assertEquals(7.0, rows.get(0).getResult2(), 1e-9);
		assertEquals(135, rows.get(1).getResult1());
		assertEquals(7.5, rows.get(1).getResult2(), 1e-9);
		assertEquals(100, rows.get(2).getResult1());
		assertEquals(5.55, rows.get(2).getResult2(), 1e-9);
	}

	@Test
	public void wwFromCalculatorComesBack() {
		MainActivity a = launch();
		click(a.findViewById(R.activity_main.add_WW));
		click(ShadowDialog.getLatestDialog(), R.dialog_ww.btn_open_calculator);
		// The WW dialog opens the calculator for a result, so the intent is taken from the
		// started-for-result queue.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(KalkulatorWW.class.getName(), started.getComponent().getClassName());

		KalkulatorWW k = Robolectric.buildActivity(KalkulatorWW.class, started).setup().get();
		((TextView) k.findViewById(R.id.editTextWegle)).setText("."); // a total begun with its point
		// A lone decimal point must leave WW at "0".
		assertEquals("0", text(k, R.id.textViewWW));
		click(k.findViewById(R.id.button1));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = picker.getListView();
		int i = 0;
		while (!"Chleb żytni razowy".equals(list.getAdapter().getItem(i)))
			i++;
		shadowOf(picker).clickOnItem(i);
		idle();
		AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) amount.findViewById(R.id.editTextIlosc)).setText("100");
		button(amount, AlertDialog.BUTTON_POSITIVE); // 45 g of carbohydrate in 100 g
		// 45 g of carbohydrate gives 45 / 10 = 4.5 WW, returned under the "wynik" extra.
		click(k.findViewById(R.id.buttonDodaj));
		assertTrue(k.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
		Intent result = shadowOf(k).getResultIntent();
		assertEquals("4.5", result.getStringExtra("wynik"));

		// Delivers the result back to MainActivity, which must put it in the WW field.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals("4.5", text(a, R.activity_main.add_WW));
	}

	private static ListView openTags(MainActivity a) {
		click(a.findViewById(R.id.TVTags));
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewTag);
	}

	private static CheckBox checkBox(View row) {
		return (CheckBox) row.findViewById(R.id.CB_tagListItem);
	}

	/** The tags linked to the last saved result. */
	private String lastTags(DB db) {
		ArrayList<MesObject> rows = db.getAllUserMes(def);
		return db.getTagsForMes(rows.get(rows.size() - 1).getId(), def);
	}

	@Test
	public void tagsAddTickLinkToResultAndDelete() {
		MainActivity a = launch();
		DB db = new DB(ctx);
		// The same tag name stored for another account must not show up in this account's list,
		// which is why exactly one row is expected below.
		db.saveTag("sport", "Ala"); // the same name in another account
		ListView list = openTags(a);
		Dialog tags = ShadowDialog.getLatestDialog();
		click(tags, R.id.B_NewTagAdd);
		// An empty tag name is refused with a toast.
		assertEquals(ctx.getString(R.string.toast_tag_error_empty), toast());
		((TextView) tags.findViewById(R.id.ETtagsNewTag)).setText("sport");
		click(tags, R.id.B_NewTagAdd);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("sport", ((TextView) row.findViewById(R.id.TV_tagListItem)).getText().toString());
		click(checkBox(row));
		assertTrue(checkBox(row).isChecked());
		click(tags, R.id.B_TagsCancel); // Anuluj drops the tick
		assertEquals("", text(a, R.id.TVTags));
		save(a, "90");
		// The result saved after Anuluj is linked to no tag.
		assertEquals("", lastTags(db));

		list = openTags(a); // the row drawn ticked before is reused without its tick
		// Passing the earlier row as convertView checks that the adapter sets the box from its own
		// state rather than keeping the tick a reused row already had.
		assertFalse(checkBox(list.getAdapter().getView(0, row, list)).isChecked());
		click(checkBox(row));
		click(ShadowDialog.getLatestDialog(), R.id.B_TagsOK);
		assertEquals("sport", text(a, R.id.TVTags));
		for (int button : new int[] { R.id.B_TagsOK, R.id.B_TagsCancel }) { // reopened, rows bound twice
			list = openTags(a);
			list.getAdapter().getView(0, null, list);
			// Binding the row twice must not flip the tick, and the tick confirmed with OK must
			// survive a later Cancel as well.
			assertTrue(checkBox(list.getAdapter().getView(0, null, list)).isChecked());
			click(ShadowDialog.getLatestDialog(), button);
		}
		save(a, "100");
		assertEquals("sport", lastTags(db));

		list = openTags(a); // tick a new tag, delete the other, OK
		tags = ShadowDialog.getLatestDialog();
		((TextView) tags.findViewById(R.id.ETtagsNewTag)).setText("bieg");
		click(tags, R.id.B_NewTagAdd);
		// Both tags are found by index in getTags, so the test does not assume their order; 1 −
		// bieg is the other row, the one holding "sport".
		int bieg = db.getTags(def).indexOf("bieg");
		click(checkBox(list.getAdapter().getView(bieg, null, list)));
		// Long-clicking the "sport" row and confirming deletes it, while the tick on "bieg" stays.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - bieg, 0);
		idle();
		button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("bieg"), db.getTags(def));
		assertEquals(1, list.getAdapter().getCount());
		click(tags, R.id.B_TagsOK);
		assertFalse(tags.isShowing());
	}

	/** Opens the account chooser and long-clicks the given row; returns the AskOption dialog. */
	private static AlertDialog longClickAccount(MainActivity a, int pos) {
		shadowOf(a).clickMenuItem(R.id.main_menu_acc);
		idle();
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void accountsAddChooseFollowAndDelete() {
		MainActivity a = launch();
		// Inflates the main menu into a standalone MenuBuilder, so visibility can be checked after
		// onPrepareOptionsMenu.
		MenuBuilder menu = new MenuBuilder(a);
		a.getSupportMenuInflater().inflate(R.menu.main, menu);
		a.onPrepareOptionsMenu(menu);
		// The account chooser is hidden while there is only one account.
		assertFalse(menu.findItem(R.id.main_menu_acc).isVisible());

		shadowOf(a).clickMenuItem(R.id.main_menu_addAcc);
		Dialog form = ShadowDialog.getLatestDialog();
		click(form, R.id.B_formularz_dalej);
		// An empty name is refused with a toast and the current account stays the same.
		assertEquals(ctx.getString(R.string.wrong_user_name), toast());
		assertEquals(def, MainActivity.getAccName());
		((TextView) form.findViewById(R.id.ET_user_name)).setText("Ala");
		click(form, R.id.B_formularz_dalej);
		assertEquals("Ala", a.getSupportActionBar().getSubtitle());
		// The chosen account is stored under "AccNAME" in the preferences named by PREFS_NAME.
		assertEquals("Ala", ctx.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("AccNAME", null));
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.main_menu_acc).isVisible());
		// This result and the tag below go to "Ala", which becomes the current account.
		save(a, "150");
		click(a.findViewById(R.id.TVTags));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ETtagsNewTag)).setText("bieg");
		click(ShadowDialog.getLatestDialog(), R.id.B_NewTagAdd);

		shadowOf(a).clickMenuItem(R.id.main_menu_acc);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(0);
		assertEquals(def, a.getSupportActionBar().getSubtitle());
		assertEquals(def, ctx.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("AccNAME", null));
		MesList.which = 1; // static: a date pick elsewhere leaves 2, which skips the list once
		MesList history = Robolectric.buildActivity(MesList.class).setup().get();
		assertEquals(def, history.getSupportActionBar().getSubtitle());
		// The default account has no results of its own, so the history list is empty.
		assertEquals(0, history.getListAdapter().getCount());

		DB db = new DB(ctx);
		// Row 1 is "Ala". Deleting the account removes its results and tags too.
		button(longClickAccount(a, 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db.getAccNames().size());
		assertTrue(db.getAllUserMes("Ala").isEmpty());
		assertTrue(db.getTags("Ala").isEmpty());

		button(longClickAccount(a, 0), AlertDialog.BUTTON_POSITIVE);
		// Deleting the last remaining account is refused with a toast.
		assertEquals("Musi pozostać co najmniej jeden użytkownik", toast());
		assertEquals(def, db.getAccNames().get(0));
	}

	@Test
	public void rateAppOpensMarketOrToastsWithoutOne() {
		MainActivity a = launch();
		shadowOf(a).clickMenuItem(R.id.main_menu_rateApp);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=pl.garlezo.dzienniczek_cukrzyka", market.getDataString());

		// Once Robolectric checks activities, a market intent that nothing resolves makes
		// startActivity fail; the screen must catch this and toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(R.id.main_menu_rateApp);
		assertEquals(ctx.getString(R.string.couldnt_launch_market), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static boolean shows(View v, String s) {
		// Walks the view tree depth first and returns true at the first TextView whose text equals
		// s.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}

	@Test
	public void aboutAndHelpOpenWithTheirText() {
		MainActivity a = launch();
		shadowOf(a).clickMenuItem(R.main_menu.about_app);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(About.class.getName(), i.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, i).setup().get();
		assertEquals(ctx.getString(R.string.app_name), text(about, R.id.TVAboutName));
		// " 1.0" is the versionName of the build these tests run against.
		assertEquals(ctx.getString(R.string.about_version) + " 1.0", text(about, R.id.TVAboutVersion));

		shadowOf(a).clickMenuItem(R.main_menu.help);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Help.class.getName(), i.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, i).setup().get();
		assertEquals(ctx.getString(R.string.help_title), help.getSupportActionBar().getTitle());
		assertTrue(shows(help.getWindow().getDecorView(), ctx.getString(R.string.help_main)));
	}

	private static void assertTabOpens(Activity from, int tab, Class<?> to) {
		click(from.findViewById(tab));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		// Opening a tab also finishes the screen it was opened from.
		assertTrue(from.isFinishing());
	}

	@Test
	public void tabsOpenTheirScreensAndBackTwiceExits() {
		MainActivity a = launch();
		click(a.findViewById(R.id.TabMainAmain));
		// The tab for the screen already shown starts nothing and keeps the screen open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertTabOpens(a, R.id.TabHistoryAmain, MesList.class);
		assertTabOpens(launch(), R.id.TabGraphAmain, Graph.class);
		assertTabOpens(launch(), R.id.TabCalcAmain, Kalkulator.class);
		assertTabOpens(Robolectric.buildActivity(MesList.class).setup().get(), R.id.TabGraphAhistory, Graph.class);
		assertTabOpens(Robolectric.buildActivity(Graph.class).setup().get(), R.id.TabCalcAgraph, Kalkulator.class);
		assertTabOpens(Robolectric.buildActivity(Kalkulator.class).setup().get(), R.id.TabMainAcalc, MainActivity.class);

		a = launch();
		a.onBackPressed();
		// The first back press only shows the exit toast.
		assertEquals(ctx.getString(R.string.Exit), toast());
		assertFalse(a.isFinishing());
		// After 2.1 s the next press counts as a first press again, so the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// A second press straight after the first one finishes the screen.
		assertTrue(a.isFinishing());
	}
}
