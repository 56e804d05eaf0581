/*
 * Shows the mean measurement over the last week, month, three months, six months and year,
 * filtered by the type chosen in a spinner and by the account name from MainActivity. Each refresh
 * first checks the widest range and, if it holds any measurement, queries every range again
 * through showStats and DB.getUserMesForDateAndType; otherwise all five rows show no_mes. The unit
 * flag from MainActivity picks both the averaged field and the label.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class StasActivity extends Activity implements AdapterView.OnItemSelectedListener {

	Spinner spinnerDate, spinnerTyp;
	ArrayList<MesObject> listMes;

	DB db;
	int selectedTyp = 0;

	static String AccName;
	boolean UnitChoice;
	static long DateInMill = 0;
	/**
	 * Overwritten with today's date parts by every TimeToGraph call.
	 */
	static int Year = 0, Month, Day;
	Calendar c;
	ArrayList<String> dialogList;
	TextView tvWeek, tvMonth, tv3Month, tv6Month, tvYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stas);

		AccName = MainActivity.getAccName();
		UnitChoice = MainActivity.getUnitChoice();

		tvWeek = (TextView) findViewById(R.id.las_weekScore);
		tvMonth = (TextView) findViewById(R.id.last_monthScore);
		tv3Month = (TextView) findViewById(R.id.last_3monthScore);
		tv6Month = (TextView) findViewById(R.id.last_6monthScore);
		tvYear = (TextView) findViewById(R.id.last_yearScore);

		spinnerTyp = (Spinner) findViewById(R.id.spinnerStatsTyp);
		spinnerTyp.setOnItemSelectedListener(this);

		ArrayList<String> listTyp = new ArrayList<String>();
		ArrayAdapter<String> adapterTyp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, listTyp);
		adapterTyp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] typ = getResources().getStringArray(R.array.type);
		int size = typ.length;

		// Position 0 is the "all" entry, so each type from R.array.type sits one position higher,
		// and that position is what selectedTyp passes to the database query.
		adapterTyp.add(getResources().getString(R.string.all));

		for (int i = 0; i < size; i++)
			adapterTyp.add(typ[i]);

		spinnerTyp.setAdapter(adapterTyp);

		refreshStats();

	}

	void refreshStats() {
		// Range 0 reaches back about a hundred years, so this works as a check for any measurement
		// of the selected type.
		if ((showStats(selectedTyp, 0)) > 0) {

			String unit;

			if (!UnitChoice)
				unit = "mg/dL";
			else
				unit = "mmol/L";

			tvWeek.setText(formatStats(1, unit));
			tvMonth.setText(formatStats(2, unit));
			tv3Month.setText(formatStats(3, unit));
			tv6Month.setText(formatStats(4, unit));
			tvYear.setText(formatStats(5, unit));
		} else {
			tvWeek.setText(getResources().getString(R.string.no_mes));
			tvMonth.setText(getResources().getString(R.string.no_mes));
			tv3Month.setText(getResources().getString(R.string.no_mes));
			tv6Month.setText(getResources().getString(R.string.no_mes));
			tvYear.setText(getResources().getString(R.string.no_mes));
		}
	}

	/**
	 * The mean over range Date with its unit, or no_mes when the range has no measurements.
	 */
	String formatStats(int Date, String unit) {
		double mean = showStats(selectedTyp, Date);
		// A mean of exactly 0 also gives no_mes. String.format uses the default locale, so 123.456
		// becomes "123.46 mg/dL" or "123,46 mg/dL" depending on it.
		if (mean > 0)
			return String.format("%.2f", mean) + " " + unit;
		return getResources().getString(R.string.no_mes);
	}

	/**
	 * Returns the mean of getResult1 (mg/dL) or, with mmol/L chosen, getResult2 over measurements
	 * from TimeToGraph(Date) onward, or 0 when
	 * there are none. It queries the database on every call, so one refresh runs six queries.
	 */
	double showStats(int Typ, int Date) {
		DB info = new DB(getApplicationContext());
		// The query uses the field selectedTyp, not the Typ argument.
		listMes = info.getUserMesForDateAndType(AccName, TimeToGraph(Date),
				selectedTyp);
		int size = listMes.size();
		if (size > 0) {
			double mean = 0;
			for (int i = 0; i < size; i++) {
				if (!UnitChoice)
					mean = mean + listMes.get(i).getResult1();
				else
					mean = mean + listMes.get(i).getResult2();
			}

			return mean / size;
		} else
			return 0;
	}

	/**
	 * Returns the start of range i counted back from now: 1 is seven days, 2, 3 and 4 are one,
	 * three and six months, 5 is one year, and any other value leaves the current moment.
	 */
	long TimeToGraph(int i) {// zwraca date w milisekundach mozliwie najstarsza
								// z danego przedzialu
		c = Calendar.getInstance();
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);

		switch (i) {
		// There is no break here, so range 0 also subtracts seven days before leaving the switch.
		case 0:
			c.set(Calendar.YEAR, Year - 100);
		case 1:
			// Calendar is lenient, so out-of-range values roll back: on the 3rd, Day - 7 is -4 and
			// lands near the end of the previous month, and Month - 3 in February gives November
			// of the previous year.
			c.set(Calendar.DAY_OF_MONTH, Day - 7);
			break;
		case 2:
			c.set(Calendar.MONTH, Month - 1);
			break;
		case 3:
			c.set(Calendar.MONTH, Month - 3);
			break;
		case 4:
			c.set(Calendar.MONTH, Month - 6);
			break;
		case 5:
			c.set(Calendar.YEAR, Year - 1);
			break;

		}

		return c.getTimeInMillis();

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		selectedTyp = arg2;
		Log.d("wybrany typ w stats", "msg " + selectedTyp);
		refreshStats();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Resets the filter to all without refreshing the values already shown.
		selectedTyp = 0;
	}
}
