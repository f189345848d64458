/*
 * Maps annotated entity classes onto SQLite tables through reflection. create opens the database
 * through SQLiteOpenHelper. Every operation then derives the table name and column list from the
 * entity's class, walking up its superclasses. Reads build entities through their no-argument
 * constructor and fill each field from the column of the same name, while writes copy each field
 * into ContentValues. Batch saves and deletes run in one transaction, and SQLite failures surface
 * as DbException.
 */
package com.landaRen.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small object store over SQLite. An entity class names its table with {@link Table}; each
 * field with {@link Column} is a column (int, long, short, byte and boolean as INTEGER, float and
 * double as REAL, everything else as TEXT), {@link Id} marks the primary key (a numeric key of 0 is
 * assigned by the database on save) and {@link Unique} adds a UNIQUE constraint. Tables are made on
 * first use. Values always travel as SQL parameters.
 */
public final class DbUtils {

    /**
     * Told when the stored database has another version than the one asked for in create.
     */
    public interface DbUpgradeListener {
        /**
         * Gets a DbUtils over the database being opened, so schema changes run inside the helper's
         * upgrade transaction.
         */
        void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database file dbName in the app's database folder; when its stored
     * version differs from dbVersion the listener is told, then the new version is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        // The application context is used so the helper holds no reference to an activity.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            // Nothing is made here: each table is created on its first save by
            // createTableIfNotExist.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(new DbUtils(db), oldVersion, newVersion);
                }
            }

            // A downgrade is passed on like an upgrade, so the listener hears both. Without this
            // override, SQLiteOpenHelper throws when the stored version is higher.
            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
        // getWritableDatabase runs the version check, so any listener call happens here, before
        // create returns.
        return new DbUtils(helper.getWritableDatabase());
    }

    // ---- schema ----

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final boolean id;
        final boolean unique;

        ColumnInfo(Field field, String name, boolean id, boolean unique) {
            this.field = field;
            this.name = name;
            this.id = id;
            this.unique = unique;
            // Made accessible once, so private fields can be read and written on the save and
            // query paths.
            field.setAccessible(true);
        }

        boolean autoIncrement() {
            Class<?> t = field.getType();
            return id && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
        }
    }

    private static String tableName(Class<?> clazz) throws DbException {
        Table table = clazz.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(clazz.getName() + " has no @Table");
        }
        return table.name();
    }

    private static List<ColumnInfo> columns(Class<?> clazz) {
        List<ColumnInfo> list = new ArrayList<>();
        // Stops before Object, so annotated fields of superclasses are columns too. The class's
        // own fields come first.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Static fields are skipped even when annotated.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                list.add(new ColumnInfo(field, column.column(), field.isAnnotationPresent(Id.class),
                        field.isAnnotationPresent(Unique.class)));
            }
        }
        return list;
    }

    private static ColumnInfo idColumn(Class<?> clazz) throws DbException {
        // The first @Id found wins, looking in the class itself before its superclasses.
        for (ColumnInfo info : columns(clazz)) {
            if (info.id) {
                return info;
            }
        }
        throw new DbException(clazz.getName() + " has no @Id");
    }

    private static String quote(String name) {
        // Double quotes make the name an SQL identifier, and any inner quote is doubled: a"b
        // becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void createTableIfNotExist(Class<?> clazz) throws DbException {
        // Checked first, so the statement is built only when the table is missing.
        if (tableIsExist(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(clazz))).append(" (");
        boolean first = true;
        for (ColumnInfo info : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(info.name)).append(' ');
            if (info.autoIncrement()) {
                // SQLite allows AUTOINCREMENT only on an INTEGER PRIMARY KEY column, so the type
                // is written together with it.
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(sqlType(info.field.getType()));
                // A key also marked @Unique gets no extra UNIQUE, since a primary key is unique
                // already.
                if (info.id) {
                    sql.append(" PRIMARY KEY");
                } else if (info.unique) {
                    sql.append(" UNIQUE");
                }
            }
        }
        // For @Id @Column(column = "id") long id and @Column(column = "name") String name in table
        // t, the statement becomes CREATE TABLE IF NOT EXISTS "t" ("id" INTEGER PRIMARY KEY
        // AUTOINCREMENT, "name" TEXT).
        sql.append(')');
        execNonQuery(sql.toString());
    }

    // ---- reading and writing fields ----

    private static void put(ContentValues values, String name, Object value) {
        // A null field is written as SQL NULL, so replacing a row can clear a column.
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0, and read treats any non-zero value as true.
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(name, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            // Floats are widened to double. Reading back into a float field narrows them again.
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        // For primitive int, long, boolean, float and double fields, NULL becomes zero or false,
        // since a primitive cannot hold null. Boxed and text fields get null.
        if (cursor.isNull(index)) {
            if (t == int.class || t == short.class || t == byte.class) return 0;
            if (t == long.class) return 0L;
            if (t == boolean.class) return false;
            if (t == float.class) return 0f;
            if (t == double.class) return 0d;
            return null;
        }
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }

    private static <T> T newEntity(Class<T> clazz) throws DbException {
        try {
            // The no-argument constructor may be private, and setAccessible lets it be called
            // anyway. A class without one fails here with DbException.
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- public operations ----

    /**
     * Inserts the entity, or replaces the stored row with the same key. A numeric key of 0 is
     * assigned by the database and written back into the entity.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Class<?> clazz = entity.getClass();
        // The table must exist before the insert, so the first save of a class creates it.
        createTableIfNotExist(clazz);
        try {
            ContentValues values = new ContentValues();
            ColumnInfo auto = null;
            for (ColumnInfo info : columns(clazz)) {
                Object value = info.field.get(entity);
                // With id 0 the key is left out and SQLite assigns one, for example 7. With id 5
                // the key is written and replaces row 5 if it exists.
                if (info.autoIncrement() && value != null && ((Number) value).longValue() == 0L) {
                    auto = info;
                    continue;
                }
                put(values, info.name, value);
            }
            // CONFLICT_REPLACE deletes any row that clashes on the key or a UNIQUE column before
            // inserting, so a save also serves as an update.
            long rowId = database.insertWithOnConflict(tableName(clazz), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("save failed: " + tableName(clazz));
            }
            if (auto != null) {
                Class<?> t = auto.field.getType();
                // For an INTEGER PRIMARY KEY column, the returned row id is the assigned key. An
                // int field gets it narrowed to int.
                auto.field.set(entity, (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // If any saveOrUpdate throws, setTransactionSuccessful is skipped. endTransaction then
        // rolls back every save in the list, and the exception still reaches the caller.
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public <T> List<T> findAll(Class<T> clazz) throws DbException {
        // An empty tail selects every row.
        return query(clazz, "");
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // The selector supplies both the entity class and the SQL text appended right after the
        // quoted table name.
        return query((Class<T>) selector.getEntityType(), selector.getTail());
    }

    private <T> List<T> query(Class<T> clazz, String tail) throws DbException {
        List<T> result = new ArrayList<>();
        // A class never saved has no table and gives an empty list rather than an SQL error.
        if (!tableIsExist(clazz)) {
            return result;
        }
        List<ColumnInfo> columns = columns(clazz);
        Cursor cursor = execQuery("SELECT * FROM " + quote(tableName(clazz)) + tail);
        try {
            while (cursor.moveToNext()) {
                // Each row gets a fresh entity. Fields not filled from a column keep what the
                // constructor gave them.
                T entity = newEntity(clazz);
                for (ColumnInfo info : columns) {
                    int index = cursor.getColumnIndex(info.name);
                    // A column missing from the result has index -1 and is skipped. A field added
                    // to the class after its table was made therefore stays at its default.
                    if (index >= 0) {
                        info.field.set(entity, read(cursor, index, info.field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        } finally {
            // The cursor is closed even when filling an entity fails.
            cursor.close();
        }
        return result;
    }

    public long count(Class<?> clazz) throws DbException {
        // No table means no rows, so this returns 0 without running the count.
        if (!tableIsExist(clazz)) {
            return 0;
        }
        Cursor cursor = execQuery("SELECT COUNT(*) FROM " + quote(tableName(clazz)));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteById(Class<?> clazz, Object id) throws DbException {
        if (id == null || !tableIsExist(clazz)) {
            return;
        }
        try {
            // The key is bound as its String.valueOf text, so 5 is passed as "5". A class without
            // @Id throws DbException here.
            database.delete(quote(tableName(clazz)), quote(idColumn(clazz).name) + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            // Reads the entity's key field and deletes by it. A null key deletes nothing.
            deleteById(entity.getClass(), idColumn(entity.getClass()).field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // As in saveOrUpdateAll, one failing delete rolls back the whole batch.
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public boolean tableIsExist(Class<?> clazz) throws DbException {
        // The table name is bound as a parameter. A class without @Table throws DbException before
        // any query runs.
        Cursor cursor = execQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                tableName(clazz));
        try {
            // True only when sqlite_master lists a table of exactly that name.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs a query; the caller closes the cursor.
     */
    public Cursor execQuery(String sql, String... args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            // execSQL runs one statement without returning rows, which suits schema statements
            // such as the CREATE TABLE built above.
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
