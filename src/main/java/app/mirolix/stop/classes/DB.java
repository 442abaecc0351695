/*
 * Wraps one Android SQLite database file. Each instance builds a helper for a named database. By
 * default the constructor checks whether the database opens, and if it does not, creates it
 * through the helper and then overwrites the file with the asset of the same name. Instance
 * methods all go through the sqdb handle, so open or autoCreate must run before them. They build
 * SQL from table names and raw where clauses and turn string maps into ContentValues. Static
 * backUp and restore copy bytes between the main and backup files in _DB_PATH, and restore runs
 * only after a successful backUp.
 */
package app.mirolix.stop.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DB{
	
	/**
	 * Set by a successful backUp and cleared by a successful restore, so each backup allows one
	 * restore; it is static and not persisted, so it resets with the process.
	 */
	private static boolean hasBackUp;
	public static String _DB_NAME = "db.sqlite";
	public static String _DB_BAK_NAME = "db_backup.sqlite";
	/**
	 * Assigned only in initialize and shared by every instance and static method, so backUp and
	 * restore use the path of the last constructed instance.
	 */
	public static String _DB_PATH;
	/**
	 * Passed to the helper; onUpgrade does nothing, so raising this changes no schema.
	 */
	private static int _DB_VERSION = 1;
	
	private Context _context;
	private SQLiteDatabase sqdb;
	private DBHelper helper;
	
	private DBListener dbListener;

	
	public static class Table{

		/**
		 * Table and column names used to build the CREATE TABLE statements in onCreate.
		 */
		public static class Name{
			public static final String category = "category";
			public static String category_id = "category_id";
			public static String category_name = "category_name";			
			
			public static String subcategory = "subcategory";
			public static String subcategory_id = "subcategory_id";
			public static String subcategory_name = "subcategory_name";		
			public static String s_category_id = "s_category_id";
			public static String subcategory_url = "subcategory_url";

		}
	}
	
	class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the helper finds no database file; subcategory rows point at a category
		 * through s_category_id, with no foreign key declared. Exceptions are swallowed, so a
		 * failed CREATE silently leaves that table missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			 try {
				 
				db.execSQL("CREATE TABLE " + Table.Name.category + "("+Table.Name.category_id+" INTEGER PRIMARY KEY, "+Table.Name.category_name+" VARCHAR"  + ");");
				 
				db.execSQL("CREATE TABLE " + Table.Name.subcategory + "("+ Table.Name.s_category_id+" INTEGER, "+Table.Name.subcategory_id+" INTEGER PRIMARY KEY, "+Table.Name.subcategory_name+" VARCHAR, "+Table.Name.subcategory_url + " VARCHAR"+");");

			} catch (Exception e) {
			}
		}
		private void insertAnyInitialRecords(SQLiteDatabase db) {
			
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
	
	public interface DBListener{
		public void onDataFetchedSucessfully(int dbTaskId, Cursor cur);
	}
	
	
	/**
	 * Uses _DB_NAME with autoCreate true, so the database is opened, and possibly copied from
	 * assets, during construction.
	 */
	public DB(Context context){
		initialize(context,_DB_NAME,true);
	}
	
	public DB(Context context, boolean autoCreate){
		initialize(context,_DB_NAME,autoCreate);
	}
	
	public DB(Context context,String db_name, boolean autoCreate){
		initialize(context,db_name,autoCreate);
	}
	
	/**
	 * _DB_PATH must be set before createorUpgradeDatabse, because checkDataBase and copyDataBase
	 * read it.
	 */
	private void initialize(Context context, String dbName, boolean autoCreate){
		_context = context;
		_DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		helper = new DBHelper(_context,dbName, null, _DB_VERSION);
		
		if(autoCreate){
			createorUpgradeDatabse();
		}
	}
	
	/**
	 * Drops the references without closing the database; afterwards open and every query method
	 * throw a NullPointerException.
	 */
	public void clear() {
		_context = null;
		sqdb=null;
		helper = null;
		dbListener = null;
	}
	
	public void setDBListener(DBListener listener){
		dbListener = listener;
	}
	
	public void open(){
		// getWritableDatabase runs onCreate first if the file does not exist yet.
		sqdb = helper.getWritableDatabase();
	}
	
	public void close(){
		if(sqdb!=null && sqdb.isOpen()){
			sqdb.close();
		}
	}
	
	public SQLiteDatabase getSqliteDB(){
		return sqdb;
	}

	
	
	/* BACKUP START */
	public static boolean backUp(Context context){		
		// Always copies _DB_NAME, even when the instance was built with another name.
		// deleteDatabase removes any old backup and its journal files before the new file is
		// created. Returns false if the main file is missing or a copy step throws.
		Log.d("Back Up Called", "");
		File dataBase = new File(_DB_PATH, _DB_NAME);
		File backUpDataBase = new File(_DB_PATH, _DB_BAK_NAME);

		if (dataBase.exists()) {
			try {
				context.deleteDatabase(_DB_BAK_NAME);
				backUpDataBase.createNewFile();
				copyDataBase(dataBase, backUpDataBase);
				hasBackUp = true;
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}
	
	/**
	 * Requires both the backup file and a backUp in this process. The main database is deleted
	 * through the context, recreated empty, then filled byte for byte. On IOException it returns
	 * false and hasBackUp stays true, so the restore can be retried.
	 */
	public static synchronized boolean restore(Context context){
		File backUpDataBase = new File(_DB_PATH, _DB_BAK_NAME);
		File mainDatabase = new File(_DB_PATH, _DB_NAME);
		if (backUpDataBase.exists() && hasBackUp) {
			context.deleteDatabase(_DB_NAME);
			try {
				mainDatabase.createNewFile();
				copyDataBase(backUpDataBase, mainDatabase);

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// The net effect of these two lines is false, so a second restore needs a new backUp.
			hasBackUp = true;
			hasBackUp = false;

			Log.d("FIle name ", "src " + backUpDataBase.getName() + "  BC"
					+ mainDatabase.getName());
			Log.d("CheckDB", "main" + backUpDataBase.exists() + "    BC"
					+ mainDatabase.exists());
			
			Log.d("Restore Completed", "***********");
			return true;
		}
		Log.d("Restore Completed", "***********");
		return false;
	}
   /* BACKUP END */
	
	public void createorUpgradeDatabse() {

		 // When the check fails, getWritableDatabase builds the schema and keeps sqdb open, then
		 // the asset copy overwrites that file underneath it. Both failures are only logged, so a
		 // missing asset leaves the onCreate schema in place.
		 boolean b = checkDataBase();
		 Log.d("ash_db", "Database Existence === "+b);
		if (!b) {
			try {
				sqdb = helper.getWritableDatabase();
			} catch (SQLException E) {
				Log.d("ash_exp", E.getMessage() + " at open(database not open for writing)");
			}
			try {
				copyDataBase();
				Log.d("ash_db", "Database Copied");
			} catch (IOException E) {
				Log.d("ash_exp", E.getMessage() + " at open (Database not Copied)");
			}
		} else {
			sqdb = helper.getWritableDatabase();
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		String myPath = null;
		try {
			// On Android 9 and above, getReadableDatabase creates the database if it is missing,
			// so the later open succeeds unless opening throws.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				// Android 28 and above
				SQLiteDatabase db = helper.getReadableDatabase();
				myPath = db.getPath();
				db.close();
			} else {
				// Android 27 and below
				myPath = _DB_PATH + _DB_NAME;
			}
			// Returns true only when this open succeeds; an SQLiteException leaves checkDB null
			// and gives false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
		}
		if (checkDB != null)
			checkDB.close();
		return checkDB != null;
	}

	/**
	 * Copies the asset _DB_NAME over _DB_PATH + _DB_NAME.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = _context.getAssets().open(_DB_NAME);
		String outFileName = _DB_PATH + _DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[10240];
		int length;
		// read returns -1 at end of stream, which ends the loop; a 25,000-byte asset is written as
		// 10240, 10240 and then 4520 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}
	
	/**
	 * Same chunked copy between two files, truncating and overwriting the target.
	 */
	private static void copyDataBase(File from, File to)
			throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[10240];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}

		// Close the streams
		out.flush();
		out.close();
		in.close();

	}
	
	public void clear(String tableName, String whereClause) {
		// whereClause is inserted as raw SQL text; null deletes every row in the table.
		getSqliteDB().execSQL("delete from " + tableName + (whereClause == null ? "" : " where " + whereClause));
	}	
	
	public void autoInsertUpdate(String tableName, HashMap<String, String> values, String where_clause, String[] whereArgs) {
		Log.e("autoInsertUpdate", " where " + where_clause);
		Log.e("autoInsertUpdate", " values " + values);
		
		// A null where clause always inserts. Otherwise the update branch runs only when
		// isRecordExist returns nonzero, which is the first column of the first matching row, not
		// a count; a match whose first column reads as 0 therefore leads to an insert.
		if (where_clause != null && isRecordExist(tableName, where_clause, whereArgs) != 0) {
			if (tableName.equalsIgnoreCase("sg_users")) {
				Log.e("updated", " Updated to database.................................");
			}
			update(tableName, values, where_clause, whereArgs);
			Log.e("update", " where " + where_clause);
			Log.e("update", " where " + values);

		} else {
			if (tableName.equalsIgnoreCase("sg_users")) {
				Log.e("updated", " added to database.................................");
			}
			insert(tableName, values);
			Log.e("insert", " where " + where_clause);
			Log.e("insert", " where " + values);
		}
	}
	
	
	/**
	 * Queries all columns and returns the first column of the first row, or 0 when nothing
	 * matches. For example, a category row (5, "Books") gives 5.
	 */
	public int isRecordExist(String tableName, String where_clause, String[] selectionArgs) {
		Log.e("isRecordExist", "tableName " + tableName + " where " + where_clause);
		Cursor cursor = getSqliteDB().query(tableName, null, where_clause, selectionArgs, null, null, null);
		int status = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			status = cursor.getInt(0);
		}
		cursor.close();
		Log.e("isRecordExist", "status " + status);
		return status;
	}	
	
	/**
	 * Same rule for a raw query, so "select count(*) ..." returns the count itself.
	 */
	public int isRecordExist(String findQuery, String[] string) {
		Cursor cursor = getSqliteDB().rawQuery(findQuery,string);
		int status = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			status = cursor.getInt(0);
		}
		cursor.close();

		return status;
	}
	
	public long insert(String tableName, HashMap<String, String> values) {
		ContentValues cv = createContentValues(values);
		Log.d("Inserting data ", cv.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return getSqliteDB().insert(tableName, null, cv);
	}

	public int update(String tableName, HashMap<String, String> values, String where_clause, String[] whereArgs) {
		ContentValues cv = createContentValues(values);
		Log.v("UPDATING", cv.toString());
		// Returns the number of rows changed.
		return getSqliteDB().update(tableName, cv, where_clause, whereArgs);
	}
	
	public int delete(String tableName, String where_clause, String[] whereArgs) {
		// Returns the number of rows deleted.
		return getSqliteDB().delete(tableName, where_clause, whereArgs);
	}
	
	public void truncate(String tableName) {
		Log.v("truncate", tableName);
		getSqliteDB().execSQL("delete from " + tableName);
	}
	
	public Cursor findCursor(String query, String[] selectionArgs) {
		Log.d("SQL STRING IS",""+query);
		return getSqliteDB().rawQuery(query, selectionArgs);
	}

	public int getMaxValue(String tableName, String collunmName, String where_clause) {
		// MAX over no rows yields one NULL row, which getInt reads as 0, so an empty table and a
		// maximum of 0 look the same; getMinValue behaves the same way.
		String query = "SELECT MAX(" + collunmName + ") FROM " + tableName;
		if (where_clause != null) {
			query += " WHERE " + where_clause;
		}
		Cursor cursor = findCursor(query, null);
		int value = 0;
		if (cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}
	public int getMinValue(String tableName, String collunmName, String where_clause) {
		String query = "SELECT MIN(" + collunmName + ") FROM " + tableName;
		if (where_clause != null) {
			query += " WHERE " + where_clause;
		}
		Cursor cursor = findCursor(query, null);
		int value = 0;
		if (cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	public int getCount(String tableName, String where_clause) {
		String query = "SELECT COUNT(*) FROM " + tableName;
		if (where_clause != null) {
			query += " WHERE " + where_clause;
		}
		Cursor cursor = findCursor(query, null);
		int value = 0;
		if (cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}
	
	public Cursor findCursor(String tableName, String where_clause, String[] selectionArgs, String sortOrder) {
		// sortOrder is appended verbatim, so it must carry its own keyword, for example "order by
		// category_name".
		String query = "select * from " + tableName + (where_clause == null ? "" : " where " + where_clause) + (sortOrder == null ? "" : " " + sortOrder);
		Log.d("Find Cursor Query == ",""+query);
		return findCursor(query, selectionArgs);
	}
	
	public Cursor findCursorNoWhere(String tableName, String where_clause, String[] selectionArgs, String sortOrder) {
		// where_clause is appended without "where", so the caller supplies the whole tail, for
		// example "where category_id = ?".
		String query = "select * from " + tableName + (where_clause == null ? "" : " " + where_clause) + (sortOrder == null ? "" : " " + sortOrder);
		Log.d("Find Cursor Query == ",""+query);
		return findCursor(query, selectionArgs);
	}

	/**
	 * Every value goes in as a String, and a null map value is stored as SQL NULL.
	 */
	private ContentValues createContentValues(HashMap<String, String> values) {
		ContentValues cv = new ContentValues();
		Set<String> set = values.keySet();
		for (String key : set.toArray(new String[] {})) {
			cv.put(key, values.get(key));
		}
		return cv;
	}

	/**
	 * Writes the asset to any given file and does not depend on _DB_PATH.
	 */
	public static void copyDBFromAssets(Context context, File source) throws IOException {
		InputStream myInput = context.getAssets().open(_DB_NAME);
		OutputStream myOutput = new FileOutputStream(source);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[10240];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

}
