/*
 * Binds a list of Row objects to two-text rows, doing the same work as Ustawienia.RowAdapter but
 * reading from an ArrayList instead of an array. It reuses Ustawienia.RowHolder, so its layout
 * needs textView1 and textView2. The context must be an Activity, since getView casts it to get
 * the inflater.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class dodaneAdapter extends ArrayAdapter<Row> {

	Context context;
	int layoutResourceId;
    ArrayList<Row> data = null;

   
    public dodaneAdapter(Context context, int textViewResourceId, ArrayList<Row> objects) {
        
    	super(context, textViewResourceId, objects);

        this.layoutResourceId = textViewResourceId;
        this.context = context;
        // The same list is handed to the superclass, so getView reads the entries the adapter
        // counts.
        this.data = objects;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        
        Ustawienia.RowHolder holder = null;
       
        if(row == null) 
        {
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new Ustawienia.RowHolder();
         
            holder.textView1 = (TextView)row.findViewById(R.id.textView1);
            holder.textView2 = (TextView)row.findViewById(R.id.textView2);
           
            row.setTag(holder);
        }
        else
        {
            holder = (Ustawienia.RowHolder)row.getTag();
        }
       
        Row object = data.get(position);       

        holder.textView1.setText(object.getValue1());
        holder.textView2.setText(object.getValue2());        
       
        return row;
    }
    
	
}
