/*
 * Keeps the food-product table and each user's list of hidden products in a database the asset
 * helper ships with the app. Each public method opens the shared sqlDb handle through openDb, does
 * its work and closes the handle before returning. getFood lists the rows that belong to the
 * current account or to no account. It leaves out any row whose id getHiddenIds finds recorded as
 * hidden for that account. Rows written through this class are stamped with sync 1 and hide 0.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset helper copies the prepackaged bazaProduktow.db out of the app assets on first open;
 * DB_VERSION 1 is what the helper compares on later opens.
 */
public class DBProducts extends SQLiteAssetHelper {

	private final Context myContext;
	private static String DB_PATH;
	private static final String DB_NAME = "bazaProduktow.db";
	private static final int DB_VERSION = 1;
	private static final String TAG = "DBProducts";
	
	/**
	 * Shared by every method, so the opening call and the closing call must happen in the same
	 * method; getHiddenIds relies on the caller having already opened it.
	 */
	SQLiteDatabase sqlDb;
	
	
	private static final String TABLE_FOOD = "tableFood";
	private static final String FOOD_PRODUCT = "foodProduct";
	private static final String FOOD_PROTEIN = "protein";
	private static final String FOOD_FAT = "fat";
	private static final String FOOD_CARBO = "carbo";
	private static final String FOOD_KCAL = "kcal";
	private static final String FOOD_COUNTER = "counter";
	private static final String FOOD_USER_ID ="foodUserId";
	private static final String FOOD_KIND = "kind";
	private static final String FOOD_HIDE ="hide";
	private static final String FOOD_CATEGORY="category";
	private static final String FOOD_RATIO = "portionRatio";
	private static final String FOOD_ROW_ID="_id";

	private static final String	FOOD_SYNC ="sync";

	// Tabela ukrytych produktów
	private static final String TABLE_HIDDEN_FOOD = "tableHidden";


	private static final String HIDDEN_ROW_ID ="_id";
	private static final String HIDDEN_PRODUCT_ID = "hiddenProductId";
	private static final String HIDDEN_USER = "hiddenUser";
	
	public DBProducts (Context context) {

		super(context,DB_NAME,null,DB_VERSION);
		
		this.myContext = context;
		
	}
	
	
	
	/**
	 * Inserts a user-owned product with counter 0, and returns the new row id, or -1 if the insert
	 * fails.
	 */
	public long addFood(String foodTitle, float foodProt, float foodCarbo, float foodFat, int foodKcal, String foodCategory, String foodKind, float portionRatio) {
		openDb();
		ContentValues Cv = new ContentValues();
		Cv.put(FOOD_PRODUCT, foodTitle);
		Cv.put(FOOD_CARBO, foodCarbo);
		Cv.put(FOOD_CATEGORY, foodCategory);
		Cv.put(FOOD_COUNTER, 0);
		Cv.put(FOOD_FAT, foodFat);
		Cv.put(FOOD_KCAL, foodKcal);
		Cv.put(FOOD_KIND, foodKind);
		Cv.put(FOOD_PROTEIN, foodProt);
		Cv.put(FOOD_SYNC, 1);
		// The owner is whichever account MainActivity currently holds, so the product is only
		// listed while that account is active.
		Cv.put(FOOD_USER_ID, MainActivity.Acc_name);
		Cv.put(FOOD_HIDE,0);
		Cv.put(FOOD_RATIO, portionRatio);
		long id = sqlDb.insert(TABLE_FOOD, null, Cv);
		sqlDb.close();
		return id;

	}

	/**
	 * Overwrites the product's values and resets its counter to 0. The owner column is left as it
	 * was. Returns the id it was given, not the number of rows changed.
	 */
	public long updateFood(long id, String foodTitle, float foodProt, float foodCarbo, float foodFat, int foodKcal, String foodCategory, String foodKind, float portionRatio) {
		openDb();
		ContentValues Cv = new ContentValues();
		Cv.put(FOOD_PRODUCT, foodTitle);
		Cv.put(FOOD_CARBO, foodCarbo);
		Cv.put(FOOD_CATEGORY, foodCategory);
		Cv.put(FOOD_COUNTER, 0);
		Cv.put(FOOD_FAT, foodFat);
		Cv.put(FOOD_KCAL, foodKcal);
		Cv.put(FOOD_KIND, foodKind);
		Cv.put(FOOD_PROTEIN, foodProt);
		Cv.put(FOOD_SYNC, 1);
		Cv.put(FOOD_RATIO, portionRatio);
		Cv.put(FOOD_HIDE,0);
		// The id is a long, so building the clause by concatenation gives a plain numeric
		// comparison such as "_id = 42".
		sqlDb.update(TABLE_FOOD, Cv, "_id = " + id, null);
		sqlDb.close();
		return id;

	}


	private void openDb(){
		sqlDb = this.getWritableDatabase();
	}


	
	/**
	 * Inserts every product in the list through one open handle and closes it once after the loop.
	 */
	public void addProductsFromList(ArrayList<Produkt> produktArrayList) {
		
		openDb();
		
		for (Produkt produkt: produktArrayList) {
			ContentValues Cv = new ContentValues();
			Cv.put(FOOD_PRODUCT, produkt.getName());
			Cv.put(FOOD_CARBO, produkt.getWeglowodany());
			Cv.put(FOOD_CATEGORY, produkt.getKat());
			Cv.put(FOOD_COUNTER, 0);
			Cv.put(FOOD_FAT, produkt.getTluszcze());
			Cv.put(FOOD_KCAL, produkt.getKcal());
			Cv.put(FOOD_KIND, produkt.getKind());
			Cv.put(FOOD_PROTEIN, produkt.getBialko());
			Cv.put(FOOD_SYNC,1);
			Cv.put(FOOD_USER_ID, MainActivity.Acc_name);
			Cv.put(FOOD_HIDE,0);
			sqlDb.insert(TABLE_FOOD, null, Cv);
		}
		sqlDb.close();
	}



	/**
	 * Returns the visible products, newest row id first, as Produkt objects built from every
	 * column.
	 */
	ArrayList<Produkt> getFood() {
		
		ArrayList<Produkt> result = new ArrayList<Produkt>(825);

		openDb();
		
		// Must come after openDb because getHiddenIds queries through sqlDb without opening it.
		List<Long> hiddenProducts = getHiddenIds(MainActivity.Acc_name);

		// Hidden ids [5, 9] become "5, 9", which goes straight into the NOT IN list below; no ids
		// gives "", which selects the simpler clause.
		String hiddenQuery = TextUtils.join(", " , hiddenProducts);

		String selection;

		if (hiddenQuery.isEmpty()) {
			// Rows with a null owner are shared products, shown to every account.
			selection = FOOD_USER_ID + " =? OR " + FOOD_USER_ID +" is null";
		} else
			selection = "(" +FOOD_USER_ID + " =? OR " + FOOD_USER_ID +" is null) AND " + FOOD_ROW_ID +" NOT IN ("+hiddenQuery+")";

		String [] selectionArgs = {MainActivity.Acc_name};

		Cursor cc = sqlDb.query(TABLE_FOOD, null, selection, selectionArgs, null, null, FOOD_ROW_ID + " DESC");
		
		// An empty result skips the loop and returns an empty list, after the cursor and the
		// handle are closed.
		if (cc.getCount() != 0) {
			cc.moveToFirst();
			while (cc.isAfterLast() == false) {
				Produkt produkt = new Produkt(cc.getLong(cc.getColumnIndex(FOOD_ROW_ID)), cc.getString(cc.getColumnIndex(FOOD_PRODUCT)), cc.getFloat(cc.getColumnIndex(FOOD_PROTEIN)), cc.getFloat(cc.getColumnIndex(FOOD_FAT)), cc.getFloat(cc.getColumnIndex(FOOD_CARBO)), cc.getFloat(cc.getColumnIndex(FOOD_KCAL)), cc.getString(cc.getColumnIndex(FOOD_CATEGORY)), cc.getString(cc.getColumnIndex(FOOD_KIND)), cc.getString(cc.getColumnIndex(FOOD_USER_ID)), cc.getInt(cc.getColumnIndex(FOOD_COUNTER)), cc.getInt(cc.getColumnIndex(FOOD_SYNC)), cc.getFloat(cc.getColumnIndex(FOOD_RATIO)));
				result.add(produkt);
				cc.moveToNext();
			}
		}
		cc.close();
		sqlDb.close();
		return result;
	}


	/**
	 * Records one product id as hidden for the named user; getFood then drops it for that user.
	 */
	public void saveHiddenProduct (long hiddenId, String hiddenUser) {
		openDb();
		ContentValues Cv = new ContentValues();
		Cv.put(HIDDEN_PRODUCT_ID,hiddenId);
		Cv.put(HIDDEN_USER,hiddenUser);
		sqlDb.insert(TABLE_HIDDEN_FOOD, null, Cv);
		sqlDb.close();
	}


	/**
	 * Collects the product ids hidden for the named user, in the order the query returns them.
	 */
	public List<Long> getHiddenIds (String hiddenUser) {

		List<Long> hiddenIds = new ArrayList<>();
		String[] projection = {HIDDEN_PRODUCT_ID};
		String selection = HIDDEN_USER +"=?";
		String[]selectionArgs = {hiddenUser};
		Cursor cursor;
		cursor= sqlDb.query(TABLE_HIDDEN_FOOD,projection, selection, selectionArgs, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				hiddenIds.add(cursor.getLong(cursor.getColumnIndex(HIDDEN_PRODUCT_ID)));
				cursor.moveToNext();
			}
		}
		// Only the cursor is closed here; the handle stays open for the caller's next query.
		cursor.close();
		return hiddenIds;
	}


}
