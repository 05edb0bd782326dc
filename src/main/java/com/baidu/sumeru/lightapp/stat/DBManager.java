/*
 * Stores statistics records for light apps, plugins and their host apps in a local SQLite
 * database, and reads them back as model objects. Each public method builds a fresh DatabaseHelper
 * and asks it for a writable database. It runs its statements inside try/catch and closes both the
 * database and the helper through closeQuietly in finally, so no connection outlives a call.
 * DatabaseHelper opens the database only when FrontiaDBContext reports an SD card; otherwise
 * inserts write nothing, reads return empty lists and counts return 0. Most inserts call
 * StatisticsInfoManager.sendStatisticData after storing a row. getInfoCounts and clearBehaviorInfo
 * span the eleven action tables together and leave the app table alone.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.sumeru.nuwa.utils.FrontiaDBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers pass a Context on every call instead of keeping an
 * instance; the only static state shared between calls is appContext, dbNeedUpdate and
 * oldDbVersion.
 */
public class DBManager {
    private static final String LOG_TAG = "DBManager";

    /**
     * Wraps SQLiteOpenHelper around a FrontiaDBContext built from the caller's context and creates
     * all twelve tables when a database file is first created. Both database getters return null
     * instead of throwing when no SD card is reported or opening fails, so every caller must check
     * the returned database for null before use.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Delegates to FrontiaDBContext, and both getters consult it on every call, so the SD card
         * check is repeated each time any method in this class asks for a database.
         */
        private static Boolean hasSdCard() {
            return FrontiaDBContext.hasSDCard();
        }

        /**
         * The file name is built from the first eight characters of DATABASE_NAME plus the
         * version: "lightapp.db" cut to "lightapp" gives "lightapp_V4.db" for version 4. Because
         * the version is part of the name, raising DATABASE_VERSION opens a different, new file.
         * SQLiteOpenHelper then runs onCreate on it rather than onUpgrade.
         */
        public DatabaseHelper(Context context) {
            super(new FrontiaDBContext(context), DATABASE_NAME.subSequence(0, 8)+"_V"+DATABASE_VERSION+".db", null,
                    DATABASE_VERSION);
            // A null context skips this assignment and leaves appContext as any earlier helper set
            // it; the static field is overwritten by every helper built with a non-null context.
            if (context != null) {
                appContext = context.getApplicationContext();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses "create table if not exists", so running them against a file
            // that already holds some of these tables only adds the missing ones and keeps
            // existing rows.
            if (db != null) {
                db.execSQL(CREATE_BEHAVIOR_TABLE);
                db.execSQL(CREATE_APP_TABLE);
                db.execSQL(CREATE_SLAVE_APP_ACTION_TABLE);
                db.execSQL(CREATE_SUBSCRIBE_ACTION_TABLE);
                db.execSQL(CREATE_PLUGIN_ACTION_TABLE);
                db.execSQL(CREATE_TOOLBAR_ACTION_TABLE);
                db.execSQL(CREATE_SETTING_ACTION_TABLE);
                db.execSQL(CREATE_BDAPP_ACTION_TABLE);
                db.execSQL(CREATE_CRASH_INFO_TABLE);
                db.execSQL(CREATE_MESSAGE_ACTION_TABLE);
                db.execSQL(CREATE_RUNTIME_TIME_TABLE);
                db.execSQL(CREATE_LIGHT_TIME_TABLE);
            }
            // The FrontiaDBContext upgrade step runs only when dbNeedUpdate is true at the moment
            // a new database file is created. It receives oldDbVersion and the current
            // DATABASE_VERSION. Clearing the flag afterwards keeps later onCreate calls in the
            // same process from repeating the step.
            if (dbNeedUpdate) {
                FrontiaDBContext frontiaDBContext = new FrontiaDBContext(appContext);
                frontiaDBContext.upgradeDb(oldDbVersion, DATABASE_VERSION);
                dbNeedUpdate = false;
            }
        }

        /**
         * Has no body. This helper always opens lightapp_V<n>.db at version n, so a version change
         * reaches onCreate on a new file instead of passing through here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Returns null when hasSdCard is false or when the superclass open throws; the exception
         * is only printed. The synchronized modifier locks this one helper instance, and each
         * DBManager method creates its own helper, so the lock does not order calls made through
         * different helpers.
         */
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db = null;
            if (hasSdCard()) {
                try {
                    db = super.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return db;
        }

        /**
         * Same null-on-failure behaviour as getWritableDatabase: no SD card or a failed open
         * yields null, and the exception is printed.
         */
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            SQLiteDatabase db = null;
            if (hasSdCard()) {
                try {
                    db = super.getReadableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return db;
        }

        /**
         * The eight columns are in the order insertApiBehavior binds its positional values. That
         * insert names no columns, so adding or moving a column here also means changing its
         * placeholder count and value order.
         */
        private static final String CREATE_BEHAVIOR_TABLE = "create table if not exists " + BEHAVIOR_TABLE_NAME + " ("
                + "app_key varchar," + "action_name varchar," + "timestamp integer," + "network_status varchar,"
                + "request_param varchar," + "response_param varchar," + "restimestamp integer,err_code integer)";

        /**
         * Eleven columns, matching the eleven placeholders in insertAPPInfo. app_key is used as
         * the lookup key there but carries no unique constraint, so one row per key holds only as
         * long as writes go through that method's select-before-insert.
         */
        private static final String CREATE_APP_TABLE = "create table if not exists " + APP_TABLE_NAME
                + " (" + "app_package_name varchar," + "app_name varchar," + "app_cfrom varchar,"
                + "app_version varchar," + "app_frontia_varsion varchar,"
                + "app_android_plugin_md5 varchar," + "app_key varchar,"
                + "user_id_rsa varchar," + "user_id varchar,"
                + "lightapp integer," + "app_runtime_version varchar)";

        // 从应用行为存储表
        private static final String CREATE_SLAVE_APP_ACTION_TABLE = "create table if not exists "
                + SLAVE_APP_ACTION + " (" + "hostappid varchar," + "appid varchar,"
                + "app_name varchar," + "timestamp integer,"
                + "app_duration integer," + "actiontype integer)";

        // 关注行为存储表
        private static final String CREATE_SUBSCRIBE_ACTION_TABLE = "create table if not exists "
                + SUBSCRIBE_ACTION + " (" + "hostappid varchar," + "appname varchar,"
                + "appid varchar," + "timestamp integer,"
                + "actiontype integer," + "network varchar," + "message varchar)";
        // 插件行为存储表
        private static final String CREATE_PLUGIN_ACTION_TABLE = "create table if not exists "
                + PLUGIN_ACTION + " ("
                + "hostappid varchar,"
                + "timestamp integer,"
                + "actiontype integer,"
                + "plugin_name varchar,"
                + "plugin_version varchar,"
                + "plugin_userid varchar,"
                + "network varchar,"
                + "request_param varchar,"
                + "response_param varchar,"
                + "actionname varchar,"
                + "extend1 varchar,"
                + "extend2 varchar,"
                + "extend3 varchar,"
                + "app_appid varchar)";

        // 工具栏行为存储表
        private static final String CREATE_TOOLBAR_ACTION_TABLE = "create table if not exists "
                + TOOLBAR_ACTION
                + " ("
                + "hostappid varchar,"
                + "timestamp integer,"
                + "actiontype integer)";

        // 设置行为存储表
        private static final String CREATE_SETTING_ACTION_TABLE = "create table if not exists "
                + SETTING_ACTION + " (" + "hostappid varchar," + "timestamp integer,"
                + "actiontype integer)";

        // bdapp行为存储表
        private static final String CREATE_BDAPP_ACTION_TABLE = "create table if not exists "
                + BDAPP_ACTION + " (" + "hostappid varchar," + "timestamp integer,"
                + "actiontype integer)";

        /**
         * Five columns, in the order insertCrashInfoAction and insertCrashInfoActionSync bind
         * them: hostappid, timestamp, network, error_stack, message.
         */
        private static final String CREATE_CRASH_INFO_TABLE = "create table if not exists "
                + CRASHINFO + " ("
                + "hostappid varchar,"
                + "timestamp integer,"
                + "network varchar,"
                + "error_stack varchar,"
                + "message varchar)";
        // 消息触达行为存储表
        private static final String CREATE_MESSAGE_ACTION_TABLE = "create table if not exists "
                + MESSAGE_ACTION + " ("
                + "hostappid varchar,"
                + "appid varchar,"
                + "timestamp integer,"
                + "message_id string,"
                + "actiontype integer)";
        // 应用运行时间统计表
        private static final String CREATE_RUNTIME_TIME_TABLE = "create table if not exists "
                + RUNTIME_TIME + " ("
                + "hostappid varchar,"
                + "timestamp integer,"
                + "network varchar,"
                + "time integer,"
                + "type varchar,"
                + "interface varchar)";
        // 应用启动耗时统计表
        private static final String CREATE_LIGHT_TIME_TABLE = "create table if not exists "
                + LIGHT_TIME + " ("
                + "hostappid varchar,"
                + "appid varchar,"
                + "url varchar,"
                + "timestamp integer,"
                + "network varchar,"
                + "time_to_first_byte integer,"
                + "time_to_page_loaded integer,"
                + "time_to_first_screen integer)";
    }

    /**
     * Used in the file name built by the DatabaseHelper constructor, as the version given to
     * SQLiteOpenHelper and as the target version for FrontiaDBContext.upgradeDb. Changing it makes
     * this class open a different file, so rows in the previous file are no longer read here.
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * Only its first eight characters reach the file name, through subSequence(0, 8) in the
     * DatabaseHelper constructor. A value shorter than eight characters would make that call throw
     * StringIndexOutOfBoundsException.
     */
    public static final String DATABASE_NAME = "lightapp.db";
    /**
     * The table names below are concatenated into SQL text rather than bound as parameters, so
     * each must remain a plain SQL identifier.
     */
    public static final String BEHAVIOR_TABLE_NAME = "behavior";
    public static final String APP_TABLE_NAME = "app";
    public static final String SLAVE_APP_ACTION = "slave_app_action";
    public static final String SUBSCRIBE_ACTION = "subscribe_action";
    public static final String PLUGIN_ACTION = "plugin_action";
    public static final String TOOLBAR_ACTION = "toolbar_action";
    public static final String SETTING_ACTION = "setting_action";
    public static final String BDAPP_ACTION = "bdapp_action";
    public static final String CRASHINFO = "crash_info";
    public static final String MESSAGE_ACTION = "message_action";
    public static final String RUNTIME_TIME = "runtime_time";
    public static final String LIGHT_TIME = "light_time";
    /**
     * The DatabaseHelper constructor assigns this. onCreate passes it to FrontiaDBContext only when an
     * upgrade is pending.
     */
    private static Context appContext;
    // FrontiaDBContext中需要的参数
    public static boolean dbNeedUpdate = false;
    /**
     * dbNeedUpdate and oldDbVersion are public. Within this class only DatabaseHelper.onCreate
     * reads them: it passes oldDbVersion to FrontiaDBContext.upgradeDb and then clears the flag.
     * Both must be set before a helper first opens a newly created file, or the upgrade step does
     * not run for that file.
     */
    public static int oldDbVersion;

    /**
     * 辅助写库使用，关闭数据库等资源
     *
     * @param db
     * @param dbHlper
     */
    private static void closeQuietly(SQLiteDatabase db, final DatabaseHelper dbHlper) {
        // The database is closed before its helper, and either may be null, for example when
        // getWritableDatabase returned null. A failure in either close is printed rather than
        // thrown, so the finally blocks that call this do not replace an earlier outcome with a
        // new exception.
        try {
            if (db != null)
                db.close();
            if (dbHlper != null)
                dbHlper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向数据库中插入api行为数据
     *
     * @param context
     * @param appInfo api行为数据
     * @return 始终返回0
     */
    public static long insertApiBehavior(Context context, ApiBehavior appInfo) {
        long rowID = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        // Null when no SD card is reported or opening fails. The whole insert is then skipped
        // without a log line, and no send is triggered.
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // The eight values are positional and follow CREATE_BEHAVIOR_TABLE: app_key,
                // action_name, timestamp, network_status, request_param, response_param,
                // restimestamp, err_code. A null appInfo throws a NullPointerException here, which
                // the generic catch logs, so nothing is written.
                db.execSQL("insert into behavior values(?,?,?,?,?,?,?,?)", new Object[]{appInfo.ak,
                        appInfo.actionName, appInfo.timeStamp, appInfo.networkStatus, appInfo.requestParam,
                        appInfo.responseParam, appInfo.resTimestamp, appInfo.errorCode});
                // The send is triggered while the database is still open, before closeQuietly runs
                // in finally. An exception from the send is caught by the same handlers as an
                // insert failure, after the row has already been stored.
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return rowID;
    }

    /**
     * 向数据库中插入app信息，以ak作为标识
     *
     * @param context
     * @param appInfo
     * @return 始终返回0
     */
    public static long insertAPPInfo(Context context, AppInfo appInfo) {
        long rowID = 0;
        // A null appInfo or an empty ak returns before any database work, so rows written by this
        // method always carry a non-empty app_key.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAk()))
            return rowID;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        // 得到一个可写的数据库
        SQLiteDatabase db = dbHlper.getWritableDatabase();
        if (db != null) {
            try {
                // The number of existing rows with this app_key chooses the action. Zero rows
                // inserts a new record, exactly one updates it, and two or more leave the table
                // unchanged.
                Cursor cur = db.rawQuery("select * from " + APP_TABLE_NAME + " where app_key = ?",
                        new String[]{appInfo.getAk()});
                if (cur.getCount() == 0) {
                    // Values follow CREATE_APP_TABLE's column order. The tenth value, 0, fills the
                    // lightapp column, and getAk lands in app_key as the seventh value.
                    db.execSQL("insert into " + APP_TABLE_NAME + " values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                            appInfo.getPackageName(), appInfo.getAppName(), appInfo.getcFrom(),
                            appInfo.getVersionName(), appInfo.getFrontiaVersion(), appInfo.getApp_android_plugin_md5(),
                            appInfo.getAk(), appInfo.getRsaUserId(), appInfo.getUserId(), 0,
                            appInfo.getRuntimeVersion()});
                } else if (cur.getCount() == 1) {
                    // Only lightapp (set to 0) and app_runtime_version change. Package name, app
                    // name, version, user ids and the other columns keep the values from the first
                    // insert. For example, a row stored with runtime version "1.0" and written
                    // again with "1.1" keeps its old app_version but now holds "1.1" as its
                    // runtime version.
                    db.execSQL("update " + APP_TABLE_NAME + " set lightapp = ?, app_runtime_version = ? where app_key = ?",
                            new Object[] { 0, appInfo.getRuntimeVersion(), appInfo.getAk() });
                }
                cur.close();

            } catch (SQLiteException e) {
                Log.d(LOG_TAG, "insert app info sqlite exception: " + e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, "insert app info exception: " + e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return rowID;
    }

    /**
     * 获取数据库中总的信息数目。
     */
    public static int getInfoCounts(Context context) {
        // Sums the row counts of the eleven action tables; the app table is not counted. For
        // example, 3 behavior rows, 2 crash_info rows and empty other tables give 5. Returns 0
        // when no database opens or when any of the eleven queries throws, because the sums are
        // added only after all queries have returned.
        int count = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Each query selects every row, and getCount walks the result to count it, so the
                // cost grows with the amount of stored data.
                Cursor behaviorCursor = db.rawQuery("select * from " + BEHAVIOR_TABLE_NAME, null);
                Cursor bdAppActionCursor = db.rawQuery("select * from " + BDAPP_ACTION, null);
                Cursor crashInfoCursor = db.rawQuery("select * from " + CRASHINFO, null);
                Cursor pluginActionCursor = db.rawQuery("select * from " + PLUGIN_ACTION, null);
                Cursor settingActionCursor = db.rawQuery("select * from " + SETTING_ACTION, null);
                Cursor slaveAppActionCursor = db.rawQuery("select * from " + SLAVE_APP_ACTION, null);
                Cursor subscribeActionCursor = db.rawQuery("select * from " + SUBSCRIBE_ACTION, null);
                Cursor toolbarActionCursor = db.rawQuery("select * from " + TOOLBAR_ACTION, null);
                Cursor messageActionCursor = db.rawQuery("select * from " + MESSAGE_ACTION, null);
                Cursor runtimeTimeCursor = db.rawQuery("select * from " + RUNTIME_TIME, null);
                Cursor lightTimeCursor = db.rawQuery("select * from " + LIGHT_TIME, null);
                // Adding a new action table here also means adding its delete to
                // clearBehaviorInfo, so the count and the clear keep covering the same set of
                // tables.
                count += behaviorCursor.getCount();
                count += bdAppActionCursor.getCount();
                count += crashInfoCursor.getCount();
                count += pluginActionCursor.getCount();
                count += settingActionCursor.getCount();
                count += slaveAppActionCursor.getCount();
                count += subscribeActionCursor.getCount();
                count += toolbarActionCursor.getCount();
                count += messageActionCursor.getCount();
                count += runtimeTimeCursor.getCount();
                count += lightTimeCursor.getCount();
                behaviorCursor.close();
                bdAppActionCursor.close();
                crashInfoCursor.close();
                pluginActionCursor.close();
                settingActionCursor.close();
                slaveAppActionCursor.close();
                subscribeActionCursor.close();
                toolbarActionCursor.close();
                messageActionCursor.close();
                runtimeTimeCursor.close();
                lightTimeCursor.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return count;
    }

    /**
     * 从数据库中清除数据。
     *
     * @param context
     */
    public static void clearBehaviorInfo(Context context) {
        // Deletes every row from the eleven action tables but keeps the tables themselves and the
        // app table. If one delete throws, the tables listed after it keep their rows, and the
        // exception is only logged.
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                db.delete(BEHAVIOR_TABLE_NAME, null, null);
                db.delete(SLAVE_APP_ACTION, null, null);
                db.delete(SUBSCRIBE_ACTION, null, null);
                db.delete(PLUGIN_ACTION, null, null);
                db.delete(TOOLBAR_ACTION, null, null);
                db.delete(SETTING_ACTION, null, null);
                db.delete(BDAPP_ACTION, null, null);
                db.delete(CRASHINFO, null, null);
                db.delete(MESSAGE_ACTION, null, null);
                db.delete(RUNTIME_TIME, null, null);
                db.delete(LIGHT_TIME, null, null);
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
    }

    /**
     * 从数据库中读取app数据。
     *
     * @param context
     * @return 返回数据库中所有app的信息。
     */
    public static List<AppInfo> getAppInfo(Context context) {
        List<AppInfo> appinfo = new ArrayList<AppInfo>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        // A writable database is opened even for this read, so reading also depends on hasSdCard
        // reporting true.
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Reads every stored app row without any filter. The lightapp column is not copied
                // into AppInfo.
                Cursor cur = db.rawQuery("select * from " + APP_TABLE_NAME, null);
                while (cur.moveToNext()) {
                    AppInfo appInfo = new AppInfo();
                    // Columns are looked up by name, so the column order in CREATE_APP_TABLE does
                    // not matter when reading. A missing column gives index -1, getString then
                    // throws, and the method returns the rows collected before that row.
                    appInfo.setAk(cur.getString(cur.getColumnIndex("app_key")));
                    appInfo.setAppName(cur.getString(cur.getColumnIndex("app_name")));
                    appInfo.setcFrom(cur.getString(cur.getColumnIndex("app_cfrom")));
                    appInfo.setFrontiaVersion(cur.getString(cur.getColumnIndex("app_frontia_varsion")));
                    appInfo.setPackageName(cur.getString(cur.getColumnIndex("app_package_name")));
                    appInfo.setRsaUserId(cur.getString(cur.getColumnIndex("user_id_rsa")));
                    appInfo.setUserId(cur.getString(cur.getColumnIndex("user_id")));
                    appInfo.setVersionName(cur.getString(cur.getColumnIndex("app_version")));
                    appInfo.setRuntimeVersion(cur.getString(cur.getColumnIndex("app_runtime_version")));
                    appInfo.setApp_android_plugin_md5(cur.getString(cur.getColumnIndex("app_android_plugin_md5")));
                    appinfo.add(appInfo);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return appinfo;
    }

    /**
     * 根据指定ak从数据库中读取api行为信息。
     *
     * @param context
     * @param ak
     * @return
     */
    public static List<ApiBehavior> getApiBehaviorInfoByAk(Context context, String ak) {
        List<ApiBehavior> apiBehaviors = new ArrayList<ApiBehavior>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        // Null here yields an empty list rather than null, the same as every other reader in this
        // class.
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Filters behavior rows by app_key rather than hostappid. Rows come back in
                // whatever order SQLite yields them, since the query has no ORDER BY.
                Cursor cur = db.rawQuery("select * from " + BEHAVIOR_TABLE_NAME + " where app_key = ?",
                        new String[]{ak});

                while (cur.moveToNext()) {
                    ApiBehavior apiBehavior = new ApiBehavior();
                    apiBehavior.actionName = cur.getString(cur.getColumnIndex("action_name"));
                    apiBehavior.ak = cur.getString(cur.getColumnIndex("app_key"));
                    // err_code is read with getInt and the two timestamps with getLong, matching
                    // the integer columns declared in CREATE_BEHAVIOR_TABLE.
                    apiBehavior.errorCode = cur.getInt(cur.getColumnIndex("err_code"));
                    apiBehavior.networkStatus = cur.getString(cur.getColumnIndex("network_status"));
                    apiBehavior.requestParam = cur.getString(cur.getColumnIndex("request_param"));
                    apiBehavior.responseParam = cur.getString(cur.getColumnIndex("response_param"));
                    apiBehavior.timeStamp = cur.getLong(cur.getColumnIndex("timestamp"));
                    apiBehavior.resTimestamp = cur.getLong(cur.getColumnIndex("restimestamp"));
                    apiBehaviors.add(apiBehavior);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return apiBehaviors;
    }

    public static void triggerSend(Context context) {
        // Touches no table, only asks StatisticsInfoManager to send. This covers data stored by
        // insertAPPInfo or insertCrashInfoActionSync, which do not trigger a send themselves.
        StatisticsInfoManager.instance(context).sendStatisticData();
    }

    /**
     * 向表中插入从应用行为数据
     *
     * @param context
     * @param hostappid  主应用的appid
     * @param appid      从应用的appid
     * @param appname    从应用的appname
     * @param timestamp  行为开始的时间戳
     * @param appduation 从应用存在时间
     * @param actiontype 从应用的行为类型
     * @return 始终返回0
     */
    public static long insertSlaveAction(Context context, String hostappid, String appid, String appname,
            long timestamp, long appduation, int actiontype) {
        long result = 0;

        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Six positional values in slave_app_action's column order: hostappid, appid,
                // app_name, timestamp, app_duration, actiontype. The appduation parameter fills
                // app_duration.
                db.execSQL("insert into " + SLAVE_APP_ACTION + " values(?,?,?,?,?,?)",
                        new Object[]{hostappid, appid, appname, timestamp, appduation, actiontype});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取从应用行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有从应用行为。
     */
    public static List<LightAction.SlaveAppAction> getSlaveAction(Context context, String hostappid) {
        List<LightAction.SlaveAppAction> slaveActions = new ArrayList<LightAction.SlaveAppAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Rows are matched on hostappid only. Each row becomes one SlaveAppAction without
                // its hostappid, so a caller that needs the host id must keep the value it passed.
                Cursor cur = db.rawQuery("select * from " + SLAVE_APP_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.SlaveAppAction slave = new LightAction.SlaveAppAction();
                    slave.setAppid(cur.getString(cur.getColumnIndex("appid")));
                    slave.setAppName(cur.getString(cur.getColumnIndex("app_name")));
                    slave.setAppDuration(cur.getLong(cur.getColumnIndex("app_duration")));
                    slave.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    slave.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    slaveActions.add(slave);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return slaveActions;
    }

    /**
     * 向表中插入关注行为数据
     *
     * @param context
     * @param hostappid 主应用的appid
     * @param appname   从应用的appname
     * @param appid     从应用的appid
     * @param timestamp 行为开始的时间戳
     * @param actiontype 从应用的行为类型
     * @param network  网络类型
     * @param message  消息内容
     * @return 始终返回0
     */
    public static long insertSubscribeAction(Context context, String hostappid, String appname, String appid,
            long timestamp, int actiontype, String network, String message) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {

                // Both columns are checked against the live table layout. If either is missing,
                // the two ALTER statements below add network and message before the insert, which
                // binds seven values and so needs all seven columns.
                boolean isCorrentSubscribeAction = (checkColumnExists(db, SUBSCRIBE_ACTION, "message") &&
                        checkColumnExists(db, SUBSCRIBE_ACTION, "network"));
                if (!isCorrentSubscribeAction) {
                    Log.d(LOG_TAG, "checkColunmExist result is false");
                    //如果不存在该字段，则进行table的扩展
                    db.execSQL("alter table " + SUBSCRIBE_ACTION + " add network varchar");
                    db.execSQL("alter table " + SUBSCRIBE_ACTION + " add message varchar");
                }
                // Order: hostappid, appname, appid, timestamp, actiontype, network, message. In
                // this table appname comes before appid, unlike slave_app_action, where appid
                // precedes app_name.
                db.execSQL("insert into " + SUBSCRIBE_ACTION + " values(?,?,?,?,?,?,?)",
                        new Object[]{hostappid, appname, appid, timestamp, actiontype, network, message});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取app关注数据
     *
     * @param context
     * @return 返回指定主应用下的所有关注行为。
     */
    public static List<LightAction.SubscribeAction> getSubscribeAction(Context context, String hostappid) {
        List<LightAction.SubscribeAction> subscribeActions = new ArrayList<LightAction.SubscribeAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Reads by column name, so network and message are found even when they were
                // appended by ALTER TABLE at the end of an older table layout.
                Cursor cur = db.rawQuery("select * from " + SUBSCRIBE_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.SubscribeAction subscribe = new LightAction.SubscribeAction();
                    subscribe.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    subscribe.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    subscribe.setAppid(cur.getString(cur.getColumnIndex("appid")));
                    subscribe.setAppName(cur.getString(cur.getColumnIndex("appname")));
                    subscribe.setNetwork(cur.getString(cur.getColumnIndex("network")));
                    subscribe.setMessage(cur.getString(cur.getColumnIndex("message")));
                    subscribeActions.add(subscribe);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return subscribeActions;

    }

    /**
     * 向表中插入消息行为数据
     *
     * @param context
     * @param hostappid  主应用的appid
     * @param appid      从应用的appid
     * @param timestamp  行为开始的时间戳
     * @param messageId  消息id
     * @param actiontype 从应用的行为类型
     * @return 始终返回0
     */
    public static long insertMessageAction(Context context, String hostappid, String appid, long timestamp,
            String messageId, int actiontype) {
        long result = 0;

        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Values follow message_action's column order: hostappid, appid, timestamp,
                // message_id, actiontype.
                db.execSQL("insert into " + MESSAGE_ACTION + " values(?,?,?,?,?)",
                        new Object[]{hostappid, appid, timestamp, messageId, actiontype});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取消息行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有消息行为。
     */
    public static List<LightAction.MessageAction> getMessageAction(Context context, String hostappid) {
        List<LightAction.MessageAction> messageActions = new ArrayList<LightAction.MessageAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Only rows with a matching hostappid are read. Each MessageAction gets
                // actiontype, appid, message_id and timestamp, but not the host id.
                Cursor cur = db.rawQuery("select * from " + MESSAGE_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.MessageAction message = new LightAction.MessageAction();
                    message.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    message.setAppid(cur.getString(cur.getColumnIndex("appid")));
                    message.setMessageId(cur.getString(cur.getColumnIndex("message_id")));
                    message.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    messageActions.add(message);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }

        }
        return messageActions;
    }

    /**
     * 向表中插入plugin插件行为数据
     *
     * @param context
     * @param hostappid 主应用的appid
     * @param timestamp 行为开始的时间戳
     * @param actiontype 从应用的行为类型
     * @param pluginname    插件名字
     * @param pluginuserid  插件的appid
     * @param pluginversion 插件的版本
     * @param appappid  所属应用的appid
     * @return 始终返回0
     */
    public static long insertPluginAction(Context context, String hostappid, long timestamp, int actiontype, String pluginname,
                                          String pluginversion, String pluginuserid, String appappid) {
        long result = 0;
        // The network type is looked up before the database opens, so it is taken from the device
        // at the time of this call rather than from the caller.
        String network = StatUtils.getNetType(context);
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Fourteen positional values in plugin_action's column order. request_param,
                // response_param, actionname and extend1 to extend3 are stored as empty strings,
                // pluginuserid goes into plugin_userid and appappid into app_appid.
                db.execSQL("insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{hostappid, timestamp, actiontype, pluginname,
                                pluginversion, pluginuserid, network, "", "", "", "", "", "",
                                appappid});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 向表中插入plugin插件成功回调的行为数据，行为类型为OPEN。
     *
     * @param context
     * @param timestamp   行为开始的时间戳
     * @param extend1     扩展数据1
     * @param extend2     扩展数据2
     * @param extend3     扩展数据3
     * @param actionName  触发操作的接口名称
     * @param appAppid    启动plugin的应用json ak
     * @param pluginName  plugin的名称
     * @param hostAppId   外层应用json ak
     * @param pluginVersion plugin的版本号
     * @return 始终返回0
     */
    public static long insertPluginActionInSuccess(Context context,  String appAppid,String pluginName,
                                                   String pluginVersion,  String actionName, String extend1,
                                                   String extend2, String extend3, long timestamp,String hostAppId) {
        long result = 0;
        String network = StatUtils.getNetType(context);
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // The column mapping differs from insertPluginAction. appAppid fills both
                // hostappid and app_appid, hostAppId goes into plugin_userid, and actiontype
                // receives LightEnum.ActionType.OPEN. getPluginAction therefore finds these rows
                // when called with appAppid, not with hostAppId.
                db.execSQL("insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{appAppid, timestamp, LightEnum.ActionType.OPEN, pluginName,
                                pluginVersion, hostAppId, network, "", "", actionName, extend1, extend2, extend3,
                                appAppid});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 向表中插入plugin插件成功回调的行为数据，行为类型为OPEN。
     *
     * @param context
     * @param timestamp   行为开始的时间戳
     * @param requestParam     param参数1
     * @param responseParam     param参数2
     * @param actionName  触发操作的接口名称
     * @param appAppid    启动plugin的应用json ak
     * @param pluginName  plugin的名称
     * @param hostAppId   外层应用json ak
     * @param pluginVersion plugin的版本号
     * @return 始终返回0
     */
    public static long insertPluginActionInSuccess(Context context,  String appAppid,String pluginName,
                                                   String pluginVersion,  String actionName, String requestParam,
                                                   String responseParam, long timestamp,String hostAppId) {
        long result = 0;
        String network = StatUtils.getNetType(context);
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Same column mapping as the ten-argument overload, except that requestParam and
                // responseParam fill request_param and response_param and the three extend columns
                // get empty strings.
                db.execSQL("insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{appAppid, timestamp, LightEnum.ActionType.OPEN, pluginName,
                                pluginVersion, hostAppId, network, requestParam, responseParam, actionName, "", "", "",
                                appAppid});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取plugin行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有plugin行为。
     */
    public static List<LightAction.PluginAction> getPluginAction(Context context, String hostappid) {
        List<LightAction.PluginAction> pluginActions = new ArrayList<LightAction.PluginAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Every plugin column except hostappid is copied into the result. Rows written by
                // insertPluginActionInSuccess carry the caller's hostAppId in plugin_userid, so
                // that value comes back through setPluginUserId.
                Cursor cur = db.rawQuery("select * from " + PLUGIN_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.PluginAction plugin = new LightAction.PluginAction();
                    plugin.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));

                    plugin.setPluginName(cur.getString(cur.getColumnIndex("plugin_name")));
                    plugin.setPluginUserId(cur.getString(cur.getColumnIndex("plugin_userid")));
                    plugin.setPluginVersion(cur.getString(cur.getColumnIndex("plugin_version")));
                    plugin.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    plugin.setActionName(cur.getString(cur.getColumnIndex("actionname")));
                    plugin.setRequestParam(cur.getString(cur.getColumnIndex("request_param")));
                    plugin.setResponseParam(cur.getString(cur.getColumnIndex("response_param")));
                    plugin.setExtend1(cur.getString(cur.getColumnIndex("extend1")));
                    plugin.setExtend2(cur.getString(cur.getColumnIndex("extend2")));
                    plugin.setExtend3(cur.getString(cur.getColumnIndex("extend3")));
                    plugin.setNetwork(cur.getString(cur.getColumnIndex("network")));
                    plugin.setAppAppid(cur.getString(cur.getColumnIndex("app_appid")));
                    pluginActions.add(plugin);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return pluginActions;
    }

    /**
     * 向表中插入工具栏行为数据
     *
     * @param context
     * @param hostappid  主应用的appid
     * @param timestamp  行为开始的时间戳
     * @param actiontype 从应用的行为类型
     * @return 始终返回0
     */
    public static long insertToolbarAction(Context context, String hostappid, long timestamp, int actiontype) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Three values in toolbar_action's column order, hostappid, timestamp, actiontype,
                // which are the only columns that table has.
                db.execSQL("insert into " + TOOLBAR_ACTION + " values(?,?,?)",
                        new Object[]{hostappid, timestamp, actiontype});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取工具栏行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有工具栏行为。
     */
    public static List<LightAction.ToolBarAction> getToolbarAction(Context context, String hostappid) {
        List<LightAction.ToolBarAction> toolbarActions = new ArrayList<LightAction.ToolBarAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Only actiontype and timestamp are copied into each ToolBarAction, because the
                // host id is already fixed by the filter.
                Cursor cur = db.rawQuery("select * from " + TOOLBAR_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.ToolBarAction toolbar = new LightAction.ToolBarAction();
                    toolbar.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    toolbar.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    toolbarActions.add(toolbar);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return toolbarActions;
    }

    /**
     * 向表中插入设置行为数据
     *
     * @param context
     * @param hostappid  主应用的appid
     * @param timestamp  行为开始的时间戳
     * @param actiontype 从应用的行为类型
     * @return 始终返回0
     */
    public static long insertSettingAction(Context context, String hostappid, long timestamp, int actiontype) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Same three-column layout as toolbar_action: hostappid, timestamp, actiontype.
                db.execSQL("insert into " + SETTING_ACTION + " values(?,?,?)",
                        new Object[]{hostappid, timestamp, actiontype});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取设置行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有设置行为。
     */
    public static List<LightAction.SettingAction> getSettingAction(Context context, String hostappid) {
        List<LightAction.SettingAction> settingActions = new ArrayList<LightAction.SettingAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Returns one SettingAction per row stored for this host, carrying only actiontype
                // and timestamp.
                Cursor cur = db.rawQuery("select * from " + SETTING_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.SettingAction setting = new LightAction.SettingAction();
                    setting.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    setting.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    settingActions.add(setting);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return settingActions;
    }

    /**
     * 向表中插入bdapp行为数据
     *
     * @param context
     * @param hostappid  主应用的appid
     * @param timestamp  行为开始的时间戳
     * @param actiontype 从应用的行为类型
     * @return 始终返回0
     */
    public static long insertBDAPPAction(Context context, String hostappid, long timestamp, int actiontype) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Same three-column layout as the toolbar and setting tables: hostappid,
                // timestamp, actiontype.
                db.execSQL("insert into " + BDAPP_ACTION + " values(?,?,?)",
                        new Object[]{hostappid, timestamp, actiontype});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取bdapp行为数据
     *
     * @param context
     * @return 返回指定主应用下的所有bdapp行为。
     */
    public static List<LightAction.BDAppAction> getBDAppAction(Context context, String hostappid) {
        List<LightAction.BDAppAction> bdappActions = new ArrayList<LightAction.BDAppAction>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Returns one BDAppAction per row stored for this host, carrying only actiontype
                // and timestamp.
                Cursor cur = db.rawQuery("select * from " + BDAPP_ACTION + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.BDAppAction bdapp = new LightAction.BDAppAction();
                    bdapp.setActionType(cur.getInt(cur.getColumnIndex("actiontype")));
                    bdapp.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    bdappActions.add(bdapp);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return bdappActions;
    }

    /**
     * 向数据库写入crashinfo
     */
    public static long insertCrashInfoAction(Context context, String hostAppId, long timestamp, String network,
                                             String errorStack, String message) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Values follow crash_info's column order: hostappid, timestamp, network,
                // error_stack, message. The caller supplies the network string, unlike the plugin
                // inserts, which look it up through StatUtils.
                db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)",
                        new Object[]{hostAppId, timestamp, network, errorStack, message});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 向数据库写入crashinfo，不触发统计数据发送
     */
    public static long insertCrashInfoActionSync(Context context, String hostAppId, long timestamp, String network,
            String errorStack, String message) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // Differs from insertCrashInfoAction only in skipping sendStatisticData. The row
                // stays stored until a later insert or triggerSend starts a send.
                db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)",
                        new Object[]{hostAppId, timestamp, network, errorStack, message});
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 向数据库写入 轻应用启动时间统计
     *
     * @param context
     * @param hostAppId  主应用的ak
     * @param url        轻应用所对应的url
     * @param appId      轻应用的ak
     * @param timestamp  时间戳
     * @param network    网络类型
     * @param firstByteTime
     * @param pageLoadedTime
     * @param firstScreenTime
     * @return 始终返回0
     */
    public static long insertLightTime(Context context, String hostAppId, String url, String appId, long timestamp,
                                       String network, long firstByteTime, long pageLoadedTime, long firstScreenTime) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // appId is bound before url even though the parameter list names url first,
                // because light_time declares appid before url. Swapping them would store each
                // value in the other's column.
                db.execSQL("insert into " + LIGHT_TIME + " values(?,?,?,?,?,?,?,?)",
                        new Object[]{hostAppId, appId, url, timestamp, network, firstByteTime, pageLoadedTime,
                                firstScreenTime});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取轻应用启动耗时数据
     * @param context
     * @param hostappid 主应用的appid
     * @return 返回指定主应用下的所有轻应用启动耗时信息。
     */
    public static List<LightAction.LightTime> getLightTime(Context context, String hostappid) {
        List<LightAction.LightTime> LightActions = new ArrayList<LightAction.LightTime>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Neither hostappid nor appid is copied into LightTime. Each entry carries url,
                // network, timestamp and the three timings.
                Cursor cur = db.rawQuery("select * from " + LIGHT_TIME + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.LightTime act = new LightAction.LightTime();
                    act.setNetwork(cur.getString(cur.getColumnIndex("network")));
                    act.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    // Each timing column is read by its name, so the setter order here does not
                    // need to match the table's column order.
                    act.setFirstByteTime(cur.getInt(cur.getColumnIndex("time_to_first_byte")));
                    act.setFirstScreenTime(cur.getInt(cur.getColumnIndex("time_to_first_screen")));
                    act.setPageLoadedTime(cur.getInt(cur.getColumnIndex("time_to_page_loaded")));
                    act.setUrl(cur.getString(cur.getColumnIndex("url")));
                    LightActions.add(act);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return LightActions;
    }

    /**
     * 向表中插入应用运行耗时数据
     * @param context
     * @param hostappid 主应用的appid
     * @param timestamp 行为开始的时间戳
     * @param network   网络类型
     * @param time      消耗的时间
     * @param interfaceName 耗时的统计的接口名
     * @param type      耗时的统计的接口类型
     * @return 始终返回0
     */
    public static long insertRuntimeTime(Context context, String hostappid, long timestamp, String network,
                                         long time, String type, String interfaceName) {
        long result = 0;
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 得到一个可写的数据库
        if (db != null) {
            try {
                // type is bound before interfaceName to match the column order (type, then
                // interface), the reverse of the parameter list.
                db.execSQL("insert into " + RUNTIME_TIME + " values(?,?,?,?,?,?)",
                        new Object[] { hostappid, timestamp, network, time, type, interfaceName});
                StatisticsInfoManager.instance(context).sendStatisticData();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return result;
    }

    /**
     * 从数据库中读取运行耗时数据
     * @param context
     * @param hostappid 主应用的appid
     * @return 返回指定主应用下的所有运行耗时信息。
     */
    public static List<LightAction.RuntimeTime> getRuntimeTime(Context context, String hostappid) {
        List<LightAction.RuntimeTime> actions = new ArrayList<LightAction.RuntimeTime>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Matches rows on hostappid only. The interface column is read into
                // setInterfaceName, and hostappid itself is not copied.
                Cursor cur = db.rawQuery("select * from " + RUNTIME_TIME + " where hostappid=?",
                        new String[]{hostappid});
                while (cur.moveToNext()) {
                    LightAction.RuntimeTime action = new LightAction.RuntimeTime();
                    action.setType(cur.getString(cur.getColumnIndex("type")));
                    action.setNetwork(cur.getString(cur.getColumnIndex("network")));
                    action.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    action.setTime(cur.getLong(cur.getColumnIndex("time")));
                    action.setInterfaceName(cur.getString(cur.getColumnIndex("interface")));
                    actions.add(action);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return actions;
    }

    /**
     * 从数据库中读取crashinfo信息。
     */
    public static List<LightAction.CrashInfo> getCrashInfo(Context context, String hostAppId) {
        List<LightAction.CrashInfo> crashInfoActions = new ArrayList<LightAction.CrashInfo>();
        DatabaseHelper dbHlper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHlper.getWritableDatabase();// 可写
        if (db != null) {
            try {
                // Crash rows are filtered by hostappid. Rows stored by insertCrashInfoAction and
                // by insertCrashInfoActionSync come back the same way.
                Cursor cur = db.rawQuery("select * from " + CRASHINFO + " where hostappid=?",
                        new String[]{hostAppId});
                while (cur.moveToNext()) {
                    LightAction.CrashInfo crashInfo = new LightAction.CrashInfo();
                    crashInfo.setErrorStack(cur.getString(cur.getColumnIndex("error_stack")));
                    crashInfo.setNetwork(cur.getString(cur.getColumnIndex("network")));
                    crashInfo.setTimestamp(cur.getLong(cur.getColumnIndex("timestamp")));
                    crashInfo.setMessage(cur.getString(cur.getColumnIndex("message")));
                    crashInfoActions.add(crashInfo);
                }
                cur.close();
            } catch (SQLiteException e) {
                Log.d(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            } finally {
                closeQuietly(db, dbHlper);
            }
        }
        return crashInfoActions;
    }

    private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Returns false both when the column is absent and when the probe query throws, so a table
        // that cannot be read is treated as lacking the column.
        boolean result = false;
        Cursor cursor = null;
        try {
            //query no rows, only the column layout
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            //getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "checkColumnExists..." + e.getMessage());
        } finally {
            // Closes the probe cursor on every path, including after an exception, because it is
            // opened on a database that the caller keeps using.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
