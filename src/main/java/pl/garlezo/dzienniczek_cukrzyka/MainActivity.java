/*
 * Runs the screen where a measurement is entered in mg/dL or mmol/L. Three digit wheels fill the
 * result field, the date and time buttons set DateInMill, and dialogs attach a measurement type,
 * tags, an insulin dose and a WW value before AddResult saves everything through DB. The unit
 * lives in unitBoolean, which is read from shared preferences in onCreate and onResume; it decides
 * how the wheels build the text and how AddResult parses it. A Timer task refreshes the date and
 * time every minute until the user picks one, and AddResult restarts it. Account dialogs keep the
 * current name in Acc_name, in shared preferences and in the action bar subtitle.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import pl.garlezo.dzienniczek_cukrzyka.suggestion.ActivitySuggestion;

public class MainActivity extends SherlockActivity implements OnClickListener{
	
	/* STATIC */
	static String Acc_name, //nazwa uzytkownika
		TagToRemove; //tag do usunięcia
	/**
	 * Tags confirmed with OK in the tags dialog. Each OK replaces the whole list. AddResult saves
	 * one tag row per entry and then clears it.
	 */
	static List<String> checkTags; //Tagi
	/**
	 * false means mg/dL: three whole digits. true means mmol/L: two digits, a point and one
	 * decimal. getUnitChoice exposes it to other classes.
	 */
	static boolean unitBoolean; // jednostki
	SharedPreferences settings; // preferencje
	/**
	 * Preference file that holds the current account under the key AccNAME. onCreate, setAcc and
	 * chooseAcc all use the same file and key.
	 */
	public static final String PREFS_NAME = "MyAccountChoice"; // preferencje
	/**
	 * Rebuilt from R.array.type each time chooseType opens.
	 */
	ArrayList<String> typeList; // rodzaj pomiaru
	ArrayList<String> items; // lista tagów
	TextView TvTags; // TagList
	Button TagMain, TagHistory, TagGraph, TagCalc; // Menu
	/**
	 * The same result in both units. wynikI is in mg/dL and wynikD in mmol/L. AddResult fills both
	 * from etResult and passes both to saveMes.
	 */
	static int wynikI; // wynik pomiaru
	static double wynikD; 
	/**
	 * Timestamp stored with the measurement. SetNowTime sets it to the current moment, and the two
	 * picker listeners set it from c.
	 */
	static long DateInMill=0; // data+czas w milisekundach
	/**
	 * Position in R.array.type chosen in chooseType. It starts at 10 and returns to 10 after each
	 * save.
	 */
	static int id_typ=10; // rodzaj pomiaru
	static float myValue = -0.75f;
	Calendar c; // Calendar do dat
	/**
	 * 0 for mg/dL and 1 for mmol/L. It is written by the first-run unit dialog and by AddResult.
	 */
	private static int UnitChoice; // jednostki
	/**
	 * Ids passed to showDialog. onCreateDialog and onPrepareDialog both switch on them.
	 */
	static final int DATE_DIALOG_ID = 999; // DatePicker
	static final int TIME_DIALOG_ID = 998; // TimePicker
	/**
	 * Filled by addAcc. user_email is also sent to the suggestion screen, where it is null until
	 * addAcc has run in this activity.
	 */
	int user_weight;
	String user_email;
	
	/* ADAPTERS */
	CustomList adapterTag; // lista do adaptera
	
	
	/* BUTTONS */
	Button bDate, // data do lejstrowanego pomiaru
		bTime, // czas do lejstrowanego pomiaru
		bSetResult; // dodaj pomiar
	
	/* EDIT TEXT */
	EditText etResult; //Wynik pomiaru
	
	/* TEXT VIEW */
	private TextView chooseType;
	/**
	 * jednostki miary
	 */
	private TextView editTextJednostki;
	/**
	 * Shows the dose chosen in addInsulin. AddResult parses it as a float and uses 0 when the text
	 * is empty or not a number.
	 */
	private TextView textViewInsulin;
	/**
	 * Shows the WW value from addWW or from the calculator result in onActivityResult. AddResult
	 * parses it the same way as the insulin dose.
	 */
	private TextView textViewWW;


	

	
/*
 * 
 * ---------------------------------------------------------------------------------------------------
 * VARIABLES
 * ---------------------------------------------------------------------------------------------------
 */
	/**
	 * True jeśli został naciśnięty przycisk BACK.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * Czy scrollem kręcono głównym kołem.
	 */
	private boolean wheelScrolled = false;
	
	
	/**
	 * Rok.
	 */
	int Year,
	/**
	 * Miesiąc.
	 */
	Month,
	/**
	 * Dzień.
	 */
	Day,
	/**
	 * Godzina.
	 */
	Hour,
	/**
	 * Minuta.
	 */
	Minute,
	/**
	 * Wynik.
	 */
	wynik;
	
	/**
	 * The file "preferences". onResume reads the key preferencesJednostki from it to pick up a
	 * unit chosen on another screen.
	 */
	private SharedPreferences preferences;
	TextView point; // Jednostki mmol/L we wskazniku
	ListView tagList;  // TagList
	ArrayList<String> dialogList; // lista do usuwania użytkownika
	/**
	 * The current minute-refresh task. A TimerTask that was cancelled or already scheduled cannot
	 * be scheduled again, so AddResult creates a new one each time it restarts the refresh.
	 */
	MyTimerTask myTask;
	/**
	 * One timer per activity, cancelled in onDestroy.
	 */
	Timer myTimer;
	
	 /**
	  * Writes etResult from the three wheels when a scroll starts and again when it finishes.
	  * Wheels at 1, 3, 5 give "135" in mg/dL or "13.5" in mmol/L. The leading "" makes every + a
	  * string join; without it the first two digits would be added as numbers. Wheels at 0, 9, 5
	  * give "095", which parseInt in AddResult reads as 95.
	  */
	 OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
         public void onScrollingStarted(WheelView wheel) {
                 wheelScrolled = true;
                 
                 if (unitBoolean==false) {
                     etResult.setText(""+getWheel(R.id.passw_1).getCurrentItem()+
                     		getWheel(R.id.passw_2).getCurrentItem() + getWheel(R.id.passw_3).getCurrentItem());
			
                 }
                 else {
                         etResult.setText(""+getWheel(R.id.passw_1).getCurrentItem()+getWheel(R.id.passw_2).getCurrentItem() + 
                         		"."+getWheel(R.id.passw_3).getCurrentItem());
                 }
         }
         public void onScrollingFinished(WheelView wheel) {
                 wheelScrolled = false;
                 if (unitBoolean==false) {
		                 etResult.setText(""+getWheel(R.id.passw_1).getCurrentItem()+
		                		getWheel(R.id.passw_2).getCurrentItem() + getWheel(R.id.passw_3).getCurrentItem());
		 			
		                 }
                 else {
                         etResult.setText(""+getWheel(R.id.passw_1).getCurrentItem()+getWheel(R.id.passw_2).getCurrentItem() + 
                         		"."+getWheel(R.id.passw_3).getCurrentItem());
                 }                  

         }
 };
 
 /**
  * Does nothing. initWheel registers it on each wheel next to scrolledListener, which does the
  * actual work.
  */
 private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
     public void onChanged(WheelView wheel, int oldValue, int newValue) {
     }
 };
 
 
	/**
	 *  Listener pola Data
	 */
     private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
         // The month from the picker is 0-based, hence Month+1 in the text. A part below 10 gets a
         // leading zero, so day 5 with month index 2 shows as "05/03/" followed by the year.
         public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                 Year=selectedYear;
                 Month=selectedMonth;
                 Day=selectedDay;

                 if((Month+1)<10 && Day<10){
                         bDate.setText("0"+ Day + "/0"+ (Month+1) + "/" + Year);
                 }else{
                         if((Month+1)<10)
                                 bDate.setText(Day + "/0"+ (Month+1) + "/" + Year);
                         else if(Day<10)
                             bDate.setText("0"+ Day + "/"+ (Month+1) + "/" + Year);
                         else bDate.setText(Day + "/"+ (Month+1) + "/" + Year);
                 }
                 
                 // Only the date fields of c change. The hour and minute already in c are kept, so
                 // DateInMill joins the new day to the earlier time.
                 c.set(Calendar.YEAR, Year);
      			c.set(Calendar.MONTH, Month);
      			c.set(Calendar.DAY_OF_MONTH, Day);
      			// As in onTimeSet: the minute refresh would put today back.
      			myTask.cancel();
      			
      			DateInMill = c.getTimeInMillis();
         }
     };
     
 	/**
 	 *  Listener pola Czas
 	 */
       private TimePickerDialog.OnTimeSetListener timePickerListener =
       new TimePickerDialog.OnTimeSetListener() {
               // Uses the same zero padding as the date. Hour 9 with minute 5 shows "09:05". The
               // values come in 24-hour form, as asked for in onCreateDialog.
               public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                       Hour=hourOfDay;
                       Minute=minute;
                      
                      if(Minute<10 && Hour <10){
                          bTime.setText("0"+ Hour + ":0" + Minute );
                      }else{
                              if(Minute<10)
                              	bTime.setText(Hour + ":0" + Minute );
                              else if(Hour<10)
                              	bTime.setText("0"+ Hour + ":" + Minute );
                              else bTime.setText(Hour + ":" + Minute );
                      }
                      
                      // Only hour and minute change. c still carries the date from SetNowTime or
                      // onDateSet, and the seconds left in c by SetNowTime.
                      c.set(Calendar.HOUR_OF_DAY, Hour);
	      			c.set(Calendar.MINUTE, Minute);
	      			// Cancelling stops the once-a-minute SetNowTime refresh. Without it, the next
	      			// tick would overwrite the chosen date and time and reset DateInMill to the
	      			// current moment.
	      			myTask.cancel();
	      			
	      			DateInMill = c.getTimeInMillis();
               }
       };
 
 


	/**
	 * Looks up the views and routes their clicks to onClick. It then fills the date and time, runs
	 * the first-launch setup, loads the account and unit, and starts the minute timer. SetNowTime
	 * must come after bDate and bTime are found, because it writes their text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 
		 // Each wheel shows the digits 0 to 9. They are set up before anything can scroll them.
		 initWheel(R.id.passw_1);
	     initWheel(R.id.passw_2);
	     initWheel(R.id.passw_3);
		
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // schowaj klawiaturę
		
		// TYPY POMIARU
		chooseType = (TextView) findViewById(R.id.TVTypes);
		chooseType.setOnClickListener(this);
		
		// MENU
		TagMain = (Button) findViewById(R.id.TabMainAmain);
		TagMain.setOnClickListener(this);		
		
		TagHistory = (Button) findViewById(R.id.TabHistoryAmain);
		TagHistory.setOnClickListener(this);
		
		TagGraph = (Button) findViewById(R.id.TabGraphAmain);
		TagGraph.setOnClickListener(this);
		
		TagCalc = (Button) findViewById(R.id.TabCalcAmain);
		TagCalc.setOnClickListener(this);
		
		// Kept for onResume, which reads the unit chosen on the settings screen from this file.
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		etResult = (EditText) findViewById(R.id.ET_resultMeasure); // Wynik pomiaru
		
		// DATE PICKER
		bDate = (Button) findViewById(R.id.bDate);
		bDate.setOnClickListener(this);

        textViewInsulin = (TextView) findViewById(R.activity_main.add_insulin_dose);
        textViewWW = (TextView) findViewById(R.activity_main.add_WW);
        textViewInsulin.setOnClickListener(this);
        textViewWW.setOnClickListener(this);

		// TIME PICKER
		bTime = (Button) findViewById(R.id.bTime);
		bTime.setOnClickListener(this);
		
		// SETUP NOW TIME 
		SetNowTime();
		
		bSetResult = (Button) findViewById(R.id.bSetResult);
		bSetResult.setOnClickListener(this);
		
		TvTags = (TextView) findViewById(R.id.TVTags);
		TvTags.setOnClickListener(this);
		
		// LISTA TAGÓW
		checkTags = new ArrayList<String>();
		// Tags() looks up a ListView with this same id inside its own dialog and fills that one,
		// not this one.
		tagList = (ListView) findViewById(R.id.ListViewTag); 
		
		// JEDNOSTKI
		editTextJednostki = (TextView) findViewById(R.id.textViewPomiar);
		
		
		
		
		/*
		 * ---------------------------------------------------------
		 * 
		 * - OBSŁUGA JEDNOSTEK-
		 * FIRST RUN
		 * 
		 * ---------------------------------------------------------
		 */
		
		 boolean firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("firstrun", true);
		 // When nothing is stored yet, the unit defaults to mg/dL (false).
		 unitBoolean= getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("unit", false);
		
	        // Runs on the first launch only. It stores the jezyk key, asks for a unit, marks the
	        // first run as done, creates the default user and stores 1.0 under przelicznik.
	        // dialog.show returns at once, so all of these steps complete before the user taps a
	        // unit button.
	        if (firstrun)
	        {
	        		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("jezyk", "pl").commit();
	                final Dialog dialog = new Dialog(this);
	                dialog.setContentView(R.layout.dialog_unit);
	                dialog.setTitle(R.string.units_choice_dialog_title);
	                Button bUnit1 = (Button) dialog.findViewById(R.id.bUnit1);
	                Button bUnit2 = (Button) dialog.findViewById(R.id.bUnit2);
	                // mg/dL keeps unitBoolean false, as read above. The flag is still written so
	                // later launches find it.
	                bUnit1.setOnClickListener(new OnClickListener(){
	                @Override
	                public void onClick(View arg0) {
	                        UnitChoice = 0;
	                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("unit", false).commit();
	                        editTextJednostki.setText("[mg/dL]");
	                        dialog.dismiss();
	                        
	                }
	                });
	                
	                // point is looked up further down in onCreate. A tap can only arrive after
	                // onCreate has returned, so point is set by then.
	                bUnit2.setOnClickListener(new OnClickListener(){
	                        @Override
	                        public void onClick(View arg0) {
	                                UnitChoice = 1;
	                                editTextJednostki.setText("[mmol/L]");
	                                point.setVisibility(View.VISIBLE);
	                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("unit", true).commit();
	                		        dialog.dismiss();
	                		        unitBoolean=true;

	                        }
	                        });
	                dialog.show();

	                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
			        DB info = new DB(getBaseContext());
				    String name = getString(R.string.default_user);
					info.saveFormData(name,"", 0, 0);
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putFloat("przelicznik", 1.0F).commit();

	                
	        }
	        
	        /*
			 * ---------------------------------------------------------
			 * KONIEC OBSŁUGI JEDNOSTEK
			 * FIRST RUN
			 * ---------------------------------------------------------
			 */   

        
        


		/*
		 * ---------------------------------------------------------
		 * OBSŁUGA WYBRANEGO KONTA
		 * ---------------------------------------------------------
		 */

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Falls back to the default user name when no account has been chosen yet, the same name
        // that the first run saves as a user.
        Acc_name  = settings.getString("AccNAME", getString(R.string.default_user)); //nazwa uzytkownika
        Log.d("acc name choice", Acc_name);
        
        // The subtitle always shows the current account. addAcc, chooseAcc and AskOption refresh
        // it through setActionBarSubtitle.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getResources().getString(R.string.meas_label_title));
        actionBar.setSubtitle(Acc_name);
        actionBar.setDisplayShowHomeEnabled(true);

		/*
		 * ---------------------------------------------------------
		 * KONIEC OBSŁUGI WYBRANEGO KONTA
		 * ---------------------------------------------------------
		 */
		point = (TextView) findViewById(R.activity_main.point);
		
		String unitch;
		
		// The unit label and the visible decimal point both follow the stored flag.
		if(unitBoolean==false){
			unitch = "mg/dL";
			point.setVisibility(View.GONE);
			
        }
        else
        {
        	unitch = "mmol/L";
        	point.setVisibility(View.VISIBLE);
        	point.setText(".");
        	
        }
		
		editTextJednostki.setText("["+ unitch +"]");

        // The first refresh comes one minute after start and then every minute. The task runs on
        // the Timer thread and hands SetNowTime to the UI thread.
        myTask = new MyTimerTask();
        myTimer = new Timer();
        myTimer.schedule(myTask, 60000, 60000);
    
	}
	
	/**
	 * The wheels are cyclic, so scrolling past 9 wraps to 0. changedListener does nothing here;
	 * scrolledListener writes etResult.
	 */
	private void initWheel(int id) {
        WheelView wheel = getWheel(id);
        wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
        wheel.setCurrentItem(0);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
		
	/**
	 * Assumes the id belongs to a WheelView in this activity's layout.
	 */
	private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
	}

	/**
	 * Replaces c with a fresh Calendar at the current moment, so a date or time picked earlier is
	 * dropped. DateInMill and the five int fields are all taken from it. Both buttons are then
	 * padded as in the picker listeners: hour 7, minute 3 gives "07:03".
	 */
	void SetNowTime() {
		c = Calendar.getInstance();
		DateInMill = c.getTimeInMillis();
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
        Day = c.get(Calendar.DAY_OF_MONTH);
        Hour = c.get(Calendar.HOUR_OF_DAY);
        Minute = c.get(Calendar.MINUTE);
        
        if ((Month + 1) < 10 && Day < 10) {
			bDate.setText("0" + Day + "/0" + (Month + 1) + "/"
					+ Year);
		} else {
			if ((Month + 1) < 10)
				bDate.setText(Day + "/0" + (Month + 1) + "/"
						+ Year);
			else if (Day < 10)
				bDate.setText("0" + Day + "/" + (Month + 1)
						+ "/" + Year);
			else
				bDate.setText(Day + "/" + (Month + 1) + "/"
						+ Year);
		}
        
        if (Minute < 10 && Hour < 10) {
			bTime.setText("0" + Hour + ":0" + Minute);
		} else {
			if (Minute < 10)
				bTime.setText(Hour + ":0" + Minute);
			else if (Hour < 10)
				bTime.setText("0" + Hour + ":" + Minute);
			else
				bTime.setText(Hour + ":" + Minute);
		}

	}

	/*
	 * ---------------------------------------------------------
	 * DODAWANIE NOWEGO UŻYTKOWNIKA
	 * ---------------------------------------------------------
	 */

	void addAcc() {
		// The email and weight fields are hidden, so the user enters only a name. An empty name
		// only shows a toast and leaves the dialog open.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.activity_form);
		dialog.setTitle(R.string.add_user_form_title);
		Button bAdd = (Button) dialog.findViewById(R.id.B_formularz_dalej); //Dodaj uzytkownika
		Button bClose = (Button) dialog.findViewById(R.id.B_formularz_Zamknij); //Zamknij
		final EditText ET_user_email = (EditText) dialog.findViewById(R.id.ET_user_email); //Email
		ET_user_email.setVisibility(View.GONE);
		final EditText ET_user_name = (EditText) dialog.findViewById(R.id.ET_user_name); //Nazwa uzytkownika
		final EditText ET_user_wegiht = (EditText) dialog.findViewById(R.id.ET_User_weight);
		ET_user_wegiht.setVisibility(View.GONE);

		
		bAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String name = ET_user_name.getText().toString();
				if(name.isEmpty())
				{
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.wrong_user_name, Toast.LENGTH_SHORT);
					toast.show();
				}
				else{
					Acc_name = name;
	                user_email = ET_user_email.getText().toString();
	                // An empty weight is stored as 0.
	                if (!ET_user_wegiht.getText().toString().isEmpty()){
		                user_weight = Integer.parseInt(ET_user_wegiht.getText().toString());	                	
	                }
	                else
	                	user_weight = 0;
	                DB info = new DB(getBaseContext());
				    info.saveFormData(Acc_name,user_email, 10, user_weight);
			        // The new account becomes the current one. It is saved to preferences, and the
			        // menu is rebuilt so onPrepareOptionsMenu can show the account switch now that
			        // more than one account exists. The subtitle is updated too.
			        setAcc(Acc_name);
			        invalidateOptionsMenu();
			        setActionBarSubtitle();
			        dialog.dismiss();
				}
			}
		});
		bClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/*
	 * ---------------------------------------------------------
	 * KONIEC DODAWANIA NOWEGO UŻYTKOWNIKA
	 * ---------------------------------------------------------
	 */

	public static String getAccName() {
		return Acc_name;
	}
	
	/**
	 * Static accessor for the unit flag: true means mmol/L.
	 */
	public static boolean getUnitChoice() {
		return unitBoolean;
	}
	
	
	/**
	 * Converts the text in etResult into both units and reads the optional insulin and WW values.
	 * It saves the measurement and its tags through DB, then resets the form, the type, the tags
	 * and the clock.
	 */
	void AddResult() {
		
		// Nothing is saved for an empty result, nor for a text that is not a number in the chosen
		// unit (a decimal one in mg/dL, or a lone "."): both get the same toast.
		if(!etResult.getText().toString().isEmpty())
		{
			try {
				if(unitBoolean==false){
					UnitChoice=0;
					wynikI = Integer.parseInt(etResult.getText().toString());
					// Dividing by 18.0 keeps the fraction: 135 mg/dL gives 7.5, where the int
					// division 135/18 would give 7.
					wynikD = wynikI / 18.0;
				}else{
					UnitChoice=1;
					wynikD = Double.parseDouble(etResult.getText().toString());
					// Rounded to the nearest mg/dL: 7.5 mmol/L becomes 135 and 5.55 becomes 100 (99.9).
					wynikI = (int) Math.round(wynikD * 18);
				}
			} catch (NumberFormatException nfe) {
				Toast.makeText(getBaseContext(),R.string.toast_meas_input_meas, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Empty or non-numeric text leaves a value at 0; the save goes ahead.
			String insulinString = textViewInsulin.getText().toString();
			String WWString = textViewWW.getText().toString();
			
			float insulin = 0;
			float WW = 0;
			
			try {
				insulin = Float.parseFloat(insulinString);
			} catch (NumberFormatException nfe) {}

			try {
				WW = Float.parseFloat(WWString);
			} catch (NumberFormatException nfe) {}
			
			DB info = new DB(this);
			// saveMes returns the id of the new row. Each chosen tag is linked to the measurement
			// through that id.
			long id_mes = info.saveMes(Acc_name, DateInMill, wynikI, wynikD, id_typ, insulin, WW);
			
			for(int i = 0;i<checkTags.size();i++)
			{
				info.saveMesTagIds(id_mes, checkTags.get(i), Acc_name);
			}
				
			Toast toast = Toast.makeText(getBaseContext(),R.string.toast_meas_added, Toast.LENGTH_SHORT);
			toast.show();
			
			// Clears the form so the next measurement starts empty.
			TvTags.setText("");
			
			// Both value fields shrink to 50 dp. The value dialogs widen a filled field to 96 dp.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			textViewInsulin.setText("");
			textViewWW.setText("");
			textViewInsulin.getLayoutParams().width = px;
			textViewWW.getLayoutParams().width = px;
			textViewInsulin.requestLayout();
			textViewWW.requestLayout();
			chooseType.setText("");
			// The type returns to its starting value and its label is cleared.
			id_typ = 10;
			// Both lists are cleared, so the next tags dialog starts with nothing ticked and
			// AddResult saves no stale tags.
			checkTags.clear();
			itemChecked.clear();
			// Calling run() directly still works after cancel(), but it only posts one SetNowTime
			// to the UI thread, so the minute schedule that a picked date or time stopped is
			// started again.
			myTask.run();
			// Sets the buttons and DateInMill to the current moment again, dropping any picked
			// date or time.
			SetNowTime();
			// The old task is cancelled and a new one is scheduled, because a TimerTask cannot be
			// scheduled twice. The next refresh comes one minute from now.
			myTask.cancel();
			myTask = new MyTimerTask();
			myTimer.schedule(myTask, 60000, 60000);
		}
		else
		{
			Toast toast = Toast.makeText(getBaseContext(),R.string.toast_meas_input_meas, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Applies a unit picked on the settings screen. The "preferences" file holds it as the exact
	 * text "[mg/dL]" or "[mmol/L]". Any other value, including the default returned when the key
	 * is missing, leaves the unit as it is. A match is copied into the PREFERENCE file and into
	 * unitBoolean.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        // After returning to this screen, Back must again be pressed twice to leave.
        doubleBackToExitPressedOnce = false;
        
        String unitch1;
        unitch1=preferences.getString("preferencesJednostki", "BLAD");
        if(unitch1.equals("[mg/dL]"))
        {
			// A result entered in mmol/L is cleared, as it means another number in mg/dL.
			if(unitBoolean) etResult.setText("");
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("unit", false).commit();
	        // Read back right after the commit, so the default given here does not decide the
	        // result.
	        unitBoolean= getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("unit", true);
	        editTextJednostki.setText("[mg/dL]");
	        point.setVisibility(View.GONE);
	        
        }
        else if(unitch1.equals("[mmol/L]"))
        {
			if(!unitBoolean) etResult.setText("");
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("unit", true).commit();
	        unitBoolean= getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("unit", true);
	        editTextJednostki.setText("[mmol/L]");
	        point.setVisibility(View.VISIBLE);
	        point.setText(".");
        	
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// DateInMill is static: a finished screen's timer must not reset it.
		myTimer.cancel();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		// showDialog builds each dialog once per id and then reuses it. onPrepareDialog sets the
		// current date and time on it at each opening.
		case DATE_DIALOG_ID:
			// Opens on Year, Month, Day, with the month 0-based as DatePickerDialog expects.
			alertDialog = new DatePickerDialog(this, datePickerListener,
					Year, Month, Day);
			break;
			
		case TIME_DIALOG_ID:
			
			// true selects the 24-hour view, matching the hour text written into bTime.
			alertDialog=new TimePickerDialog(this, timePickerListener, Hour, Minute, true);
		    break;
			
			
		}
		return alertDialog;
	}

	/**
	 * Runs at every showDialog. A reused dialog therefore shows the latest values, for example
	 * after the minute refresh has moved Minute on.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DATE_DIALOG_ID)
			((DatePickerDialog) dialog).updateDate(Year, Month, Day);
		else if (id == TIME_DIALOG_ID)
			((TimePickerDialog) dialog).updateTime(Hour, Minute);
	}
	
	 /**
	  * Hides the account switch when DB lists a single account, since there is nothing to switch
	  * to. addAcc calls invalidateOptionsMenu so this check runs again.
	  */
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
		 DB info = new DB(this);
		 Log.d("ilosc uzytkownikow",info.getAccNames().size() + "");
		 MenuItem item = menu.findItem(R.id.main_menu_acc);
		 if(info.getAccNames().size()==1)
			 item.setVisible(false);
		 else
			 item.setVisible(true);
		 return super.onPrepareOptionsMenu(menu);
	 }
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		
		
		return true;
	}
	
	/**
	 * Returns true for every item it handles. The default case sits among the others, but Java
	 * still uses it only when no case label matches; it returns false so the framework can handle
	 * the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch ( item.getItemId() )
		{
		case( R.id.action_settings ):
			Intent settings = new Intent(MainActivity.this,
					Ustawienia.class);
			startActivity(settings);
			break;
		
		case( R.id.action_suggestion ):
			Intent suggestion = new Intent(MainActivity.this, ActivitySuggestion.class);
			Bundle b = new Bundle();

			// The suggestion screen receives the email in the Bundle under the key "email".
			b.putString("email",user_email);
			suggestion.putExtras(b);
			startActivity(suggestion);
			break;
			
		// Opens the store page through launchMarket, which reports a toast when no app can open
		// it.
		case ( R.id.main_menu_rateApp):
			launchMarket();
			break;
			
		case( R.id.main_menu_addAcc ):		
			addAcc();
			break;
			
		case( R.id.main_menu_acc ):
			chooseAcc();
			break;
			
		case( R.action_bar.meas_history ):
			Intent intent2 = new Intent(getBaseContext(),
					ResultHbDialog.class);
			startActivity(intent2);
			break;
		default:
			result = false;
			break;
			
		case( R.main_menu.about_app ):
			Intent info = new Intent(this, About.class);
			startActivity(info);
			break;
			
		case( R.main_menu.help ):
			Intent help = new Intent(this, Help.class);
			startActivity(help);
			break;
		}
		return result;

		
	}

	
	/**
	 * The first Back only shows a toast and arms a flag for 2000 ms. A second Back within that
	 * window runs the normal Back handling, which finishes the activity.
	 */
	@Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.Exit, Toast.LENGTH_SHORT).show();

            // The Handler is created on the UI thread, so the flag is reset on that thread too.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }
	
	//zapis aktualnego uzytkownika
	public void setAcc(String name) {
		  // Uses the same file and key that onCreate reads, so the current account is kept after a
		  // restart.
		  SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putString("AccNAME", name);
		  editor.commit();
	}
	
	/**
	 * Builds the confirm dialog for deleting the account at pos in dialogList. ad is the account
	 * list dialog; it gets a new adapter after a delete so it stays open with the remaining names.
	 */
	private AlertDialog AskOption(final int pos /* lista użytkowników*/, final AlertDialog ad)
	{
		AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder(this);
		myQuittingDialogBox
	                //set message
	                .setMessage("Czy chcesz usunąć użytkownika " + dialogList.get(pos) + "?")
	                //set option buttons
	                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {//the YES button deletes the user
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// The last remaining account cannot be deleted; a toast says so
	                    	// instead.
	                    	if(dialogList.size()>1)
	                    	{
		                    	DB db = new DB(getBaseContext());
		                    	db.deleteUser(dialogList.get(pos));
		                    	
		                    	//jeśli w czasie usuwania użytkownik jest wybrany
		                    	if(Acc_name.equals(dialogList.get(pos)))
		                    	{
		                    		// When the deleted account was the current one, the first name
		                    		// DB now lists becomes current and is saved.
		                    		Acc_name = db.getAccNames().get(0);
		                    		setAcc(Acc_name);
		                    		
		                    	}
		                    	
		                    	// The name is removed from dialogList as well, so tap positions in
		                    	// chooseAcc match the new adapter.
		                    	dialogList.remove(pos);
		                    	setActionBarSubtitle();
	                    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,
	                    			      android.R.layout.simple_list_item_single_choice,
	                    			      dialogList);
	                    		ad.getListView().setAdapter(adapter);
	                    		
	                    	}
	                    	else
	                    	{
	                    		Toast.makeText(MainActivity.this, "Musi pozostać co najmniej jeden użytkownik", Toast.LENGTH_LONG).show();
	                    	}
	                    	
	                    }   

	                })
	                 

	                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {//the NO button and performs no action and closes dialog box
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	                .create();
					return myQuittingDialogBox.create();
	}
	
	/*
	 * ---------------------------------------------------------
	 * LISTA UŻYTKOWNIKÓW
	 * ---------------------------------------------------------
	 */
	
	/*
	 * WYŚWIETLANIE LISTY UŻYTKOWNIKÓW WIBRALNIE
	 */
	
	 public void chooseAcc() {
	        // Lists the accounts from DB with none preselected (-1). A tap makes that account
	        // current; a long press asks whether to delete it.
	        AlertDialog.Builder adb = new AlertDialog.Builder(this);
	        adb.setTitle(R.string.meslist_dialog_title);
	        DB db = new DB(getBaseContext());
	        dialogList = db.getAccNames();
	        final String[] itemsArray = dialogList.toArray(new String[dialogList.size()]);
	       
	        adb.setSingleChoiceItems(itemsArray,-1, new DialogInterface.OnClickListener() {
	        	
	        	

	            @Override
	            public void onClick(DialogInterface dialog, int witchButtonClicked) {
	            	
	            	// Reads dialogList, not itemsArray. After a delete in AskOption, positions
	            	// therefore still match the refreshed list.
	            	Acc_name = dialogList.get(witchButtonClicked);
					
					setActionBarSubtitle();
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					   SharedPreferences.Editor editor = settings.edit();
					   editor.putString("AccNAME", Acc_name);
					   editor.commit();
	            	dialog.dismiss();
	            }
	        });
	        
	  
	        
	        final AlertDialog ad = adb.create();
	        
	        // The dialog's list view is set up only once the dialog shows, so the long-press
	        // handler is attached in onShow.
	        ad.setOnShowListener(new OnShowListener() {
	        	@Override
	        	public void onShow(DialogInterface dialog) {
	        	    // 	get the listview
	        	    ListView lv = ad.getListView();

	        	    // 	set a onItemLongClickListener and implement your deletion function
	        	    lv.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
	                        
	                        AlertDialog dialog = AskOption(position, ad);
	                        dialog.show();
	                        
							// Returning true uses up the long press, so the list does not also
							// treat it as a tap that selects the account.
							return true;
						}
					});

	        	}
	        	});
	        
	        	
			
	        ad.show();
	    }
	

	/**
	 * Shows Acc_name under the title. Callers change Acc_name first.
	 */
	public void setActionBarSubtitle()
	{
		ActionBar ab = getSupportActionBar();
        ab.setSubtitle(Acc_name);
	}


	/**
	 * Opens this app's store page. If no app handles market: links, the ActivityNotFoundException
	 * is caught and reported with a toast.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("market://details?id=pl.garlezo.dzienniczek_cukrzyka");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
		}
	}
	
	
	//TAGI
		//dodawanie, usuwanie, wybieranie
		void Tags() {
			// The ticks start from scratch each time the dialog opens. getView then checks again
			// the tags already listed in TvTags. checkTags changes only on OK, so Anuluj keeps it.
			itemChecked.clear();
			// The dialog holds the tag list, a field and button for a new tag, and the OK and
			// cancel buttons.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_tags);
			dialog.setTitle(R.string.dialog_tags_title); //Tytul dialogu "Dodaj tag"
			// schowaj klawiaturę
	        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Button bAdd = (Button) dialog.findViewById(R.id.B_NewTagAdd); // Dodaj nowy TAG
			Button bCancel = (Button) dialog.findViewById(R.id.B_TagsCancel); // Anuluj button
			Button bOK = (Button) dialog.findViewById(R.id.B_TagsOK); // Wybierz TAGS
			
			final EditText ETnewTag = (EditText) dialog.findViewById(R.id.ETtagsNewTag); // Dodaj TAG
  

			//ADAPTER CUSTOM LISTA TAGÓW
	        DB db = new DB(this);
	        // Tags are stored per account, so only the current account's tags are listed.
	        items =  db.getTags(Acc_name);
	        final ListView tagList = (ListView) dialog.findViewById(R.id.ListViewTag);  
	        // The CustomList constructor adds one false per tag to itemChecked. Because the list
	        // was cleared above, position i in itemChecked matches tag i in items.
	        adapterTag = new CustomList(MainActivity.this, R.layout.list_tag_row, items);
	        tagList.setAdapter(adapterTag);
	        tagList.setOnItemLongClickListener(new OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
			          adb.setTitle(R.string.dialog_tags_delete_title);
			          // Stored in the static TagToRemove, so the Yes handler reads the name chosen
			          // by this long press.
			          TagToRemove = arg0.getItemAtPosition(arg2).toString();
			          adb.setMessage(getResources().getString(R.string.dialog_tags_delete_notice_pt1)+TagToRemove+" ?");
			          adb.setNegativeButton(R.string.no, null);
			          adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   // TAGI
			   				DB db = new DB(MainActivity.this);
			   				// After the delete, the list is reloaded and itemChecked is cleared,
			   				// so the new adapter builds one flag per remaining tag. Ticks made
			   				// before the delete are lost, except for tags already shown in TvTags,
			   				// which getView ticks again.
			   				db.deleteTag(TagToRemove, Acc_name);
			   				items =  db.getTags(Acc_name);	    
			   				itemChecked.clear();
			   		        adapterTag = new CustomList(MainActivity.this, R.layout.list_tag_row, items);
			   		        tagList.setAdapter(adapterTag);
			           }});
			          adb.show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			//DODAWANIE TAGÓW
			bAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name is refused with a toast. Any other name is saved for the
					// current account and the field is cleared.
					final String tagName = ETnewTag.getText().toString();

					if(tagName.isEmpty()){
						Toast toast = Toast.makeText(getBaseContext(),
								R.string.toast_tag_error_empty, Toast.LENGTH_SHORT);
						toast.show();
						itemChecked.clear();
					}else{
						DB info = new DB(getBaseContext());
						info.saveTag(tagName, Acc_name);
						ETnewTag.setText("");
						Toast toast = Toast.makeText(getBaseContext(), R.string.toast_tag_added, Toast.LENGTH_SHORT);
						toast.show();
						itemChecked.clear();

					}
					
					// Runs whether or not a tag was added. The list is reloaded and the adapter
					// rebuilt, so new flags line up with the new items.
					DB db = new DB(MainActivity.this);
			        items =  db.getTags(Acc_name);
			        final ListView tagList = (ListView) dialog.findViewById(R.id.ListViewTag);  
			        adapterTag = new CustomList(MainActivity.this, R.layout.list_tag_row, items);
			        tagList.setAdapter(adapterTag);
				}
			});
			//WYBIERANIE TAGÓW
			bOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	 
                	//wybrane tagi
			        checkTags = adapterTag.choseTags();
                    
                    StringBuilder builder = new StringBuilder();

					// Joins the tags with ", ", the separator getView splits TvTags on. ["a", "b"]
					// gives "a, b".
					for (int i = 0; i < checkTags.size(); i++) {
					        String tag = checkTags.get(i);
					        if (i == 0) 
					                builder.append(tag+"");
					        else 
					                builder.append(", "+tag);
					}
					final String result = builder.toString();
					
					TvTags.setText(result);
	                dialog.dismiss();
                }
         });
			//ANULOWANIE
			bCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// checkTags and TvTags keep the values they had before the dialog opened.
					dialog.dismiss();
				}
			});	
			dialog.show();
	     }	
	//TAGI KONIEC
	
	static ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	
	/**
	 * Adapter for the tags dialog. Each row's tick is kept by position in the shared itemChecked
	 * list, so ticks survive row reuse and choseTags can read them for rows scrolled off screen.
	 */
	class CustomList extends ArrayAdapter<String>
	{
		private ArrayList<String> items;
		Context context;
		
		
		public CustomList(Context context, int rowLayoutID, ArrayList<String> items) {
			super(context, rowLayoutID, items);
			this.items = items;
			this.context = context; 
			
			// Adds one false per tag. Every caller clears itemChecked first, so it ends up with
			// exactly one flag per item.
			for (int i = 0; i < this.getCount(); i++) {
				itemChecked.add(i, false);
				}
		}
		
	       @Override
	        public View getView(final int position, View convertView , ViewGroup parent) {
	            View view = convertView;
	            ViewHolder holder;


	            // A new row is inflated only when there is no view to reuse. Its views are cached
	            // in a ViewHolder kept as the row's tag.
	            if (view == null) {
	                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                view = inflater.inflate(R.layout.list_tag_row, parent, false);
	                holder = new ViewHolder();
	                holder.nazwa = (TextView) view.findViewById(R.id.TV_tagListItem);
	                holder.cBox = (CheckBox) view.findViewById(R.id.CB_tagListItem); 
	                view.setTag(holder);
	            } else {
	                // view already defined, retrieve view holder
	                holder = (ViewHolder) view.getTag();
	            }
	            
	            
	           holder.nazwa.setText(items.get(position));
	           
	           CheckBox cBox = (CheckBox) view.findViewById(R.id.CB_tagListItem);
	           
		        // A new listener is set on every getView call and captures this row's position. A
		        // reused row therefore writes to the flag of the tag it now shows.
		        cBox.setOnClickListener( new View.OnClickListener() 
		        {public void onClick(View v) 
		              {
		                  // Perform action on click 
		                  CheckBox cb = (CheckBox) v.findViewById(R.id.CB_tagListItem);
		                  
		                  // Only itemChecked changes here. It decides the final selection when OK
		                  // is pressed.
		                  if (cb.isChecked()) {
	        		           itemChecked.set(position, true);
	        		           
		                  } else if (!cb.isChecked()) {
		                	   itemChecked.set(position, false);
		                  }
		                   
	        	   }});
		        // A reused row shows this tag's own tick, not the one drawn in it before.
		        cBox.setChecked(itemChecked.get(position));
		        
		        // Splitting an empty TvTags gives one empty string. That matches no tag, since
		        // bAdd refuses empty names.
		        String tags = TvTags.getText().toString();
		        String[] tagsArray = tags.split(", ");
	    	    for(int i = 0; i < tagsArray.length; i++)
		        {
		        	// A tag already shown in TvTags is ticked. The OK button builds checkTags from
		        	// itemChecked.
		        	if (items.get(position).equals(tagsArray[i])) {
		        		cBox.setChecked(true);
		        		itemChecked.set(position, true);
					}
		        }
	           

	            return view;

	        }

	       
	       /**
	        * Walks itemChecked by index and returns the matching items in list order. It relies on
	        * itemChecked having exactly one flag per item.
	        */
	       List<String> choseTags(){
              
	           List<String> myTags = new ArrayList<String>();
	           
	           for(int i=0; i<itemChecked.size();i++){
	        	   if(itemChecked.get(i)){
	        		   myTags.add(items.get(i));
	        	   }
	           }
   
	       return myTags;
	          }
	       
	        /**
	         * Caches the row's views so a reused row skips the lookups.
	         */
	        private class ViewHolder {
	           CheckBox cBox;
	           TextView nazwa;
	        }

	}
	
	
	/*
	 * ---------------------------------------------------------
	 * LISTA RODZAJÓW POMIARÓW
	 * ---------------------------------------------------------
	 */
	
	/*
	 * WYŚWIETLANIE LISTY RODZAJÓW POMIARÓW WIBRALNIE
	 */
	
	public void chooseType() {
      // The tapped position goes straight into id_typ, so the order of R.array.type decides the
      // stored type value. No item is preselected.
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle(R.string.meas_choose_type);
      typeList = new ArrayList<String>();
      
      final String[] typ = getResources().getStringArray(R.array.type);
      for(String type:typ) typeList.add(type.toString());

      final String[] itemsArray = typeList.toArray(new String[typeList.size()]);
      
      adb.setSingleChoiceItems(itemsArray,-1, new DialogInterface.OnClickListener() {
      	
          @Override

          
          public void onClick(DialogInterface dialog, int witchButtonClicked) {
          	
          	id_typ = witchButtonClicked;
				chooseType.setText(typ[witchButtonClicked] + "");
          	dialog.dismiss();
          }
      });
      
      
      final AlertDialog ad = adb.create();
      
      ad.show();
  }

	
	//LISTA RODZAJÓW POMIARÓW KONIEC
	
	@Override
	public void onClick(View v) {
		// One handler for every view registered in onCreate. The history, graph and calculator
		// tabs start their screen and finish this one. The main tab does nothing, since this is
		// the main screen.
		if (v.getId() == R.id.bDate)
			showDialog(DATE_DIALOG_ID);
		else if (v.getId() == R.id.bTime)
			showDialog(TIME_DIALOG_ID);
		else if (v.getId() == R.id.bSetResult)
			AddResult();
		else if (v.getId() == R.id.TVTags)
			Tags();
		else if (v.getId() == R.id.TabMainAmain)
		{
			return;
		}else if (v.getId() == R.activity_main.add_insulin_dose) {
            addInsulin();
        } else if (v.getId() == R.activity_main.add_WW) {
            addWW();
        } else if (v.getId() == R.id.TabHistoryAmain)
		{
			Intent intent2 = new Intent(this, MesList.class);
			startActivity(intent2);
			finish();
		}else if (v.getId() == R.id.TabGraphAmain)
		{
			Intent intent2 = new Intent(this, Graph.class);
			startActivity(intent2);
			finish();
		}else if (v.getId() == R.id.TabCalcAmain)
		{
			Intent intent2 = new Intent(this, Kalkulator.class);
			startActivity(intent2);
			finish();
		}else  if (v.getId() == R.id.TVTypes)
		{
			chooseType();
		}
	}
	
	/**
	 * Lets the user set a WW value with a wheel or by typing, or open KalkulatorWW. The
	 * calculator's answer comes back through onActivityResult with request code 100, and the
	 * dialog closes when it opens.
	 */
	public void addWW() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_ww);
        dialog.setTitle(R.string.title_ww_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        Wheel wheel = (Wheel) dialog.findViewById(R.dialog_ww.wheel);
		Button button = (Button) dialog.findViewById(R.dialog_ww.button);
        LinearLayout layoutOpenCalculator = (LinearLayout) dialog.findViewById(R.dialog_ww.layout_open_calculator);
        Button openCalculator = (Button) dialog.findViewById(R.dialog_ww.btn_open_calculator);
        layoutOpenCalculator.setVisibility(View.VISIBLE);
        openCalculator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, KalkulatorWW.class);
                startActivityForResult(i, 100);
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewWW.setText(editText.getText().toString());
                Resources r = getResources();
                // matches("") is true only for empty text. An empty field gets 48 dp and a filled
                // one 96 dp.
                int width = editText.getText().toString().matches("") ? 48 : 96;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics());
                textViewWW.getLayoutParams().width = px;
                textViewWW.requestLayout();
                dialog.dismiss();
            }
        });
		wheel.setOnScrollListener(new Wheel.OnScrollListener() {
	            @Override
	            public void onScrollStarted(Wheel view, float touchScrollValue, int roundedScrollValue) {
	                // Turns the wheel position into tenths, offset by 100, and clamps anything
	                // below 0 to 0. Position 0 gives 10.0, 25 gives 12.5, and -100 gives 0.0.
	                float val = (roundedScrollValue + 100) / 10f;
	                if (val < 0) val = 0;
	                editText.setText(val + "");
	            }

	            @Override
	            public void onScrollFinished(Wheel view, float floatScrollValue, int roundedScrollValue) {
	                float val = (roundedScrollValue + 100) / 10f;
	                if (val < 0) val = 0;
	                editText.setText(val + "");
	            }

	            @Override
	            public void onScroll(Wheel view, float floatScrollValue, int roundedScrollValue) {
	                float val = (roundedScrollValue + 100) / 10f;
	                if (val < 0) val = 0;
	                editText.setText(val + "");
	            }
	        });
        
        dialog.show();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 100, the extra "wynik" is shown in textViewWW at the filled width. If data
		// is null, the NullPointerException is caught and the field stays as it was.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
                try {
                    textViewWW.setText(data.getStringExtra("wynik"));
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
                    textViewWW.getLayoutParams().width = px;
                    textViewWW.requestLayout();
                } catch (Exception ignore) {

                }
		}
	}

    /**
     * The same wheel-and-text dialog as addWW, without the calculator link. The button copies the
     * text into textViewInsulin and sizes it the same way.
     */
    public void addInsulin() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_insulin);
        dialog.setTitle(R.string.title_insulin_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        Wheel wheel = (Wheel) dialog.findViewById(R.dialog_insulin.wheel);
        Button button = (Button) dialog.findViewById(R.dialog_insulin.button);
		TextView textView = (TextView) dialog.findViewById(R.dialog_insulin.textView);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewInsulin.setText(editText.getText().toString());
                Resources r = getResources();
                int width = editText.getText().toString().matches("") ? 48 : 96;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics());
                textViewInsulin.getLayoutParams().width = px;
                textViewInsulin.requestLayout();
                dialog.dismiss();
            }
        });
        wheel.setOnScrollListener(new Wheel.OnScrollListener() {
            @Override
            public void onScrollStarted(Wheel view, float touchScrollValue, int roundedScrollValue) {
                // Uses an offset of 50 instead of 100. Position 0 gives 5.0, -50 gives 0.0, and
                // -60 gives -1.0, which is clamped to 0.
                float val = (roundedScrollValue + 50) / 10f;
                if (val < 0) val = 0;
                editText.setText(val + "");
            }

            @Override
            public void onScrollFinished(Wheel view, float floatScrollValue, int roundedScrollValue) {
                float val = (roundedScrollValue + 50) / 10f;
                if (val < 0) val = 0;
                editText.setText(val + "");
            }

            @Override
            public void onScroll(Wheel view, float floatScrollValue, int roundedScrollValue) {
                float val = (roundedScrollValue + 50) / 10f;
                if (val < 0) val = 0;
                editText.setText(val + "");
            }
        });

        dialog.show();
    }

	// co minutę odświeża bieżącą datę i czas
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask.run executes on the Timer thread, but views may only be changed on the UI
			// thread; runOnUiThread moves SetNowTime there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SetNowTime();
				}
			});
		}
	}
}
