/*
 * Wraps one SQLite database, opened through DBHelper, behind a lazily created singleton and offers
 * reads and writes on three tables: OriginLocalCache for works saved in local folders, jsoncache
 * for named JSON strings with a version, and tb_text_originality for per-user text works. Each
 * method that touches the database fetches the writable handle itself, runs a parameterised query
 * or statement, and closes any cursor it reads, except the Cursor-returning findTextCache, whose
 * caller owns the result. Several methods build on others: the local-work cleanup chains a lookup,
 * a delete and a path check before removing a folder, saveJsonCache picks insert or update from
 * findJsonCache, and insertTextCache checks for a duplicate first.
 */
package com.pelrenia.originalitytreasure.api.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Shared by every caller once created; holds the only DBHelper this class uses.
     */
    private static DBManager instance;
    private DBHelper dbHelper;

    private DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static DBManager getInstance(Context context) {
        if (null == instance) {
            // Only the first caller's Context reaches DBHelper; later calls return this same
            // object whatever Context they pass.
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * 查询本地作品库中作品总数
     */
    public int obtainLocalOriginsTotal(String userId) {
        // Loads every row for the user just to take the list size, so a user with no rows gives 0
        // because the list comes back empty.
        int total = 0;
        List<OriginLocalCache> origins = findLocalOrigins(userId);
        if (null != origins) {
            total = origins.size();
        }
        return total;
    }

    /**
     * 把一部作品保存到数据库中（已存在则不重复保存）
     */
    public void insertLocalOrigin(OriginLocalCache origin) {
        if (null != origin) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "insert into OriginLocalCache(title, type, userId, localPath, time) values(?,?,?,?,?)";
            // The duplicate check matches localPath, title and time but not userId or type, so a
            // second entry with the same three values is skipped even for another user.
            String existsSql = "select * from OriginLocalCache where localPath=? and title=? and time=?";
            String[] selectionArgs = {origin.getLocalPath(), origin.getTitle(), origin.getTime()};
            Cursor cursor = database.rawQuery(existsSql, selectionArgs);
            // True when at least one matching row exists; the cursor is closed before the insert
            // runs.
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists) {
                database.execSQL(sql, new Object[]{origin.getTitle(), origin.getType(), origin.getUserId(), origin.getLocalPath(), origin.getTime()});
            }
        }
    }

    /**
     * 查询当前用户本地作品库下的所有作品
     */
    public List<OriginLocalCache> findLocalOrigins(String userId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Rows are ordered by time descending, so the first list element is the row with the
        // largest time value.
        String sql = "select title,type,userId,localPath,time from OriginLocalCache where userId=? order by time desc";
        String[] selectionArgs = {userId};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        List<OriginLocalCache> origins = new ArrayList<>();
        while (cursor.moveToNext()) {
            OriginLocalCache origin = new OriginLocalCache();
            origin.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            origin.setType(cursor.getString(cursor.getColumnIndex("type")));
            origin.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            origin.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            origin.setTime(cursor.getString(cursor.getColumnIndex("time")));
            origins.add(origin);
        }
        cursor.close();
        return origins;
    }

    /**
     * 从本地作品缓存表删除一部作品，若该本地目录不再被其他作品使用则删除该目录
     */
    public void checkLocalCacheTable(String userId, String localPath, String title, String time) {
        // Nothing is deleted, from the table or the disk, unless the exact row for this user,
        // path, title and time exists.
        OriginLocalCache localCache = findLocalOrigin(userId, localPath, title, time);
        if (null != localCache) {
            deleteLocalOrigin(userId, localPath, title, time);
            // Checked after the delete, so any remaining row that uses the same localPath, from
            // any user or title, keeps the folder on disk.
            localCache = findLocalOriginByPath(localPath);
            if (null == localCache) {
                // The folder is Constants.Directorys.LOCAL followed by localPath and a slash; for
                // example, localPath "abc" gives LOCAL + "abc/".
                String path = Constants.Directorys.LOCAL + localPath + "/";
                File file = new File(path);
                FileUtil.delete(file);
                // If the path still exists after FileUtil.delete, File.delete is tried once more;
                // File.delete only removes a file or an empty directory.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 查询本地作品库中的一部作品
     */
    public OriginLocalCache findLocalOrigin(String userId, String localPath, String title, String time) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select title,type,userId,localPath,time from OriginLocalCache where userId=? and localPath=? and title=? and time=?";
        String[] selectionArgs = {userId, localPath, title, time};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        OriginLocalCache origin;
        // Only the first match is read; further rows with the same four values are ignored.
        if (cursor.moveToNext()) {
            origin = new OriginLocalCache();
            origin.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            origin.setType(cursor.getString(cursor.getColumnIndex("type")));
            origin.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            origin.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            origin.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cursor.close();
        } else {
            cursor.close();
            return null;
        }
        return origin;
    }

    /**
     * 根据本地路径查询本地作品库中的一部作品
     */
    public OriginLocalCache findLocalOriginByPath(String localPath) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select title,type,userId,localPath,time from OriginLocalCache where localPath=?";
        String[] selectionArgs = {localPath};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        OriginLocalCache origin;
        // Matches rows from any user with this path and returns the first one found, or null when
        // none remain.
        if (cursor.moveToNext()) {
            origin = new OriginLocalCache();
            origin.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            origin.setType(cursor.getString(cursor.getColumnIndex("type")));
            origin.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            origin.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            origin.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cursor.close();
        } else {
            cursor.close();
            return null;
        }
        return origin;
    }

    /**
     * 删除本地作品库中的一部作品
     */
    public void deleteLocalOrigin(String userId, String localPath, String title, String time) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // All four values must match for a row to be removed; a miss leaves the table unchanged.
        String sql = "delete from OriginLocalCache where localPath=? and userId=? and title=? and time=?";
        database.execSQL(sql, new Object[]{localPath, userId, title, time});
    }

    /**
     * 查找json对应的json数据
     */
    public JsonCache findJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select jsonname,content,version from jsoncache where jsonname=?";
        String[] selectionArgs = {jsonname};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        JsonCache jsonCache = null;
        // A name with no row yields null, which saveJsonCache relies on to choose between insert
        // and update.
        if (cursor.moveToNext()) {
            jsonCache = new JsonCache();
            jsonCache.setJsonname(cursor.getString(cursor.getColumnIndex("jsonname")));
            jsonCache.setContent(cursor.getString(cursor.getColumnIndex("content")));
            jsonCache.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            cursor.close();
        } else {
            cursor.close();
            return jsonCache;
        }
        return jsonCache;
    }

    /**
     * 新增一个json对应的json数据
     */
    public void insertJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into jsoncache(jsonname, content, version) values(?,?,?)";
        // A null argument writes nothing, though the database handle is still fetched.
        if (null != jsonCache) {
            db.execSQL(sql, new Object[]{jsonCache.getJsonname(), jsonCache.getContent(), jsonCache.getVersion()});
        }
    }

    /**
     * 更新一个json对应的json数据
     */
    public void updateJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A name with no existing row matches nothing, so this writes nothing; saveJsonCache is
        // the path that creates the row.
        String sql = "update jsoncache set content=?,version=? where jsonname=?";
        if (null != jsonCache) {
            db.execSQL(sql, new Object[]{jsonCache.getContent(), jsonCache.getVersion(), jsonCache.getJsonname()});
        }
    }

    /**
     * 查找一个json对应的json数据，如果查询结果为空，则新增一个json对应的json数据；如果查询结果不为空，则更新一个json对应的json数据
     *
     * @param jsonCache 缓存内容
     */
    public void saveJsonCache(JsonCache jsonCache) {
        // jsonCache must be non-null, since its name is read before any check; the lookup then
        // decides whether the name already has a row.
        JsonCache tempJsonCache = findJsonCache(jsonCache.getJsonname());
        if (tempJsonCache == null) {
            insertJsonCache(jsonCache);
        } else {
            updateJsonCache(jsonCache);
        }
    }

    /**
     * 删除一个json对应的json数据
     *
     * @param jsonname 缓存名称
     */
    public void deleteJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from jsoncache where jsonname=?";
        db.execSQL(sql, new Object[]{jsonname});

    }

    /**
     * 清空缓存
     */
    public void deleteAllJsonCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from jsoncache";
        // Removes the rows for every name in jsoncache, not only one entry.
        db.execSQL(sql);
    }

    /**
     * 根据userId查询文本原创缓存表中的作品
     */
    public TextOriginalityCache findTextCache(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the first row for the user is returned, so a user with several saved texts gets one
        // of them.
        String sql = "select id,name,content,userId,submitFlag from tb_text_originality where userId=?";
        String[] selectionArgs = {userId};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        TextOriginalityCache textCache = null;
        if (cursor.moveToNext()) {
            textCache = new TextOriginalityCache();
            textCache.setTextTitle(cursor.getString(cursor.getColumnIndex("name")));
            textCache.setTextContent(cursor.getString(cursor.getColumnIndex("content")));
            textCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            textCache.setSubmitFlag(cursor.getString(cursor.getColumnIndex("submitFlag")));
            // id is the first column in the select list, so index 0 reads the row id.
            textCache.setId(cursor.getInt(0));
        }
        cursor.close();
        return textCache;
    }

    /**
     * 保存作品到数据库中
     */
    public void insertTextCache(TextOriginalityCache textCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into tb_text_originality(name, content, userId,submitFlag) values(?,?,?,?)";
        if (null != textCache) {
            // The duplicate test uses name and userId only; if that pair exists, the new content
            // is not stored and the old row stays as it was.
            Cursor cursor = findTextCache(textCache.getTextTitle(), textCache.getUserId());
            // A null cursor means title or userId was empty, and in that case the row is inserted
            // without any duplicate check.
            if (null == cursor || !cursor.moveToNext()) {
                db.execSQL(sql, new Object[]{textCache.getTextTitle(), textCache.getTextContent(), textCache.getUserId(), textCache.getSubmitFlag()});
            }
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 根据作品名称和用户ID查询文本原创缓存表
     */
    public Cursor findTextCache(String title, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // An empty or null title or userId returns null instead of a cursor; a non-null cursor
        // must be closed by the caller.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(userId)) {
            String sql = "select * from tb_text_originality where name=? and userId=?";
            String selectionArgs[] = {title, userId};
            cursor = db.rawQuery(sql, selectionArgs);
        }
        return cursor;
    }

    /**
     * 清空当前用户的文本原创缓存
     */
    public void deleteAllTextCache(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from tb_text_originality where userId=?";
        // Removes every text row for this user, whatever its name.
        db.execSQL(sql, new String[]{userId});
    }

    /**
     * 若文本原创缓存表中存在该作品名称和用户ID的记录，则清空该用户的文本原创缓存
     */
    public void checkTextTable(String title, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from tb_text_originality where name=? and userId=?";
        String selectionArgs[] = {title, userId};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // One row matching this name is enough to clear all of the user's text rows, not just the
        // matching one.
        if (null != cursor && cursor.moveToNext()) {
            deleteAllTextCache(userId);
        }
        cursor.close();
    }
}
