/*
 * Creates and upgrades the SQLite schema from annotated item classes, opening it through
 * BuiltinDBContext so the file lives on external storage. Table and column definitions come from
 * BuiltinDbDao's annotation readers. onCreate builds every class in TABLE_CLASSES in one
 * transaction, and onUpgrade either adds one table or rebuilds them all. The database getters
 * return null instead of throwing when storage is missing or opening fails.
 */
package com.baidu.sumeru.blend.builtin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.lang.reflect.Field;

public class BuiltinDBHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "builtin_v1.db";

	private static final String TAG = BuiltinDBHelper.class.getSimpleName();

	public static final String FIELD_TYPE_TEXT = "text";
	public static final String FIELD_TYPE_INTEGER = "integer";
	public static final String FIELD_TYPE_TIMESTAMP = "bigint";

	/**
	 * onCreate and the default upgrade path build only the table classes listed here.
	 */
	private static final Class<?> [] TABLE_CLASSES = new Class<?>[] {BuiltinCacheWrapper.BuiltinCacheDataItem.class,BuiltinInterceptorWrapper.BuiltinInterceptorDataItem.class,};

	public BuiltinDBHelper(Context context) {
		super(new BuiltinDBContext(context), DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		LogUtils.e(TAG, "onCreate");

		if (db == null) {
			return;
		}

		// Any exception is only logged; setTransactionSuccessful is then skipped, so
		// endTransaction rolls back and no partial set of tables is kept.
		db.beginTransaction();
		try {
			for (Class<?> tableClass : TABLE_CLASSES) {
				createTableByClass(db, tableClass);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e(TAG,"e="+e);
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * For cache_data this gives, for example, "create table cache_data(_id integer primary key,
	 * cache_domain text, ... timestamp bigint )". Autoincrement is added only when the id field is
	 * an int or Integer, and _id here is a String.
	 */
	public void createTableByClass(SQLiteDatabase db, Class<?> tableClass) {
		String tableName = BuiltinDbDao.getTableNameByClass(tableClass);
		if (!TextUtils.isEmpty(tableName)) {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("create table ");
			sqlBuilder.append(tableName).append("(");
			for (Field field : BuiltinDbDao.getBuiltinFieldsOfClass(tableClass)) {
				BuiltinDbDao.BuiltinColumn column = field.getAnnotation(BuiltinDbDao.BuiltinColumn.class);
				String fieldType = column.type();
				sqlBuilder.append(column.name() + " " + fieldType);
				if (column.isId() && (field.getType() == int.class || field.getType() == Integer.class)) {
					sqlBuilder.append(" primary key autoincrement");
				} else if (column.isId()) {
					sqlBuilder.append(" primary key");
				}
				sqlBuilder.append(", ");
			}
			// Deletes only the comma of the last ", " separator; its space stays before the
			// closing parenthesis, which SQLite accepts.
			sqlBuilder.delete(sqlBuilder.length() - 2, sqlBuilder.length() - 1);
			sqlBuilder.append(")");
			String sql = sqlBuilder.toString();
			LogUtils.e(TAG,"sql="+sql);
			db.execSQL(sql);
		}
	}

	private static void dropTableByClass(SQLiteDatabase db, Class<?> tableClass) {
		String tableName = BuiltinDbDao.getTableNameByClass(tableClass);
		if (!TextUtils.isEmpty(tableName)) {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("drop table if exists ");
			sqlBuilder.append(tableName);
			String sql = sqlBuilder.toString();
			LogUtils.d(TAG,"sql="+sql);
			db.execSQL(sql);
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.e(TAG,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
		db.beginTransaction();
		try {
			// Branches on the target version only. Reaching 2 just adds the interceptor table and
			// keeps cached rows; any other target drops and recreates every table, losing their
			// data.
			switch (newVersion) {
			case 2:
				createTableByClass(db, BuiltinInterceptorWrapper.BuiltinInterceptorDataItem.class);
				break;
			default:
				for (Class<?> tableClass : TABLE_CLASSES) {
					dropTableByClass(db, tableClass);
					createTableByClass(db, tableClass);
				}
				break;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e(TAG, "e=" + e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Opening is tried only while external storage is mounted, and exceptions are swallowed, so
	 * callers get null rather than an error.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		if (hasSDCard()) {
			try {
				db = super.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.e(TAG, "no sdcard");
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		if (hasSDCard()) {
			try {
				db = super.getReadableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.e(TAG, "no sdcard");
		}
		return db;
	}

	public boolean hasSDCard(){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			return true;
		}
		return false;
	}

}
