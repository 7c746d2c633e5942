// Stand-in for the Tingyun (networkbench) NBSSQLiteInstrumentation: calls the SQLiteDatabase
// method it wraps.
package com.networkbench.agent.impl.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public class NBSSQLiteInstrumentation {

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
