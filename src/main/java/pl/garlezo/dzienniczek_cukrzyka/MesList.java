/*
 * Shows one account's blood-glucose or HbA1c measurements in a list, switching between the two
 * with the static glucose flag. The account is the one held in MainActivity.Acc_name. fillData and
 * a calendar-picked date load glucose rows; showHBA1C clears the flag and loads HbA1c rows;
 * onResume sets the flag back to true. The adapter's row layout, export, import and sharing all
 * branch on that flag. Export writes semicolon-separated files to the root of external storage: a
 * header line, one row per measurement, and a final "Uzytkownik;" line naming the account. Import
 * first scans a file for that final line and then reads the data rows up to it, saving each
 * through DB.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class MesList extends SherlockListActivity implements View.OnClickListener{

	Intent intent2;
	/**
	 * 1 means the next onResume reloads the full list. onActivityResult sets 2 after applying a
	 * date filter, so the onResume that follows keeps the filtered list and resets this to 1.
	 */
	static int which = 1;
	/**
	 * Read by the adapter, export, import, sendTo and the account dialog; true selects glucose
	 * rows and My_Diary.csv, false selects HbA1c rows and My_DiaryHB.csv.
	 */
	static boolean glucose; // klasa dwie opcji dla pomiarow cukru lub hb1Ac
	Button TagMain, TagHistory, TagGraph, TagCalc;
	/**
	 * Shared handle that most methods replace with a new DB before use; export relies on whichever
	 * instance was set last.
	 */
	DB db;
	CustomList mAdapter;
	/**
	 * The same list object is handed to the adapter, so the delete dialog removes rows from both
	 * at once.
	 */
	ArrayList<MesObject> items;
	ArrayList<String> dialogList;
	/**
	 * The "yyyy-MM-dd" string returned by the calendar screen; used to parse the day and in the
	 * empty-list message.
	 */
	static String selectedDate;
	/**
	 * Set by the first back press and cleared after 2000 ms or on resume; a second press while it
	 * is true leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/*--------------------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Three of the four tab buttons lead elsewhere; onClick has no case for the history tab,
		// so tapping it leaves this screen as it is.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mes_list);

		TagMain = (Button) findViewById(R.id.TabMainAhistory);
		TagMain.setOnClickListener(this);
		TagHistory = (Button) findViewById(R.id.TabHistoryAhistory);
		TagHistory.setOnClickListener(this);
		TagGraph = (Button) findViewById(R.id.TabGraphAhistory);
		TagGraph.setOnClickListener(this);
		TagCalc = (Button) findViewById(R.id.TabCalcAhistory);
		TagCalc.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.meas_list_title));
		// The subtitle shows the current account; chooseAcc updates it after a new pick.
		actionBar.setSubtitle(MainActivity.Acc_name);
		actionBar.setDisplayShowHomeEnabled(true);

	}

	/*--------------------------------------------------------------------------------------*/
	@Override
	protected void onResume() {
		super.onResume();

		// Clears any pending first back press so returning to the screen needs two presses again.
		doubleBackToExitPressedOnce = false;
		// Returning to the screen always lands in glucose mode, even if HbA1c rows were shown
		// before leaving.
		glucose = true;

		// onActivityResult runs before onResume when the calendar closes, so which is already 2 at
		// this point and the date-filtered list must not be overwritten.
		if (which == 1) {
			fillData();

		} else
			which = 1;

	}

	/*--------------------------------------------------------------------------------------*/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the account switch item when exactly one account exists; with any other count it
		// stays visible.
		DB info = new DB(this);
		Log.d("ilosc uzytkownikow", info.getAccNames().size() + "");
		MenuItem item = menu.findItem(R.id.mesList_menu_acc);
		if (info.getAccNames().size() == 1) {
			Log.d("jestem w if", "asdsadsa");
			item.setVisible(false);
		} else {
			item.setVisible(true);
			Log.d("jestem w else", "asdasda");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*--------------------------------------------------------------------------------------*/
	// UTWORZENIE MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mes_list, menu);
		return true;

	}

	/*--------------------------------------------------------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for the handled ids and false for any other, so the framework can still
		// handle unknown items.
		switch (item.getItemId()) {

		case R.id.mesList_menu_acc:
			chooseAcc();
			break;

		case R.id.mesList_menu_date:
			chooseDate();
			break;

		case R.id.mesList_menu_send:
			sendTo();
			break;

		case R.id.mesList_menu_drop_down_export:
			exportDataToExternalStorage();
			break;

		case R.id.mesList_menu_drop_down_import:
			importDataFromExternalStorage();
			break;

		case R.id.mesList_menu_drop_down_hba1c:
			showHBA1C();
			break;

		case R.id.mesList_menu_drop_down_stats:
			Intent intent = new Intent(this, StasActivity.class);
			startActivity(intent);
			break;

		default:
			return false;
		}
		return true;
	}

	/*--------------------------------------------------------------------------------------*/
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Request code 1 is the one chooseDate uses to start the calendar.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				selectedDate = data.getStringExtra("result");
				Log.d("data z ActivResult", selectedDate);

				// The string is parsed in the default time zone, so accDate is the millisecond
				// value of that day's midnight, which getUserMesForDate receives.
				SimpleDateFormat formater2 = new SimpleDateFormat("yyyy-MM-dd");
				Date pars;
				try {
					pars = formater2.parse(selectedDate);
					Log.d("data do parsowania", pars.toString());

					// Get date in milliseconds
					long accDate = pars.getTime();
					Log.d("data w s", String.valueOf(accDate));

					db = new DB(getApplicationContext());

					// Only glucose rows are loaded here; the flag was set true by onResume, which
					// runs again after this method finishes.
					items = db.getUserMesForDate(MainActivity.Acc_name, accDate);

					mAdapter = new CustomList(MesList.this,
							R.layout.mes_list_row, items);
					setListAdapter(mAdapter);
					// Tells the upcoming onResume to keep this filtered list instead of calling
					// fillData.
					which = 2;

					// The empty view's text gets the chosen date appended, so the user sees which
					// day had no rows.
					if (items.size() == 0) {
						TextView empty = (TextView) getListView()
								.getEmptyView();
						empty.setText(getString(R.string.title_activity_mes_list_empty_for)
								+ " " + selectedDate);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/*--------------------------------------------------------------------------------------*/
	public void chooseAcc() {
		// creating alertdialog with our list
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog offers every account name; a tap updates Acc_name and the subtitle, reloads
		// the list in the current mode, saves the choice and closes.
		builder.setTitle(R.string.meslist_dialog_title);
		db = new DB(getBaseContext());
		dialogList = db.getAccNames();

		String[] itemsArray = dialogList.toArray(new String[dialogList.size()]);

		
		
		// -1 means no item is preselected, so any tap, even on the current account, counts as a
		// choice.
		builder.setSingleChoiceItems(itemsArray, -1,

		new DialogInterface.OnClickListener() {
			// This which is the tapped position in dialogList and hides the static field of the
			// same name.
			public void onClick(DialogInterface dialog, int which) {
				// chosen item
				MainActivity.Acc_name = dialogList.get(which);
				ActionBar ab = getSupportActionBar();
				ab.setSubtitle(MainActivity.Acc_name);
				// The list shown stays the same kind, now for the chosen account.
				if (glucose)
					fillData();
				else
					showHBA1C();
				// zapis do shared pref
				SharedPreferences settings = getSharedPreferences(
						"MyAccountChoice", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saved under "AccNAME" in the "MyAccountChoice" preferences; commit writes it
				// synchronously before the dialog closes.
				editor.putString("AccNAME", dialogList.get(which));
				editor.commit();
				dialog.dismiss();
			}
		});

		// starting dialog
		AlertDialog ad = builder.create();
		ad.show();
	}

	/*--------------------------------------------------------------------------------------*/
	public void chooseDate() {
		// The result comes back in onActivityResult under request code 1 and the extra "result".
		Intent intent = new Intent(this, SimpleCalendarViewActivity.class);
		startActivityForResult(intent, 1);

	}

	/*--------------------------------------------------------------------------------------*/
	public void showHBA1C() {

		// Cleared before the adapter is set, because getView reads the flag to choose the HbA1c
		// row layout.
		glucose = false;

		db = new DB(getApplicationContext());

		items = db.getAllHb(MainActivity.Acc_name);

		mAdapter = new CustomList(MesList.this, R.layout.mes_list_row_hb, items);
		setListAdapter(mAdapter);

	}

	/*--------------------------------------------------------------------------------------*/
	public void fillData() {
		// Leaves the glucose flag alone; each caller runs this only while the flag is already
		// true.
		db = new DB(getApplicationContext());

		items = db.getUserMes(MainActivity.Acc_name);

		mAdapter = new CustomList(MesList.this, R.layout.mes_list_row, items);
		setListAdapter(mAdapter);

	}

	/*--------------------------------------------------------------------------------------*/
	public void exportDataToExternalStorage() {
		// Export needs MEDIA_MOUNTED; with read-only or absent storage nothing happens and no
		// message is shown.
		if (isExternalStorageWritable()) {
			// db is the instance last set by fillData, showHBA1C or a date pick, so one of those
			// must have run first. Export always covers all of the current account's measurements
			// (HbA1c results in HbA1c mode), not the filtered list.
			ArrayList<MesObject> measures = glucose ? db.getAllUserMes(MainActivity.Acc_name) : db.getAllHb(MainActivity.Acc_name);

			if (glucose) {
				// With no measurements no file is written and no toast appears, so any older file
				// of the same name stays.
				if (measures.size() > 0) {
					// The format follows the default locale with at most one fraction digit, e.g.
					// 6.94 becomes "6,9" in a comma locale; import turns such a comma back into a
					// dot.
					NumberFormat formator = NumberFormat.getNumberInstance();
					formator.setMaximumFractionDigits(1);
					File path = Environment.getExternalStorageDirectory();
					// PrintWriter replaces any existing file of this name.
					File file = new File(path, "My_Diary.csv");

					try {
						PrintWriter output = new PrintWriter(file);
						// Seven columns: mg/dL, mmol/L, date, time, type label, tags and the raw
						// millisecond time under "My Diary". Import reads the value columns, the
						// type label, the tags and that last column, not the date and time text.
						output.append("Pomiar[mg/dL];Pomiar[mmol/L];Data;Godzina;Uwagi;Tagi;My Diary\n");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm");
						for (int i = 0; i < measures.size(); i++) {

							String typ;
							// Types 10 and -1 get an empty label, and import maps an empty label
							// back to 10; any other type indexes R.array.type.
							if (measures.get(i).getType() != 10
									&& measures.get(i).getType() != -1)
								typ = getResources().getStringArray(R.array.type)[measures
										.get(i).getType()];
							else
								typ = "";

							Log.d("EKSPORT", Integer.toString(measures.get(i)
									.getType()));
							Date tempo = new Date(measures.get(i).getDate());
							String data = DateFormat
									.format("dd-MM-yyyy", tempo).toString();
							String czas = formatter.format(tempo);

							// plik csv
							output.append(Integer.toString(measures.get(i)
									.getResult1())
									+ ";"
									+ formator.format(measures.get(i)
											.getResult2()) + ";" + data + ";"
									+ czas + ";" + typ + ';'
									+ db.getTagsForMes(measures.get(i).getId(), MainActivity.Acc_name) + ';'
									+ Long.toString(tempo.getTime()) + "\n");
						}
						// The trailer has no line break and takes the account from the first
						// measurement; import reads the name as everything after the 11 characters
						// of "Uzytkownik;".
						output.append("Uzytkownik;"
								+ measures.get(0).getAcc());

						output.flush();
						output.close();

						// Registers the new file with the media scanner; the callback only logs
						// the scanned path and uri.
						MediaScannerConnection.scanFile(this,
								new String[] { file.toString() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {

									public void onScanCompleted(String path,
											Uri uri) {
										Log.i("ExternalStorage", "Scanned "
												+ path + ":");
										Log.i("ExternalStorage",
												"-> uri=" + uri);
									}
								});
						Toast.makeText(this,
								"Eksportowano do My_Diary.csv na karcie pamięci",
								Toast.LENGTH_LONG).show();

					} catch (FileNotFoundException e) {
						Toast.makeText(this, R.string.export_send_error,
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			} else {
				// The HbA1c file has four columns: value, date, time and milliseconds. Import
				// reads only the first and the last.
				if (measures.size() > 0) {
					File path = Environment.getExternalStorageDirectory();
					File file = new File(path, "My_DiaryHB.csv");

					try {
						PrintWriter output = new PrintWriter(file);
						output.append("Pomiar[%];Data;Godzina;My Diary\n");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm");
						for (int i = 0; i < measures.size(); i++) {
							Date tempo = new Date(measures.get(i).getDate());
							String data = DateFormat
									.format("dd-MM-yyyy", tempo).toString();
							String czas = formatter.format(tempo);

							output.append(Float.toString(measures.get(i)
									.getHb())
									+ ";"
									+ data
									+ ";"
									+ czas
									+ ';'
									+ Long.toString(tempo.getTime()) + "\n");
						}
						
						output.append("Uzytkownik;"
								+ measures.get(0).getAcc());
						
						output.flush();
						output.close();

						MediaScannerConnection.scanFile(this,
								new String[] { file.toString() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {

									public void onScanCompleted(String path,
											Uri uri) {
										Log.i("ExternalStorage", "Scanned "
												+ path + ":");
										Log.i("ExternalStorage",
												"-> uri=" + uri);
									}
								});
						Toast.makeText(this, R.string.toast_export_successful,
								Toast.LENGTH_LONG).show();

					} catch (FileNotFoundException e) {
						Toast.makeText(this, R.string.export_send_error,
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}
	}

	/*--------------------------------------------------------------------------------------*/
	public void importDataFromExternalStorage() {
		// Reading also works on read-only storage, unlike export.
		if (isExternalStorageReadable()) {
			if (glucose) {
				db = new DB(this);

				// Stays null if the file has no "Uzytkownik" line, and then every row is saved
				// under a null account.
				String uzytkownik = null;
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path, "My_Diary.csv");

				try {
					Scanner input = new Scanner(file);

					while (input.hasNextLine()) {

						String linia = input.nextLine();
						// Every line must contain a ';'; without one indexOf gives -1 and
						// substring throws.
						String pierwszePole = linia.substring(0,
								linia.indexOf(';'));

						if (pierwszePole.equals("Uzytkownik")) {
							// 11 is the length of "Uzytkownik;", so the rest of the line is the
							// account name; if several such lines exist, the last one wins.
							uzytkownik = linia.substring(11, linia.length());
						}
					}

					// A second scanner restarts at the top because the account name had to be
					// known before any row is saved.
					input.close();
					input = new Scanner(file);
					if (input.hasNextLine()) {
						input.nextLine(); // Pierwsza linijka z opisem
					}

					while (input.hasNextLine()) {

						String linia = input.nextLine();
						String pierwszePole = linia.substring(0,
								linia.indexOf(';'));
						// The trailer ends the data rows, so nothing after it is read.
						if (pierwszePole.equals("Uzytkownik"))
							break;
						// A label that none below matches gives -1.
						int type = -1;
						// Indexes used below: 0 mg/dL, 1 mmol/L, 4 type label, 5 tags, 6
						// milliseconds.
						String[] lineare = linia.split(";");
						String Measure1 = lineare[0];
						String Measure2 = lineare[1];
						String TypeS = lineare[4];
						String tagsString;
						// A comma decimal from a comma locale is rewritten with a dot for
						// Double.parseDouble, e.g. "6,9" becomes "6.9".
						String[] Measure2n = Measure2.split(",");
						if (Measure2n.length > 1) {
							Measure2 = Measure2n[0];
							Measure2 += '.';
							Measure2 += Measure2n[1];
						}
						// Only these literal labels are recognised; each later match overwrites
						// type, and the label must match exactly.
						if (TypeS.equals("Na czczo"))
							type = 0;
						if (TypeS.equals("Przed posiłkiem"))
							type = 1;
						if (TypeS.equals("Po posiłku"))
							type = 2;
						if (TypeS.equals("Przed snem"))
							type = 3;
						if (TypeS.equals("Przed wysiłkiem"))
							type = 4;
						if (TypeS.equals("Po wysiłku"))
							type = 5;
						if (TypeS.equals("2 g. po śniadaniu"))
							type = 6;
						if (TypeS.equals("Przed obiadem"))
							type = 7;
						if (TypeS.equals("Przed kolacją"))
							type = 8;
						if (TypeS.equals("2 g. po kolacji"))
							type = 9;
						if (TypeS.equals("W nocy 1"))
							type = 10;
						if (TypeS.equals("W nocy 2"))
							type = 11;
						// Export writes type 10 (none chosen) with an empty label.
						if (TypeS.equals(""))
							type = 10;

						String[] tags;
						// The tag column is split on ", ", the separator getTagsForMes output is
						// assumed to use; an empty column yields one empty string.
						if (lineare.length == 6)
							tagsString = "";
						else
							tagsString = lineare[5];
						tags = tagsString.split(", ");
						long date = Long.parseLong(lineare[6]);
						// The returned id links the new measurement to its tags; the last two
						// arguments are always saved as 0 by import.
						long idMes = db.saveMes(uzytkownik, date, Integer.parseInt(Measure1),
								Double.parseDouble(Measure2), type, 0, 0);
						// Links are written for every split part, including an empty one, while
						// only non-empty names are saved as tags below.
						for (int i = 0; i < tags.length; i++)
							db.saveMesTagIds(idMes, tags[i], uzytkownik);

						for (int i = 0; i < tags.length; i++) {
							if (!tags[i].equals(""))
								db.saveTag(tags[i], uzytkownik);
						}
					}
					input.close();
					// Reloads the glucose list so the imported rows appear.
					fillData();
					Toast.makeText(this, R.string.toast_import_successful,
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					Toast.makeText(this, R.string.toast_import_error,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				db = new DB(this);

				String uzytkownik = null;
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path, "My_DiaryHB.csv");

				try {
					Scanner input = new Scanner(file);

					while (input.hasNextLine()) {

						String linia = input.nextLine();
						String pierwszePole = linia.substring(0,
								linia.indexOf(';'));

						if (pierwszePole.equals("Uzytkownik")) {
							uzytkownik = linia.substring(11, linia.length());
						}
					}

					input.close();
					input = new Scanner(file);
					if (input.hasNextLine()) {
						input.nextLine(); // Pierwsza linijka z opisem
					}

					while (input.hasNextLine()) {

						String linia = input.nextLine();
						String pierwszePole = linia.substring(0,
								linia.indexOf(';'));
						if (pierwszePole.equals("Uzytkownik"))
							break;
						// Column 0 is the HbA1c value and column 3 the millisecond time; the date
						// and time text columns are ignored.
						String[] lineare = linia.split(";");
						String Measure1 = lineare[0];
						long date = Long.parseLong(lineare[3]);
						db.saveHb(Float.parseFloat(Measure1), uzytkownik,
								date);

					}
					input.close();

					// Reloads the HbA1c list, which also keeps the flag false.
					showHBA1C();

					Toast.makeText(this, R.string.toast_import_successful,
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					Toast.makeText(this, R.string.toast_import_error,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		}

	}

	/*--------------------------------------------------------------------------------------*/
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first calls the normal back handling; otherwise a
		// toast asks for another press.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.Exit, Toast.LENGTH_SHORT).show();
			// The Handler posts to the main thread, so the flag is reset on the same thread that
			// reads it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	/*--------------------------------------------------------------------------------------*/
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts as writable; read-only media is rejected.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/*--------------------------------------------------------------------------------------*/
	// Checks if a volume containing external storage is available to at least
	// read.
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/*--------------------------------------------------------------------------------------*/
	public void sendTo() {
		// Export runs first so the attached file is current. The attachment is the file just
		// exported: My_Diary.csv, or My_DiaryHB.csv in HbA1c mode.
		if (isExternalStorageWritable()) {
			exportDataToExternalStorage();
			File path = Environment.getExternalStorageDirectory();
			File file = new File(path, glucose ? "My_Diary.csv" : "My_DiaryHB.csv");

			// A file Uri pointing at the exported CSV is passed to the receiving app as the stream
			// extra.
			Uri uri = Uri.fromFile(file);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.export_mail_subject));
			// Declared as text/csv; the chooser lets the user pick the receiving app.
			share.setType("text/csv");

			startActivity(Intent.createChooser(share,
					getString(R.string.export_send_to)));

		} else {

			// Shown only when storage is not writable; when export wrote nothing, the share still
			// runs with whatever file exists under that name.
			Toast.makeText(this, R.string.export_send_error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/*--------------------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		// Each handled tab starts its screen and finishes this one, so back from there does not
		// return here.
		switch (v.getId()) {

		case R.id.TabMainAhistory:
			intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.TabGraphAhistory:
			intent2 = new Intent(this, Graph.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.TabCalcAhistory:
			intent2 = new Intent(this, Kalkulator.class);
			startActivity(intent2);
			finish();
			break;
		}

	}

	/*--------------------------------------------------------------------------------------*/
	// klasa do wypelnienia listview
	class CustomList extends ArrayAdapter<MesObject> {
		/**
		 * Holds the tag string of the last row drawn, because it is overwritten on each getView
		 * call.
		 */
		String tags;
		ArrayList<MesObject> items; // the list of objects to represent each
									// row
		Context context;

		public CustomList(Context context, int resource, ArrayList<MesObject> s) {
			super(context, resource, s);
			items = s; // kept so rows can be removed by index
			this.context = context;
		}

		/**
		 * Reuses convertView through the ViewHolder. The row layout is fixed by the mode at
		 * inflation, so rows stay valid only while the flag matches the adapter that created them.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Glucose rows fill measure, tag, date, type, ww, insulin and both containers; HbA1c
			// rows fill only measure, date and hbGlucose.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (glucose) {
					convertView = layoutInflater.inflate(
							R.layout.mes_list_row, parent, false);
					holder.measure = (TextView) convertView
							.findViewById(R.id.mes_list_mes);
					holder.tag = (TextView) convertView
							.findViewById(R.id.mes_list_tags);
					holder.date = (TextView) convertView
							.findViewById(R.id.mes_list_date);
					holder.type = (TextView) convertView
							.findViewById(R.id.mes_list_type);
					holder.ww = (TextView) convertView
							.findViewById(R.id.mes_list_ww);
					holder.insulin = (TextView) convertView
							.findViewById(R.id.mes_list_insulin);
					holder.cont_glucose=(LinearLayout)convertView.findViewById(R.mes_list_row.cont_glucose);
					holder.cont_ww=(LinearLayout)convertView.findViewById(R.mes_list_row.cont_ww);
				} else {
					convertView = layoutInflater.inflate(
							R.layout.mes_list_row_hb, parent, false);
					holder.measure = (TextView) convertView
							.findViewById(R.id.mes_list_row_hb_mes);
					holder.date = (TextView) convertView
							.findViewById(R.id.mes_list_row_hb_date);
					holder.hbGlucose = (TextView) convertView
							.findViewById(R.id.mes_list_row_hb_glucose);

				}

				// The layout's own colour, for rows that no rule colours.
				holder.kolor = holder.measure.getTextColors();
				// The holder travels with the view so a recycled row skips the findViewById calls.
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final MesObject currentMeas = items.get(position);

			Date tempo = new Date(currentMeas.getDate());
			// Row time is shown as "dd-MM-yyyy HH:mm" in the default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			String dat = formatter.format(tempo.getTime());

			if (glucose) {

				// false shows the integer mg/dl value; true shows mmol/l with one decimal in the
				// default locale.
				if (!MainActivity.getUnitChoice()) {
					holder.measure.setText(currentMeas.getResult1() + " mg/dl");
				} else if (MainActivity.getUnitChoice()) {
					holder.measure.setText(String.format("%.1f", currentMeas.getResult2())
							+ " mmol/l");
				} else
					holder.measure.setText("");

				// The pattern is a regex, so '.' matches any character. A zero insulin or WW value
				// prints as "0.0" and matches. INVISIBLE hides the block but keeps its space in
				// the row; a reused row shows it again for a non-zero value.
				if(String.valueOf(currentMeas.getInsulin()).matches("0.0"))
				{
					
					holder.cont_glucose.setVisibility(View.INVISIBLE);
				}
				else
					holder.cont_glucose.setVisibility(View.VISIBLE);
				holder.insulin.setText(String.valueOf(currentMeas.getInsulin()));
				if(String.valueOf(currentMeas.getWW()).matches("0.0"))
				{
					holder.cont_ww.setVisibility(View.INVISIBLE);
				}
				else
					holder.cont_ww.setVisibility(View.VISIBLE);
				holder.ww.setText(String.valueOf(currentMeas.getWW()));
				// Tags are read from the database for every row drawn, using the row id and the
				// current account.
				db = new DB(getBaseContext());
				tags = db.getTagsForMes(currentMeas.getId(), MainActivity.Acc_name);
				holder.tag.setText(tags);
				holder.date.setText(dat);
				// Labels are shown only for types 0 to 6; types 7 to 11 and -1 show blank here,
				// though export writes a label for types other than 10 and -1.
				String[] array = getResources().getStringArray(R.array.type);
				int i = currentMeas.getType();
				if (i <= 6 && i >= 0)
					holder.type.setText(array[i]);
				else
					holder.type.setText("");

				// Fasting and before-meal readings turn red at 110 mg/dL and after-meal readings
				// at 160; below 70 is blue and anything between is green. For example, 120 is red
				// when fasting but green after a meal.
				switch (currentMeas.getType()) {

				case 0: // Pomiar na czczo
					if (currentMeas.getResult1() >= 110)
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_red));
					else if (currentMeas.getResult1() < 70)
						holder.measure.setTextColor(getResources().getColor(
								R.color.mes_list_blue));
					else
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_green));
					break;

				case 1: // Pomiar przed posiłkiem
					if (currentMeas.getResult1() >= 110)
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_red));
					else if (currentMeas.getResult1() < 70)
						holder.measure.setTextColor(getResources().getColor(
								R.color.mes_list_blue));
					else
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_green));
					break;

				case 2: // Pomiar po posiłku
					if (currentMeas.getResult1() >= 160)
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_red));
					else if (currentMeas.getResult1() < 70)
						holder.measure.setTextColor(getResources().getColor(
								R.color.mes_list_blue));
					else
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_green));
					break;

				// Before sleep the red threshold is 130 mg/dL. Types other than 0..3 get the
				// layout's colour.
				case 3: // Pomiar przed snem
					if (currentMeas.getResult1() >= 130)
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_red));
					else if (currentMeas.getResult1() < 70)
						holder.measure.setTextColor(getResources().getColor(
								R.color.mes_list_blue));
					else
						holder.measure
								.setTextColor(getResources().getColor(
										R.color.mes_list_green));
					break;
				default:
					holder.measure.setTextColor(holder.kolor);
					break;
				}
			} else {
				float glucoseMgHb;
				// Estimated average glucose from HbA1c: 28.7 × HbA1c − 46.7 in mg/dl and 1.5944 ×
				// HbA1c − 2.5944 in mmol/l. For 7.0 % that gives 154.2 mg/dl or about 8.6 mmol/l.
				glucoseMgHb = 28.7F * currentMeas.getHb() - 46.7F;
				String glucoseStringMgHb = (String.format("%.1f", glucoseMgHb));

				float glucoseMolHb;
				glucoseMolHb = 1.5944F * currentMeas.getHb() - 2.5944F;
				String glucoseStringMolHb = (String.format("%.1f", glucoseMolHb));

				// HbA1c values above 6.5 % are coloured red, the others get the layout's colour.
				if (currentMeas.getHb() > 6.5)
					holder.measure.setTextColor(getResources().getColor(
							R.color.mes_list_red));
				else
					holder.measure.setTextColor(holder.kolor);

				

				// The float is appended as is, e.g. 6.8 shows "6.8 %".
				holder.measure.setText(currentMeas.getHb() + " %");

				if (MainActivity.getUnitChoice())
					holder.hbGlucose.setText(glucoseStringMolHb + " mmol/l");
				else
					holder.hbGlucose.setText(glucoseStringMgHb + " mg/dl");

				holder.date.setText(dat);
			}

			// The listener is replaced on every getView call; all versions act on the same items
			// list and adapter, so the last one set handles the press.
			ListView lv1 = getListView();

			lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// pos is the row's index in items, which is the same list the adapter draws.
					final int number = pos;
					Log.d("klik", String.valueOf(pos));

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MesList.this);

					builder.setMessage(R.string.mes_list_delete_dialog);

					builder.setPositiveButton(R.string.mes_list_dialog_positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// The row's own id and account pick the record; the current
									// mode chooses whether deleteMes or deleteHB runs.
									db = new DB(context);

									if (glucose) {
										db.deleteMes(
												items.get(number).getId(),
												items.get(number).getAcc());
									} else {
										db.deleteHB(items.get(number).getId(),
												items.get(number).getAcc());
									}
									// Removing from items also removes the row from the adapter,
									// which holds the same list.
									items.remove(number);

									// Setting the same adapter again makes the ListView redraw
									// without the deleted row.
									setListAdapter(mAdapter);
								}
							});
					builder.setNegativeButton(R.string.mes_list_dialog_negative,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					builder.create();
					builder.show();

					// false reports the long press as not consumed.
					return false;
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's child views and its original text colours. kolor is taken once at
		 * inflation, before any colour is set, so reused rows can fall back to the layout colour.
		 */
		private class ViewHolder {

            LinearLayout cont_glucose;
            LinearLayout cont_ww;
			TextView measure, tag, date, type, ww, insulin, hbGlucose;
			ColorStateList kolor;

		}

	}
}
