/*
 * Draws a line graph of the active account's measurements, filtered by a type spinner and a
 * time-range spinner. Each spinner selection stores its position in a static field and calls
 * RefreshGraph. RefreshGraph loads the matching measurements through DB, using the start time from
 * TimeToGraph, and addGraph rebuilds the chart from them. The account can be switched from the
 * menu; the choice goes to MainActivity.Acc_name and to shared preferences. The tab buttons
 * replace this screen with another activity.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Graph extends SherlockActivity implements View.OnClickListener {

	/**
	 * Chooses which stored result addGraph plots: false plots getResult1, true plots getResult2.
	 */
	boolean UnitChoice;

	Calendar c;
	static int Year = 0;
	static int Month;
	static int Day;
	static long DateInMill = 0;
	/**
	 * Static, so the selected type and range positions outlive this activity instance.
	 */
	static int Typ = 0;
	static int Date = 0;
	LinearLayout layout;



	Button TagMain;
	Button TagHistory;
	Button TagGraph;
	Button TagCalc;

	static String AccName;

	Spinner spinnerTyp;
	Spinner spinnerDate;

	ArrayAdapter<String> adapterTyp;
	ArrayAdapter<String> adapterDate;

	ArrayList<String> listTyp;
	ArrayList<String> listDate;
	ArrayList<String> dialogList;
	ArrayList<MesObject> listMes;

	TextView tv;

	DB db;

	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);

		AccName = MainActivity.getAccName();


		UnitChoice = MainActivity.getUnitChoice();

		// Getting actionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.title_activity_graph));
		actionBar.setSubtitle(MainActivity.Acc_name);

		actionBar.setDisplayShowHomeEnabled(true);

		spinnerTyp = (Spinner) findViewById(R.id.spinnerGraphTyp);
		spinnerDate = (Spinner) findViewById(R.id.spinnerGraphDate);

		spinnerTyp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the "all" entry added first, so type positions are shifted by one
				// against R.array.type.
				Typ = arg2;
				RefreshGraph();
			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		listTyp = new ArrayList<String>();
		adapterTyp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, listTyp);

		// Drop down layout style - list view with radio button
		adapterTyp
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		String[] typ = getResources().getStringArray(R.array.type);

		int size = typ.length;

		// The "all" entry goes in before the resource types, so spinner position 0 means no type
		// filter.
		adapterTyp.add(getResources().getString(R.string.all));
		for(int i = 0;i < size;i++)
		{
			adapterTyp.add(typ[i]);
		}
		spinnerTyp.setAdapter(adapterTyp);
		spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Date = arg2;
				RefreshGraph();

			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		listDate = new ArrayList<String>();
		adapterDate = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, listDate);
		// Drop down layout style - list view with radio button
		adapterDate
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The order of these six entries must match the cases in TimeToGraph.
		adapterDate.add(getResources().getString(R.string.all));
		adapterDate.add(getResources().getString(R.string.last_week));
		adapterDate.add(getResources().getString(R.string.last_month));
		adapterDate.add(getResources().getString(R.string.last_3month));
		adapterDate.add(getResources().getString(R.string.last_6month));
		adapterDate.add(getResources().getString(R.string.last_year));

		spinnerDate.setAdapter(adapterDate);

		TagMain = (Button) findViewById(R.id.TabMainAgraph);
		TagMain.setOnClickListener(this);
		TagHistory = (Button) findViewById(R.id.TabHistoryAgraph);
		TagHistory.setOnClickListener(this);
		TagGraph = (Button) findViewById(R.id.TabGraphAgraph);
		TagGraph.setOnClickListener(this);
		TagCalc = (Button) findViewById(R.id.TabCalcAgraph);
		TagCalc.setOnClickListener(this);


		// Draws once straight away from the static Typ and Date values; the spinners refresh again
		// as selections are reported.
		RefreshGraph();
	}

	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms exits; the posted runnable clears the flag after that
		// time.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.Exit, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		DB info = new DB(this);
		MenuItem menuitem = menu.findItem(R.id.graph_choose_acc);

		// The account chooser is hidden when only one account exists, since there is nothing to
		// switch to.
		if (info.getAccNames().size() == 1) {
			menuitem.setVisible(false);
		} else
			menuitem.setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.graph, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.graph_choose_acc:

			chooseAcc();
			// The dialog is not modal to this call, so this refresh runs before any choice; the
			// dialog's own click handler refreshes again after selection.
			RefreshGraph();


			return true;

		default:
			return false;
		}
	}

	public void chooseAcc() {
		final AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);

		/* Set the dialog title */
		builder.setTitle(R.string.meslist_dialog_title);

		/* Init the database connection */

		db = new DB(getBaseContext());

		/* Load the strings array */

		dialogList = db.getAccNames();

		/* Set the dialog items, or custom view contents */
		String[] itemsArray = dialogList
				.toArray(new String[dialogList.size()]);

		/* 2. Chain together various setter methods to set the dialog characteristics */
		builder.setSingleChoiceItems(itemsArray, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Updates the shared account name before RefreshGraph, so the new graph is
						// built for the chosen account.
						MainActivity.Acc_name = dialogList.get(which);
						ActionBar ab = getSupportActionBar();
						ab.setSubtitle(MainActivity.Acc_name);
						RefreshGraph();
						// Write new value

						String name = dialogList.get(which);

						SharedPreferences settings = getSharedPreferences(
								"MyAccountChoice", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Saved under AccNAME in MyAccountChoice, so the choice persists across
						// launches.
						editor.putString("AccNAME", name);

						// Commit the edits!
						editor.commit();

						dialog.dismiss();
					}
				});

		/* 3. Get the dialog from the builder */
		AlertDialog ad = builder.create();

		/* 4. Show the dialog */
		ad.show();
	}



	/**
	 * Reads the account name fresh on each call, so an account change made elsewhere is picked up.
	 */
	void RefreshGraph()
	{
		AccName = MainActivity.getAccName();

		DB info = new DB(getApplicationContext());

		listMes = info.getUserMesForDateAndType(AccName, TimeToGraph(Date), Typ);

		addGraph();
	}

	/**
	 * Turns a range position into the earliest time in milliseconds for the query, counted back
	 * from now. Position 2 sets the month to the current month minus one; the lenient Calendar
	 * rolls a negative month back into the previous year. Day 3 minus 7 gives -4, which rolls into
	 * the last days of the previous month.
	 */
	long TimeToGraph(int i)
	{
		c = Calendar.getInstance();

		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);




		switch(i)
		{
		case 0: // All
			// Reaching back a century in effect keeps every stored measurement.
			c.set(Calendar.YEAR, Year - 100);

		case 1: // Last week
			c.set(Calendar.DAY_OF_MONTH, Day - 7);
			break;
		case 2: // Last month
			c.set(Calendar.MONTH, Month - 1);
			break;
		case 3: // Last 3 month
			c.set(Calendar.MONTH, Month - 3);
			break;
		case 4://Last 6 month
			c.set(Calendar.MONTH, Month - 6);
			break;
		case 5://Last year
			c.set(Calendar.YEAR, Year - 1);
			break;

		default:
			break;
		}

		return c.getTimeInMillis();
	}

	SimpleDateFormat dateTimeFormatter;

	/**
	 * Rebuilds the chart from listMes. An empty list leaves the layout cleared with no graph
	 * added.
	 */
	void addGraph()
	{

		layout = (LinearLayout) findViewById(R.id.Graph);

		layout.removeAllViews();

		int num = listMes.size(); // number of points
		if (num != 0) {
			GraphView.GraphViewData[] data = new GraphView.GraphViewData[num];

			// Starts the x extremes at the first point's date, so the loop only has to widen them.
			double max = listMes.get(0).getDate();
			double min = listMes.get(0).getDate();

			dateTimeFormatter = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.US);

			Double[] axisX1 = new Double[num];
			Double[] axisY1 = new Double[num];



			for (int i = 0; i < num; i++) {
				if (!UnitChoice) {
					axisX1[i] = (double) listMes.get(i).getDate();
					axisY1[i] = (double) listMes.get(i).getResult1();
					data[i] = new GraphView.GraphViewData(axisX1[i],
							axisY1[i]);
					// Tracks the earliest and latest dates so the viewport can cover exactly that
					// span.
					if (axisX1[i] > max)
						max = axisX1[i];
					if (axisX1[i] < min)
						min = axisX1[i];
				} else {
					axisX1[i] = (double) listMes.get(i).getDate();
					axisY1[i] = listMes.get(i).getResult2();
					data[i] = new GraphView.GraphViewData(axisX1[i],
							axisY1[i]);
					if (axisX1[i] > max)
						max = axisX1[i];
					if (axisX1[i] < min)
						min = axisX1[i];
				}
			}

			// X values are times in milliseconds, so x labels are formatted as yyyy-MM-dd dates
			// while y labels keep the library's number format.
			GraphView graphView = new LineGraphView(this, "Historia pomiarów") {
				@Override
				protected String formatLabel(double value, boolean isValueX) {
					if (isValueX == true) {
						return dateTimeFormatter.format(new java.util.Date((long) value));
					} else {
						return super.formatLabel(value, isValueX);
					}
				}

			};

			graphView.getGraphViewStyle().setGridColor(
					Color.parseColor("#ffc0c0c0"));

			graphView.getGraphViewStyle().setVerticalLabelsColor(
					Color.parseColor("#ff505050"));

			graphView.getGraphViewStyle().setHorizontalLabelsColor(
					Color.parseColor("#ff505050"));

			graphView.setBackgroundColor(Color.WHITE);
			graphView.setHorizontalScrollBarEnabled(true);

			// The viewport starts at the earliest date and is max minus min wide; scaling and
			// scrolling let the user zoom inside it.
			graphView.setViewPort(min, max - min);
			graphView.setScalable(true);
			graphView.setScrollable(true);

			graphView.addSeries(new GraphViewSeries(data));
			graphView.invalidate();
			graphView.redrawAll();

			layout.addView(graphView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab opens its activity and finishes this one; the graph tab falls to the default
		// case, as this screen is already showing.
		case R.id.TabMainAgraph:
			Intent intent1 = new Intent(this, MainActivity.class);
			startActivity(intent1);
			finish();
			break;

		case R.id.TabHistoryAgraph:
			Intent intent2 = new Intent(this, MesList.class);
			startActivity(intent2);
			finish();
			break;

		case R.id.TabCalcAgraph:
			Intent intent4 = new Intent(this, Kalkulator.class);
			startActivity(intent4);
			finish();
			break;

		default:
			break;
		}

	}

}
