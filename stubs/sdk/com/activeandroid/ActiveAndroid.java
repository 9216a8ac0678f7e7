// Stand-in for the ActiveAndroid ORM: the database and the mapping of @Table / @Column classes onto it.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static SQLiteDatabase database;
    private static final Map<Class<?>, List<Field>> columns = new HashMap<>();

    private ActiveAndroid() {
    }

    /** Opens the app's database; the Application calls it once in onCreate. */
    public static synchronized void initialize(Context context) {
        // A repeated call closes and reopens the database and forgets which tables exist, whereas
        // ActiveAndroid ignores initialize once it is already initialized.
        if (database != null) {
            database.close();
        }
        columns.clear();
        database = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return database;
    }

    /** The table name of a Model class; the table is created on first use. */
    public static String tableOf(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        columnsOf(type);
        return table.name();
    }

    private static synchronized List<Field> columnsOf(Class<?> type) {
        List<Field> fields = columns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            // Each class's table is created here on its first use; ActiveAndroid creates the
            // tables of all model classes when it creates the database.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(type.getAnnotation(Table.class).name()).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column != null) {
                        f.setAccessible(true);
                        fields.add(f);
                        sql.append(", ").append(column.name()).append(' ').append(sqlType(f.getType()));
                    }
                }
            }
            getDatabase().execSQL(sql.append(')').toString());
            columns.put(type, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /** Column values of a model; a Model field is stored as that row's id. */
    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnsOf(model.getClass())) {
                String name = f.getAnnotation(Column.class).name();
                Object v = f.get(model);
                if (v instanceof Model) {
                    v = ((Model) v).getId();
                }
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(name, ((Number) v).longValue());
                } else if (v instanceof byte[]) {
                    values.put(name, (byte[]) v);
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Reads every row of the cursor into a new object of type, then closes the cursor. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model m = ctor.newInstance();
                m.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field f : columnsOf(type)) {
                    int i = cursor.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                    Class<?> t = f.getType();
                    if (cursor.isNull(i)) {
                        if (!t.isPrimitive()) {
                            f.set(m, null);
                        }
                    } else if (t == String.class) {
                        f.set(m, cursor.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(m, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(m, cursor.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(m, cursor.getInt(i) != 0);
                    } else if (t == double.class || t == Double.class) {
                        f.set(m, cursor.getDouble(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(m, cursor.getFloat(i));
                    } else if (t == byte[].class) {
                        f.set(m, cursor.getBlob(i));
                    } else if (Model.class.isAssignableFrom(t)) {
                        f.set(m, new Select().from((Class<? extends Model>) t).where("Id = ?", cursor.getLong(i)).executeSingle());
                    }
                }
                list.add((T) m);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
