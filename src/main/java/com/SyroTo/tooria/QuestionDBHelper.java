/*
 * Gives read access to a prepackaged SQLite question bank. On first use, createDataBase copies the
 * asset of the same name into the app's databases directory. Queries then go through
 * SQLiteOpenHelper's own readable connection and return the ALL_QUESTIONS rows that match a model
 * type and test number, either as string lists or as QuestionEntity objects. DB_PATH is static and
 * set by the constructor, so checkDataBase and copyDataBase depend on a helper having been
 * constructed first.
 */
package com.SyroTo.tooria;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuestionDBHelper extends SQLiteOpenHelper {
	
	private static String TAG = "QuestionDBHelper"; // Tag just for the LogCat window
	//destination path (location) of our database on device
	private static String DB_PATH = ""; 
	/**
	 * Used both as the asset name copied from and as the file name written under DB_PATH.
	 */
	private static String DB_NAME ="db_modified2.db";// Database name
	/**
	 * Connection opened by openDataBase. The queries below do not use it, but close releases it
	 * along with the helper's own connection.
	 */
	private SQLiteDatabase mDataBase; 
	public static final String TABLE_NAME = "entry";
	/**
	 * Kept so copyDataBase can open the asset.
	 */
	private final Context mContext;

	public QuestionDBHelper(Context context) {
		super(context, DB_NAME, null, 1);// 1 is the database version
		// dataDir plus "/databases/" is where SQLiteOpenHelper keeps DB_NAME.
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;
	}
	public void createDataBase() throws IOException
	{
		boolean mDataBaseExist = checkDataBase();
		if(!mDataBaseExist)
		{
			// Opening a readable database first makes the databases directory and an empty file
			// exist, so the FileOutputStream in copyDataBase has a folder to write into. Closing
			// it releases the helper's connection before the file is replaced.
			this.getReadableDatabase();
			this.close();
			try
			{
				//Copy the database from assests
				copyDataBase();
				Log.e(TAG, "createDatabase database created");
			}
			catch (IOException mIOException)
			{
				// A failed copy becomes an unchecked Error, so callers that catch IOException do
				// not receive it.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	//Check that the database file exists in DB_PATH
	public boolean checkDataBase()
	{
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	//Copy the database from assets
	private void copyDataBase() throws IOException
	{
		InputStream mInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH+DB_NAME;
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read returns -1 at the end of the stream, which ends the loop. A 2500-byte asset is
		// written as 1024, 1024 and 452 bytes.
		while ((mLength = mInput.read(mBuffer))>0)
		{
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	//Open the database, so we can query it
	public boolean openDataBase() throws SQLException
	{
		String mPath = DB_PATH + DB_NAME;
		// CREATE_IF_NECESSARY makes an empty file instead of failing when no copy exists at mPath.
		mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}
	@Override
	public synchronized void close() 
	{
		// mDataBase is null until openDataBase has run, so the check lets close be called without
		// it.
		if(mDataBase != null)
			mDataBase.close();
		super.close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * Each row becomes strings in a fixed order: 0 is NO as text, 1 is QUESTION, 2 is A1_CORRECT,
	 * and 3 to 5 are A2_TEXT to A4_TEXT. The IMAGE column is left out.
	 */
	private List<String> populateList(Cursor c) {
		List<String> question = new ArrayList<String>();
		question.add(String.valueOf(c.getInt(c.getColumnIndex("NO"))));
		question.add(c.getString(c.getColumnIndex("QUESTION")));
		question.add(c.getString(c.getColumnIndex("A1_CORRECT")));
		question.add(c.getString(c.getColumnIndex("A2_TEXT")));
		question.add(c.getString(c.getColumnIndex("A3_TEXT")));
		question.add(c.getString(c.getColumnIndex("A4_TEXT")));
		return question;
	}
	
	/**
	 * Reads the same columns as populateList, plus the IMAGE blob, into typed fields.
	 */
	private QuestionEntity populateQuestion(Cursor c) {
		QuestionEntity question = new QuestionEntity();
		question.id = c.getInt(c.getColumnIndex("NO"));
		question.question = c.getString(c.getColumnIndex("QUESTION"));
		question.a1Correct = c.getString(c.getColumnIndex("A1_CORRECT"));
		question.a2 = c.getString(c.getColumnIndex("A2_TEXT"));
		question.a3 = c.getString(c.getColumnIndex("A3_TEXT"));
		question.a4 = c.getString(c.getColumnIndex("A4_TEXT"));
		question.image = c.getBlob(c.getColumnIndex("IMAGE"));
		return question;
	}
	
	/**
	 * Returns null, not an empty list, when no rows match.
	 */
	public List<List<String>> getQuestionsFrom(String type, int examNo){	    
		SQLiteDatabase db = this.getReadableDatabase();

		String select = "SELECT * FROM ALL_QUESTIONS WHERE MODEL_TYPE = ? AND TEST_NO = ?";
		// Both values are bound as ? arguments, so examNo 3 is passed as the string "3".
		Cursor c = db.rawQuery(select, new String[] { type, String.valueOf(examNo) });


		List<List<String>> QuestionsList = new ArrayList<List<String>>();
		while(c.moveToNext()){
			QuestionsList.add(populateList(c));
		}
		c.close();
		
		if(QuestionsList.isEmpty())
			QuestionsList = null;
		return QuestionsList;
	}
	
	/**
	 * Unlike getQuestionsFrom, this returns an empty LinkedList, never null, when nothing matches.
	 */
	public LinkedList<QuestionEntity> getQuestionEntitiesFrom(String type, int examNo){	    
		SQLiteDatabase db = this.getReadableDatabase();

		String select = "SELECT * FROM ALL_QUESTIONS WHERE MODEL_TYPE = ? AND TEST_NO = ?";
		Cursor c = db.rawQuery(select, new String[] { type, String.valueOf(examNo) });


		LinkedList<QuestionEntity> questions = new LinkedList<QuestionEntity>();
		while(c.moveToNext()){
			questions.add(populateQuestion(c));
		}
		c.close();
		
		return questions;
	}
}
