/*
 * Ships a prebuilt SQLite food database from the app's assets into the app's data directory, then
 * reads and writes product rows in it. The constructor fixes the file path and calls
 * createDataBase. That method copies the asset when the file is missing; otherwise it compares the
 * file's stored version with DB_VERSION and copies again when the file is older. Each public data
 * method opens its own connection into the shared sqlDb field and closes it before returning.
 * getHiddenIds is the exception: it expects sqlDb to be open already, as it is when getFood calls
 * it.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyOfDBProducts extends SQLiteOpenHelper {
	private static final String DB_NAME = "bazaProduktow.db";
	/**
	 * Column names must match the schema inside the asset file, because onCreate builds no tables.
	 */
	private static final String TABLE_FOOD = "tableFood", FOOD_ROW_ID = "_id",
			FOOD_PRODUCT = "foodProduct", FOOD_FAT = "fat", FOOD_PROTEIN = "protein",
			FOOD_CARBO = "carbo", FOOD_KCAL = "kcal", FOOD_CATEGORY = "category", FOOD_KIND = "kind",
			FOOD_USER_ID = "foodUserId", FOOD_SYNC = "sync", FOOD_COUNTER = "counter",
			FOOD_HIDE = "hide", FOOD_RATIO = "portionRatio";
	private static final String TABLE_HIDDEN_FOOD = "tableHidden", HIDDEN_ROW_ID = "_id",
			HIDDEN_PRODUCT_ID = "hiddenProductId", HIDDEN_USER = "hiddenUser";
	/**
	 * check_version compares this with the version stored in the file. If the file holds 1, a new
	 * instance recopies the asset. If the asset itself stores a lower version, the copy runs on
	 * every construction.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Static, so each new instance rewrites the path for all instances; every file and open call
	 * builds on it.
	 */
	private static String DB_PATH;
	private static final String TAG = "DBProducts";
	private final Context myContext;
	/**
	 * Replaced on each openDb call and closed by the method that opened it.
	 */
	SQLiteDatabase sqlDb;

	public CopyOfDBProducts(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
		DB_PATH = "/data/data/" + myContext.getPackageName() + "/";
		createDataBase();
	}

	/**
	 * Runs from the constructor, so the file exists before any openDb call.
	 */
	public void createDataBase() {
		boolean dbExist = checkDatabase();
		if (dbExist == false) {
			Log.e(TAG, "db not existst");
			try {
				copyDataBase();
			} catch (IOException e) {
				// A failed copy ends construction with an unchecked exception, not a missing
				// database.
				throw new RuntimeException("Something bad!!!");
			}

		} else
			check_version();

	}

	/**
	 * The connection is closed before copyDataBase so the file is not held open while it is
	 * overwritten.
	 */
	private void check_version() {
		openDb();
		int newVersion = DB_VERSION;
		Log.e(TAG, "db.version=" + sqlDb.getVersion());
		int oldVersion = sqlDb.getVersion();
		if (newVersion > oldVersion) {
			sqlDb.close();
			try {
				Log.e("newVersion", "newVersiontryied!");
				copyDataBase();
			} catch (IOException e) {
				throw new RuntimeException("Something bad!!!");
			}
		} else {
			sqlDb.close();

		}
	}

	private boolean checkDatabase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies the database from the assets folder to the application's data
	 * folder, from where it can be opened. This is done by transfering the
	 * bytestream.
	 * */
	private void copyDataBase() throws IOException {
		Log.e(TAG, "copyBatabaa");
		// The asset name is the same as the target file name.
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		// FileOutputStream truncates any existing file, so a copy replaces every row, including
		// rows added by addFood.
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Both streams are closed on a read or write error too.
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; the loop also stops if it returns 0.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Throws SQLException if the file is absent, which is why createDataBase must run first.
	 */
	public void openDb() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		sqlDb = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		// sqlDb is null until the first openDb call.
		if (sqlDb != null)
			sqlDb.close();
		super.close();
	}

	/**
	 * Left empty because the tables come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ".");
		if (newVersion > oldVersion) {

			try {
				sqlDb.close();

				Log.e("newVersion", "newVersiontryied!");
				copyDataBase();

			} catch (IOException e) {
				throw new RuntimeException("Something bad!!!");
			}
		}

	}

	/**
	 * Inserts one row owned by MainActivity.Acc_name with counter 0, sync 1 and hide 0. It returns
	 * the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long addFood(String product, float protein, float carbo, float fat,
			int kcal, String category, String kind, float portionRatio) {
		openDb();
		long rowId = 0;
		ContentValues ctvalues = new ContentValues();
		ctvalues.put(FOOD_PRODUCT, product);
		ctvalues.put(FOOD_CARBO, carbo);   
		ctvalues.put(FOOD_CATEGORY, category);
		ctvalues.put(FOOD_COUNTER, 0);
		ctvalues.put(FOOD_FAT, fat);
		ctvalues.put(FOOD_KCAL, kcal);
		ctvalues.put(FOOD_KIND, kind);
		ctvalues.put(FOOD_PROTEIN, protein);
		ctvalues.put(FOOD_SYNC, 1);
		ctvalues.put(FOOD_USER_ID, MainActivity.Acc_name);
		ctvalues.put(FOOD_HIDE, 0);
		ctvalues.put(FOOD_RATIO, portionRatio);
		rowId = sqlDb.insert(TABLE_FOOD, null, ctvalues);
		sqlDb.close();
		return rowId;
	}

	/**
	 * Overwrites every nutrient column and resets counter to 0. The owner column is not written,
	 * so the row keeps its user. The passed id is returned whether or not a row matched.
	 */
	public long updateFood(long id, String product, float protein,
			float carbo, float fat, int kcal, String category, String kind,
			float portionRatio) {
		openDb();
		ContentValues ctvalues = new ContentValues();
		ctvalues.put(FOOD_PRODUCT, product);
		ctvalues.put(FOOD_CARBO, carbo);   
		ctvalues.put(FOOD_CATEGORY, category);
		ctvalues.put(FOOD_COUNTER, 0);
		ctvalues.put(FOOD_FAT, fat);
		ctvalues.put(FOOD_KCAL, kcal);
		ctvalues.put(FOOD_KIND, kind);
		ctvalues.put(FOOD_PROTEIN, protein);
		ctvalues.put(FOOD_SYNC, 1);
		ctvalues.put(FOOD_RATIO, portionRatio);
		ctvalues.put(FOOD_HIDE, 0);
	
		// id is a long, so concatenating it yields a plain numeric condition.
		sqlDb.update(TABLE_FOOD, ctvalues, FOOD_ROW_ID + " = " + id, null);
		
		sqlDb.close();
		return id;
	}

	/**
	 * Inserts each list item in turn on one connection. The portion ratio column is not set here.
	 */
	public void addProductsFromList(ArrayList<Produkt> olista) {
		openDb();
		for (Produkt prod : olista) {
			ContentValues ctvalues = new ContentValues();
			ctvalues.put(FOOD_PRODUCT, prod.getName());
			ctvalues.put(FOOD_CARBO, prod.getWeglowodany());
			ctvalues.put(FOOD_CATEGORY, prod.getKat());
			ctvalues.put(FOOD_COUNTER, 0);
			ctvalues.put(FOOD_FAT, prod.getTluszcze());
			ctvalues.put(FOOD_KCAL, prod.getKcal());
			ctvalues.put(FOOD_KIND, prod.getKind());
			ctvalues.put(FOOD_PROTEIN, prod.getBialko());
			ctvalues.put(FOOD_SYNC, 1);
			ctvalues.put(FOOD_USER_ID, MainActivity.Acc_name);
			ctvalues.put(FOOD_HIDE, 0);
			sqlDb.insert(TABLE_FOOD, null, ctvalues);
		}
		sqlDb.close();

	}

	ArrayList<Produkt> getFood() {
		ArrayList<Produkt> product;
		// 825 is only an initial capacity; the list grows as rows are added.
		product = new ArrayList<Produkt>(825);
		openDb();
		String acc = MainActivity.Acc_name;
		ArrayList<Produkt> allProducts = new ArrayList<Produkt>();
		String aWhere = null;
		// Must come after openDb, because getHiddenIds reads from sqlDb without opening it.
		List<Long> ids = getHiddenIds(acc);
		// For ids [3, 7] this gives "3, 7", and the filter becomes "... AND _id NOT IN (3, 7)". An
		// empty list gives "", so the first branch runs.
		String idsListString = TextUtils.join(", ", ids);
		Cursor foodCursor;
		if (idsListString.isEmpty()) {
			
			aWhere = FOOD_USER_ID + " =? OR " + FOOD_USER_ID + " is null";
			
		} else {
			aWhere = "(" + FOOD_USER_ID + " =? OR " + FOOD_USER_ID + " is null)"
					+ " AND " + FOOD_ROW_ID + " NOT IN (" + idsListString+ ")";
		}
		// Both branches hold one placeholder, bound to the current account name.
		String[] whereArg = new String[] { MainActivity.Acc_name };
		foodCursor = sqlDb.query(TABLE_FOOD, null, aWhere, whereArg, null,
				null, FOOD_ROW_ID + " DESC");
		if (foodCursor.getCount() != 0) {
			// Move to first item:
			foodCursor.moveToFirst();

			while (foodCursor.isAfterLast() == false) {
				// Arguments follow the Produkt constructor order: id, name, protein, fat, carbo,
				// kcal, category, kind, user, counter, sync, ratio. kcal is read as a float even
				// though addFood stores an int.
				Produkt singFood = new Produkt(foodCursor.getLong(foodCursor
						.getColumnIndex(FOOD_ROW_ID)),
						foodCursor.getString(foodCursor
								.getColumnIndex(FOOD_PRODUCT)),
						foodCursor.getFloat(foodCursor
								.getColumnIndex(FOOD_PROTEIN)),
						foodCursor.getFloat(foodCursor
								.getColumnIndex(FOOD_FAT)),
						foodCursor.getFloat(foodCursor
								.getColumnIndex(FOOD_CARBO)),
						foodCursor.getFloat(foodCursor
								.getColumnIndex(FOOD_KCAL)),
						foodCursor.getString(foodCursor
								.getColumnIndex(FOOD_CATEGORY)),
						foodCursor.getString(foodCursor
								.getColumnIndex(FOOD_KIND)),
						foodCursor.getString(foodCursor
								.getColumnIndex(FOOD_USER_ID)),
						foodCursor.getInt(foodCursor
								.getColumnIndex(FOOD_COUNTER)),
						foodCursor.getInt(foodCursor.getColumnIndex(FOOD_SYNC)),
						foodCursor.getFloat(foodCursor
								.getColumnIndex(FOOD_RATIO)));
				product.add(singFood);
				foodCursor.moveToNext();
			}
		}
		foodCursor.close();
		sqlDb.close();
		return product;
	}

	/**
	 * Nothing prevents a second row for the same product and user; NOT IN in getFood gives the
	 * same result either way.
	 */
	public void saveHiddenProduct(final long rowId, String userName) {
		openDb();
		ContentValues ctvalues = new ContentValues();
		ctvalues.put(HIDDEN_PRODUCT_ID, rowId);
		ctvalues.put(HIDDEN_USER, userName);
		sqlDb.insert(TABLE_HIDDEN_FOOD, null, ctvalues);
		sqlDb.close();
	}

	/**
	 * Returns the product ids hidden for acc, or an empty list if there are none. It neither opens
	 * nor closes sqlDb.
	 */
	public List<Long> getHiddenIds(String acc) {
		List<Long> ids = new ArrayList<Long>();
		String[] selectColumns = { HIDDEN_PRODUCT_ID };
		String aWhere = HIDDEN_USER + "=?";
		Cursor food = sqlDb.query(TABLE_HIDDEN_FOOD, selectColumns, aWhere,
				new String[] { acc }, null, null, null);
		if (food.getCount() != 0) {
			// Move to first item:
			food.moveToFirst();
			while (food.isAfterLast() == false) {
				ids.add(food.getLong(food.getColumnIndex(HIDDEN_PRODUCT_ID)));
				food.moveToNext();
			}
		}
		food.close();
		return ids;
	}

}
