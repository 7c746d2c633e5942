/*
 * Gives the whole app one access point to DBHelper's three tables: JSON cache entries keyed by
 * jsonname, text drafts keyed by name, and local items listed per user and keyed by userId plus
 * time. Callers get the shared instance through getInstance. Every method opens the writable
 * database, runs SQL with bound ? parameters and maps cursor columns to model fields by column
 * name. The save methods for JSON and text look up the key first and then choose insert or update,
 * so keys stay unique only while writes go through them. Finders return the first matching row, or
 * for the "last" queries the last row the cursor yields.
 */
package com.pelrenia.originalitytreasure.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Built from the Context given to the first getInstance call.
     */
    private static DBManager instance;
    /**
     * SQLiteOpenHelper keeps the database it opens, so the repeated getWritableDatabase calls
     * below reuse one open connection.
     */
    private DBHelper dbHelper;

    private DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * Upsert keyed on jsonname. For example, saving ("home", c2, "3") when a "home" row exists
     * rewrites that row's content and version; otherwise a new row is inserted.
     */
    public void saveJsonCache(JsonCache jsonCache) {
        JsonCache tempJsonCache = findJsonCache(jsonCache.getJsonname());
        if (tempJsonCache == null) {
            insertJsonCache(jsonCache);
        } else {
            updateJsonCache(jsonCache);
        }
    }

    /**
     * Upsert keyed on the title, which is stored in the name column. updateTextCache matches on
     * the same title, so the row found here is the row that gets overwritten.
     */
    public void saveTextOriginality(TextOriginalityCache textOriginalityCache) {
        TextOriginalityCache tempTextCache = findTextCache(textOriginalityCache.getTextTitle());
        if (tempTextCache == null) {
            insertTextCache(textOriginalityCache);
        } else {
            updateTextCache(textOriginalityCache);
        }
    }

    /**
     * Always appends a row; a null argument is ignored. Saving twice with the same userId and time
     * leaves two rows, and deleteLocalOrigin then removes both of them.
     */
    public void saveLocalOrigin(OriginLocalCache originLocalCache) {
        if (originLocalCache != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(
                    "insert into OriginLocalCache(title, type, userId, localPath, time) values(?,?,?,?,?)",
                    new Object[]{originLocalCache.getTitle(), originLocalCache.getType(), originLocalCache.getUserId(), originLocalCache.getLocalPath(), originLocalCache.getTime()});
        }
    }

    /**
     * Plain insert with no duplicate check, so calling it directly instead of through
     * saveJsonCache can leave two rows with the same jsonname.
     */
    public void insertJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (jsonCache != null) {
            db.execSQL(
                    "insert into jsoncache(jsonname, content, version) values(?,?,?)",
                    new Object[]{jsonCache.getJsonname(), jsonCache.getContent(), jsonCache.getVersion()});
        }
    }

    public void insertTextCache(TextOriginalityCache textOriginalityCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (textOriginalityCache != null) {
            db.execSQL(
                    "insert into tb_text_originality(name, content, userId,submitFlag) values(?,?,?,?)",
                    new Object[]{textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(), textOriginalityCache.getUserId(), textOriginalityCache.getSubmitFlag()});
        }
    }

    /**
     * Overwrites every row whose jsonname matches; jsonname itself stays the same.
     */
    public void updateJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (jsonCache != null) {
            db.execSQL(
                    "update jsoncache set content=?,version=? where jsonname=?",
                    new Object[]{jsonCache.getContent(), jsonCache.getVersion(), jsonCache.getJsonname()});
        }
    }

    /**
     * Sets name to the same value it matches on, so this cannot rename a draft. Every row with
     * that title gets the new content, userId and submitFlag.
     */
    public void updateTextCache(TextOriginalityCache textOriginalityCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (textOriginalityCache != null) {
            db.execSQL(
                    "update tb_text_originality set name=?,content=?,userId=?,submitFlag=? where name=?",
                    new Object[]{textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(), textOriginalityCache.getUserId(), textOriginalityCache.getSubmitFlag(), textOriginalityCache.getTextTitle()});
        }
    }

    /**
     * Returns the first row with this jsonname, or null if there is none. The cursor is closed on
     * both paths before returning.
     */
    public JsonCache findJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select jsonname,content,version from jsoncache where jsonname=?",
                new String[]{jsonname});
        if (cursor.moveToNext()) {
            JsonCache jsonCache = new JsonCache();
            jsonCache.setJsonname(cursor.getString(cursor.getColumnIndex("jsonname")));
            jsonCache.setContent(cursor.getString(cursor.getColumnIndex("content")));
            jsonCache.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            cursor.close();
            return jsonCache;
        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the first draft whose name equals textName, or null; saveTextOriginality uses this
     * to decide between insert and update.
     */
    public TextOriginalityCache findTextCache(String textName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select name,content,userId,submitFlag from tb_text_originality where name=?", new String[]{textName});
        if (cursor.moveToNext()) {
            TextOriginalityCache textOriginalityCache = new TextOriginalityCache();
            textOriginalityCache.setTextTitle(cursor.getString(cursor.getColumnIndex("name")));
            textOriginalityCache.setTextContent(cursor.getString(cursor.getColumnIndex("content")));
            textOriginalityCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            textOriginalityCache.setSubmitFlag(cursor.getString(cursor.getColumnIndex("submitFlag")));
            cursor.close();
            return textOriginalityCache;
        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * The query has no ORDER BY, so "last" means the last row in the order SQLite returns them,
     * not a stored timestamp. Returns null when the user has no drafts.
     */
    public TextOriginalityCache findLastestText(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select name,content,userId,submitFlag from tb_text_originality where userId=?", new String[]{userId});
        if (cursor.moveToLast()) {
            TextOriginalityCache textOriginalityCache = new TextOriginalityCache();
            textOriginalityCache.setTextTitle(cursor.getString(cursor.getColumnIndex("name")));
            textOriginalityCache.setTextContent(cursor.getString(cursor.getColumnIndex("content")));
            textOriginalityCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            textOriginalityCache.setSubmitFlag(cursor.getString(cursor.getColumnIndex("submitFlag")));
            cursor.close();
            return textOriginalityCache;
        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Collects every row for the user in cursor order; returns an empty list when none match.
     */
    public List<OriginLocalCache> findLocalOrigins(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select title,type,userId,localPath,time from OriginLocalCache where userId=?",
                new String[]{userId});
        List<OriginLocalCache> originLocalCacheList = new ArrayList<>();
        while (cursor.moveToNext()) {
            OriginLocalCache originLocalCache = new OriginLocalCache();
            originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
            originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
            originLocalCacheList.add(originLocalCache);
        }
        cursor.close();
        return originLocalCacheList;
    }

    /**
     * Unlike the other finders, a miss returns an OriginLocalCache with no fields set instead of
     * null, so callers must check a field such as the local path to detect it.
     */
    public OriginLocalCache findLocalOrigin(String userId, String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select title,type,userId,localPath,time from OriginLocalCache where userId=? and time=?",
                new String[]{userId, time});
        OriginLocalCache originLocalCache = new OriginLocalCache();
        if (cursor.moveToNext()) {
            originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
            originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
        }
        cursor.close();
        return originLocalCache;
    }

    /**
     * Counts by loading every matching row; for example, three saved items for one user give 3.
     */
    public int obtainLocalOriginsTotal(String userId) {
        List<OriginLocalCache> list = findLocalOrigins(userId);
        return list != null ? list.size() : 0;
    }

    public void deleteJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from jsoncache where jsonname=?",
                new Object[]{jsonname});
    }

    public void deleteTextCache(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tb_text_originality where name=?",
                new Object[]{name});
    }

    /**
     * Takes (time, userId), the reverse of findLocalOrigin's (userId, time) argument order; it
     * deletes every row matching both values.
     */
    public void deleteLocalOrigin(String time, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from OriginLocalCache where time=? and userId=?",
                new Object[]{time, userId});
    }

    public void deleteAllJsonCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from jsoncache");
    }

    public void deleteAllTextCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tb_text_originality");
    }

    /**
     * Returns the time of the last row the cursor yields for this user. Like findLastestText, it
     * has no ORDER BY.
     */
    public String getLastLocalOriTime(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select time from OriginLocalCache where userId=?",
                new String[]{userId});
        // Returned unchanged when the user has no rows, so a miss gives "" rather than null.
        String time = "";
        if (cursor.moveToLast()) {
            time = cursor.getString(cursor.getColumnIndex("time"));
        }
        cursor.close();
        return time;
    }
}
