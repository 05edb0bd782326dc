/*
 * Context wrapper that places an app's SQLite databases under
 * FrontiaConstants.FRAMEWORK_CONFIG_DIR on external storage instead of private storage.
 * getDatabasePath and both openOrCreateDatabase overloads return null when external storage is not
 * mounted. Opening also records the database's schema version in the "dbVersion" shared
 * preferences. On the next open, a different stored version either calls upgradeDb or, if the file
 * had disappeared, sets fields on DBManager.
 */
package com.baidu.sumeru.nuwa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.baidu.sumeru.lightapp.stat.DBManager;

import java.io.File;
import java.io.IOException;

/**
 * Frontia Database context
 * 
 */
public class FrontiaDBContext extends ContextWrapper {
	
	private static final String TAG = "FrontiaDBContext";

	/**
	 * Construct function
	 * 
	 * @param base
	 *            base context
	 */
	public FrontiaDBContext(Context base) {
		super(base);
	}

	/**
	 * Get the database file
	 * 
	 * @param name
	 *            database file name
	 * @return null when sdcard not existed
	 */
	@Override
	public File getDatabasePath(String name) {
		// Unlike the plain path lookup, this call creates an empty file at the returned path when
		// none exists.
		return getPublicDatabasePath(name);
	}

	/**
	 * Check whether sdcard is existed or not
	 * 
	 * @return true if sdcard exists, otherwise false
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Get public database file, can not use mode to check the permission.
	 * The db file stores in the SD card defined path: baidu/hybrid/lightappdb/
	 * @return null when sdcard not existed
	 */
	public static File getPublicDatabasePath(String name) {
		File file = null;
		// With storage unmounted, this logs an error and returns null.
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
		} else {
			// 获得SD卡路径
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + FrontiaConstants.FRAMEWORK_CONFIG_DIR;
			// For name "s.db" this gives <storage root>/baidu/hybrid/lightappdb/s.db.
			String absolutePath = sdcardPath + File.separator + name;
			
			File directory = new File(sdcardPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			boolean init = false;
			file = new File(absolutePath);
			if (!file.exists()){
				try {
					// createNewFile returns false if it could not create the file. That false, or
					// an IOException, leaves init false, and null is returned.
					init = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				init = true;
			}
			
			if (!init) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * Open the sdcard database
	 * 
	 * @param name
	 *            database file name
	 * @return null when sdcard not existed
	 */
	@SuppressLint("NewApi")
	private SQLiteDatabase openSdCardDatabase(String name){
		SQLiteDatabase db = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 获得SD卡路劲
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + FrontiaConstants.FRAMEWORK_CONFIG_DIR;

			File directory = new File(sdcardPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			String dbfile = sdcardPath + File.separator + name;

			// 判断数据库是否存在
			boolean isFileCreateSuccess = false;
			// Existence is checked before openOrCreateDatabase creates the file.
			// isFileCreateSuccess is therefore true only when the file was already present.
			File file = new File(dbfile);
			if (!file.exists()) {
				isFileCreateSuccess = false;  
			} else {
				isFileCreateSuccess = true;
			}

			if (dbfile != null) {
				// The overload that takes a DatabaseErrorHandler was added in API level 11. Older
				// releases use the two-argument form.
				if (Build.VERSION.SDK_INT < 11){
					db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
				}else{
					db = SQLiteDatabase.openOrCreateDatabase(dbfile, null, null);
				}

				SharedPreferences sharedPrefs = getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
				// -1 means no version was recorded yet, as on the first open, so no upgrade step
				// runs.
				int oldVersion = sharedPrefs.getInt("oldDbVersion", -1);
				int newVersion = db.getVersion();
				// Example: stored version 1 and database reporting 2. If the file existed,
				// upgradeDb(1, 2) runs. If it had to be created, DBManager is flagged instead,
				// with oldDbVersion set to 1.
				if (oldVersion != -1 && oldVersion != newVersion) { //升级
					//判断db文件是否被清除
					if (isFileCreateSuccess) {
						upgradeDb(oldVersion, newVersion);
					} else{
						DBManager.dbNeedUpdate = true;
						DBManager.oldDbVersion = oldVersion;
					}
				} else if (oldVersion != -1) {
					newVersion = db.getVersion();
				}

				SharedPreferences.Editor editor = sharedPrefs.edit();
				// Always records the version the database reports now, so the next open compares
				// against this value. A freshly created SQLite file reports 0.
				editor.putInt("oldDbVersion", db.getVersion());
				editor.commit();
			}

		}
		
		return db;
	}
	
	/**
	 * The body is empty; a subclass can override it to act when the stored and current versions
	 * differ on an existing file.
	 */
	public void upgradeDb(int oldVersion, int newVersion) {
	}

	/**
	 * Open the SD card database
	 * 
	 * @param name
	 *            database file name
	 * @param mode
	 *            open mode, ignored
	 * @param factory
	 *            factory
	 * @param errorHandler
	 *            database error handler
	 * @return null when sdcard not existed
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		// mode, factory and errorHandler are not passed on; every open goes through
		// openSdCardDatabase.
		return openSdCardDatabase(name);
	}

	/**
	 * Open the SD card database
	 * 
	 * @param name
	 *            database file name
	 * @param mode
	 *            open mode, ignored
	 * @param factory
	 *            factory
	 * @return null when sdcard not existed
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// Same redirect for the overload without an error handler.
		return openSdCardDatabase(name);
	}
}
