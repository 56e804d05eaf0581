package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Kalendarz jednego miesiaca do wyboru dnia w historii. Dni z pomiarami sa wyroznione. Dotkniecie
 * dnia konczy ekran z RESULT_OK i extra "result" w formacie yyyy-MM-dd, ktore MesList.onActivityResult
 * parsuje.
 */
public class SimpleCalendarViewActivity extends Activity implements View.OnClickListener {

	Calendar c; // pierwszy dzien pokazanego miesiaca, 00:00 czasu lokalnego
	Button bPrev, // poprzedni miesiac
		bNext; // nastepny miesiac
	TextView tvMonth; // tytul miesiaca
	GridView gridDays; // dni miesiaca
	DniAdapter adapterDni;
	boolean[] measures; // indeks = dzien miesiaca, true jesli byl pomiar

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_calendar_view);
		setTitle(R.string.calendar_title);

		bPrev = (Button) findViewById(R.id.BCalendarPrev);
		bPrev.setOnClickListener(this);
		bNext = (Button) findViewById(R.id.BCalendarNext);
		bNext.setOnClickListener(this);
		tvMonth = (TextView) findViewById(R.id.TVCalendarMonth);

		// NAGLOWEK DNI TYGODNIA (od poniedzialku)
		GridView gridWeekdays = (GridView) findViewById(R.id.GVCalendarWeekdays);
		gridWeekdays.setAdapter(new ArrayAdapter<String>(this, R.layout.calendar_weekday,
				getResources().getStringArray(R.array.calendar_weekdays)));

		gridDays = (GridView) findViewById(R.id.GVCalendarDays);
		gridDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String day = adapterDni.getItem(position);
				// puste pola przed pierwszym dniem miesiaca nic nie robia
				if (day.isEmpty())
					return;

				Calendar chosen = (Calendar) c.clone();
				chosen.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

				Intent result = new Intent();
				result.putExtra("result", formater.format(chosen.getTime()));
				setResult(RESULT_OK, result);
				finish();
			}
		});

		// biezacy miesiac
		c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		showMonth();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BCalendarPrev)
			c.add(Calendar.MONTH, -1);
		else if (v.getId() == R.id.BCalendarNext)
			c.add(Calendar.MONTH, 1);
		showMonth();
	}

	/*
	 * WYSWIETLENIE MIESIACA z c
	 */
	void showMonth() {
		tvMonth.setText(new SimpleDateFormat("LLLL yyyy").format(c.getTime()));

		// dni z pomiarami; c jest pierwszym dniem miesiaca o 00:00
		DB db = new DB(this);
		measures = db.getMonthMesTable(c.getTimeInMillis());

		// Tydzien zaczyna sie w poniedzialek, wiec pierwszy dzien przesuwa sie o tyle pustych pol:
		// poniedzialek 0, wtorek 1, ... niedziela 6.
		int empty = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < empty; i++)
			days.add("");
		for (int i = 1; i <= daysInMonth; i++)
			days.add(Integer.toString(i));

		adapterDni = new DniAdapter(this, days);
		gridDays.setAdapter(adapterDni);
	}

	/**
	 * Pole dnia to TextView z numerem dnia. Dzien z pomiarem ma zielone tlo i pogrubiony numer.
	 */
	class DniAdapter extends ArrayAdapter<String> {

		public DniAdapter(Context context, ArrayList<String> days) {
			super(context, 0, days);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return !getItem(position).isEmpty();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				tv.setPadding(0, px, 0, px);
				// domyslny kolor tekstu z motywu, do przywrocenia w polach bez pomiaru
				tv.setTag(tv.getTextColors());
			}

			String day = getItem(position);
			tv.setText(day);

			if (!day.isEmpty() && measures[Integer.parseInt(day)]) {
				tv.setBackgroundColor(Color.parseColor("#ff8fd18f"));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setTextColor((ColorStateList) tv.getTag());
				tv.setTypeface(null, Typeface.NORMAL);
			}

			return tv;
		}
	}
}
