/*
 * Lets the user enter one measurement, either by scrolling a wheel or by typing into a text field.
 * The user picks its date and time with the platform picker dialogs, and the measurement is saved
 * through DB.saveHb under the account name taken from MainActivity before the screen closes. The
 * Calendar c and the static DateInMill are shared state: SetNowTime creates c and both picker
 * listeners edit it, so SetNowTime must run in onCreate before any picker opens. Saving is allowed
 * only after a wheel scroll has finished, which the static changeValue flag tracks.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.Calendar;

public class ResultHbDialog extends Activity implements Wheel.OnScrollListener,
		View.OnClickListener {

	static final int DATE_DIALOG_ID = 999;
	static final int TIME_DIALOG_ID = 998;
	int Year, Month, Day, Hour, Minute;
	/**
	 * Timestamp in milliseconds saved with the value; it is recomputed from c after every date or
	 * time pick.
	 */
	static long DateInMill = 0;
	Calendar c;

	Wheel mWheel2;
	Button bDate2, bTime2, bSetResult2;
	EditText Et_mes2;
	float hb_result;
	static String AccName;
	/**
	 * Static, so once a scroll has finished it stays true for the rest of the process; nothing
	 * shown here sets it back to false.
	 */
	private static boolean changeValue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_hb_dialog);

		AccName = MainActivity.getAccName();
		hb_result = 0;

		bDate2 = (Button) findViewById(R.id.bDate2);
		bDate2.setOnClickListener(this);
		bTime2 = (Button) findViewById(R.id.bTime2);
		bTime2.setOnClickListener(this);
		Et_mes2 = (EditText) findViewById(R.id.ET_resultMeasure2);
		bSetResult2 = (Button) findViewById(R.id.bSetResult2);
		bSetResult2.setOnClickListener(this);

		mWheel2 = (Wheel) findViewById(R.id.wheel2);
		mWheel2.setOnScrollListener(this);

		SetNowTime();

	}

	/**
	 * Zero-pads day, month, hour and minute so the buttons read dd/MM/yyyy and HH:mm; for Day 5
	 * and Month 2 the date button starts with "05/03/", and 9:05 reads "09:05".
	 */
	void SetNowTime() {
		c = Calendar.getInstance();
		DateInMill = c.getTimeInMillis();
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);
		Hour = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
		// Month is zero-based, so the displayed month (Month + 1) is below 10 when Month < 9
		if (Month < 9 && Day < 10)
			bDate2.setText("0" + Day + "/0" + (Month + 1) + "/" + Year);
		else if (Month < 9)
			bDate2.setText(Day + "/0" + (Month + 1) + "/" + Year);
		else if (Day < 10)
			bDate2.setText("0" + Day + "/" + (Month + 1) + "/" + Year);
		else
			bDate2.setText(Day + "/" + (Month + 1) + "/" + Year);

		if (Minute < 10 && Hour < 10)
			bTime2.setText("0" + Hour + ":0" + Minute);
		else if (Minute < 10)
			bTime2.setText(Hour + ":0" + Minute);
		else if (Hour < 10)
			bTime2.setText("0" + Hour + ":" + Minute);
		else
			bTime2.setText(Hour + ":" + Minute);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bDate2: {
			showDialog(DATE_DIALOG_ID);
			break;
		}
		case R.id.bTime2: {
			showDialog(TIME_DIALOG_ID);
			break;
		}
		case R.id.bSetResult2: {
			AddResultHB();
			break;
		}
		}
	}

	/**
	 * Refused until a wheel scroll has finished. With empty text nothing is saved and the screen
	 * stays open. Non-numeric text, such as a lone ".", gets the same toast as no wheel turn.
	 */
	private void AddResultHB() {
		if (changeValue == true) {
			DB info = new DB(getBaseContext());
			if (!Et_mes2.getText().toString().isEmpty()) {
				try {
					// The saved value is whatever the text field holds, so a number typed after
					// scrolling replaces the wheel value.
					hb_result = Float.parseFloat(Et_mes2.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(getBaseContext(), R.string.toast_meas_input_meas,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// DateInMill holds the last picked date and time, or the moment the screen opened
				// if nothing was picked.
				info.saveHb(hb_result, AccName, DateInMill);
				SetNowTime();
				Et_mes2.setText("");

				Toast toast = Toast.makeText(getBaseContext(),
						R.string.toast_meas_added , Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		} else {
			Toast toast = Toast.makeText(getBaseContext(),
					R.string.toast_meas_input_meas, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			Year = selectedYear;
			Month = selectedMonth;
			Day = selectedDay;

			if (Month < 9 && Day < 10)
				bDate2.setText("0" + Day + "/0" + (Month + 1) + "/" + Year);
			else if (Month < 9)
				bDate2.setText(Day + "/0" + (Month + 1) + "/" + Year);
			else if (Day < 10)
				bDate2.setText("0" + Day + "/" + (Month + 1) + "/" + Year);
			else
				bDate2.setText(Day + "/" + (Month + 1) + "/" + Year);

			// Only the date fields change, so c keeps the hour and minute set earlier and
			// DateInMill combines both picks.
			c.set(Calendar.YEAR, Year);
			c.set(Calendar.MONTH, Month);
			c.set(Calendar.DAY_OF_MONTH, Day);
			DateInMill = c.getTimeInMillis();
		}
	};
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMin) {
			Hour = selectedHour;
			Minute = selectedMin;

			if (Minute < 10 && Hour < 10)
				bTime2.setText("0" + Hour + ":0" + Minute);
			else if (Minute < 10)
				bTime2.setText(Hour + ":0" + Minute);
			else if (Hour < 10)
				bTime2.setText("0" + Hour + ":" + Minute);
			else
				bTime2.setText(Hour + ":" + Minute);

			// Only hour and minute change, so the picked date is kept; seconds and milliseconds
			// still come from the moment SetNowTime ran.
			c.set(Calendar.HOUR_OF_DAY, Hour);
			c.set(Calendar.MINUTE, Minute);
			DateInMill = c.getTimeInMillis();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each dialog once per id and reuses it afterwards, so these initial
		// values apply only to the first opening; the time picker uses 24-hour mode.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, Year, Month,
					Day);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, timePickerListener, Hour, Minute,
					true);
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.result_hb_dialog, menu);
		return true;
	}

	@Override
	public void onScrollStarted(Wheel wheel, float deltaX, int offset) {
		// Maps the wheel offset to tenths around 15.0: offset 0 gives 15.0, offset -80 gives 7.0
		// and offset 25 gives 17.5, shown in the field as "7.0" and so on.
		hb_result = (offset + 150) / 10f;
		Et_mes2.setText(hb_result + "");
		Log.d("wynik lalalal", hb_result + "");
	}

	@Override
	public void onScroll(Wheel wheel, float deltaX, int offset) {
		hb_result = (offset + 150) / 10f;
		Et_mes2.setText(hb_result + "");
		Log.d("wynik lalalal", hb_result + "");
	}

	@Override
	public void onScrollFinished(Wheel wheel, float deltaX, int offset) {
		hb_result = (offset + 150) / 10f;
		Et_mes2.setText(hb_result + "");
		Log.d("wynik lalalal", hb_result + "");
		// Saving is unlocked only here, so a scroll that starts but never finishes leaves
		// AddResultHB refusing.
		changeValue = true;
	}
}
