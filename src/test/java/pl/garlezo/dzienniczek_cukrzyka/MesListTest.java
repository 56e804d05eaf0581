/*
 * Drives the measurement history screen under Robolectric. Each test seeds readings or HbA1c
 * results straight through DB, opens MesList the way a user reaches it from MainActivity's history
 * tab, then checks what follows. It checks the rows the list adapter draws, the actions behind
 * menu items and long clicks, and what ends up in DB or in CSV files on external storage. Rows are
 * drawn by calling the adapter's getView directly; sometimes an already drawn row is passed back
 * in, to check that a reused row drops the colour and hidden parts of the row it replaces. Some
 * tests set the static switches MainActivity.unitBoolean and MainActivity.Acc_name.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MesListTest {

	/**
	 * Time steps in milliseconds: H is one hour (3,600,000) and D one day (86,400,000), used to
	 * place readings relative to now.
	 */
	private static final long H = 3600000L, D = 24 * H;
	private final Context app = RuntimeEnvironment.getApplication();
	private final DB db = new DB(app);
	/**
	 * The default user is the account the list shows when no other account has been picked, so
	 * readings saved under acc are the ones expected on screen.
	 */
	private final String acc = app.getString(R.string.default_user);

	/** From MainActivity, the history tab, then the screen it starts. */
	private MesList openList() {
		// MesList.which is static, so building a new activity does not reset it; setting it to 1
		// first gives every test the same starting mode.
		MesList.which = 1;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TabHistoryAmain).performClick();
		// MesList is built from the exact intent the tab click started, so whatever the tab puts
		// in it reaches the screen as in the app.
		return Robolectric.buildActivity(MesList.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static View row(MesList list, int i) {
		// A null convert view makes the adapter inflate and bind a fresh row for position i; tests
		// that check reuse pass an existing row instead.
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int colour(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private static void longClickDelete(MesList list, int i) {
		ListView lv = list.getListView();
		// The listener is called directly with a freshly drawn row, and the position doubles as
		// the row id. The confirm dialog it raises is then accepted, and the main looper is
		// drained so posted work has run before the caller counts rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, i), i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String csvDate(long t) {
		// Uses the default locale and time zone, giving the date and the time as two
		// semicolon-separated CSV fields: day-month-year, then a 24-hour time to the minute.
		return new SimpleDateFormat("dd-MM-yyyy;HH:mm").format(t);
	}

	private static List<String> read(String name) throws Exception {
		// Export files are looked up by name in the external storage root; reading throws if the
		// export did not create the file.
		return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), name).toPath());
	}

	@Test
	public void historyListsLastMonthNewestFirstAndDeletes() {
		// Four readings: two for acc within the last two hours, one 40 days back and so outside
		// the month the list shows, and one for another account. Only the first two may appear.
		long now = System.currentTimeMillis();
		long id = db.saveMes(acc, now - 2 * H, 150, 8.3, 0, 2.5f, 3f);
		db.saveMesTagIds(id, "sport", acc);
		db.saveMesTagIds(id, "stres", acc);
		db.saveMes(acc, now - H, 65, 3.6, 2, 0, 0);
		db.saveMes(acc, now - 40 * D, 100, 5.6, 0, 0, 0);
		db.saveMes("Inny", now - 30 * 60000, 200, 11.1, 0, 0, 0);

		MesList list = openList();
		// Newest first: the 65 mg/dl reading from an hour ago is row 0, and the 150 mg/dl one from
		// two hours ago is row 1.
		assertEquals(2, list.getListAdapter().getCount());
		View newest = row(list, 0);
		// Type 2 is labelled 'Po posiłku', and 65 mg/dl is below 70, so it is blue.
		assertEquals("65 mg/dl", text(newest, R.id.mes_list_mes));
		assertEquals("Po posiłku", text(newest, R.id.mes_list_type));
		assertEquals(app.getColor(R.color.mes_list_blue), colour(newest, R.id.mes_list_mes));
		View older = row(list, 1);
		// Type 0 at 150 mg/dl is at or above 110, so it is red. Both tags are joined with ', '.
		// Insulin 2.5f and WW 3f print as float text, so 3f reads '3.0'.
		assertEquals("150 mg/dl", text(older, R.id.mes_list_mes));
		assertEquals("Na czczo", text(older, R.id.mes_list_type));
		assertEquals("sport, stres", text(older, R.id.mes_list_tags));
		assertEquals("2.5", text(older, R.id.mes_list_insulin));
		assertEquals("3.0", text(older, R.id.mes_list_ww));
		assertEquals(app.getColor(R.color.mes_list_red), colour(older, R.id.mes_list_mes));
		View reused = list.getListAdapter().getView(1, newest, list.getListView()); // drawn without insulin and WW
		// A reused row must show again the containers the previous row had hidden, or row 1 would
		// lose its insulin and WW.
		assertEquals(View.VISIBLE, reused.findViewById(R.mes_list_row.cont_glucose).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.mes_list_row.cont_ww).getVisibility());

		// Deleting row 1 removes the 150 mg/dl reading. The list and the account's month both drop
		// to one row, and the reading's tag links go too, so its tag text is empty.
		longClickDelete(list, 1);
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(1, db.getUserMes(acc).size());
		assertEquals(65, db.getUserMes(acc).get(0).getResult1());
		assertEquals("", db.getTagsForMes((int) id, acc));
	}

	@Test
	public void calendarPicksDayForHistory() {
		// Midnight today. other is a different day of this month, 2 when today is the 1st and 1
		// otherwise, so it never equals d.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		int d = today.get(Calendar.DAY_OF_MONTH), other = d == 1 ? 2 : 1;
		// One reading at 09:00 today, so today is the only day of this month with data in this
		// test.
		db.saveMes(acc, today.getTimeInMillis() + 9 * H, 123, 6.8, 0, 0, 0);

		MesList list = openList();
		// The date menu item asks SimpleCalendarViewActivity for a result under request code 1;
		// the test builds that activity itself from the captured intent.
		shadowOf(list).clickMenuItem(R.id.mesList_menu_date);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SimpleCalendarViewActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.requestCode);
		SimpleCalendarViewActivity cal = Robolectric.buildActivity(SimpleCalendarViewActivity.class, asked.intent).setup().get();

		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The month table is indexed by day of month, so index d is today's flag, set by the 09:00
		// reading.
		assertTrue(db.getMonthMesTable(first.getTimeInMillis())[d]);
		Calendar nov = new GregorianCalendar(2024, Calendar.NOVEMBER, 1);
		// The reading lies 30 days after the first of a 30-day month, so it falls in the next
		// month and day 1 of the asked month stays false: the table counts only days inside that
		// month.
		db.saveMes(acc, nov.getTimeInMillis() + 30 * D + 9 * H, 99, 5.5, 0, 0, 0); // 1 December
		assertFalse(db.getMonthMesTable(nov.getTimeInMillis())[1]);
		GridView grid = cal.findViewById(R.id.GVCalendarDays);
		// Cells hold day numbers as strings; walking back from the last cell finds the last cell
		// labelled d.
		int pos = grid.getAdapter().getCount() - 1;
		while (!grid.getAdapter().getItem(pos).equals(String.valueOf(d)))
			pos--;
		View marked = grid.getAdapter().getView(pos, null, grid);
		// Days sit in consecutive cells, so day other is d − other cells before pos; for example,
		// d = 15 and other = 1 gives pos − 14.
		View plain = grid.getAdapter().getView(pos - d + other, null, grid);
		assertNotEquals(((ColorDrawable) marked.getBackground()).getColor(),
				((ColorDrawable) plain.getBackground()).getColor());

		// Tapping the marked day finishes the calendar with RESULT_OK and puts the day, as
		// yyyy-MM-dd, in the 'result' extra.
		grid.performItemClick(marked, pos, pos);
		assertTrue(cal.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
		Intent result = shadowOf(cal).getResultIntent();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(ymd.format(today.getTime()), result.getStringExtra("result"));

		// Handing that result back narrows the list to that day, which holds only the 123 mg/dl
		// reading.
		shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, result);
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("123 mg/dl", text(row(list, 0), R.id.mes_list_mes));

		today.set(Calendar.DAY_OF_MONTH, other);
		String empty = ymd.format(today.getTime());
		// A day with no readings empties the list, and the empty view shows the title string, a
		// space and the asked date.
		shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("result", empty));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(app.getString(R.string.title_activity_mes_list_empty_for) + " " + empty,
				((TextView) list.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void exportImportAndSend() throws Exception {
		// Export and import need external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long t = System.currentTimeMillis() - D;
		// A reading one day old, tagged sport, with sport also in the account's tag list, plus an
		// HbA1c result at the same moment.
		long id = db.saveMes(acc, t, 126, 7.0, 0, 0, 0);
		db.saveMesTagIds(id, "sport", acc);
		db.saveTag("sport", acc);
		db.saveHb(7.2f, acc, t);

		MesList list = openList();
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_export);
		// The file has a header, one line per reading and a footer naming the account. 7.0 mmol/l
		// is written as 7, the type name fills the Uwagi column, and the last field is the raw
		// time in milliseconds.
		assertEquals(Arrays.asList("Pomiar[mg/dL];Pomiar[mmol/L];Data;Godzina;Uwagi;Tagi;My Diary",
				"126;7;" + csvDate(t) + ";Na czczo;sport;" + t, "Uzytkownik;" + acc), read("My_Diary.csv"));

		// With readings, tag links and tags wiped, only the file written above can bring them
		// back.
		db.deleteAllUserMes(acc);
		db.deleteAllMesTags(acc);
		db.deleteAllUserTags(acc);
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_import);
		List<MesObject> back = db.getAllUserMes(acc);
		assertEquals(1, back.size());
		assertEquals(126, back.get(0).getResult1());
		// The date returns to the millisecond, which only the last field can supply, since the
		// date and time columns stop at minutes.
		assertEquals(t, back.get(0).getDate());
		// Type 0 is restored from its written name 'Na czczo'.
		assertEquals(0, back.get(0).getType());
		assertEquals("sport", db.getTagsForMes(back.get(0).getId(), acc));
		assertEquals(Arrays.asList("sport"), db.getTags(acc));
		assertEquals(1, list.getListAdapter().getCount());

		// Send wraps an ACTION_SEND intent in a chooser, and its stream is a file URI for the
		// glucose CSV.
		shadowOf(list).clickMenuItem(R.id.mesList_menu_send);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "My_Diary.csv")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		// In HbA1c mode, export writes a separate file: the value in percent, date, time and raw
		// milliseconds, then the same account footer.
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_hba1c);
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_export);
		assertEquals(Arrays.asList("Pomiar[%];Data;Godzina;My Diary", "7.2;" + csvDate(t) + ";" + t,
				"Uzytkownik;" + acc), read("My_DiaryHB.csv"));
		// Send follows the mode and attaches the HbA1c file instead.
		shadowOf(list).clickMenuItem(R.id.mesList_menu_send);
		send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "My_DiaryHB.csv")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void hba1cListShowsMeanGlucoseAndDeletes() {
		long now = System.currentTimeMillis();
		// Two results for acc a day apart and one newer result for another account.
		db.saveHb(6.0f, acc, now - 2 * D);
		db.saveHb(7.0f, acc, now - D);
		db.saveHb(8.0f, "Inny", now - H);

		MesList list = openList();
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_hba1c);
		assertEquals(2, list.getListAdapter().getCount());
		View newest = row(list, 0);
		assertEquals("7.0 %", text(newest, R.id.mes_list_row_hb_mes));
		// 154.2 equals 28.7 × 7.0 − 46.7.
		assertEquals("154.2 mg/dl", text(newest, R.id.mes_list_row_hb_glucose));

		// Row 0 is the newer 7.0 result, so 6.0 is left.
		longClickDelete(list, 0);
		assertEquals(1, list.getListAdapter().getCount());
		List<MesObject> left = db.getAllHb(acc);
		assertEquals(1, left.size());
		assertEquals(6.0f, left.get(0).getHb(), 0);

		// Form data is saved for the other account; picking item 1 of the account dialog then
		// switches the list to that account's 8.0 result.
		db.saveFormData("Inny", "", 0, 0);
		shadowOf(list).clickMenuItem(R.id.mesList_menu_acc);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("8.0 %", text(row(list, 0), R.id.mes_list_row_hb_mes));
	}

	@Test
	public void colourThresholdsPerTypeUseMgDlInMmolMode() {
		int red = R.color.mes_list_red, green = R.color.mes_list_green, blue = R.color.mes_list_blue;
		// Each case is {type, mg/dl, expected colour}. Types 0 and 1 turn red at 110, type 2 at
		// 160 and type 3 at 130. One below each limit is green, 69 is blue, and type 0 is still
		// green at 70.
		int[][] cases = { { 0, 110, red }, { 0, 109, green }, { 0, 70, green }, { 0, 69, blue },
				{ 1, 110, red }, { 1, 109, green }, { 1, 69, blue }, { 2, 160, red }, { 2, 159, green },
				{ 2, 69, blue }, { 3, 130, red }, { 3, 129, green }, { 3, 69, blue } };
		long now = System.currentTimeMillis();
		// Case i is stored i + 1 minutes ago, so newest-first order puts case i at row i; the mmol
		// value is the mg/dl value divided by 18.
		for (int i = 0; i < cases.length; i++)
			db.saveMes(acc, now - (i + 1) * 60000L, cases[i][1], cases[i][1] / 18.0, cases[i][0], 0, 0);
		int other = cases.length; // "Po wysiłku": no colour rule
		// The type 4 reading is the oldest, so it lands at row other, after all the cases.
		db.saveMes(acc, now - (other + 1) * 60000L, 100, 5.6, 4, 0, 0);

		MesList list = openList();
		// The unit switch is read when a row is drawn, so setting it after the screen opens still
		// changes the rows drawn below.
		MainActivity.unitBoolean = true;
		// Row 0 is case 0: 110 / 18 = 6.11, shown to one decimal.
		assertEquals("6.1 mmol/l", text(row(list, 0), R.id.mes_list_mes));
		for (int i = 0; i < cases.length; i++)
			assertEquals("case " + i, app.getColor(cases[i][2]), colour(row(list, i), R.id.mes_list_mes));
		// Drawing the type 4 row over the red row 0 must match a freshly drawn type 4 row, so a
		// reused row cannot keep its red.
		View overRed = list.getListAdapter().getView(other, row(list, 0), list.getListView());
		assertEquals(colour(row(list, other), R.id.mes_list_mes), colour(overRed, R.id.mes_list_mes));
	}

	@Test
	public void hba1cEstimateInMmolAndRedAbove6_5() {
		long now = System.currentTimeMillis();
		// 6.6 is newer, so it is row 0; 6.5 is row 1.
		db.saveHb(6.6f, acc, now - H);
		db.saveHb(6.5f, acc, now - 2 * H);

		MesList list = openList();
		MainActivity.unitBoolean = true;
		shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_hba1c);
		View high = row(list, 0), limit = row(list, 1);
		// 28.7 × 6.6 − 46.7 = 142.72 mg/dl, which is 7.9 mmol/l to one decimal; 6.5 gives 139.85
		// mg/dl, shown as 7.8.
		assertEquals("7.9 mmol/l", text(high, R.id.mes_list_row_hb_glucose));
		assertEquals("7.8 mmol/l", text(limit, R.id.mes_list_row_hb_glucose));
		// Red starts strictly above 6.5: 6.6 is red and 6.5 is not.
		assertEquals(app.getColor(R.color.mes_list_red), colour(high, R.id.mes_list_row_hb_mes));
		assertNotEquals(app.getColor(R.color.mes_list_red), colour(limit, R.id.mes_list_row_hb_mes));
		// The 6.5 row drawn over the red 6.6 row must lose the red.
		View overRed = list.getListAdapter().getView(1, high, list.getListView());
		assertEquals(colour(limit, R.id.mes_list_row_hb_mes), colour(overRed, R.id.mes_list_row_hb_mes));
	}

	@Test
	public void csvRoundTripWithDecimalCommaEmptyTypeAndFooterAccount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long t = System.currentTimeMillis() - 2 * D;
		// Two readings: one of type 3 at 5.6 mmol/l tagged a and b, and one an hour later of type
		// 10.
		long id = db.saveMes(acc, t, 100, 5.6, 3, 0, 0);
		db.saveMesTagIds(id, "a", acc);
		db.saveMesTagIds(id, "b", acc);
		db.saveMes(acc, t + H, 180, 10.0, 10, 0, 0);

		MesList list = openList();
		Locale locale = Locale.getDefault();
		try {
			// With a Polish default locale the export writes decimal commas; the old locale is put
			// back in finally even if an assertion fails.
			Locale.setDefault(new Locale("pl", "PL"));
			shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_export);
			// Element 1 is the first data line: 5.6 as '5,6', type 3 as 'Przed snem', tags 'a, b',
			// and raw milliseconds last.
			assertEquals("100;5,6;" + csvDate(t) + ";Przed snem;a, b;" + t, read("My_Diary.csv").get(1));
			db.deleteAllUserMes(acc);
			db.deleteAllMesTags(acc);
			// The current account is switched before import; the checks below show rows go to the
			// account named in the file's footer, not the current one.
			MainActivity.Acc_name = "Inny";
			shadowOf(list).clickMenuItem(R.id.mesList_menu_drop_down_import);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(0, db.getAllUserMes("Inny").size());
		List<MesObject> back = db.getAllUserMes(acc);
		assertEquals(2, back.size());
		// Import order is not assumed: the reading at t is picked by its date, and the other one
		// is whatever is left.
		MesObject first = back.get(0).getDate() == t ? back.get(0) : back.get(1);
		MesObject second = back.get(0) == first ? back.get(1) : back.get(0);
		// The '5,6' written under the Polish locale is parsed back to 5.6.
		assertEquals(5.6, first.getResult2(), 1e-9);
		assertEquals(3, first.getType());
		assertEquals("a, b", db.getTagsForMes(first.getId(), acc));
		assertEquals(180, second.getResult1());
		assertEquals(10.0, second.getResult2(), 1e-9);
		// Type 10 survives the round trip as 10.
		assertEquals(10, second.getType());
		// Import adds both tags to the account's tag list, a before b.
		assertEquals(Arrays.asList("a", "b"), db.getTags(acc));
	}

	@Test
	public void historyWindowsByMonthDayAndAccount() {
		// month is 31 days in milliseconds: 31 × 86,400,000 = 2,678,400,000.
		long now = System.currentTimeMillis(), month = 2678400000L;
		// One reading an hour inside the 31-day window and one an hour outside it; only the one
		// inside, 100, is returned.
		db.saveMes(acc, now - month + H, 100, 5.6, 0, 0, 0);
		db.saveMes(acc, now - month - H, 101, 5.6, 0, 0, 0);
		db.saveMes("Inny", now - H, 102, 5.7, 0, 0, 0);
		List<MesObject> month1 = db.getUserMes(acc);
		assertEquals(1, month1.size());
		assertEquals(100, month1.get(0).getResult1());

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -100);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long mid = c.getTimeInMillis();
		// Readings at the day's first and last millisecond count. One millisecond before midnight,
		// the next midnight and another account's reading do not.
		db.saveMes(acc, mid, 110, 6.1, 0, 0, 0);
		db.saveMes(acc, mid + D - 1, 111, 6.2, 0, 0, 0);
		db.saveMes(acc, mid - 1, 112, 6.2, 0, 0, 0);
		db.saveMes(acc, mid + D, 113, 6.3, 0, 0, 0);
		db.saveMes("Inny", mid + H, 114, 6.3, 0, 0, 0);
		List<MesObject> day = db.getUserMesForDate(acc, mid);
		assertEquals(2, day.size());
		// 110 + 111 = 221 identifies the two kept readings without relying on their order.
		assertEquals(221, day.get(0).getResult1() + day.get(1).getResult1());
	}
}
