/*
 * Shows the shared product list Kalkulator.listaProduktow in a ListView, narrowed by the text
 * typed in editText1, and lets the user add, edit and hide products through dialogs. Each change
 * is written through DBProducts and then applied to listaProduktow and the parallel name list
 * Kalkulator.listaNazw at the same index. After that the adapter is set again and the current
 * query is filtered again. Taps are mapped back to the shared lists by looking up the row's text
 * in listaNazw, so both lists must stay index-aligned, and with duplicate names the first match
 * wins.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Its list adapter wraps Kalkulator.listaProduktow itself, so the list shows the products the
 * dialogs below add, replace or remove once the filter runs again.
 */
public class ProductsBase extends SherlockListActivity {
	
	/**
	 * Built once in onCreate; its single CustomFilter is reused for every keystroke and after each
	 * add, edit or hide.
	 */
	private CustomAdapter adapter;
	/**
	 * Search box; its current text is applied again as the filter after each change to the lists,
	 * so a typed query stays in force.
	 */
	private EditText editText;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_base);
		getSupportActionBar().setTitle(R.string.title_activity_products);
		
		// Keeps the soft keyboard hidden when the window gets focus, so the list is visible until
		// the user taps the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Log.d("BAZA", Integer.toString(Kalkulator.listaProduktow.size()));
		// The adapter receives the shared list object, not a copy. simple_list_item_1 has a
		// TextView as its root, and getView and the click handlers cast the row to that type.
		adapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, Kalkulator.listaProduktow);
		
		setListAdapter(adapter);
		
		
		editText = (EditText)findViewById (R.id.editText1);
		
		editText.addTextChangedListener(new TextWatcher() {
		      public void afterTextChanged(Editable s) {
		    	  
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		        int count, int after) {
		    }

		    // Every text change starts a filter pass with the full current text; the Filter
		    // computes it off the UI thread and publishes the result back on it.
		    public void onTextChanged(CharSequence s, int start, int before,
		        int count) { adapter.getFilter().filter(s);
		    }
		    
		  });
    }
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.products_base, menu);
		return true;
	}
	
	/**
	 * Only the add action is handled; other items return false so the default handling still
	 * applies.
	 */
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
		switch (item.getItemId()) {
		case R.action_bar.action_addProduct:
			addNewProduct(); return true;
		default: 
			return false;
		} 
	}
	/**
	 * Opens the product dialog filled from listaProduktow.get(poz) for editing; poz must be a
	 * valid index into both listaProduktow and listaNazw, as the save writes both at that
	 * position.
	 */
	public void updateProduct(final int poz) {
		// Created per dialog and used only when the save button is pressed.
		final DBProducts db= new DBProducts(this);
		
        final Dialog dialog = new Dialog(ProductsBase.this);
            

            dialog.setContentView(R.layout.dialog_add_product);
            dialog.setTitle( R.string.product_edit );
            
            final TextView textViewPortionRatio = (TextView)dialog.findViewById( R.id.textViewPortionRatio );
            final CheckBox checkBox = (CheckBox)dialog.findViewById( R.id.checkBox1 );
            final EditText editTextPortionRatio = (EditText)dialog.findViewById( R.id.editTextPortionRatio );
            final EditText editTextName = (EditText)dialog.findViewById(R.id.editTextName);
            final EditText editTextCarbo = (EditText)dialog.findViewById(R.id.editTextCarbo);
            final EditText editTextKcal = (EditText)dialog.findViewById(R.id.editTextKcal);
            final EditText editTextFat = (EditText)dialog.findViewById(R.id.editTextFat);
            final EditText editTextProtein = (EditText)dialog.findViewById(R.id.editTextProtein);
            final Button buttonPositive = (Button)dialog.findViewById(R.id.buttonPositive);
            final Button buttonNegative = (Button)dialog.findViewById(R.id.buttonNegative);
            final Produkt produkt = Kalkulator.listaProduktow.get(poz);
            // A portionRatio of 0 means none: the box is unchecked and the ratio field hidden.
            // Otherwise the ratio is shown as a whole percent, so 0.25 appears as "25".
            if( produkt.getPortionRatio() == 0 )
            {
            	checkBox.setChecked( false );
		            textViewPortionRatio.setVisibility( View.GONE );
		            editTextPortionRatio.setVisibility( View.GONE );
            }
            else
            {
            	checkBox.setChecked( true );
	            	textViewPortionRatio.setVisibility( View.VISIBLE );
		            editTextPortionRatio.setVisibility( View.VISIBLE );
		            editTextPortionRatio.setText( Integer.toString( (int)( produkt.getPortionRatio() * 100) ) );
            }
            // Checking the box again refills the field from the stored ratio and drops any typed
            // value; unchecking only hides it. The save reads the checkbox state, not the field's
            // visibility.
            checkBox.setOnCheckedChangeListener
    		(
    				new OnCheckedChangeListener()
    				{
    					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    					{
    						if( isChecked )
    						{
    							textViewPortionRatio.setVisibility( View.VISIBLE );
    							editTextPortionRatio.setVisibility( View.VISIBLE );
    							editTextPortionRatio.setText( Integer.toString( (int)( produkt.getPortionRatio() * 100) ) );
    						}
    						else
    						{
    							textViewPortionRatio.setVisibility( View.GONE );
    				            editTextPortionRatio.setVisibility( View.GONE );
    						}
    					}
    				}
    		);
            // Float.toString fills the fields, so a value of 12 shows as "12.0".
            editTextName.setText(produkt.getName());
            editTextCarbo.setText(Float.toString(produkt.getWeglowodany()));
            editTextFat.setText(Float.toString(produkt.getTluszcze()));
            editTextKcal.setText(Float.toString(produkt.getKcal()));
            editTextProtein.setText(Float.toString(produkt.getBialko()));

            // The name field is disabled, so saving keeps the name, and the listaNazw entry that
            // rows are matched by stays the same.
            editTextName.setEnabled(false);
                    buttonPositive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            	// Carbo, name and kcal must be filled; protein and fat fall back
                            	// to 0 when empty, and an empty ratio field counts as 0.
                            	if (editTextCarbo.getText().toString().equals("") || editTextName.getText().toString().equals("") || editTextKcal.getText().toString().equals("")){
                            		Toast.makeText(ProductsBase.this, R.string.product_fill_required, Toast.LENGTH_SHORT).show();
                        		}
                        		else
                        		{
                        			// The ratio field holds a whole percent, parsed as an int and
                        			// turned into a fraction: "25" gives 0.25. With the box
                        			// unchecked the stored ratio is 0 whatever the field holds.
                        			int ratio;
		                    		if( editTextPortionRatio.getText().toString().equals("") )
		                    		{
		                    			ratio = 0;
		                    		}
		                    		else
		                    		{
		                    			ratio = Integer.parseInt( editTextPortionRatio.getText().toString() );
		                    		}
		                    		float portionRatio;
		                    		if( checkBox.isChecked() )
		                    		{
		                    			portionRatio = ratio / 100f;
		                    		}
		                    		else
		                    		{
		                    			portionRatio = 0;
		                    		}
		                    		float protein;
		                    		if( editTextProtein.getText().toString().equals("") )
		                    		{
		                    			protein = 0;
		                    		}
		                    		else
		                    		{
		                    			protein = Float.parseFloat(editTextProtein.getText().toString());
		                    		}
		                    		float fat;
		                    		if( editTextFat.getText().toString().equals("") )
		                    		{
		                    			fat = 0;
		                    		}
		                    		else
		                    		{
		                    			fat = Float.parseFloat(editTextFat.getText().toString());
		                    		}
                            		// updateFood's return value becomes the id of the replacement
                            		// Produkt; kind and kat are passed as empty strings.
                            		long id = db.updateFood(produkt.getID(), editTextName.getText().toString(), protein, Float.parseFloat(editTextCarbo.getText().toString()), fat, (int)Float.parseFloat(editTextKcal.getText().toString()),"","", portionRatio);
                            		Kalkulator.listaNazw.set(poz, editTextName.getText().toString());
                            		// The replacement keeps the old owner and has counter 0 and
                            		// sync 1. Its kcal is the parsed float, not the whole number
                            		// passed to updateFood, so a fractional value keeps its
                            		// fraction in memory.
                            		Kalkulator.listaProduktow.set(poz, new Produkt(id, editTextName.getText().toString(), protein, fat, Float.parseFloat(editTextCarbo.getText().toString()), Float.parseFloat(editTextKcal.getText().toString()),"","", produkt.getUserId(), 0, 1, portionRatio));
            						// Setting the adapter again and running the current query
            						// again rebuilds data from the changed shared list, so the
            						// edited row appears under the active filter.
            						ProductsBase.this.getListView().setAdapter(ProductsBase.this.adapter);
            						adapter.getFilter().filter(editText.getText().toString());
                            		dialog.dismiss();
                        		}       
                                
                            }
                    });
                    buttonNegative.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                    dialog.dismiss();
                            }
                    });
            dialog.show();
	}
	/**
	 * Shows a dialog titled with the product name that lists the four values under the
	 * product_carbohydrates, product_fats, product_proteins and product_calories labels. Each
	 * value is formatted for the default locale with at most two fraction digits: 12.5 shows as
	 * "12.5" and 3.0 as "3".
	 */
	public void showInfo(int pozycja){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Produkt produkt = Kalkulator.listaProduktow.get(pozycja);
		String name = produkt.getName();
		builder.setTitle(name);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

		        return;
		    }
		});
	    
		NumberFormat formator = NumberFormat.getNumberInstance();
		formator.setMaximumFractionDigits(2);
		final String[] items = {getString(R.string.product_carbohydrates), getString(R.string.product_fats), getString(R.string.product_proteins), getString(R.string.product_calories)};
		items[0] = items[0] + ": " + formator.format(produkt.getWeglowodany())+ " [g]";
		items[1] = items[1] + ": " + formator.format(produkt.getTluszcze())+ " [g]";
		items[2] = items[2] + ": " + formator.format(produkt.getBialko())+ " [g]";
		items[3] = items[3] + ": " + formator.format(produkt.getKcal())+ " [kcal]";
		
	    // Tapping a line does nothing beyond the default dismissal of the dialog.
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	 return;
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
		
		
	}
    /**
     * Opens the same dialog layout empty for a new product, with the portion ratio unchecked and
     * hidden.
     */
    public void addNewProduct() {
    		final DBProducts db= new DBProducts(this);
    		
            final Dialog dialog = new Dialog(ProductsBase.this);
                

                dialog.setContentView(R.layout.dialog_add_product);
                dialog.setTitle( R.string.product_add );
                
                final TextView textViewPortionRatio = (TextView)dialog.findViewById( R.id.textViewPortionRatio );
                final CheckBox checkBox = (CheckBox)dialog.findViewById( R.id.checkBox1 );
                final EditText editTextPortionRatio = (EditText)dialog.findViewById( R.id.editTextPortionRatio );
                final EditText editTextName = (EditText)dialog.findViewById(R.id.editTextName);
                final EditText editTextCarbo = (EditText)dialog.findViewById(R.id.editTextCarbo);
                final EditText editTextKcal = (EditText)dialog.findViewById(R.id.editTextKcal);
                final EditText editTextFat = (EditText)dialog.findViewById(R.id.editTextFat);
                final EditText editTextProtein = (EditText)dialog.findViewById(R.id.editTextProtein);
                final Button buttonPositive = (Button)dialog.findViewById(R.id.buttonPositive);
                final Button buttonNegative = (Button)dialog.findViewById(R.id.buttonNegative);
                textViewPortionRatio.setVisibility( View.GONE );
                editTextPortionRatio.setVisibility( View.GONE );
        		checkBox.setChecked(false);
                // Unlike the edit dialog, checking the box only shows the field and fills in
                // nothing.
                checkBox.setOnCheckedChangeListener
        		(
        				new OnCheckedChangeListener()
        				{
        					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        					{
        			    		if( isChecked )
        			    		{
        				            textViewPortionRatio.setVisibility( View.VISIBLE );
        				            editTextPortionRatio.setVisibility( View.VISIBLE );
        			    		} 
        			    		else
        			    		{
        				            textViewPortionRatio.setVisibility( View.GONE );
        				            editTextPortionRatio.setVisibility( View.GONE );
        			    		}
        					}
        				}
        		);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	// Same validation and parsing as the edit dialog: carbo, name and kcal
                        	// are required, protein, fat and ratio default to 0, and the ratio is
                        	// stored as percent / 100 only when the box is checked.
                        	if (editTextCarbo.getText().toString().equals("") || editTextName.getText().toString().equals("") || editTextKcal.getText().toString().equals("")){
                        		Toast.makeText(ProductsBase.this, R.string.product_fill_required, Toast.LENGTH_SHORT).show();
                    		}
                    		else
                    		{
                    			int ratio;
	                    		if( editTextPortionRatio.getText().toString().equals("") )
	                    		{
	                    			ratio = 0;
	                    		}
	                    		else
	                    		{
	                    			ratio = Integer.parseInt( editTextPortionRatio.getText().toString() );
	                    		}
	                    		float portionRatio;
	                    		if( checkBox.isChecked() )
	                    		{
	                    			portionRatio = ratio / 100f;
	                    		}
	                    		else
	                    		{
	                    			portionRatio = 0;
	                    		}
	                    		float protein;
	                    		if( editTextProtein.getText().toString().equals("") )
	                    		{
	                    			protein = 0;
	                    		}
	                    		else
	                    		{
	                    			protein = Float.parseFloat(editTextProtein.getText().toString());
	                    		}
	                    		float fat;
	                    		if( editTextFat.getText().toString().equals("") )
	                    		{
	                    			fat = 0;
	                    		}
	                    		else
	                    		{
	                    			fat = Float.parseFloat(editTextFat.getText().toString());
	                    		}
                        		// As in the edit dialog, kcal is stored whole: "120.5" becomes 120.
                        		long id = db.addFood(editTextName.getText().toString(), protein, Float.parseFloat(editTextCarbo.getText().toString()), fat, (int)Float.parseFloat(editTextKcal.getText().toString()),"","", portionRatio);
                        		// The new product goes to index 0 of both shared lists so they
                        		// stay aligned; its owner is MainActivity.getAccName(), so with a
                        		// non-empty account it is drawn blue.
                        		Kalkulator.listaProduktow.add(0, new Produkt (id, editTextName.getText().toString(), protein, fat, Float.parseFloat(editTextCarbo.getText().toString()), Float.parseFloat(editTextKcal.getText().toString()),"","", MainActivity.getAccName(), 0, 1, portionRatio));
                        		Kalkulator.listaNazw.add(0, editTextName.getText().toString());
        						// Filtering again with the current query puts the new product into
        						// data if its name matches.
        						ProductsBase.this.getListView().setAdapter(ProductsBase.this.adapter);
        						adapter.getFilter().filter(editText.getText().toString());
                        		dialog.dismiss();
                    		}
        					
                            
                        }
                });
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                dialog.dismiss();
                        }
                });
            dialog.show();
    }

    
    
	    /**
	     * Keeps its own data reference, which starts as the shared list and is replaced by each
	     * filter result; getCount, getItem and getView read data rather than the list passed to
	     * ArrayAdapter.
	     */
	    @SuppressWarnings("rawtypes")
		class CustomAdapter extends ArrayAdapter<Produkt> implements Filterable{
			private ArrayList<Produkt> data = null;
		    private int layoutResourceId;
		    private Context context;
		    private Filter filter;
	
		    @SuppressWarnings("unchecked")
			public CustomAdapter(Context context, int layoutResourceId, ArrayList<Produkt> data) {
		        super(context, layoutResourceId, data);
		        this.layoutResourceId = layoutResourceId;
		        this.context = context;
		        this.data = data;
	
		    }
	
		    public int getCount() {
		    	return data.size();
		    }
		    public Produkt getItem (int position){
		    	return data.get(position);
		    }
	
		    public Filter getFilter (){
		    	// Created lazily and kept, so every query goes through one CustomFilter.
		    	if(filter == null) filter = new CustomFilter();
		    	return filter;
		    }
		    public void notifyDataSetChanged(){
		    	super.notifyDataSetChanged();
		    }
		    
	
		    /**
		     * Reuses recycled rows through a RowHolder stored as the view tag, so the cast to
		     * TextView runs only when a row is inflated.
		     */
		    @SuppressWarnings("unchecked")
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View row = convertView;
		        RowHolder holder = null;
	
		        if (row == null) {
		            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		            row = inflater.inflate(layoutResourceId, parent, false);
	
		            holder = new RowHolder();
		            holder.textView1 = (TextView) row;
	
		            row.setTag(holder);
		        }
		        else {
		            holder = (RowHolder) row.getTag();
		        }
	
		        Produkt object = data.get(position);
		        holder.textView1.setText(object.getName());
		        
		        // Products with an owner are shown in blue
		        if (object.getUserId() != null && object.getUserId().equals("")==false) {
		        	holder.textView1.setTextColor(Color.BLUE);
		        }
		        else {
		        	holder.textView1.setTextColor(Color.BLACK);
		        }
		         

		         // Each getView call installs fresh listeners on the ListView, replacing the
		         // earlier ones. They find the product by the tapped row's text, because position
		         // counts rows of the filtered data, while updateProduct and the delete need the
		         // index in the shared lists.
		         ListView listView = ProductsBase.this.getListView();
			          listView.setOnItemClickListener(new OnItemClickListener() {
			           public void onItemClick(AdapterView<?> parent, View view,
			           int position, long id) {
						
			            final TextView text = (TextView) view;
			            // For example, with the query "juice" a product shown at position 0 may
			            // sit at index 7 in listaNazw; indexOf then returns 7.
			            int pozycja = Kalkulator.listaNazw.indexOf(text.getText().toString());

			            updateProduct(pozycja);
			           }
			          });
		         listView.setOnItemLongClickListener(new OnItemLongClickListener() {
		        	 // A long press asks for confirmation; on yes the product's id is passed with
		        	 // the account name to saveHiddenProduct, and the product is removed from both
		        	 // lists at the same index.
		        	 public boolean onItemLongClick(AdapterView<?> l, final View view, int position, long id) {
		        		 AlertDialog.Builder builder = new AlertDialog.Builder(ProductsBase.this);
		        		 builder.setMessage(R.string.product_delete_ask);
		        		 builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        		           public void onClick(DialogInterface dialog, int which) {
		        		             TextView nazwa = (TextView) view;
		        		             int pozycja = Kalkulator.listaNazw.indexOf(nazwa.getText().toString());
		        		             DBProducts db = new DBProducts(ProductsBase.this);
		        						db.saveHiddenProduct(Kalkulator.listaProduktow.get(pozycja).getID(), MainActivity.getAccName());
		        						Kalkulator.listaProduktow.remove(pozycja);
		        						Kalkulator.listaNazw.remove(pozycja);
		        						getListView().setAdapter(adapter);
		        						// A typed filter is run again, so the list drops the product.
		        						adapter.getFilter().filter(editText.getText().toString());
		        		           }
		        		       });
		        		       builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        		           public void onClick(DialogInterface dialog, int id) {
		        		           }
		        		       });
		        		       AlertDialog alert = builder.create();
		        		       alert.show();
		         // Returning true consumes the long press, so the item click handler does not also
		         // open the edit dialog.
		         return true;
		      }
		        });
		         return row;
		    }
		    
		    /**
		     * Filters by product name; performFiltering runs off the UI thread and publishResults
		     * runs on it.
		     */
		    private class CustomFilter extends Filter{

		    	@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
		    	protected FilterResults performFiltering(CharSequence constraint) {
		    		// Matching is a case-insensitive substring test on the name: "App" matches
		    		// "apple juice". It searches the whole shared list, not the last result.
		    		Filter.FilterResults results = new Filter.FilterResults();
		    		if(constraint != null && constraint.length()!=0){
		    			// Matches keep the shared list's order, so a product added at index 0
		    			// comes first.
		    			ArrayList<Produkt> newValues = new ArrayList();
		    			for (int i = 0; i < Kalkulator.listaProduktow.size(); i++){
		    				Produkt item = Kalkulator.listaProduktow.get(i);
		    				if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
		    					newValues.add(item);
		    			}
		    	           results.values = newValues;
		    	           results.count = newValues.size();
		    		}
		    		else {
		    			// An empty query shows the shared list itself again.
		    			results.values = Kalkulator.listaProduktow;
		    	           results.count = Kalkulator.listaProduktow.size();
		    		}
		    		return results;
		    	}

		    	@SuppressWarnings("unchecked")
				@Override
		    	protected void publishResults(CharSequence constraint,
		    			FilterResults results) {
		    		// When nothing matches, data becomes the empty result and the view is
		    		// invalidated.
		    		data = (ArrayList<Produkt>) results.values;
		    		if(results.count > 0){
		    	           notifyDataSetChanged();
		    		}
		    		else {
		    			notifyDataSetInvalidated();
		    		}

		    	}



		    }
	    
	    
	   }

	   /**
	    * Caches a row's TextView in the row's tag; only textView1 is used, and it holds the row
	    * view itself.
	    */
	   static class RowHolder {
	        public TextView textView1;
	    }
}
