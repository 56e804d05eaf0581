/*
 * Runs a meal calculator screen. Products load from DBProducts into two static lists, objects and
 * names, that share indices. A product is picked through the auto-complete field or a sorted
 * choice dialog, and after an amount dialog dodajDoListy adds its carbohydrates and calories to
 * two total fields and a row to listaWybrane. Every text change in those fields fires oblicz,
 * which turns the totals into WW, WBT and an insulin dose scaled by the stored rate. Removing a
 * row subtracts its share, the totals are locked while rows exist, and rows survive recreation
 * through the saved instance state.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Activity that also acts as click listener for the tab buttons; the anonymous listeners in
 * onCreate share state through the instance fields below.
 */
public class Kalkulator extends SherlockActivity implements View.OnClickListener {

	/**
	 * Static, so these outlive this activity. onCreate builds listaNazw from listaProduktow in the
	 * same order, and each lookup here turns a name into a listaProduktow index with
	 * listaNazw.indexOf.
	 */
	public static ArrayList<Produkt> listaProduktow = new ArrayList<Produkt>(825); // lista obiektow
	public static ArrayList<String> listaNazw = new ArrayList<String>(825);
	private TextView textViewPrzelicznik;
	private TextView textViewInsulina;
	/**
	 * Insulin rate read from preferences, -1 when none was stored; oblicz multiplies WW plus WBT
	 * by it.
	 */
	private float przelicznik;
	private dodaneAdapter adapterDodane;
	private AutoCompleteTextView autoTextView;
	private ArrayAdapter<String> autoTextViewAdapter; 
	private Button buttonCzysc;
	private Button buttonAddProduct;
	/**
	 * -1 means no product is chosen, in which case dodajDoListy does nothing; it is set back to -1
	 * after each add.
	 */
	private int wybPozycja; // pozycja wybranego produktu z listy produktow
	/**
	 * Amount from the last amount dialog, in pieces when the product has a portion ratio and in
	 * grams otherwise; reset to 0 after each add.
	 */
	private int ilosc;
	private EditText editTextEnergia;
	private EditText editTextWegle;
	private TextView wynikWW;
	private TextView wynikWBT;
	private ListView listViewDodane;
	/**
	 * Added rows: getValue1 holds the product name and getValue2 the amount, a space and a unit
	 * string, whose first token is parsed back as the amount.
	 */
	private ArrayList<Row> listaWybrane;
	Intent intent2;
	
	Button TagMain;
	Button TagHistory;
	Button TagGraph;
	Button TagCalc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kalkulator);
		
			DBProducts db = new DBProducts(this); 
			listaProduktow = db.getFood();
			
			// Case-insensitive name order; listaNazw is filled from this sorted list so both keep
			// the same indices.
			Collections.sort(listaProduktow, new Comparator<Produkt>() {
				@Override
				public int compare(Produkt arg0, Produkt arg1) {
					return arg0.getName().compareToIgnoreCase(arg1.getName());
				}
			});
			listaNazw.clear(); // czyszcze przed ponownym wypelnieniem
			for(int i=0;i<listaProduktow.size();i++)
				listaNazw.add(listaProduktow.get(i).getName());

		TagMain = (Button) findViewById(R.id.TabMainAcalc);
		TagMain.setOnClickListener(this);
		TagHistory = (Button) findViewById(R.id.TabHistoryAcalc);
		TagHistory.setOnClickListener(this);
		TagGraph = (Button) findViewById(R.id.TabGraphAcalc);
		TagGraph.setOnClickListener(this);
		TagCalc = (Button) findViewById(R.id.TabCalcAcalc);
		TagCalc.setOnClickListener(this);
		
		wybPozycja=-1;
		ilosc=0;
		
		textViewPrzelicznik=(TextView)findViewById(R.id.textViewWskaznik);
		textViewInsulina=(TextView)findViewById(R.id.textViewInsulina);
		// wczytanie przelicznika z pamieci
		przelicznik = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getFloat("przelicznik", -1);
		// Shows the rate with at most two fraction digits, e.g. 1.333 becomes 1.33; with no stored
		// rate this shows -1.
		NumberFormat formator = NumberFormat.getNumberInstance();
		formator.setMaximumFractionDigits(2);
		textViewPrzelicznik.setText(formator.format(przelicznik));
		
		editTextEnergia = (EditText)findViewById(R.id.editTextEnergia);
		editTextWegle=(EditText)findViewById(R.id.editTextWegle);
		wynikWW=(TextView)findViewById(R.id.textViewWW);
		wynikWBT=(TextView)findViewById(R.id.textViewWBT);
		buttonCzysc=(Button)findViewById(R.id.buttonCzysc);
		buttonAddProduct=(Button)findViewById(R.activity_calculator.button1);
		autoTextView=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
		
		listViewDodane=(ListView)findViewById(R.id.listViewDodane);
		listaWybrane= new ArrayList<Row>();
		// The adapter wraps listaWybrane itself, so rows appear or vanish by changing that list
		// and calling notifyDataSetChanged.
		adapterDodane = new dodaneAdapter(this, R.layout.row_dodane_produkty, listaWybrane);
		listViewDodane.setAdapter(adapterDodane);
		
		autoTextView = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
		// A copy of the names: onResume refills it from listaNazw, which the product base changes.
		autoTextViewAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(listaNazw))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView text = (TextView) super.getView(position, convertView, parent);

				// Forces black text on every suggestion row.
				text.setTextColor(Color.BLACK);

				return text;
			}
		};
		autoTextView.setAdapter(autoTextViewAdapter);
		
		// ZDARZENIA
		
		autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        { 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            { 
            	AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulator.this);
            	// Looks the product up by the field text, not by position, because position counts
            	// within the filtered suggestions, not within listaNazw.
            	final String nazwa = autoTextView.getText().toString();
            	//Znajdz pozycje produktu w bazie produktow
            	wybPozycja = listaNazw.indexOf(nazwa);
            	// A non-zero portion ratio marks a product counted in pieces; otherwise the amount
            	// is asked in grams.
            	final Boolean bool = listaProduktow.get(wybPozycja).getPortionRatio() != 0 ? true : false;
            	if( bool ) builder.setTitle(R.string.calculator_how_many_pieces);
            	else builder.setTitle(R.string.calculator_how_many_grams);

            	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
            			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            	View layout = inflater.inflate(R.layout.dialog_produkt, null);

            	final EditText eT = (EditText) layout
            			.findViewById(R.id.editTextIlosc);
            	builder.setView(layout);

            	builder.setPositiveButton("OK",
            			new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog,
            						int which) {
            					// With an empty entry ilosc keeps its previous value, which is 0
            					// after any earlier add, and dodajDoListy still runs.
            					if (!eT.getText().toString().equals("")) {
            						ilosc = Integer
            								.parseInt(eT.getText().toString());
            						if(bool) {
            							autoTextView.setText(autoTextView.getText().toString()+"; "+Integer.toString(ilosc)+" "+getString(R.string.calculator_pieces));
            						}
            						else {
            							autoTextView.setText(autoTextView.getText().toString()+"; "+Integer.toString(ilosc)+ " "+getString(R.string.calculator_grams));
            						}
            					}
            					dodajDoListy();
            				}
            			});

            
            	AlertDialog dialog = builder.create();
            	// Resizes the dialog when the keyboard opens so the amount field stays visible.
            	dialog.getWindow().setSoftInputMode(
            			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            	dialog.show();
            	
            } 
        });
		
		// jak zmieni sie wpisane cos w edittexcie to ma byc wszystko przeliczone
		editTextWegle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, including the setText calls made by dodajDoListy, the delete dialog
				// and the clear button, recomputes the results.
				oblicz();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		editTextEnergia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same recomputation for the calorie total.
				oblicz();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	
		autoTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field empties it so a new name can be typed.
				autoTextView.setText("");
			}
		});
		
		// Zdarzenie wywolane dlugim przytrzymaniem listy dodanych produktow
		listViewDodane.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{ 
	        public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long rowId)
	        { 
	        	AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulator.this);
                builder.setMessage(R.string.product_delete_ask);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	
                    	String name = listaWybrane.get(position).getValue1();
                        // Reads the amount back from the row text, e.g. "150 g" splits to "150".
                        int iloscInt = Integer.parseInt(listaWybrane.get(position).getValue2().split(" ")[0]);
                        int pozycja = listaNazw.indexOf(name);
                        float kcal = Float.parseFloat( editTextEnergia.getText().toString() );
    					float wegle = Float.parseFloat( editTextWegle.getText().toString() );
                      
    					// Subtracts the same share dodajDoListy added: carbohydrates times ratio
    					// times pieces, or the per-100 g value divided by 100 times grams; e.g.
    					// 150 g at 20 per 100 g removes 30.
    					if(listaProduktow.get(pozycja).getPortionRatio()!=0)
        					wegle -= (( listaProduktow.get(pozycja).getWeglowodany() * listaProduktow.get(pozycja).getPortionRatio() ) * iloscInt );
        				else
        					wegle -= ( ( listaProduktow.get(pozycja).getWeglowodany()/100) * iloscInt);
        				
        				if(listaProduktow.get(pozycja).getPortionRatio()!=0)
        					kcal -= (( listaProduktow.get(pozycja).getKcal() * listaProduktow.get(pozycja).getPortionRatio() ) * iloscInt );
        				else
        					kcal -= ( ( listaProduktow.get(pozycja).getKcal()/100) * iloscInt );
                        
        				// Clamps at 0 so the totals written back are never negative.
        				if(kcal<0) kcal=0;
                    	if(wegle<0) wegle=0;
                    	// These setText calls fire the text watchers, so oblicz refreshes the
                    	// results.
                    	editTextEnergia.setText( Float.toString(kcal) );
                    	editTextWegle.setText( Float.toString(wegle) );
                        listaWybrane.remove(position);
                        adapterDodane.notifyDataSetChanged(); // aktualizuje
                        
                        // With no rows left the totals may be typed by hand again.
                        if(listaWybrane.size()==0)
        				{
        					editTextEnergia.setEnabled(true);
        					editTextWegle.setEnabled(true);
        				}
                        
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
	
				
	            // Returning true consumes the long press so the short-click handler does not also
	            // run.
	            return true;
	        } 
	    }); 
		
		// Zdarzenie wywolywane natychmiastowym, krotkim kliknieciem w elemnt listy
		listViewDodane.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulator.this);
				String name = listaWybrane.get(position).getValue1().toString();
	        	builder.setTitle( name );        
	        	// OK has no action of its own; the dialog just closes.
	        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        	{
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	
			        }
				});
			        
	        	// Pobierz wartosc z listy
				int iloscInt = Integer.parseInt(listaWybrane.get(position).getValue2().split(" ")[0]);
				// Maps the row name back to its product index to fetch the nutrient values.
				int pozycja = listaNazw.indexOf(name);	
				NumberFormat formator = NumberFormat.getNumberInstance();
				formator.setMaximumFractionDigits(2);	
				String items[] = {getString(R.string.product_ww)+": ", getString(R.string.product_wbt)+": ", getString(R.string.product_carbohydrates)+": ", getString(R.string.product_fats)+": ", getString(R.string.product_proteins)+": ", getString(R.string.product_calories)+": "}; 
				float ww;
				float wbt;
				// Figures for this row only: e.g. 150 g of a product with 20 carbohydrate and 300
				// kcal per 100 g gives 30 g carbohydrate, WW 3, 450 kcal and WBT (450 - 40*3)/100
				// = 3.3.
				if( listaProduktow.get(pozycja).getPortionRatio() != 0) {
					ww = ( ((listaProduktow.get(pozycja).getWeglowodany() * listaProduktow.get(pozycja).getPortionRatio() ) * iloscInt )/10 ); // 1 jedn WW = 10g weglowodanow
					wbt = ( ((listaProduktow.get(pozycja).getKcal() * listaProduktow.get(pozycja).getPortionRatio() ) * iloscInt )- (40*ww) )/100; // 1 jedn BT = 100 kcal
					items[0]+=formator.format(ww);
					items[1]+=formator.format(wbt);
					items[2]+=(formator.format(listaProduktow.get(pozycja).getWeglowodany() * listaProduktow.get(pozycja).getPortionRatio() * iloscInt ))+" [g]";
					items[3]+=(formator.format(listaProduktow.get(pozycja).getTluszcze() * listaProduktow.get(pozycja).getPortionRatio() * iloscInt ))+" [g]";
					items[4]+=(formator.format(listaProduktow.get(pozycja).getBialko() * listaProduktow.get(pozycja).getPortionRatio() * iloscInt ))+" [g]";
					items[5]+=(formator.format(listaProduktow.get(pozycja).getKcal() * listaProduktow.get(pozycja).getPortionRatio() * iloscInt ))+" [kcal]";
					
				}
				else {
					ww = ( ((listaProduktow.get(pozycja).getWeglowodany()/100) * iloscInt )/10 ); // 1 jedn WW = 10g weglowodanow
					wbt = ( ((listaProduktow.get(pozycja).getKcal()/100) * iloscInt )- (40*ww) )/100; // 1 jedn BT = 100 kcal
					items[0]+=formator.format(ww);
					items[1]+=formator.format(wbt); 
					items[2]+=(formator.format(listaProduktow.get(pozycja).getWeglowodany()/100 * iloscInt ))+" [g]";
					items[3]+=(formator.format(listaProduktow.get(pozycja).getTluszcze()/100 * iloscInt ))+" [g]";
					items[4]+=(formator.format(listaProduktow.get(pozycja).getBialko()/100 * iloscInt ))+" [g]";
					items[5]+=(formator.format(listaProduktow.get(pozycja).getKcal()/100 * iloscInt ))+" [kcal]";
				}
				

				// The items only display the figures; tapping one does nothing further.
				builder.setItems( items, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) {}
				});  
				
				AlertDialog dialog = builder.create();
	        	dialog.show();
	        }
		});
		
		buttonCzysc.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Empties the rows and reopens both totals for typing.
				listaWybrane.clear();
				adapterDodane.notifyDataSetChanged();
				editTextEnergia.setEnabled(true);
				// Setting "0" fires oblicz through the watchers; the result views are then set to
				// a plain "0" afterwards.
				editTextEnergia.setText("0");
				editTextWegle.setEnabled(true);
				editTextWegle.setText("0");
				wynikWBT.setText("0");
				wynikWW.setText("0");
				textViewInsulina.setText("0");
			}
		});
		
		buttonAddProduct.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Tworzenie okna dialogowego
		        AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulator.this);
		        builder.setTitle(R.string.product_select);
		         
		        // Sorts a copy with the default locale's Collator, so the dialog order can differ
		        // from listaNazw; finalArray keeps that order for the click handler.
		        String[] array = listaNazw.toArray(new String[listaNazw.size()]);
		        Arrays.sort(array, Collator.getInstance(Locale.getDefault()));
		        final String[] finalArray = array;
			    builder.setSingleChoiceItems(array,-1, new DialogInterface.OnClickListener()
			    {
			        public void onClick(final DialogInterface dialog, final int which)
			        {
			        	// Znajdz pozycje produktu w bazie produktow
			        	int pozycja = listaNazw.indexOf(finalArray[which]);
			        	// which indexes the collated array, so the name is mapped back through
			        	// listaNazw.indexOf to get the listaProduktow index.
			        	AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulator.this);
			        	wybPozycja = pozycja;
			        	final Boolean bool = listaProduktow.get(wybPozycja).getPortionRatio() != 0 ? true : false;
			        	if( bool ) builder.setTitle(R.string.calculator_how_many_pieces);
			        	else builder.setTitle(R.string.calculator_how_many_grams);
			        	
			        	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	View layout = inflater.inflate(R.layout.dialog_produkt, null);
				        	
			            final EditText eT = (EditText)layout.findViewById(R.id.editTextIlosc);
				        builder.setView(layout);
				        
				        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				        {
				        	@Override
				        	public void onClick(DialogInterface dialog, int which) 
				        	{
				        		// An empty entry leaves ilosc unchanged.
				        		if(! eT.getText().toString().equals("")) 
				        			ilosc = Integer.parseInt(eT.getText().toString());
				        		
				        		dodajDoListy();
				        		// Keeps the keyboard hidden on the activity window after the
				        		// amount dialog closes.
				        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				        	}
				        });
				        
			        	// Closes the product list first, then opens the amount dialog for the
			        	// chosen product.
			        	dialog.dismiss();
				        AlertDialog dialogIle = builder.create();
				        dialogIle.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				        dialogIle.show();
				    }
			    });
			    
		        builder.create().show();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		 // Saves names and amounts as two parallel lists; onRestoreInstanceState pairs them again
		 // by index.
		 ArrayList<String> nazwy = new ArrayList<String>();
		 ArrayList<String> wagi = new ArrayList<String>();
		 
		 for(int i=0;i<listaWybrane.size();i++)
			 nazwy.add(listaWybrane.get(i).getValue1());
		 for(int i=0;i<listaWybrane.size();i++)
			 wagi.add(listaWybrane.get(i).getValue2());
		 
		 outState.putStringArrayList("produkty", nazwy);
		 outState.putStringArrayList("wagi", wagi);
		
		 super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ArrayList<String> nazwy = savedInstanceState.getStringArrayList("produkty");
		ArrayList<String> wagi = savedInstanceState.getStringArrayList("wagi");
		
		// Rebuilds rows in saved order; this runs before onResume, which then locks the total
		// fields because rows exist.
		for(int i=0;i<nazwy.size();i++)
			listaWybrane.add(new Row(nazwy.get(i), wagi.get(i) ));
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Przygotowanie przycisków u gory na ActionBarze
		getSupportMenuInflater().inflate(R.menu.kalkulator, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		// Opens the product base; on return onResume reloads the suggestions from listaNazw.
		case R.action_bar.action_addProduct:
			 Intent i = new Intent(this, ProductsBase.class);
			 startActivity(i);
			result = true;
			break;
		// Lets the user pick a new insulin rate.
		case R.action_bar.action_wskaznik:
			ustawWskaznik();
			result = true;
			break;
		default:
			// Unhandled items report false so the framework may handle them.
			result = false;
			break;
		}
		return result;
	}

	
	public void ustawWskaznik() {
		// definiuje co ma sie stac po wybraniu wskaznika
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// okno dialogowe
		builder.setTitle(R.string.calculator_set_insulin_rate);

		// Uses '.' as the decimal separator whatever the locale, so Float.parseFloat can read the
		// chosen entry back.
		final DecimalFormat formator = (DecimalFormat) DecimalFormat
				.getNumberInstance();
		formator.setMaximumFractionDigits(2);
		DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance();
		symbol.setDecimalSeparator('.');
		formator.setDecimalFormatSymbols(symbol);
		final ArrayList<String> items = new ArrayList<String>();
		// Entries start at 1 and step by 0.1, e.g. 1, 1.1, 1.2; each float sum is printed with at
		// most two decimals.
		for (float i = 1; i <= 3; i += 0.1) {
			items.add(formator.format(i));
		}
		final String[] itemsArray = items
				.toArray(new String[items.size()]);
		builder.setSingleChoiceItems(itemsArray, -1,
				new DialogInterface.OnClickListener() {
					// wypelnia pozycje listy 'radio button listy'
					// wybrano przelicznik:
					public void onClick(DialogInterface dialog, int which) {
						// Reparses the displayed text, so the stored rate is the rounded value
						// shown, e.g. 1.2 rather than the accumulated float.
						przelicznik = Float.parseFloat(items.get(which));
						// zapisz do pamieci
						getSharedPreferences("PREFERENCE", MODE_PRIVATE)
								.edit().putFloat("przelicznik", przelicznik)
								.commit();

						// Updates the shown rate; oblicz then recomputes the dose with it.
						textViewPrzelicznik.setText(formator
								.format(przelicznik));

						oblicz();
						// zamknij okno wyboru

						dialog.dismiss();
					}

				});
		builder.create().show();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Resets the back-press state so leaving needs two presses again.
		doubleBackToExitPressedOnce=false;
		// The suggestions follow the products added or hidden in ProductsBase meanwhile.
		autoTextViewAdapter.clear();
		autoTextViewAdapter.addAll(listaNazw);
		// Rows exist, so the totals stay locked and change only through adding or removing
		// products.
		if(listaWybrane.size()!=0)
		{
			editTextEnergia.setEnabled(false);
			editTextWegle.setEnabled(false);
		}    
	}
	
	public void dodajDoListy() 
	{
		
	// Does nothing unless a product was chosen.
	if(wybPozycja!=-1)
		{
			// obliczenia
			float wegle;
			// An empty field, or a lone "." typed so far, counts as 0 so the first product can be
			// added to a blank total.
			if(editTextWegle.getText().toString().matches("\\.?"))
				wegle=0;
			else
				wegle = Float.parseFloat( editTextWegle.getText().toString() );
			// Per-piece products add carbohydrates times portion ratio times pieces; others treat
			// the stored value as per 100 g, e.g. 12 per 100 g and 250 g add 30.
			if(listaProduktow.get(wybPozycja).getPortionRatio()!=0)
				wegle += ( ( listaProduktow.get(wybPozycja).getWeglowodany() * listaProduktow.get(wybPozycja).getPortionRatio() ) * ilosc );
			else
				wegle += ( ( listaProduktow.get(wybPozycja).getWeglowodany()/100) * ilosc );
			// Writing the total fires the watcher and so oblicz.
			editTextWegle.setText( Float.toString(wegle) );
			
			float kcal;
			if(editTextEnergia.getText().toString().matches("\\.?"))
				kcal=0;
			else
				kcal = Float.parseFloat( editTextEnergia.getText().toString() );
			if(listaProduktow.get(wybPozycja).getPortionRatio()!=0)
				kcal += ( ( listaProduktow.get(wybPozycja).getKcal() * listaProduktow.get(wybPozycja).getPortionRatio() ) * ilosc );
			else
				kcal += ( ( listaProduktow.get(wybPozycja).getKcal()/100) * ilosc );
			editTextEnergia.setText( Float.toString(kcal) );
			
			// autotextview reset:
			autoTextView.setText("");
			
			//dodaj do listy oraz zaaktualizuj
			if( listaProduktow.get(wybPozycja).getPortionRatio()!=0)
				listaWybrane.add(new Row( listaNazw.get(wybPozycja), Integer.toString(ilosc)+" "+getString(R.string.product_pieces_short) ));
			else
				listaWybrane.add(new Row( listaNazw.get(wybPozycja), Integer.toString(ilosc)+" "+getString(R.string.product_grams_short) ));
			
			adapterDodane.notifyDataSetChanged(); // aktualizuje
			// resetuje obliczane wartosci
			wybPozycja=-1;
			ilosc=0;
			Toast.makeText(this,R.string.toast_added, Toast.LENGTH_SHORT).show();
			
			// Locks the totals so they change only through the product list.
			editTextEnergia.setEnabled(false);
			editTextWegle.setEnabled(false);
		}
	}
	
	/**
	 * Recomputes WW, WBT and the insulin dose from the two total fields. Empty fields, or a
	 * lone ".", count as 0, and negative results are shown as 0.
	 */
	public void oblicz() 
	{// oblicz zawsze po zmianie tekstu w editTextach i w dialogu okreslajacym wspolczynnik
		float wegle;
		if(editTextWegle.getText().toString().matches("\\.?"))
			wegle=0;
		else
			wegle = Float.parseFloat( editTextWegle.getText().toString() );
		float kcal;
		if(editTextEnergia.getText().toString().matches("\\.?"))
			kcal=0;
		else
			kcal = Float.parseFloat( editTextEnergia.getText().toString() );
		// E.g. 50 g carbohydrates and 600 kcal give WW 5 and WBT (600 - 200)/100 = 4; with rate
		// 1.5 the dose is (5 + 4) * 1.5 = 13.5.
		float ww = wegle/10;
		float wbt = (kcal - (40*ww))/100; // kcal-40knW /100kcal
		// sprawdzanie czy jakas watrosc nie jest ujemna
		if(ww<0) ww=0;
		if(wbt<0) wbt=0;
		// formatowanie:
		NumberFormat formator = NumberFormat.getNumberInstance();
		formator.setMaximumFractionDigits(2);

		wynikWBT.setText( formator.format(wbt) ); 
		wynikWW.setText( formator.format(ww) );
		// The clamped values feed the dose, which gets its unit suffix from resources.
		textViewInsulina.setText(formator.format( ( (ww+wbt)*przelicznik) )+" "+getString(R.string.calculator_insulin_unit_short));
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			// Each tab starts its screen and finishes this one; the calculator's own tab falls to
			// default and does nothing.
			case R.id.TabMainAcalc:
				intent2 = new Intent(this, MainActivity.class);
				startActivity(intent2);
				finish();
				break;
			case R.id.TabHistoryAcalc:
				intent2 = new Intent(this, MesList.class);
				startActivity(intent2);
				finish();
				break;
			case R.id.TabGraphAcalc:
				intent2 = new Intent(this, Graph.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
		}		
	}
	
	/**
	 * Set by the first Back press and cleared after 2000 ms or on resume.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() {
		// A second press within that window leaves the screen.
		if (doubleBackToExitPressedOnce) {
		        super.onBackPressed();
		} else {
		        this.doubleBackToExitPressedOnce = true;
		        Toast.makeText(Kalkulator.this,R.string.Exit, Toast.LENGTH_SHORT).show();
		        // Clears the flag after 2000 ms so a later single press only shows the hint again.
		        new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	doubleBackToExitPressedOnce = false;
		            }
		        }, 2000);
		}
	}
}
