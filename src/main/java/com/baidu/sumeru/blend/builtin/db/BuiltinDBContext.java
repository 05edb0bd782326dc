/*
 * Redirects database files from the app's private directory to a fixed folder on external storage.
 * getDatabasePath creates the folder and an empty file, and both openOrCreateDatabase overrides
 * open that file directly, ignoring mode, factory and error handler. Each returns null when
 * storage is not mounted or the file cannot be created.
 */
package com.baidu.sumeru.blend.builtin.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Build;
import android.os.Environment;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.io.File;
import java.io.IOException;

public class BuiltinDBContext extends ContextWrapper{
	
	private static final String TAG = BuiltinDBContext.class.getSimpleName();
	
	public BuiltinDBContext(Context base){
		super(base);
	}
	
	@Override
	public File getDatabasePath(String name) {
		File dbFile = null;
		// When storage is not mounted the path is null, and openDatabase then returns null instead
		// of throwing.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			LogUtils.e(TAG, "no sdcard!");
		}else{
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dbPath =  storagePath + "/baidu/hybrid/lightappdb";
			dbFile = new File(dbPath + File.separator+ name);
			File path = new File(dbPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			boolean exist = false;
			if (!dbFile.exists()) {
				try {
					exist = dbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				exist = true;
			}
			// A createNewFile that returns false or throws also yields null; mkdirs' result is not
			// checked, so a missing folder surfaces here.
			if(!exist){
				dbFile = null;
			}
		}
		return dbFile;
	}

	private SQLiteDatabase openDatabase(String name){
		SQLiteDatabase database = null;
		File dbFile = getDatabasePath(name);
		if(dbFile != null){
			String dbPath = dbFile.getAbsolutePath();
			// The overload taking an error handler is used only from Honeycomb on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			 	database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			} else {
				database = SQLiteDatabase.openOrCreateDatabase(dbPath, null, null);
			}
		}
		return database;
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return openDatabase(name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			CursorFactory factory) {
		return openDatabase(name);
	}
}
