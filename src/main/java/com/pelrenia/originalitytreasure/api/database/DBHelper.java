/*
 * Opens the SQLite database cyb.db at schema version 6 and defines three tables: jsoncache,
 * tb_text_originality and OriginLocalCache. onCreate builds them with CREATE TABLE IF NOT EXISTS,
 * and onUpgrade simply reruns it. Three private helpers each rebuild one table by renaming it,
 * recreating it and copying its rows back. All SQL goes through NBSSQLiteInstrumentation.execSQL
 * instead of db.execSQL.
 */
package com.pelrenia.originalitytreasure.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DBHelper extends SQLiteOpenHelper {
    private final static String NAME = "cyb.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time a database from an older
     * version is opened.
     */
    private final static int version = 6;

    public DBHelper(Context context) {
        super(context, NAME, null, version);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version instead of cyb.db at version
     * 6.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS jsoncache " +
                "(id integer primary key autoincrement, jsonname " +
                "varchar(20), content varchar(20), version " +
                "varchar(20))");

        // SQLite does not enforce varchar lengths, so the (20) limits in these tables do not cut
        // off longer values.
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS tb_text_originality " +
                "(id integer primary key autoincrement, name " +
                "varchar(20), content varchar(20),userId varchar(20), " +
                "submitFlag varchar(20))");

        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS OriginLocalCache " +
                "(id integer primary key autoincrement, title " +
                "varchar(20), type varchar(20), userId varchar(20), " +
                "localPath varchar(20), " +
                "time varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because every CREATE uses IF NOT EXISTS, an upgrade only adds missing tables; existing
        // tables keep their columns and rows.
        onCreate(db);
    }

    /**
     * 数据库升级
     */
    private void jsonUpgrade(SQLiteDatabase db) {
        // Renames, recreates, copies, then drops. INSERT ... SELECT * matches columns by position,
        // so the old table must have the same number of columns in the same order.
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE jsoncache" +
                " RENAME TO _temp_jsoncache");
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS jsoncache " +
                "(id integer primary key autoincrement, jsonname " +
                "varchar(20), content varchar(20), version " +
                "varchar(20))");
        NBSSQLiteInstrumentation.execSQL(db, "INSERT INTO jsoncache" +
                " SELECT * FROM " +
                "_temp_jsoncache");
        NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE " +
                "_temp_jsoncache");

    }

    /**
     * 数据库升级
     */
    private void textOriUpgrade(SQLiteDatabase db) {
        // Runs the same sequence as jsonUpgrade for tb_text_originality, issued between
        // beginTransaction and endTransaction.
        db.beginTransaction();
        // 修改表
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE IF EXISTS tb_text_originality" +
                " RENAME TO _temp_tb_text_originality");
        // 创建表
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS tb_text_originality " +
                "(id integer primary key autoincrement, name " +
                "varchar(20), content varchar(20),userId varchar(20), " +
                "submitFlag varchar(20))");
        NBSSQLiteInstrumentation.execSQL(db, "INSERT INTO tb_text_originality" +
                " SELECT * FROM " +
                "_temp_tb_text_originality");
        NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE " +
                "_temp_tb_text_originality");
        db.endTransaction();

    }

    /**
     * 数据库升级
     */
    private void oriUpgrade(SQLiteDatabase db) {
        // Runs the same rebuild for OriginLocalCache; ids are copied with the rows, so existing
        // row ids stay unchanged.
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE OriginLocalCache" +
                " RENAME TO _temp_OriginLocalCache");
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS OriginLocalCache " +
                "(id integer primary key autoincrement, title " +
                "varchar(20), type varchar(20), userId varchar(20), " +
                "localPath varchar(20), " +
                "time varchar(20))");
        NBSSQLiteInstrumentation.execSQL(db, "INSERT INTO OriginLocalCache" +
                " SELECT * FROM " +
                "_temp_OriginLocalCache");
        NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE " +
                "_temp_OriginLocalCache");

    }
}
