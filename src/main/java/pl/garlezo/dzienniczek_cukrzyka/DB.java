/*
 * Keeps per-account diary data in one SQLite file through Android's SQLiteOpenHelper. The data
 * covers accounts, timed measurements with insulina and ww values, separate HB results, tags and
 * their links to measurements, and food products with a per-user hidden list. Each table ties rows
 * to an account by storing the account name as text, so removing an account means deleting by that
 * name table by table. Almost every method opens a writable handle into the shared sqlDb field,
 * runs one statement or query, copies cursor rows into lists or MesObject instances, then closes
 * the cursor and the handle. Tags reach a measurement through the row id that saveMes returns,
 * which callers later pass to saveMesTagIds.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One helper both defines the schema and serves every read and write, with no handle kept open
 * from one method call to the next.
 */
public class DB extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for files stored under a lower
	 * number, and onUpgrade only handles the step from below 2.
	 */
	private static final int DATABASE_VERSION = 2;	
	/**
	 * Shared handle that openDb replaces on each call. Every method that calls openDb closes the
	 * handle before returning, so the handle is valid only during that method's run.
	 */
	SQLiteDatabase sqlDb;	
	private static final String DATABASE_NAME = "baza.db";
	private static final String TABLE_USER = "tableUser";
	private static final String TABLE_MES = "tableMes";
	private static final String TABLE_TAGS = "tableTags";
	private static final String TABLE_TAGS_MES = "tableTagsMes";
	private static final String TABLE_FOOD = "tableFood";
	private static final String TABLE_HIDDEN_FOOD = "tableHidden";
	private static final String ROW_ID = "id";
	private static final String ROW_ID2 = "id2";	
	private static final String ACC_TAG = "accTag";
	private static final String ACCOUNT_USR = "name";
	private static final String TAG_NAME = "tagName";	
	private static final String ROW_ID_TAG = "rowIdTag";
	private static final String MES_ID = "mesId";
	private static final String ROW_ID_TAG_MES = "rowIdTagMes";
	/**
	 * Holds the same column text as ACCOUNT_USR, so both the user table and the measurement table
	 * keep the account in a column called name.
	 */
	private static final String ACCOUNT_MES = "name";
	private static final String TAG_NAME_TAGS_MES = "tagNameTagsMes";
	private static final String ACC_TAGS_MES = "accTagsMes";	
	private static final String USR_NAME = "usrName";
	private static final String EMAIL = "email";
	private static final String AGE = "age";
	private static final String WEIGHT = "weight";
	private static final String DATE = "date";
	private static final String RESULT1 = "result1";
	private static final String RESULT2 = "result2";	
	private static final String TYPE = "type";
	private static final String INSULINA = "insulina";
	private static final String WW = "ww";
	private static final String FOOD_PRODUCT = "foodProduct";
	private static final String FOOD_PROTEIN = "protein";
	private static final String FOOD_FAT = "fat";
	private static final String FOOD_CARBO = "carbo";
	private static final String FOOD_KCAL = "kcal";
	private static final String FOOD_CATEGORY = "category";
	private static final String FOOD_KIND = "kind";
	private static final String FOOD_USER_ID = "foodUserId";
	private static final String FOOD_COUNTER = "counter";
	private static final String FOOD_SYNC = "sync";
	private static final String FOOD_HIDE = "hide";
	private static final String FOOD_ROW_ID = "foodRowId";
	private static final String HIDDEN_ROW_ID = "hiddenRowId";
	private static final String HIDDEN_PRODUCT_ID = "hiddenProductId";
	private static final String HIDDEN_USER = "hiddenUser";
	//a month = 2678400000 milisek
	private static final long month = 2678400000l;
	//a day= 86400000
	private static final int day=86399999;
	
	

    /**
     * HB results live in their own table with prefixed column names. It has no insulina or ww
     * columns and no upgrade step.
     */
    private static final String TABLE_HB = "hb_tableHb";
    private static final String HB_ROW_ID = "hb_id";
    private static final String HB_RESULT = "hb_result";
    private static final String HB_DATE = "hb_date";
    private static final String HB_ACCOUNT = "hb_name";
    
	/**
	 * Only registers the file name and version. The file is created or upgraded on the first
	 * getWritableDatabase call, which happens in openDb.
	 */
	public DB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	//TWORZENIE BAZ DANYCH	
    @Override
	public void onCreate(SQLiteDatabase db) {
		// TWORZENIE BAZY UZYTKOWNIKOW
    	String CREATE_USR = "CREATE TABLE " + TABLE_USER + "("
				+ ROW_ID
				+ " INTEGER PRIMARY KEY, "
				+ ACCOUNT_USR
				+ " TEXT,"
				+ USR_NAME
				+ " TEXT,"
				+ EMAIL
				+ " TEXT,"
				+ AGE
				+ " INTEGER,"
				+ WEIGHT
				+ " INTEGER"
				+ ")";
		// TWORZENIE BAZY WYNIKÓW
		String CREATE_MES = "CREATE TABLE " + TABLE_MES + "("
				+ ROW_ID2
				+ " INTEGER PRIMARY KEY, "
				+ ACCOUNT_MES
				+ " TEXT, "
				+ DATE
				+ " INTEGER, "
				+ RESULT1
				+ " INTEGER, "
				+ RESULT2
				+ " REAL, "
				+ TYPE
				+ " INTEGER, "
				+ INSULINA
				+ " REAL, "
				+ WW
				+ " REAL, "
				+ "UNIQUE("+ DATE + ") ON CONFLICT IGNORE)";
		// TWORZENIE BAZY WYNIKÓW HB
		String CREATE_HB = "CREATE TABLE " + TABLE_HB + "("
				+ HB_ROW_ID
				+ " INTEGER PRIMARY KEY, "
				+ HB_RESULT
				+ " REAL, "
				+ HB_ACCOUNT
				+ " TEXT,"
				+ HB_DATE
				+ " INTEGER, UNIQUE("+ HB_DATE + ") ON CONFLICT IGNORE)";
		// TWORZENIE TABELI Z TAGAMI		
		String CREATE_TAG = "CREATE TABLE " + TABLE_TAGS
				+"("
				+ ROW_ID_TAG
				+ " INTEGER PRIMARY KEY, "
				+ TAG_NAME
				+ " TEXT NOT NULL, "
				+ ACC_TAG
				+ " TEXT, UNIQUE(" + TAG_NAME + ", " + ACC_TAG + ") ON CONFLICT IGNORE"
				+ ")";
		// TWORZENIE TABELI Z TAGAMI DO WYNIKÓW
		String CREATE_TAGS_MES = "CREATE TABLE " + TABLE_TAGS_MES
				+"("
				+ ROW_ID_TAG_MES
				+ " INTEGER PRIMARY KEY, "
				+ MES_ID
				+ " INTEGER, "
				+ TAG_NAME_TAGS_MES
				+ " STRING, "
				+ ACC_TAGS_MES
				+ " STRING"
				+ ")";
		
		// Food rows hold nutrient values per product plus counter, sync and hide integers, which
		// addFood and addProductsFromList set to 0, 1 and 0 on insert.
		String CREATE_FOOD = "CREATE TABLE " + TABLE_FOOD
				+"("
				+ FOOD_ROW_ID
				+ " INTEGER PRIMARY KEY, "
				+ FOOD_PRODUCT
				+ " TEXT,"
				+ FOOD_PROTEIN
				+ " REAL, "
				+ FOOD_FAT
				+ " REAL, "
				+ FOOD_CARBO
				+ " REAL,"
				+ FOOD_KCAL
				+ " INTEGER,"
				+ FOOD_CATEGORY
				+ " TEXT,"
				+ FOOD_KIND
				+ " TEXT, "
				+ FOOD_USER_ID
				+ " TEXT,"
				+ FOOD_COUNTER
				+ " INTEGER, "
				+ FOOD_SYNC
				+ " INTEGER, "
				+ FOOD_HIDE
				+ " INTEGER"
				+ ")";
		// Each hidden row pairs a user with a food row id, and getHiddenIds reads these pairs back
		// per user.
		String CREATE_HIDDEN = "CREATE TABLE " + TABLE_HIDDEN_FOOD
				+"("
				+ HIDDEN_ROW_ID
				+ " INTEGER PRIMARY KEY, "
				+ HIDDEN_USER
				+ " TEXT,"
				+ HIDDEN_PRODUCT_ID
				+ " INETGER"				
				+ ")";
		// onCreate runs only when the file does not exist yet, so a fresh install gets the
		// insulina and ww columns here and never passes through onUpgrade.
		db.execSQL(CREATE_USR);
		db.execSQL(CREATE_HB);
		// The measurement table puts UNIQUE on the timestamp column alone with ON CONFLICT IGNORE.
		// A later insert carrying a timestamp that is already stored, for any account, is dropped
		// without an exception. The HB table behaves the same way on its date.
		db.execSQL(CREATE_MES);
		// The tag table ignores a repeated pair of tag name and account, so saving the same tag
		// twice leaves a single row.
		db.execSQL(CREATE_TAG);
		// Link rows have no uniqueness rule. Linking the same tag to one measurement twice stores
		// two rows, and getTagsForMes then lists that tag twice.
		db.execSQL(CREATE_TAGS_MES);
		db.execSQL(CREATE_FOOD);		
		db.execSQL(CREATE_HIDDEN);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files at version 1 lack the insulina and ww columns. Each ALTER runs in its own try, so
        // if the first fails because its column already exists, the second is still attempted.
        if (oldVersion < 2) {
        	try{
        	String ADD_INSULINA = "ALTER TABLE "+TABLE_MES+" ADD COLUMN "+INSULINA+" REAL";
        	db.execSQL(ADD_INSULINA);
        	}catch (SQLException e){
        		// The exception is only logged, so the upgrade finishes and the version is raised
        		// even when a column could not be added.
        		Log.d("ADD COLUMN Insulina", "Kolumna juz istnieje");
        	}
        	try{
        	String ADD_WW = "ALTER TABLE "+TABLE_MES+" ADD COLUMN "+WW+" REAL";
        	db.execSQL(ADD_WW);
        	}catch (SQLException e){
        		Log.d("ADD COLUMN WW", "Kolumna juz istnieje");
        	}
        }
    }

    /**
     * Every data method except getHiddenIds starts here. getWritableDatabase opens the file,
     * creating or upgrading it first if needed.
     */
    public void openDb(){
    	sqlDb = this.getWritableDatabase();
    }
	
	//ZAPIS NOWEGO KONTA
	
	public void saveFormData(String userName, String email, int age, int weight){
		openDb();
		ContentValues values = new ContentValues();
        // The given name goes into the account column, which every other table matches on, and
        // also into the user name column.
        values.put(ACCOUNT_USR, userName);
        values.put(USR_NAME, userName);
        values.put(EMAIL, email);
        values.put(AGE, age);
        values.put(WEIGHT, weight);
        // The account column has no uniqueness rule, so saving an existing name adds a second row.
        // getAccNames then returns that name twice, and deleteUser removes both rows.
        sqlDb.insert(TABLE_USER, null, values);
        sqlDb.close(); 
	}
	
	//POBRANIE LISTY KONT UZYTKOWNIKOW
	
	public ArrayList<String> getAccNames(){
		 openDb();
		 // Names come back in query order, with no ORDER BY. An empty table gives an empty list.
		 ArrayList<String> result = new ArrayList<String>(); 
		 String[] columns = new String[] {ACCOUNT_USR};
			Cursor cursorSubscriptions = sqlDb.query(TABLE_USER, columns,
		              null, null, null, null, null);
			if(cursorSubscriptions.getCount()!=0){
		     cursorSubscriptions.moveToFirst();
		   while (cursorSubscriptions.isAfterLast() == false) {
		     String name = cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(ACCOUNT_USR));
		     result.add(name);
		     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	
	/**
	 * Deletes the account row, then deletes that name's measurements, tags and tag links. Each of
	 * those helper calls opens and closes its own handle. HB results, food rows and hidden rows
	 * are left untouched.
	 */
	public void deleteUser(String Account){		
		openDb();
		
		String WHERE = ACCOUNT_USR+" =?";
		String[] ARG = {Account};	
		
		sqlDb.delete(TABLE_USER,WHERE, ARG);
		sqlDb.close();
		deleteAllUserMes(Account);
		deleteAllUserTags(Account);
		deleteAllMesTags(Account);				
	}
	
	//ZAPISANIE WYNIKU
	
	public long saveMes(String name, long czas, int mes1, double mes2, int type, float insul, float ww){
				
		openDb();
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_MES, name);
        values.put(DATE, czas);
        values.put(RESULT1, mes1);
        values.put(RESULT2, mes2);     
        values.put(TYPE, type);
        values.put(INSULINA, insul);
        values.put(WW, ww);
        // Callers pass the returned row id to saveMesTagIds to link tags. If the timestamp already
        // exists, the IGNORE rule stops the insert and no row is added.
        long idResult =  sqlDb.insert(TABLE_MES, null, values);
        sqlDb.close(); 
        return idResult;
	}
	
	//ZWRACA WSZYSTKIE WYNIKI Z DANEGO KONTA POMIERZONE W ZADANYM PRZEDZIALE CZASOWYM	
	
	public ArrayList<MesObject> getUserMes(String accountName){
		 openDb();
		 ArrayList<MesObject> result = new ArrayList<MesObject>();
		 MesObject data;
		 String[] columns = new String[] {ROW_ID2,DATE,ACCOUNT_MES,RESULT1,RESULT2,TYPE, INSULINA, WW};
		 // zakres wynikow za miesiac
		 long monthAgo = System.currentTimeMillis()-month;
		 // The window starts month back from now, where month is 2678400000 ms, or 31 × 86400000,
		 // which is 31 days. For example, now = 2678400000 gives monthAgo = 0, so every row with
		 // date ≥ 0 matches. Rows come back newest first.
		 String whereQuery = ACCOUNT_MES+"=? AND "+DATE+">=?";
		Cursor cursorSubscriptions = sqlDb.query(TABLE_MES, columns,
				 whereQuery, new String[] {accountName, String.valueOf(monthAgo)}, null, null, DATE+" DESC");
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
			     // Values reach the eight-argument MesObject in this order: row id, date, account,
			     // result1, result2, type, insulina, ww.
			     data = new MesObject(cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(ROW_ID2)),cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)),
			    		 cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(ACCOUNT_MES)), 
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(RESULT1)),cursorSubscriptions.getDouble(cursorSubscriptions.getColumnIndex(RESULT2)),
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(TYPE)), cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(INSULINA)),
			    		 cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(WW)));
			     result.add(data);
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	//ZWRACA WSZYSTKIE WYNIKI Z DANEGO KONTA POMIERZONE W DANYM DNIU GODZINIA 00.00	
		
	public ArrayList<MesObject> getUserMesForDate(String accountName, long date){
		 openDb();
		 // day is 86399999, one millisecond short of 86400000, and BETWEEN includes both ends.
		 // With date = 0 the range is 0..86399999, so a reading stamped exactly 86400000 falls
		 // only into the next day's range.
		 long nextDay = date+day;
		 ArrayList<MesObject> result = new ArrayList<MesObject>();
		 MesObject data;
		 // date and nextDay are concatenated into the SQL text as numbers, and only the account is
		 // bound as an argument.
		 String selectQuery = "SELECT * FROM "+TABLE_MES + " WHERE "+ACCOUNT_MES+" = ?"+" AND ("+DATE+" BETWEEN "+date+" AND "+nextDay+")";
		 Cursor cursorSubscriptions = sqlDb.rawQuery(selectQuery, new String[] {String.valueOf(accountName)});
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
			     data = new MesObject(cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(ROW_ID2)),cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)),
			    		 cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(ACCOUNT_MES)), 
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(RESULT1)),cursorSubscriptions.getDouble(cursorSubscriptions.getColumnIndex(RESULT2)),
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(TYPE)),
			    		 cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(INSULINA)), cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(WW)));
			     result.add(data);
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	
	// ZWRACA LISTE WYNIKOW OD DANEGO DNIA O ZADANYM TYPIE (type 0 - wszystkie typy)
	public ArrayList<MesObject> getUserMesForDateAndType(String accountName, long date, int type){
		 openDb();

		 ArrayList<MesObject> result = new ArrayList<MesObject>();
		 MesObject data;
		 // A null column list selects every column, which the MesObject built below needs.
		 String[] selectCol = null;
		 String whereQuery = "";
		 String[] whereArgs;
		 // Type 0 means no type filter. Any other value is lowered by one before comparing, so
		 // type 1 matches stored 0 and type 3 matches stored 2.
		 if (type==0){
			 whereQuery = ACCOUNT_MES+"=? AND "+DATE+">=?";
			 whereArgs = new String[]{accountName, String.valueOf(date)};
		 }
		 else{
			 whereQuery = ACCOUNT_MES+"=? AND "+TYPE+"=? AND "+DATE+">=?";
			 whereArgs = new String[]{accountName, String.valueOf(type-1),String.valueOf(date)};
		 }
		 // The query has only a lower bound on date and no ORDER BY, so rows from date onward come
		 // back in whatever order SQLite yields them.
		 Cursor cursorSubscriptions = sqlDb.query(TABLE_MES, selectCol, whereQuery,whereArgs, null, null, null);
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
			     data = new MesObject(cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(ROW_ID2)),cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)),
			    		 cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(ACCOUNT_MES)), 
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(RESULT1)),cursorSubscriptions.getDouble(cursorSubscriptions.getColumnIndex(RESULT2)),
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(TYPE)),
			    		 cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(INSULINA)), cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(WW)));
			     result.add(data);
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	
	/**
	 * For the month containing date, marks which days of the month have at least one measurement.
	 * It counts readings of the account held in MainActivity.Acc_name, not a passed name.
	 */
	public boolean[] getMonthMesTable(long date){
		// zwraca tab boolowska z dniami w ktorych byly dodawane pomiary
		openDb();
		 // zakres wynikow za miesiac
		 long endDate = date+month;
		 Log.d("date i endDate w funkcji", String.valueOf(date)+" - "+String.valueOf(endDate));
		 // Index is the day of the month (1-31), so index 0 is never set. Slots that no row touches
		 // stay false. Only the current account's rows in date's own month count, as the range
		 // may reach into the next month.
		 boolean[] measures = new boolean[42];
		 // Date.getMonth and getDate both use the default time zone, for date and for every row
		 // alike, so each reading counts on its local calendar day.
		 int miesiac = new Date(date).getMonth(); // pokazany miesiac
		 // The query spans 31 days from date. Starting on 1 February of a non-leap year, that
		 // reaches 4 March, and the month check below drops the rows from 1 to 4 March.
		 String selectQuery = "SELECT "+DATE+" FROM "+TABLE_MES + " WHERE "+ACCOUNT_MES+" = ? AND "+DATE+" BETWEEN "+date+" AND "+endDate;
		 
		 Cursor cursorSubscriptions = sqlDb.rawQuery(selectQuery, new String[] {MainActivity.Acc_name});
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
				  Date date1 = new Date(cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)));
			     if (date1.getMonth() == miesiac)
			    	 measures[date1.getDate()] = true;
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return measures;
		
	}
	//ZWRACA DATE I WYNIKI DO WYKRESU	
	
	public ArrayList<MesObject> getUserDateTime(String accountName){
		 openDb();
		 ArrayList<MesObject> result = new ArrayList<MesObject>();
		 MesObject data;
		 // Only date and the two results are read, so the three-argument MesObject carries no id,
		 // account, type, insulina or ww. Rows come in query order because there is no ORDER BY.
		 String[] columns = new String[] {DATE,RESULT1,RESULT2};
		Cursor cursorSubscriptions = sqlDb.query(TABLE_MES, columns,
				 ACCOUNT_MES+"=?", new String[] {accountName}, null, null, null);
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
			     data = new MesObject(cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)),
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(RESULT1)),cursorSubscriptions.getDouble(cursorSubscriptions.getColumnIndex(RESULT2)));
			     result.add(data);
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	//ZWRACA LISTE WYNIKOW
	
		
	public ArrayList<MesObject> getAllUserMes(String accountName){
		 openDb();
		 
		 ArrayList<MesObject> result = new ArrayList<MesObject>();
		 MesObject data;
		 // Returns the whole history for the account, with no date window and no ORDER BY, unlike
		 // getUserMes.
		 String selectQuery = "SELECT * FROM "+TABLE_MES + " WHERE "+ACCOUNT_MES+" = ?"+"  ";
		 Cursor cursorSubscriptions = sqlDb.rawQuery(selectQuery, new String[] {String.valueOf(accountName)});
		 if(cursorSubscriptions.getCount()!=0){
			    cursorSubscriptions.moveToFirst();
			  while (cursorSubscriptions.isAfterLast() == false) {
			     data = new MesObject(cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(ROW_ID2)),cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(DATE)),
			    		 cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(ACCOUNT_MES)), 
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(RESULT1)),cursorSubscriptions.getDouble(cursorSubscriptions.getColumnIndex(RESULT2)),
			    		 cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(TYPE)),
			    		 cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(INSULINA)), cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(WW)));
			     result.add(data);
			     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	
	
	
	
	//KASOWANIE POMIARU
	
public void deleteMes(int id, String account){		
		openDb();
		
		// Both id and account must match, so an id that belongs to another account deletes
		// nothing.
		String WHERE = ROW_ID2+" =? AND "+ACCOUNT_MES+" =?";
		String idMes = String.valueOf(id);
		String[] ARG = {idMes, account};	
		
		sqlDb.delete(TABLE_MES,WHERE, ARG);
		// Removes the tag links that point at this measurement id for the same account.
		// deleteMesTags calls openDb itself.
		deleteMesTags(id, account);
		sqlDb.close();
							
	}

/**
 * Removes every measurement row of the account. Their tag links remain until deleteAllMesTags
 * runs, as deleteUser does right after this.
 */
public void deleteAllUserMes(String account){		
	openDb();
	
	String WHERE = ACCOUNT_MES+" =?";
	String[] ARG = {account};	
	
	sqlDb.delete(TABLE_MES,WHERE, ARG);
	sqlDb.close();
						
}

	//// Zapisanie HB
	
	public void saveHb(float res, String user, long date){
		
		openDb();
		ContentValues values = new ContentValues();
		values.put(HB_RESULT, res);
        values.put(HB_ACCOUNT, user);
        values.put(HB_DATE, date);
        
        // Because of the UNIQUE rule on the HB date, an HB result whose date is already stored is
        // dropped.
        sqlDb.insert(TABLE_HB, null, values);
        sqlDb.close(); 
	}

	// Pobranie HB
	public ArrayList<MesObject> getAllHb(String user){
			 openDb();
			 
			 ArrayList<MesObject> result = new ArrayList<MesObject>();
			 MesObject data;
			 String[] columns = new String[] {HB_ROW_ID,HB_RESULT,HB_DATE,HB_ACCOUNT};
			 // Results come newest first by HB date. Each row becomes a four-argument MesObject
			 // from id, result read as a float, date and account.
			 Cursor cursorSubscriptions = sqlDb.query(TABLE_HB, columns,
					 HB_ACCOUNT+"=?", new String[] {user}, null, null, HB_DATE+" DESC");
				
			 if(cursorSubscriptions.getCount()!=0){
				    cursorSubscriptions.moveToFirst();
				  while (cursorSubscriptions.isAfterLast() == false) {
				     data = new MesObject(cursorSubscriptions.getInt(cursorSubscriptions.getColumnIndex(HB_ROW_ID)),cursorSubscriptions.getFloat(cursorSubscriptions.getColumnIndex(HB_RESULT)),cursorSubscriptions.getLong(cursorSubscriptions.getColumnIndex(HB_DATE)),
				    		 cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(HB_ACCOUNT)));
				    		 
				     result.add(data);
				     cursorSubscriptions.moveToNext();
				   }
				} 
			 cursorSubscriptions.close();
			 sqlDb.close();
			 return result;
		}
	// Kasowanie HB
	public void deleteHB(int id, String account){		
			openDb();
			
			// The row is removed only when both id and account match. HB rows have no tag links to
			// clean up.
			String WHERE = HB_ROW_ID+" =? AND "+HB_ACCOUNT+" =?";
			String idMes = String.valueOf(id);
			String[] ARG = {idMes, account};	
			
			sqlDb.delete(TABLE_HB,WHERE, ARG);
			sqlDb.close();
								
	  }
	
	//ZAPISANIE TAGU
	
	public void saveTag(String tag, String accountName){
		openDb();
		ContentValues values = new ContentValues();
		values.put(TAG_NAME, tag);
        values.put(ACC_TAG, accountName);
        // A repeated tag name for the same account is ignored by the table's unique rule, so
        // saving again changes nothing.
        sqlDb.insert(TABLE_TAGS, null, values);
        sqlDb.close(); 
	}
	
	//ZWRACA LISTE NAZW TAGOW	
	public ArrayList<String> getTags(String accountName){
		openDb();
		 ArrayList<String> result = new ArrayList<String>(); 
		 String[] columns = new String[] {TAG_NAME};
			// Tag names come back in query order, with no ORDER BY. An account with no tags gives
			// an empty list.
			Cursor cursorSubscriptions = sqlDb.query(TABLE_TAGS, columns,
		              ACC_TAG+" =? ", new String[] {accountName}, null, null, null);
			if(cursorSubscriptions.getCount()!=0){
		     cursorSubscriptions.moveToFirst();
		   while (cursorSubscriptions.isAfterLast() == false) {
		     String tag = cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(TAG_NAME));
		     result.add(tag);
		     cursorSubscriptions.moveToNext();
			   }
			} 
		 cursorSubscriptions.close();
		 sqlDb.close();
		 return result;
	}
	
	// KASOWANIE TAGU
	
	public void deleteTag(String tagName, String account){
		openDb();
		// Removes only the tag definition. Link rows that carry this name stay, so getTagsForMes
		// can still return it.
		String WHERE = TAG_NAME+" =? AND "+ACC_TAG+" =?";
		String[] ARG = {tagName, account};
		sqlDb.delete(TABLE_TAGS, WHERE, ARG);
		sqlDb.close();
		
	}
	//KASUJE WSZYSTKIE TAGI PRZYPISANE DO DANEGO KONTA
	public void deleteAllUserTags(String account){
		openDb();
		String WHERE = ACC_TAG+" =?";
		String[] ARG = {account};
		sqlDb.delete(TABLE_TAGS, WHERE, ARG);
		sqlDb.close();
		
	}
	
	// TWORZY RELACJE MIEDZY POMIAREM A TAGIEM (zapisuje/przypisuje tag do pomiaru))
	public void saveMesTagIds(long idMes, String tag, String acc){
			// Links store the tag by its name, not by a tag row id. They keep reading the same
			// after the tag row is deleted.
			openDb();
			ContentValues values = new ContentValues();
			values.put(MES_ID, idMes);
	        values.put(TAG_NAME_TAGS_MES, tag);
	        values.put(ACC_TAGS_MES, acc);
	        sqlDb.insert(TABLE_TAGS_MES, null, values);	        
	        sqlDb.close();
	}
	
	// ZWRACA WSZYSTKIE TAGI PRZYPISANE DO DANEGO POMIARU
	public String getTagsForMes(int idMes, String account){
		openDb();
		// With no links, the empty initial string is returned unchanged.
		String tagsNames ="";
		StringBuilder sb = new StringBuilder();
		String WHERE = MES_ID+" =? AND "+ACC_TAGS_MES+" =? ";
		String[] ARG = {String.valueOf(idMes), account};
		
		Cursor cursorSubscriptions = sqlDb.query(TABLE_TAGS_MES, new String[] {TAG_NAME_TAGS_MES},
				 WHERE, ARG, null, null, null);
		 
		if(cursorSubscriptions.getCount()!=0){
		     cursorSubscriptions.moveToFirst();
		   while (cursorSubscriptions.isAfterLast() == false) {
		     sb.append(cursorSubscriptions.getString(cursorSubscriptions.getColumnIndex(TAG_NAME_TAGS_MES)));
		     
		     // isLast keeps the separator off the final tag, so links a then b give "a, b".
		     if(!cursorSubscriptions.isLast()){
		    	 sb.append(", ");
		     }
		     cursorSubscriptions.moveToNext();
			   }
		     tagsNames = sb.toString();
			} 
		cursorSubscriptions.close();
		sqlDb.close();
		return tagsNames;
		}
	
	// KASOWANIE TAGOW PRZYPISANYCH DO POMIARU O ZADANYM ID
	
	public void deleteMesTags(int idMes, String accountName){
		openDb();
		String WHERE = MES_ID+" =? AND "+ACC_TAGS_MES+" =?";
		String[] ARG = {String.valueOf(idMes), accountName};
		// Only links for this id under this account go, so the same id under another account keeps
		// its links.
		sqlDb.delete(TABLE_TAGS_MES, WHERE, ARG);
		sqlDb.close();
		
	}
	
	// KASOWANIE WSZYSTKICH PRZYPISAN DO POMIAROW UZYTKOWNIKA
	
	public void deleteAllMesTags(String acc){
		openDb();
		String WHERE = ACC_TAGS_MES+" =?";
		String[] ARG = {acc};
		// Clears every tag link of the account in one statement, whatever measurement each link
		// points at.
		sqlDb.delete(TABLE_TAGS_MES, WHERE, ARG);
		sqlDb.close();
		
	}
	
	/**
	 * Inserts one food row and returns its new row id. The parameters arrive as protein, carbo,
	 * fat, but each value is stored by column name, so the order of the puts is irrelevant.
	 */
	public long addFood(String name, float protein, float carbo, float fat, int kcal, String category, String kind){
		openDb();
		ContentValues values = new ContentValues();
		values.put(FOOD_PRODUCT, name);
        values.put(FOOD_CARBO, carbo);
        values.put(FOOD_CATEGORY, category);
        values.put(FOOD_COUNTER, 0);
        values.put(FOOD_FAT, fat);
        values.put(FOOD_KCAL, kcal);
        values.put(FOOD_KIND, kind);
        values.put(FOOD_PROTEIN, protein);
        values.put(FOOD_SYNC, 1);
        // The owner comes from the static MainActivity.Acc_name, not from a parameter.
        values.put(FOOD_USER_ID, MainActivity.Acc_name);        
        values.put(FOOD_HIDE, 0);
        long idFood = sqlDb.insert(TABLE_FOOD, null, values);
        
        sqlDb.close();
        return idFood;
	}
	/**
	 * Inserts each product with the same defaults as addFood, all under one open handle, one
	 * insert per item and without a transaction. An empty list just opens and closes the handle.
	 */
	public void addProductsFromList(ArrayList<Produkt> prodList){
		openDb();
		ContentValues values = null;
		for(Produkt item : prodList){
			// A fresh ContentValues per item ensures no value carries over from the previous
			// product.
			values = new ContentValues();
			values.put(FOOD_PRODUCT, item.getName());
	        values.put(FOOD_CARBO, item.getWeglowodany());
	        values.put(FOOD_CATEGORY, item.getKat());
	        values.put(FOOD_COUNTER, 0);
	        values.put(FOOD_FAT, item.getTluszcze());
	        values.put(FOOD_KCAL, item.getKcal());
	        values.put(FOOD_KIND, item.getKind());
	        values.put(FOOD_PROTEIN, item.getBialko());
	        values.put(FOOD_SYNC, 1);
	        values.put(FOOD_USER_ID, MainActivity.Acc_name);        
	        values.put(FOOD_HIDE, 0);
	        sqlDb.insert(TABLE_FOOD, null, values);
		}
        
        sqlDb.close();
	}
	
	/**
	 * Records that userId hides the food row productId. There is no uniqueness rule, so hiding the
	 * same product twice stores two rows, and getHiddenIds returns that id twice.
	 */
	public void saveHiddenProduct(long productId, String userId){
		openDb();
		ContentValues values = new ContentValues();
		values.put(HIDDEN_PRODUCT_ID, productId);
        values.put(HIDDEN_USER, userId);
        
        sqlDb.insert(TABLE_HIDDEN_FOOD, null, values);
        sqlDb.close();
	}
	
	/**
	 * This method neither calls openDb nor closes sqlDb. It queries through whatever handle sqlDb
	 * holds, so that handle must be open when it runs, and it stays open afterwards.
	 */
	public List<Long> getHiddenIds(String userId){
		List<Long> hiddenIds = new ArrayList<Long>();
		String[] columns = new String[] {HIDDEN_PRODUCT_ID};
		Cursor cursorHiddenIds = sqlDb.query(TABLE_HIDDEN_FOOD, columns, HIDDEN_USER+"=?", new String[] {userId}, null, null, null);
		if(cursorHiddenIds.getCount()!=0){
			cursorHiddenIds.moveToFirst();
			while(!cursorHiddenIds.isAfterLast()){
				hiddenIds.add(cursorHiddenIds.getLong(cursorHiddenIds.getColumnIndex(HIDDEN_PRODUCT_ID)));
				cursorHiddenIds.moveToNext();
			}
		}
		// Only the cursor is closed here, and the handle is left as it was.
		cursorHiddenIds.close();
		return hiddenIds;
	}
	
}
