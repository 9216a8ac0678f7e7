// Stand-in for the ActiveAndroid ORM: the table, where clause and order of a Select or Delete; values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private Object[] args = new Object[0];
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** An SQL condition whose ? placeholders take args in order. */
    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows (a modifiable list); a Delete removes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        String table = ActiveAndroid.tableOf(type);
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table + condition(), args);
            // A Delete returns an empty list here, whereas ActiveAndroid's From.execute() returns
            // null for a Delete.
            return new ArrayList<>();
        }
        return query(table, "");
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        List<T> list = query(ActiveAndroid.tableOf(type), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private String condition() {
        return where == null ? "" : " WHERE (" + where + ")";
    }

    private <T extends Model> List<T> query(String table, String limit) {
        String sql = "SELECT * FROM " + table + condition() + (orderBy == null ? "" : " ORDER BY " + orderBy) + limit;
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // Arguments are bound with a type matching their Java class here; ActiveAndroid
                // passes every argument to the query as a string.
                for (int i = 0; i < args.length; i++) {
                    Object a = args[i];
                    if (a == null) {
                        query.bindNull(i + 1);
                    } else if (a instanceof Double || a instanceof Float) {
                        query.bindDouble(i + 1, ((Number) a).doubleValue());
                    } else if (a instanceof Number) {
                        query.bindLong(i + 1, ((Number) a).longValue());
                    } else if (a instanceof Boolean) {
                        query.bindLong(i + 1, (Boolean) a ? 1 : 0);
                    } else {
                        query.bindString(i + 1, a.toString());
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, table);
        return ActiveAndroid.load(type, cursor);
    }
}
