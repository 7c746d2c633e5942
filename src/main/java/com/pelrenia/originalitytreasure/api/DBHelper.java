/*
 * Opens the SQLite database file named by NAME at schema version `version` and creates three
 * tables on first open: jsoncache, tb_text_originality and OriginLocalCache. On a version change,
 * onUpgrade reruns the same CREATE TABLE IF NOT EXISTS statements, so any missing table is added
 * and existing tables keep their rows. The private rebuild helpers each rename a table to a temp
 * name, recreate it, copy the rows back and drop the temp.
 */
package com.pelrenia.originalitytreasure.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Database file name that the one-argument constructor passes to SQLiteOpenHelper.
     */
    private static final String NAME = "cyb.db";
    /**
     * When this is higher than the version stored in an existing database, SQLiteOpenHelper calls
     * onUpgrade the next time the database is opened.
     */
    private static final int version = 5;

    /**
     * 构造函数
     *
     * @param context     　上下文
     * @param name        　数据库名字
     * @param factory     　允许我们在查询数据的时候返回一个自定义的Cursor, 一般都是传入null
     * @param version     　当前数据库的版本，值必须是整数并且是递增的状态
     */
    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Constructor that DBManager uses; it fixes the file name and version to the constants above
     * and passes a null cursor factory, so the default Cursor is used.
     */
    public DBHelper(Context context) {
        super(context, NAME, null, version);
    }

    /**
     * 数据库第一次被创建时onCreate会被调用
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /**jsoncache表*/
        db.execSQL("CREATE TABLE IF NOT EXISTS jsoncache (id integer primary key autoincrement, " +
                "jsonname varchar(20), content varchar(20), version varchar(20))");
        /**tb_text_originality表*/
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_text_originality (id integer primary key autoincrement, " +
                "name varchar(20), content varchar(20),userId varchar(20), submitFlag varchar(20))");
        /**originLocalCache表*/
        db.execSQL("CREATE TABLE IF NOT EXISTS OriginLocalCache (id integer primary key autoincrement, " +
                "title varchar(20), type varchar(20), userId varchar(20), localPath varchar(20), time varchar(20))");
    }

    /**
     * 数据库版本改变时会调用onUpgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate works because every statement uses IF NOT EXISTS. Tables added in a
        // newer version get created, but a changed column list for a table that already exists is
        // not applied here.
        onCreate(db);
    }

    /**
     * INSERT ... SELECT * copies by position, so the copy only succeeds if the temp table has the
     * same number and order of columns as the recreated one.
     */
    private void jsonUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE jsoncache RENAME TO _temp_jsoncache");
        db.execSQL("CREATE TABLE IF NOT EXISTS jsoncache (id integer primary key autoincrement, jsonname varchar(20), content varchar(20), version varchar(20))"); // 重新创建表
        db.execSQL("INSERT INTO jsoncache SELECT * FROM _temp_jsoncache");    // 复制数据
        db.execSQL("DROP TABLE _temp_jsoncache");                            // 删除temp表
    }

    private void textOriUpgrade(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("ALTER TABLE IF EXISTS tb_text_originality RENAME TO _temp_tb_text_originality");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_text_originality (id integer primary key autoincrement, " +
                "name varchar(20), content varchar(20),userId varchar(20), submitFlag varchar(20))"); // 重新创建表
        db.execSQL("INSERT INTO tb_text_originality SELECT * FROM _temp_tb_text_originality");    // 复制数据
        db.execSQL("DROP TABLE _temp_tb_text_originality");                            // 删除temp表
        db.endTransaction();
    }

    /**
     * The column list here must match the one in onCreate, or the positional SELECT * copy
     * misaligns or fails.
     */
    private void oriUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE OriginLocalCache RENAME TO _temp_OriginLocalCache");
        db.execSQL("CREATE TABLE IF NOT EXISTS OriginLocalCache (id integer primary key autoincrement, " +
                "title varchar(20), type varchar(20), userId varchar(20), localPath varchar(20), time varchar(20))"); // 重新创建表
        db.execSQL("INSERT INTO OriginLocalCache SELECT * FROM _temp_OriginLocalCache");    // 复制数据
        db.execSQL("DROP TABLE _temp_OriginLocalCache");                            // 删除temp表
    }
}
