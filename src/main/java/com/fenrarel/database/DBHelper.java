package com.fenrarel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private final String DB_PATH;

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "immigration.sqlite";
	private SQLiteDatabase myDataBase;
	Context context;
	/**
	 * Holds the last built statement. Each query method overwrites it before running.
	 */
	String Query;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order
	 * to access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		System.out.println("------------Db is Created ---------");

	}

	/**
	 * Left empty because the schema and rows come from the asset file copied by createDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */

	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// By calling this method and empty database will be created into
			// the default system path of your application so we are going to be
			// able to overwrite that database with our database.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (Exception e) {
				// Any copy failure is rethrown as an unchecked Error, which callers catching
				// IOException will not catch.
				throw new Error("Error copying database", e);
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */

	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byte stream.
	 * */

	private void copyDataBase() throws Exception{ 

	 
	InputStream myInput = context.getAssets().open(DATABASE_NAME);   
	String outFileName = DB_PATH + DATABASE_NAME;  
	File fn = new File(outFileName);
	OutputStream myOutput = null;
	try {
		myOutput = new FileOutputStream(fn);  
	} catch (Exception es) {
		es.printStackTrace();
		throw es;
	}
	byte[] buffer = new byte[2048];   
	int length;   
	// The loop ends when read returns -1 at end of stream, and also on a zero-length read.
	while ((length = myInput.read(buffer))>0){   
		myOutput.write(buffer, 0, length);   
	}   
	myOutput.close();
	myInput.close();

 

	}
	
	public void deleteDefaultRecord(){
		// Removes every row with id 'tis1', whatever its category.
		executeSql("delete from audio where audio_id='tis1'");
		}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DATABASE_NAME;

		// Without CREATE_IF_NECESSARY this throws if the file is absent, so createDataBase must
		// run first. Without OPEN_READONLY the file opens read-write.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
												SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		System.out.println("Database is Opened ...");
	}

	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// Quotes a value as an SQL string literal; null becomes 'null'.
	private static String quote(String value) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside, so O'Hara
		// becomes 'O''Hara'. SQL NULL is never produced.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	// Your sql query execution here
	public void executeSql(String insertQuery) {
		// Each call replaces myDataBase with the helper's writable database, so close() then
		// closes that one.
		myDataBase = this.getWritableDatabase();
		myDataBase.execSQL(insertQuery);

	}

	public String selectSingleRecord(String selectQuery) {
		String data = null;
		myDataBase = this.getReadableDatabase();
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);

		// Returns null when there are no rows. Otherwise it returns column 0 of the first row
		// only.
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
		}
		cursor.close();
		return data;
	}

	public ArrayList<String> selectMultipleRecord(String selectQuery) {
		myDataBase = this.getReadableDatabase();
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		ArrayList<String> temp = new ArrayList<String>();

		// Collects column 0 of every row. An empty result gives an empty list, never null.
		if (cursor.moveToFirst()) {
			do { 
				temp.add(cursor.getString(0));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return temp;

	}

	// Getting single Audio
	public String getSingleAudio(String audio_id) {
		Query = "SELECT " + "flag" + " from " + "audio" + " where " + "audio_id"
				+ "=" + quote(audio_id);
		return selectSingleRecord(Query);

	}
	public String getSingleAudio(String category_name, String audio_id) {
		Query = "SELECT " + "flag" + " from " + "audio" + " where "+ "category_name" + "=" + quote(category_name) +" and "+ "audio_id" + "=" + quote(audio_id);
 
 		return selectSingleRecord(Query);

	}

	public void insertAudio(String category_name, String audio_id, String flag) {
		Query = "insert into " + "audio" + " (" + "category_name" + ","
				+ "audio_id" + "," + "flag" + ")" + " values" + "("
				+ quote(category_name) + "," + quote(audio_id) + "," + quote(flag) + ")";
		executeSql(Query);

	}

	/**
	 * The count comes back as a decimal string, for example "12".
	 */
	public String countRecords() {
		Query = "SELECT COUNT(*) as countAudio FROM audio";
		return selectSingleRecord(Query);

	}

	// Update Audio Record
	public void setAudioFlag(String category_name, String audio_id, String flag) {
		Query = "Update " + "audio" + " set " + "flag" + "=" + quote(flag)
				+ " where " + "category_name" + "=" + quote(category_name)
				+ " and " + "audio_id" + " =" + quote(audio_id);
		executeSql(Query);

	}

	// getting count of downloaded audios by category
		public String getCategoryCount(String category_name) {

			Query = "SELECT COUNT(*) as countAudio FROM audio where category_name="	+ quote(category_name);
			return selectSingleRecord(Query);
		

		}
	public String getCategoryFlagCount(String category_name) {

		Query = "SELECT COUNT(*) as countAudio FROM audio where category_name="+ quote(category_name) + " and flag='true'";
		return selectSingleRecord(Query);

	}

	public void insertAudioBulk(ArrayList<HashMap<String, String>> rows) throws UnsupportedEncodingException {

		int len = rows.size();

		// Each row is its own execSQL call with no enclosing transaction, so a failure partway
		// keeps the rows already inserted.
		for (int i = 0; i < len; i++) {
			HashMap<String, String> row = rows.get(i);

			// all the fields
			String category_name = row.get("cat_name");
			// The audio id is read from the "cat_id" key and the category from "cat_name". A
			// missing key is stored as the text 'null'.
			String audio_id = row.get("cat_id");
			// Every bulk row gets the text flag 'true', which is what getCategoryFlagCount
			// matches.
			String flag="true";

			Query = "insert into " + "audio" + " (" + "category_name" + ","
					+ "audio_id" + "," + "flag" + ")" + " values" + "("
					+ quote(category_name) + "," + quote(audio_id) + "," + quote(flag) + ")";
			executeSql(Query);

		}

	}
	
	public String getCategoryRecords(String category_name) {
		// COUNT(audio_id) skips SQL NULL ids. Since quote never writes NULL, rows inserted through
		// this class count the same as COUNT(*).
		Query = "SELECT COUNT(audio_id) as audio_count from audio where category_name="
				+ quote(category_name);
		return selectSingleRecord(Query);

	}
}
