// Stand-in for SQLCipher (its native library does not load here): hands on to android.database.sqlite, no encryption.
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    /** replace() is INSERT OR REPLACE into the table; returns the row id, or -1 on error. */
    public static class InsertHelper {
        private final SQLiteDatabase db;
        private final String table;

        public InsertHelper(SQLiteDatabase db, String table) {
            this.db = db;
            this.table = table;
        }

        public long replace(ContentValues values) {
            return db.replace(table, null, values);
        }
    }
}
