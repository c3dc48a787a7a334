package com.velrotro.party_rocker_android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps objects in SQLite tables: a field is stored in, and read from, the column of its name.
 */
public class RootDao {

	private Context context;

	private SQLiteOpenHelper helper;

	private SQLiteDatabase db;

	public RootDao(Context context) {
		this.context = context;
	}

	/**
	 * Opens the database, running createStrings when it is first made. firstTable is the create
	 * statement of the table the database is first made for; it is one of createStrings.
	 */
	public void open(String dbName, final String[] createStrings, String firstTable) {
		helper = new SQLiteOpenHelper(context, dbName, null, DBContent.DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String create : createStrings) {
					database.execSQL(create);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
		db = helper.getWritableDatabase();
	}

	public void close() {
		if (helper != null) {
			helper.close();
		}
		db = null;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	private Set<String> columns(String table) {
		Set<String> columns = new HashSet<String>();
		Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
		for (String column : cursor.getColumnNames()) {
			columns.add(column);
		}
		cursor.close();
		return columns;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Writes the object's fields that have a column, but keyName. Returns the new row id, or -1.
	 */
	public long insert(String table, Object obj, String keyName) {
		Set<String> columns = columns(table);
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(obj.getClass())) {
				String name = field.getName();
				if (name.equals(keyName) || !columns.contains(name)) {
					continue;
				}
				Object value = field.get(obj);
				values.put(name, value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return -1;
		}
		return db.insert(table, null, values);
	}

	public List<Object> queryAllData(String table, Class<?> clazz) {
		return queryOneData(table, clazz, null);
	}

	/**
	 * The rows that meet condition (all for null), each as an object of clazz.
	 */
	public List<Object> queryOneData(String table, Class<?> clazz, String condition) {
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = db.query(table, null, condition, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Object obj = clazz.newInstance();
				for (Field field : fields(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(obj, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(obj, cursor.getLong(index));
					} else if (type == String.class) {
						field.set(obj, cursor.getString(index));
					}
				}
				result.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes the rows whose keyName is value; returns how many.
	 */
	public int deleteOneData(String table, String keyName, Object value) {
		return db.delete(table, keyName + " = ?", new String[] { String.valueOf(value) });
	}

	public int deleteAllData(String table) {
		return db.delete(table, "1", null);
	}
}
