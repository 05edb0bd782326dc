/*
 * Maps annotated entity classes to rows of one SQLite table by reflection and serves generic
 * query, insert, update, delete and raw SQL calls on it. The constructor reads the BuiltinTable
 * name and the BuiltinColumn fields once, puts the id field first, and picks out the fields that
 * also map to a JSON key. Reads go through cursorToList and writes through toContentValues. The
 * same field list turns a JSON string into an entity or an entity into JSON. Every public database
 * call takes the lock on BuiltinDbDao.class, which all instances and subclasses share, and opens
 * and closes its own database handle.
 */
package com.baidu.sumeru.blend.builtin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.sumeru.lightapp.sdk.LogUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 内置db的Dao层
 *
 */
public class BuiltinDbDao<T> {
    private Context context;
    private SQLiteOpenHelper dbHelper;
    /**
     * Needs a no-argument constructor that Class.newInstance can reach, since one instance is
     * created per cursor row and per parsed JSON string.
     */
    private Class<T> entityClass;
    private String tableName;
    /**
     * Column name of the id field; if several fields are marked isId, the last one met while
     * walking fields wins.
     */
    private String idColumn;
    /**
     * Annotated columns with an id field at index 0; null only when the class is null or declares
     * no fields at all.
     */
    private List<Field> fields;

    /**
     * Returns the name from the class's BuiltinTable annotation, or null when cls is null or has
     * no such annotation; the annotation's runtime retention is what makes this reflective read
     * possible.
     */
    public static String getTableNameByClass(Class<?> cls) {
        String tableName = null;
        if (cls != null) {
            if (cls.isAnnotationPresent(BuiltinTable.class)) {
                BuiltinTable annotation = cls.getAnnotation(BuiltinTable.class);
                tableName = annotation.name();
            }
        }
        return tableName;
    }

    /**
     * Scans only fields declared directly on cls, not inherited ones, and keeps those carrying
     * BuiltinColumn. An id field is inserted at index 0, so declared fields a, _id, b with _id as
     * id give [_id, a, b]. Returns null for a null class or a class with no declared fields, and
     * an empty list when fields exist but none is annotated.
     */
    public static List<Field> getBuiltinFieldsOfClass(Class<?> cls) {
        List<Field> fields = null;
        if (cls != null) {
            Field[] f = cls.getDeclaredFields();
            if (f != null && f.length > 0) {
                fields = new ArrayList<Field>();
                for (Field field : f) {
                    boolean b = field.isAnnotationPresent(BuiltinColumn.class);
                    if (b) {
                        BuiltinColumn annotation = field.getAnnotation(BuiltinColumn.class);
                        boolean isId = annotation.isId();
                        if (isId) {
                            fields.add(0, field);
                        } else {
                            fields.add(field);
                        }
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Subset of fields whose jsonField is non-empty, in the same order; stays null when fields is
     * null.
     */
    private List<Field> jsonFields = null;

    public BuiltinDbDao(Context context, Class<T> entityClass) {
        // Stores the application context rather than the one passed in, so the helper built next
        // is tied to the application's lifetime.
        this.context = context.getApplicationContext();
        this.dbHelper = new BuiltinDBHelper(this.context);
        this.entityClass = entityClass;
        this.tableName = getTableNameByClass(entityClass);
        this.fields = getBuiltinFieldsOfClass(entityClass);
        if (this.fields != null) {
            this.jsonFields = new ArrayList<Field>();
            for (Field field : this.fields) {
                BuiltinColumn annotation = field.getAnnotation(BuiltinColumn.class);
                boolean isId = annotation.isId();
                if (isId) {
                    this.idColumn = annotation.name();
                }

                String jsonField = annotation.jsonField();
                if (!TextUtils.isEmpty(jsonField)) {
                    jsonFields.add(field);
                }
            }
        }
        LogUtils.d(TAG, "mClazz=" + this.entityClass + ",mTableName=" + this.tableName
                + ",mIdColumn=" + this.idColumn);
    }

    private SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /** 将cursor转换为list **/
    private List<T> cursorToList(Cursor cursor) throws IllegalArgumentException,
            IllegalAccessException, InstantiationException {
        // Returns null when entityClass or cursor is null; otherwise returns a list, empty if the
        // cursor has no rows, with each row filled into a fresh instance field by field.
        List<T> list = null;
        if (this.entityClass != null && cursor != null) {
            list = new ArrayList<T>();
            List<Field> columnFields = this.fields;
            while (cursor.moveToNext()) {
                T entity = this.entityClass.newInstance();
                for (Field field : columnFields) {
                    BuiltinColumn annotation = field.getAnnotation(BuiltinColumn.class);
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // A column absent from the result set, for example one left out of a rawQuery
                    // select list, is skipped, and the field keeps its default value.
                    int index = cursor.getColumnIndex(annotation.name());
                    if (index < 0) {
                        continue;
                    }
                    // Only int, String, long, float, short and double fields and their wrappers
                    // are filled; a field of any other type is left unset. Both primitive and
                    // wrapper classes are checked because getType reports them as distinct
                    // classes.
                    if (int.class == type || Integer.class == type) {
                        field.set(entity, cursor.getInt(index));
                    } else if (String.class == type) {
                        field.set(entity, cursor.getString(index));
                    } else if (long.class == type || Long.class == type) {
                        field.set(entity, cursor.getLong(index));
                    } else if (float.class == type || Float.class == type) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (short.class == type || Short.class == type) {
                        field.set(entity, cursor.getShort(index));
                    } else if (double.class == type || Double.class == type) {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
                list.add(entity);
            }
        }
        return list;
    }

    public List<T> rawQuery(String sql, String[] selectionArgs) {
        // Any exception, including a reflection failure in cursorToList, is logged and yields
        // null, so null means the read failed, not that it found no rows. The cursor and database
        // are closed in finally either way.
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<T> list = null;
            LogUtils.d(TAG, "rawQuery: sql=" + sql + ",selectionArgs=" + selectionArgs);
            try {
                db = getDbHelper().getReadableDatabase();
                cursor = db.rawQuery(sql, selectionArgs);
                list = cursorToList(cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, "rawQuery:e=" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }

    public List<T> query(String selection, String[] selectionArgs) {
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<T> list = null;
            LogUtils.d(TAG, "query: sql=" + selection + ",selectionArgs=" + selectionArgs);
            try {
                db = getDbHelper().getReadableDatabase();
                // Reads all columns of this DAO's table; a null selection returns every row.
                cursor = db.query(this.tableName, null, selection, selectionArgs, null, null, null);
                list = cursorToList(cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, "query:e=" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }

    public T get(String selection, String[] selectionArgs) {
        // The nested query call re-enters the same class lock, which Java monitors allow. Only the
        // first row is returned, so with several matches the database's row order decides which
        // one. Null covers both no match and a failed query.
        synchronized (BuiltinDbDao.class) {
            T entity = null;
            List<T> list = query(selection, selectionArgs);
            if (list != null && list.size() > 0) {
                entity = list.get(0);
            }
            return entity;
        }
    }

    public long insert(T entity) {
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            // rowId stays 0 when an exception is caught, while SQLiteDatabase.insert itself
            // returns -1 on failure, so both 0 and -1 mean nothing was written.
            long rowId = 0;
            try {
                db = getDbHelper().getWritableDatabase();
                ContentValues values = toContentValues(entity);
                rowId = db.insert(this.tableName, null, values);
            } catch (Exception e) {
                LogUtils.d(TAG, "insert: e=" + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return rowId;
        }
    }

    public int delete(String where, String[] whereValue) {
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            int i = 0;
            LogUtils.d(TAG, "delete: where=" + where + ",whereValue=" + whereValue);
            try {
                db = getDbHelper().getWritableDatabase();
                // A null where deletes every row of the table; i is the count of removed rows, and
                // it is also 0 when an exception was caught.
                i = db.delete(this.tableName, where, whereValue);
            } catch (Exception e) {
                LogUtils.e(TAG, "delete: e=" + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return i;
        }
    }

    public int update(T entity, String where, String[] whereValue) {
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            int i = 0;
            LogUtils.d(TAG, "update: where=" + where + ",whereValue=" + whereValue);
            try {
                db = getDbHelper().getWritableDatabase();
                // Null entity fields are left out of values, so an update overwrites only non-null
                // columns and never sets one to NULL. If every non-id field is null,
                // SQLiteDatabase.update rejects the empty values, the exception is caught, and 0
                // is returned.
                ContentValues values = toContentValues(entity);
                i = db.update(this.tableName, values, where, whereValue);
            } catch (Exception e) {
                LogUtils.d(TAG, "update: e=" + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return i;
        }
    }

    /**
     * The id column is never written, so SQLite assigns or keeps it. Every other non-null value
     * goes in through String.valueOf, so a long 5 becomes "5" and the column's affinity decides
     * how SQLite stores it.
     */
    private ContentValues toContentValues(T entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : this.fields) {
            BuiltinColumn bc = field.getAnnotation(BuiltinColumn.class);
            boolean isId = bc.isId();
            if (!isId) {
                field.setAccessible(true);
                Object value = field.get(entity);
                if (value != null) {
                    values.put(bc.name(), String.valueOf(value));
                }
            }
        }
        return values;
    }

    /** 转换实体类到json字符串 **/
    protected String transformEntityToJson(T entity) {
        // Writes only jsonFields, keyed by their jsonField name and always as strings, and skips
        // null values, so an entity with none of them set gives "{}". A null entity or any
        // exception gives null.
        String result = null;
        if (entity != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Field field : this.jsonFields) {
                    BuiltinColumn bc = field.getAnnotation(BuiltinColumn.class);
                    field.setAccessible(true);
                    String jsonField = bc.jsonField();
                    if (!TextUtils.isEmpty(jsonField)) {
                        Object value = field.get(entity);
                        if (value != null) {
                            jsonObject.put(jsonField, String.valueOf(value));
                        }
                    }
                }
                result = jsonObject.toString();
            } catch (Exception e) {
                LogUtils.e(TAG, "transformEntityToJson: e=" + e);
            }
        }
        return result;
    }

    /** 转换json字符串到实体类 **/
    public T transformJsonToEntity(String json) {
        synchronized (BuiltinDbDao.class) {
            T result = null;
            // Empty input returns null without parsing, and invalid JSON throws before an instance
            // exists, so it also yields null.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // result is assigned before the loop, so if a later field.set throws, the
                    // exception is logged and the partly filled instance is still returned.
                    result = this.entityClass.newInstance();
                    for (Field field : jsonFields) {
                        BuiltinColumn bc = field.getAnnotation(BuiltinColumn.class);
                        field.setAccessible(true);
                        String jsonField = bc.jsonField();
                        // A key missing from the JSON leaves its field at the default value.
                        if (!TextUtils.isEmpty(jsonField) && jsonObject.has(jsonField)) {
                            // getString turns any JSON value into text, so a number 1 becomes "1".
                            // The trimmed text is set directly, so only String-typed fields can
                            // receive it.
                            String value = jsonObject.getString(jsonField);
                            if (!TextUtils.isEmpty(value)) {
                                value = value.trim();
                            }
                            field.set(result, value);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "transformJsonToEntity: e=" + e);
                }
            }
            return result;
        }
    }

    public void execSql(String selection, Object[] selectionArgs) {
        synchronized (BuiltinDbDao.class) {
            SQLiteDatabase db = null;
            LogUtils.d(TAG, "execSql: sql" + selection + ",selectionArgs=" + selectionArgs);
            try {
                db = getDbHelper().getWritableDatabase();
                // The two-argument execSQL rejects a null argument array, so the one-argument form
                // is used when there are no bind arguments. Exceptions are logged and swallowed,
                // and the caller gets no sign of failure.
                if (selectionArgs == null) {
                    db.execSQL(selection);
                } else {
                    db.execSQL(selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "execSql: e=" + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    private static final String TAG = BuiltinDbDao.class.getSimpleName();

    /**
     * Runtime retention lets getTableNameByClass read the table name by reflection.
     */
    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BuiltinTable {
        String name();
    }

    /**
     * Marks a field as a column: name is the column name, and isId marks the key that writes skip.
     * A non-empty jsonField also maps the field to that JSON key.
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BuiltinColumn {
        String name();

        boolean isId() default false;

        String type() default "text";

        /** json字段中对应的字段名，如果本字段不是jsonField，则为空 **/
        String jsonField() default "";
    }
}
