/*
 * Checks the HbA1c entry screen opened from MainActivity's measurement history menu item. A date
 * is picked, a value is set by dragging the wheel view with raw touch events, and save is pressed
 * at several stages. Save is refused while the drag is still in progress, and again when the field
 * holds '.'. A valid value stores one row in DB, dated on the picked day, and closes the screen.
 * The static changeValue flag is reset through reflection first, since building a new activity
 * does not clear static state.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.button;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.click;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.idle;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.launch;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.text;
import static pl.garlezo.dzienniczek_cukrzyka.MainActivityTest.toast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ResultHbDialogTest {

	@Test
	public void hbResultIsSavedOnlyAfterAFinishedWheelTurn() {
		ReflectionHelpers.setStaticField(ResultHbDialog.class, "changeValue", false);
		Context ctx = RuntimeEnvironment.getApplication();
		String acc = ctx.getString(R.string.default_user);
		MainActivity a = launch();
		shadowOf(a).clickMenuItem(R.action_bar.meas_history);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ResultHbDialog.class.getName(), i.getComponent().getClassName());
		ResultHbDialog hb = Robolectric.buildActivity(ResultHbDialog.class, i).setup().get();

		click(hb.findViewById(R.id.bDate2));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 0, 15);
		button(date, AlertDialog.BUTTON_POSITIVE);
		// The picked day shows on the button as dd/MM/yyyy.
		assertEquals("15/01/2024", text(hb, R.id.bDate2));

		// Half a width to the left is -55 of the 110 steps: (-55 + 150) / 10.
		View wheel = hb.findViewById(R.id.wheel2);
		// The wheel is laid out at 500 × 100 px so that a drag distance maps to a known number of
		// steps.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 500, 100);
		long t = SystemClock.uptimeMillis();
		// Going down at x = 300 and moving to x = 50 drags 250 px, half the width, to the left;
		// the field already shows the value during the move.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 50, 0));
		assertEquals("9.5", text(hb, R.id.ET_resultMeasure2));
		// Before the finger lifts, save is refused with the input prompt and no row is written.
		click(hb.findViewById(R.id.bSetResult2));
		assertEquals(ctx.getString(R.string.toast_meas_input_meas), toast());
		DB db = new DB(ctx);
		assertTrue(db.getAllHb(acc).isEmpty());

		// Lifting ends the turn, and the looper is drained so work posted on release runs.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 50, 0));
		idle();
		TextView field = (TextView) hb.findViewById(R.id.ET_resultMeasure2);
		field.setText("."); // the turned value typed over
		click(hb.findViewById(R.id.bSetResult2));
		assertEquals(ctx.getString(R.string.toast_meas_input_meas), toast());
		assertFalse(hb.isFinishing());
		field.setText("9.5");
		click(hb.findViewById(R.id.bSetResult2));
		assertEquals(ctx.getString(R.string.toast_meas_added), toast());
		assertTrue(hb.isFinishing());
		// The stored row holds 9.5 and the picked day; Calendar months count from 0, so 0 is the
		// month passed to updateDate.
		ArrayList<MesObject> rows = db.getAllHb(acc);
		assertEquals(1, rows.size());
		assertEquals(9.5f, rows.get(0).getHb(), 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(rows.get(0).getDate());
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.MONTH));
	}
}
