/*
 * Builds a meal from stored products and turns its carbohydrate and energy totals into WW, WBT and
 * an insulin dose. onCreate loads products into two static lists that share indexes, then wires
 * the widgets. The autocomplete field and the product picker each set wybPozycja, ask for an
 * amount into ilosc and call dodajDoListy. dodajDoListy adds that product's carbohydrates and
 * calories to the two total fields, appends a row and resets both values. Edits to either total
 * field trigger oblicz, which fills the result views. A long click on a row subtracts its share,
 * and the confirm button returns the WW text to the caller.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class KalkulatorWW extends Activity {
	
	/**
	 * Backs the autocomplete dropdown with listaNazw, so suggestions are matched against the
	 * sorted product names.
	 */
	private ArrayAdapter<String> autoTextViewAdapter;
	private dodaneAdapter adapterDodane;
	private AutoCompleteTextView autoTextView;
	private EditText editTextEnergia;
	private EditText editTextWegle;
	private TextView wynikWBT;
	private TextView wynikWW;
	private TextView textViewPrzelicznik;
	private TextView textViewInsulina;
	private float przelicznik;
	private Button buttonDodaj;
	private Button buttonAddProduct;
	/**
	 * Product records sorted by name; index i here always describes the same product as
	 * listaNazw.get(i), because listaNazw is rebuilt from this list right after sorting.
	 */
	public static ArrayList<Produkt> listaProduktow = new ArrayList<Produkt>(825);
	/**
	 * Names only, kept parallel to listaProduktow; indexOf on a name gives the product index, and
	 * with duplicate names always the first match.
	 */
	public static ArrayList<String> listaNazw = new ArrayList<String>(825);
	/**
	 * Amount entered in the amount dialog, in pieces or grams; dodajDoListy consumes it and resets
	 * it to 0.
	 */
	private int ilosc;
	/**
	 * Index of the product awaiting addition, or -1 when none; dodajDoListy does nothing while it
	 * is -1.
	 */
	private int wybPozycja;
	private ListView listViewDodane;
	/**
	 * Rows of (name, "amount unit") shown in listViewDodane; the amount text is parsed back by
	 * splitting on the first space, so its format must stay "number unit".
	 */
	private ArrayList<Row> listaWybrane;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalkulator_ww);
		DBProducts db = new DBProducts(this);
		// Each onCreate replaces the static product list with a fresh database read, and listaNazw
		// is then cleared and refilled to keep both lists aligned.
		listaProduktow = db.getFood();
        Collections.sort(listaProduktow, new Comparator<Produkt>()
        {
            public int compare(Produkt arg0, Produkt arg1) {
                    return arg0.getName().compareToIgnoreCase(arg1.getName());
            }
        });
        listaNazw.clear();
        for (int i=0; i<listaProduktow.size(); i++) listaNazw.add(listaProduktow.get(i).getName());
		ilosc=0;
		wybPozycja=-1;
		
		textViewPrzelicznik = (TextView) findViewById(R.id.textViewWskaznik);
		textViewInsulina = (TextView) findViewById(R.id.textViewInsulina);
		
		SharedPreferences pref = getSharedPreferences ("PREFERENCE", MODE_PRIVATE);
		// The insulin factor per exchange unit; -1 is used when no value has been stored.
		przelicznik=pref.getFloat("przelicznik", -1);
		NumberFormat formator = NumberFormat.getNumberInstance();
        formator.setMaximumFractionDigits(2);
		textViewPrzelicznik.setText(formator.format(przelicznik));
		editTextEnergia=(EditText) findViewById(R.id.editTextEnergia);
		editTextWegle=(EditText) findViewById(R.id.editTextWegle);
		
		wynikWW=(TextView) findViewById(R.id.textViewWW);
		wynikWBT=(TextView) findViewById(R.id.textViewWBT);
		buttonDodaj=(Button) findViewById(R.id.buttonDodaj);
		buttonAddProduct = (Button) findViewById(R.id.button1);
		autoTextView=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		listViewDodane=(ListView) findViewById(R.id.listViewDodane);
		
		listaWybrane = new ArrayList<Row>();
		adapterDodane = new dodaneAdapter(this, R.layout.row_dodane_produkty, listaWybrane);
		listViewDodane.setAdapter(adapterDodane);
		
		autoTextView=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		autoTextViewAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, listaNazw) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Forces black text on each dropdown entry regardless of the theme's default
				// colour.
				TextView text = (TextView) super.getView(position, convertView, parent);
				text.setTextColor(Color.BLACK);
				return text;
			}
		};
		autoTextView.setAdapter(autoTextViewAdapter);
		autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KalkulatorWW.this);
				String nazwa=autoTextView.getText().toString();
				// The field holds the chosen suggestion at this point, so its text maps back to
				// the product index.
				wybPozycja=listaNazw.indexOf(nazwa);
				// products with a portion ratio are counted in pieces, the rest in grams
				final Boolean bool = (listaProduktow.get(wybPozycja).getPortionRatio()==0)?false:true;
				if (bool)
					builder.setTitle(R.string.calculator_how_many_pieces);
				else
					builder.setTitle(R.string.calculator_how_many_grams);
				
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View  view = mInflater.inflate(R.layout.dialog_produkt, null);
				final EditText eT = (EditText)view.findViewById(R.id.editTextIlosc);
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// With an empty amount, ilosc keeps its current value, normally 0 after
			        	// the last reset, and dodajDoListy still adds the product with that
			        	// amount.
			        	if (!eT.getText().toString().equals("")){
			        		ilosc=Integer.parseInt(eT.getText().toString());
			        		
			        		// This label is short-lived, because dodajDoListy clears the
			        		// autocomplete text immediately afterwards.
			        		if (bool)
			        			autoTextView.setText(autoTextView.getText().toString()+"; "+Integer.toString(ilosc)+" "+getString(R.string.calculator_pieces));
			        		else
			        			autoTextView.setText(autoTextView.getText().toString()+"; "+Integer.toString(ilosc)+" "+getString(R.string.calculator_grams));
			        	}
			        	dodajDoListy();
			        }
				});
				AlertDialog dialog = builder.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
				dialog.show();
			}
		});
		
		// Both total fields recompute on every keystroke; setText calls from dodajDoListy and the
		// delete handler also pass through here, so results follow automatically.
		editTextWegle.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable arg0) {}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				oblicz();
			}
		});
		
		editTextEnergia.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oblicz();
			}});
		
		// Tapping the field wipes the previous entry or label so a new search starts from an empty
		// text.
		autoTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				autoTextView.setText("");
			}
		});
		
		listViewDodane.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KalkulatorWW.this);
				builder.setMessage(R.string.product_delete_ask);
				builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
					   	public void onClick(DialogInterface dialog, int id) {
					   		int pozycja, iloscInt;
							float kcal, wegle;
							String name;
							name=listaWybrane.get(arg2).getValue1();
							// The amount is the first token of the stored "amount unit" text; for
							// example, "150 g" yields 150.
							iloscInt=Integer.parseInt(listaWybrane.get(arg2).getValue2().split(" ")[0]);
							pozycja=listaNazw.indexOf(name);
							// Reverses the additions made by dodajDoListy with the same per-piece
							// or per-100 g formulas, working on the current field values.
							kcal= Float.parseFloat(editTextEnergia.getText().toString());
							wegle= Float.parseFloat(editTextWegle.getText().toString());
							if(listaProduktow.get(pozycja).getPortionRatio()!=0)
								wegle-=((listaProduktow.get(pozycja).getWeglowodany())*listaProduktow.get(pozycja).getPortionRatio())*iloscInt;
							else
								wegle-=((listaProduktow.get(pozycja).getWeglowodany())/100)*iloscInt;
							if(listaProduktow.get(pozycja).getPortionRatio()!=0)
								kcal-=((listaProduktow.get(pozycja).getKcal())*listaProduktow.get(pozycja).getPortionRatio())*iloscInt;
							else
								kcal-=((listaProduktow.get(pozycja).getKcal())/100)*iloscInt;
							// Totals are clamped at 0, so removing a row never leaves a negative
							// value in either field.
							if (kcal<0) kcal=0;
							if (wegle<0) wegle=0;
							editTextEnergia.setText(Float.toString(kcal));
							editTextWegle.setText(Float.toString(wegle));
							listaWybrane.remove(arg2);
							adapterDodane.notifyDataSetChanged();
							// While any row is listed the totals are derived from the list and
							// stay locked, so manual editing is allowed again only once the list
							// is empty.
							if(listaWybrane.size()==0)
							{
								editTextEnergia.setEnabled(true);
								editTextWegle.setEnabled(true);
							}
						}
					});
					   	builder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
								   	public void onClick(DialogInterface dialog, int id) {
								   		dialog.dismiss();
								   	}
									});
					AlertDialog alert = builder.create();
					alert.show();
					return true;
			}
		});
		
		listViewDodane.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KalkulatorWW.this);
				String name;
				// The row name is used both as the dialog title and as the lookup key into
				// listaNazw.
				name = listaWybrane.get(arg2).getValue1().toString();
				builder.setTitle(name);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {}
						});
				int pozycja, iloscInt;
				iloscInt=Integer.parseInt(listaWybrane.get(arg2).getValue2().split(" ")[0]);
				pozycja=listaNazw.indexOf(name);
				NumberFormat formator = NumberFormat.getNumberInstance();
		        formator.setMaximumFractionDigits(2);
				String[] items={getString(R.string.product_ww)+": ",getString(R.string.product_wbt)+": ",getString(R.string.product_carbohydrates)+": ",getString(R.string.product_fats)+": ",getString(R.string.product_proteins)+": ",getString(R.string.product_calories)+": "};
				
		        // For example, 150 g of a product with 60 g carbohydrates and 350 kcal per 100 g
		        // gives carbs 90 g and ww 9. Energy is then 525 kcal, so wbt is (525 − 40·9)/100 =
		        // 1.65.
		        if (listaProduktow.get(pozycja).getPortionRatio()!=0)
				{
				float ww = ((listaProduktow.get(pozycja).getWeglowodany())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)/10;
				float wbt = (((listaProduktow.get(pozycja).getKcal())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)-(40*ww))/100;
				items[0]+=formator.format(ww);
				items[1]+=formator.format(wbt);
				items[2]+=formator.format((listaProduktow.get(pozycja).getWeglowodany())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)+" [g]";
				items[3]+=formator.format((listaProduktow.get(pozycja).getTluszcze())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)+" [g]";
				items[4]+=formator.format((listaProduktow.get(pozycja).getBialko())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)+" [g]";
				items[5]+=formator.format((listaProduktow.get(pozycja).getKcal())*listaProduktow.get(pozycja).getPortionRatio()*iloscInt)+" [kcal]";
				}
		        else
		        {
		        	float ww = ((listaProduktow.get(pozycja).getWeglowodany()/100)*iloscInt)/10;
					float wbt = (((listaProduktow.get(pozycja).getKcal()/100)*iloscInt)-(40*ww))/100;
					items[0]+=formator.format(ww);
					items[1]+=formator.format(wbt);
					items[2]+=formator.format((listaProduktow.get(pozycja).getWeglowodany()/100)*iloscInt)+" [g]";
					items[3]+=formator.format((listaProduktow.get(pozycja).getTluszcze()/100)*iloscInt)+" [g]";
					items[4]+=formator.format((listaProduktow.get(pozycja).getBialko()/100)*iloscInt)+" [g]";
					items[5]+=formator.format((listaProduktow.get(pozycja).getKcal()/100)*iloscInt)+" [kcal]";
		        }
				
				// The items are display-only, so clicking one does nothing but close the list.
				builder.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {}});
				builder.create().show();
			}
		});
		
		// Returns the displayed WW string to the calling activity under the "wynik" extra and
		// closes this screen.
		buttonDodaj.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("wynik", wynikWW.getText().toString());
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		buttonAddProduct.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KalkulatorWW.this);
				builder.setTitle(R.string.product_select);
				// A copy sorted with the locale's Collator, whose order can differ from the
				// case-insensitive sort of listaNazw. For that reason, the chosen entry is mapped
				// back through indexOf rather than by its position.
				final String[] array = listaNazw.toArray(new String[listaNazw.size()]);
				
				Arrays.sort(array, Collator.getInstance(Locale.getDefault()));
				builder.setSingleChoiceItems(array, -1, 
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which ) {
								int pozycja = listaNazw.indexOf(array[which]);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										KalkulatorWW.this);
								wybPozycja = pozycja;
								final Boolean bool = (listaProduktow.get(wybPozycja).getPortionRatio()==0)?false:true;
								if (bool)
									builder.setTitle(R.string.calculator_how_many_pieces);
								else
									builder.setTitle(R.string.calculator_how_many_grams);
								
								LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
								        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View  view = mInflater.inflate(R.layout.dialog_produkt, null);
								final EditText eT = (EditText)view.findViewById(R.id.editTextIlosc);
								builder.setView(view);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        	if (!eT.getText().toString().equals("")){
							        		ilosc=Integer.parseInt(eT.getText().toString());
							        	}
							        	dodajDoListy();
							        	// Keeps the keyboard hidden on this screen after a product
							        	// is added from the picker.
							        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
							        }
								});
								// The picker closes before the amount dialog opens, so only one
								// dialog is visible at a time.
								dialog.dismiss();
								AlertDialog dialogIle = builder.create();
								dialogIle.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								dialogIle.show();
							}
					});

				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
    
    /**
     * Saves the selected rows as two string lists that line up by index: names and "amount unit"
     * texts.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
    	ArrayList<String> nazwy = new ArrayList<String>();
    	ArrayList<String> wagi = new ArrayList<String>();
    	for(int i = 0; i<listaWybrane.size();i++)
    	{
    		nazwy.add(listaWybrane.get(i).getValue1());
    	}
    	for(int i = 0; i<listaWybrane.size();i++)
    	{
    		wagi.add(listaWybrane.get(i).getValue2());
    	}
    	outState.putStringArrayList("produkty", nazwy);
    	outState.putStringArrayList("wagi", wagi);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Runs after onCreate has created an empty listaWybrane, and appends the saved rows by pairing
     * the two lists index by index.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	ArrayList<String> nazwy = savedInstanceState.getStringArrayList("produkty");
    	ArrayList<String> wagi = savedInstanceState.getStringArrayList("wagi");
    	for(int i = 0; i<nazwy.size();i++)
    	{
    		listaWybrane.add(new Row(nazwy.get(i), wagi.get(i)));
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Runs after any state restore, so restored rows also lock the total fields, matching what
     * dodajDoListy does.
     */
    protected void onResume()
    {
    	super.onResume();
    	if(listaWybrane.size()!=0) {
			editTextEnergia.setEnabled(false);
			editTextWegle.setEnabled(false);
    	}
    }
    
    /**
     * Adds the pending product to the meal. It needs wybPozycja to be a valid index and ilosc to
     * be set. A per-piece product adds carbs × ratio × ilosc; for example, 10 g carbs with ratio
     * 0.5 and 3 pieces adds 15 g. Otherwise carbs/100 × ilosc is added; for example, 60 g per 100
     * g at 150 g adds 90 g.
     */
    public void dodajDoListy()
    {
    	if (wybPozycja!=-1){
			float kcal, wegle;
			// An empty field, or a lone "." typed so far, counts as 0.
			if (editTextWegle.getText().toString().matches("\\.?")) wegle=0;
			else wegle= Float.parseFloat(editTextWegle.getText().toString());
			if (listaProduktow.get(wybPozycja).getPortionRatio()!=0)
				wegle+=((listaProduktow.get(wybPozycja).getWeglowodany())*listaProduktow.get(wybPozycja).getPortionRatio())*ilosc;
				else
					wegle+=(listaProduktow.get(wybPozycja).getWeglowodany()/100)*ilosc;
			// Writing the new total triggers oblicz through the text watcher, before the energy
			// total is updated.
			editTextWegle.setText(Float.toString(wegle));
			if (editTextEnergia.getText().toString().matches("\\.?")) kcal=0;
			else kcal= Float.parseFloat(editTextEnergia.getText().toString());
			if (listaProduktow.get(wybPozycja).getPortionRatio()!=0)
				kcal+=((listaProduktow.get(wybPozycja).getKcal())*listaProduktow.get(wybPozycja).getPortionRatio())*ilosc;
			else
				kcal+=((listaProduktow.get(wybPozycja).getKcal())/100)*ilosc;
			editTextEnergia.setText(Float.toString(kcal));
    		// Clears the search text so the next product starts from an empty field.
    		autoTextView.setText("");
    		if (listaProduktow.get(wybPozycja).getPortionRatio()!=0)
    			listaWybrane.add(new Row(listaNazw.get(wybPozycja), Integer.toString(ilosc)+" "+getString(R.string.product_pieces_short)));
    		else
    			listaWybrane.add(new Row(listaNazw.get(wybPozycja), Integer.toString(ilosc)+" "+getString(R.string.product_grams_short)));
    		adapterDodane.notifyDataSetChanged();
    		// Resetting both values means a further OK with no new selection adds nothing.
    		wybPozycja = -1;
    		ilosc = 0;
    		Toast.makeText(this, R.string.toast_added, Toast.LENGTH_SHORT).show();
    		// The totals now come from the list, so manual editing is blocked until the last row
    		// is removed.
    		editTextEnergia.setEnabled(false);
    		editTextWegle.setEnabled(false);
    	}
    }

	/**
	 * Recomputes WW, WBT and the insulin dose from the two total fields. Empty fields, or a
	 * lone ".", count as 0.
	 */
	public void oblicz() {
		float wegle, kcal;
		if (editTextWegle.getText().toString().matches("\\.?")) wegle=0;
		else wegle= Float.parseFloat(editTextWegle.getText().toString());
		if (editTextEnergia.getText().toString().matches("\\.?")) kcal=0;
		else kcal= Float.parseFloat(editTextEnergia.getText().toString());
		// WW from carbohydrates, WBT from the remaining energy
		float ww = wegle/10;
		float wbt = (kcal-(40*ww))/100;
		// Values are clamped at 0, so negative field input cannot produce negative units.
		if (ww<0) ww=0;
		if (wbt<0) wbt=0;
		DecimalFormat formator = (DecimalFormat) DecimalFormat.getNumberInstance();
        formator.setMaximumFractionDigits(2);
        DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance();
        // The results always use '.' as the decimal separator, whatever the device locale.
        symbol.setDecimalSeparator('.');
        formator.setDecimalFormatSymbols(symbol);
		wynikWBT.setText(formator.format(wbt));
		wynikWW.setText(formator.format(ww));
		// The dose is the total units times przelicznik; with the example above and a factor of
		// 1.5, (9 + 1.4) × 1.5 = 15.6.
		textViewInsulina.setText(formator.format((ww+wbt)*przelicznik)+" "+getString(R.string.calculator_insulin_unit_short));
	}
}
