/*
 * Settings screen listing two rows, unit at position 0 and language at position 1, each shown
 * through RowAdapter from the rowData array. Tapping a row opens a dialog; the chosen label is
 * written into the Row in place and the adapter is set again so the list redraws. A language pick
 * is committed to the "PREFERENCE" file at once, while a unit pick is only held in wybJednostka
 * and written to the "preferences" file in onPause. The unit row's starting text comes from the
 * boolean "unit" key of "PREFERENCE", where true means mmol/L.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Ustawienia extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Null until a unit button is pressed in this session.
	 */
	private String wybJednostka;
	private boolean unitBoolean;
	private RowAdapter rowAdapter;
	private Row[] rowData;

	private ListView listViewUstawienia, listViewJezyk;
	private SharedPreferences preferences;
	private ArrayList<String> jezykList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ustawienia);

		listViewUstawienia = (ListView) findViewById(R.id.listView1);
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);

		// odczytanie z pliku preferencje
		unitBoolean = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean("unit", true);

		// dane
		rowData = new Row[2];
		// When no language has been saved, the row shows the literal fallback "BLAD".
		rowData[1] = new Row(getString(R.string.settings_language),
				getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString(
						"jezyk", "BLAD"));

		// jednostki
		if (unitBoolean) {
			// The default is true when the key is missing, so a fresh install shows "[mmol/L]";
			// the else branch covers every other case, so rowData[0] is always set before the
			// adapter is built.
			rowData[0] = new Row(getString(R.string.settings_units), "[mmol/L]");
		} else if (!unitBoolean) {
			rowData[0] = new Row(getString(R.string.settings_units), "[mg/dL]");
		}
		// utworzenie adaptera
		rowAdapter = new RowAdapter(this, R.layout.custom_row_ustawienia,
				rowData);

		listViewUstawienia.setAdapter(rowAdapter);

		listViewUstawienia.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		if (arg2 == 0) {
			final Dialog dialog = new Dialog(this);

			dialog.setContentView(R.layout.dialog_unit);
			dialog.setTitle(R.string.units_choice_dialog_title);

			Button bUnit1 = (Button) dialog.findViewById(R.id.bUnit1);

			Button bUnit2 = (Button) dialog.findViewById(R.id.bUnit2);

			// Hides the two text views of the shared dialog_unit layout, leaving only the unit
			// buttons in this dialog.
			final View text_welcome1 = dialog
					.findViewById(R.dialog_unit.textView01);
			final View text_welcome2 = dialog
					.findViewById(R.dialog_unit.textView02);

			text_welcome1.setVisibility(View.GONE);
			text_welcome2.setVisibility(View.GONE);

			bUnit1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the row text and wybJednostka change. The value is written in onPause;
					// if no unit was picked this session, the saved one stays.
					wybJednostka = "[mg/dL]";
					rowData[0].setValue2("[mg/dL]");

					listViewUstawienia.setAdapter(rowAdapter);

					dialog.dismiss();

				}
			});
			bUnit2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					wybJednostka = "[mmol/L]";
					rowData[0].setValue2("[mmol/L]");

					listViewUstawienia.setAdapter(rowAdapter);

					dialog.dismiss();
				}
			});

			dialog.show();

		} else if (arg2 == 1) {
			final Dialog jezykDialog = new Dialog(Ustawienia.this);
			jezykDialog.setContentView(R.layout.dialog_jezyk);
			jezykDialog.setTitle(R.string.settings_language);

			listViewJezyk = (ListView) jezykDialog
					.findViewById(R.id.listViewJezyk);
			jezykList = new ArrayList<String>();
			jezykList.add(getString(R.string.settings_lang_pl));
			jezykList.add(getString(R.string.settings_lang_en));

			ArrayAdapter<String> jezykAdapter = new ArrayAdapter<String>(this,
					R.layout.row_jezyk, jezykList);
			listViewJezyk.setAdapter(jezykAdapter);
			listViewJezyk
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							// Matches by comparing the row text with the same localized strings,
							// and the stored value is that localized label, so its text depends on
							// the language active when it was chosen.
							if (jezykList.get(position).equals(getString(R.string.settings_lang_pl))) {

								// commit writes synchronously before the dialog closes, so the
								// value is stored even if the screen is left right away.
								getSharedPreferences("PREFERENCE",
										MODE_PRIVATE)
										.edit()
										.putString(
												"jezyk",
												getString(R.string.settings_lang_pl))
										.commit();

								rowData[1]
										.setValue2(getString(R.string.settings_lang_pl));

								listViewUstawienia.setAdapter(rowAdapter);

								jezykDialog.dismiss();
							} else if (jezykList.get(position).equals(getString(R.string.settings_lang_en))) {

								getSharedPreferences("PREFERENCE",
										MODE_PRIVATE)
										.edit()
										.putString(
												"jezyk",
												getString(R.string.settings_lang_en))
										.commit();

								rowData[1]
										.setValue2(getString(R.string.settings_lang_en));

								listViewUstawienia.setAdapter(rowAdapter);
								jezykDialog.dismiss();
							}

						}
					});

			jezykDialog.show();
		}

	}

	/**
	 * Runs on every pause, so the unit choice is written even when the user stays in settings.
	 * Without a choice in this session the saved one is kept.
	 */
	protected void onPause() {
		super.onPause();

		// zapis wybranej jednostki w shared preferences
		if (wybJednostka != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putString("preferencesJednostki", wybJednostka);
			preferencesEditor.commit();
		}
	}

	/**
	 * View-holder adapter over a fixed Row array; context must be an Activity because getView
	 * casts it to get the inflater.
	 */
	class RowAdapter extends ArrayAdapter<Row> {

		Context context;

		int layoutResourceId;

		Row[] data = null;

		public RowAdapter(Context context, int layoutResourceId, Row[] data) {

			super(context, layoutResourceId, data);

			this.layoutResourceId = layoutResourceId;

			this.context = context;

			this.data = data;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			RowHolder holder = null;

			// A row view is inflated only when there is none to recycle; its two text views are
			// looked up once and kept in a RowHolder tag, so reused views skip findViewById.
			if (row == null) {

				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();

				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RowHolder();

				holder.textView1 = (TextView) row.findViewById(R.id.textView1);

				holder.textView2 = (TextView) row.findViewById(R.id.textView2);

				row.setTag(holder);

			} else {

				holder = (RowHolder) row.getTag();

			}

			// position indexes the array directly, so it must stay within the two entries of
			// rowData.
			Row object = data[position];

			holder.textView1.setText(object.getValue1());

			holder.textView2.setText(object.getValue2());

			return row;

		}

	}

	/**
	 * Static and package-visible so dodaneAdapter can reuse it; the row layout must contain
	 * textView1 and textView2.
	 */
	static class RowHolder {

		public TextView textView1;

		public TextView textView2;

	}
}
