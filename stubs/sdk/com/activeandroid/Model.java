// Stand-in for the ActiveAndroid ORM: a row of the class's @Table, identified by its Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    Long mId;

    public Model() {
    }

    /** The row id; null until saved. It stays set after delete(). */
    public Long getId() {
        return mId;
    }

    /** Inserts the row when it has no id yet, else updates it. */
    public Long save() {
        String table = ActiveAndroid.tableOf(getClass());
        ContentValues values = ActiveAndroid.values(this);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insertOrThrow(table, null, values);
        } else if (db.update(table, values, "Id = ?", new String[] { mId.toString() }) == 0) {
            values.put("Id", mId);
            db.insertOrThrow(table, null, values);
        }
        return mId;
    }

    public void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(ActiveAndroid.tableOf(getClass()), "Id = ?", new String[] { mId.toString() });
        }
    }
}
