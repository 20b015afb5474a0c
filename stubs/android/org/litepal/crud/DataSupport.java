/*
 * Stand-in for LitePal's DataSupport (the library is not served by any registry): the local
 * message store over android.database.sqlite. Each model class gets a table named after it,
 * with a column per field, created on first use; values always go in as parameters.
 */
package org.litepal.crud;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;
import org.litepal.exceptions.DataSupportException;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database name is fixed and its version is always 1, whereas LitePal reads the name, the
 * version and the model classes from litepal.xml and builds its tables from that list rather than
 * on first use.
 */
public class DataSupport {

	private static final String DB_NAME = "midou_litepal.db";
	private static SQLiteOpenHelper helper;
	private static final Set<String> tables = new HashSet<String>();

	/** the row id once saved */
	private long baseObjId;

	/******************** database and tables ********************/

	/** Closes the database; the next call opens it on LitePalApplication's Context. */
	public static synchronized void reset() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		tables.clear();
	}

	public static synchronized SQLiteDatabase db() {
		if (helper == null) {
			if (LitePalApplication.getContext() == null) {
				throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
			}
			helper = new SQLiteOpenHelper(LitePalApplication.getContext(), DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/** The fields stored as columns: every instance field of the model (the id field is the row id). */
	static List<Field> columns(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id");
	}

	private static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "integer";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "real";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "text";
		}
		// Fields of any other type, java.util.Date included, get no column and are never stored,
		// whereas LitePal stores Date fields as well.
		return null;
	}

	/** The table of a model class, created (or given its new columns) on first use. */
	static synchronized String table(Class<?> c) {
		String name = c.getSimpleName().toLowerCase();
		if (tables.contains(name)) {
			return name;
		}
		SQLiteDatabase db = db();
		StringBuilder sql = new StringBuilder("create table if not exists " + name
				+ " (id integer primary key autoincrement");
		for (Field f : columns(c)) {
			if (!isId(f)) {
				sql.append(", ").append(f.getName()).append(' ').append(sqlType(f));
			}
		}
		db.execSQL(sql.append(')').toString());
		Set<String> have = new HashSet<String>();
		Cursor cur = db.rawQuery("pragma table_info(" + name + ")", null);
		while (cur.moveToNext()) {
			have.add(cur.getString(cur.getColumnIndex("name")).toLowerCase());
		}
		cur.close();
		for (Field f : columns(c)) {
			if (!isId(f) && !have.contains(f.getName().toLowerCase())) {
				// Columns are only ever added here; on a version upgrade LitePal also drops the
				// columns of fields removed from a model.
				db.execSQL("alter table " + name + " add column " + f.getName() + " " + sqlType(f));
			}
		}
		tables.add(name);
		return name;
	}

	/**
	 * Splits conditions {"a = ? and b = ?", arg1, arg2} into the where clause and its arguments. A null
	 * argument (no value) is written as NULL, which no "= NULL" matches.
	 */
	static String[] whereOf(String[] conditions, List<String> args) {
		if (conditions == null || conditions.length == 0 || conditions[0] == null) {
			return new String[] { null };
		}
		StringBuilder where = new StringBuilder();
		int next = 1;
		for (char ch : conditions[0].toCharArray()) {
			if (ch == '?' && next < conditions.length) {
				String a = conditions[next++];
				if (a == null) {
					where.append("NULL");
					continue;
				}
				args.add(a);
			}
			where.append(ch);
		}
		return new String[] { where.toString() };
	}

	/******************** rows <-> objects ********************/

	ContentValues toValues() {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				if (isId(f)) {
					continue;
				}
				Object v = f.get(this);
				String k = f.getName();
				if (v == null) {
					cv.putNull(k);
				} else if (v instanceof Boolean) {
					cv.put(k, (Boolean) v ? 1 : 0);
				} else if (v instanceof Number) {
					cv.put(k, ((Number) v).longValue());
					if (v instanceof Float || v instanceof Double) {
						cv.put(k, ((Number) v).doubleValue());
					}
				} else {
					cv.put(k, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DataSupportException(e.toString());
		}
		return cv;
	}

	static <T> T fromCursor(Class<T> c, Cursor cur, List<Field> fields) throws Exception {
		// Only a no-argument constructor works here, whereas LitePal can also build models through
		// a constructor that takes arguments, passing default values.
		T o = c.getDeclaredConstructor().newInstance();
		int idCol = cur.getColumnIndex("id");
		long id = idCol < 0 ? 0 : cur.getLong(idCol);
		((DataSupport) o).baseObjId = id;
		for (Field f : fields) {
			int i = isId(f) ? idCol : cur.getColumnIndex(f.getName());
			if (i < 0 || cur.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(o, cur.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(o, cur.getLong(i));
			} else if (t == short.class || t == Short.class) {
				f.set(o, cur.getShort(i));
			} else if (t == byte.class || t == Byte.class) {
				f.set(o, (byte) cur.getInt(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(o, cur.getInt(i) != 0);
			} else if (t == float.class || t == Float.class) {
				f.set(o, cur.getFloat(i));
			} else if (t == double.class || t == Double.class) {
				f.set(o, cur.getDouble(i));
			} else if (t == char.class || t == Character.class) {
				String s = cur.getString(i);
				if (s.length() > 0) {
					f.set(o, s.charAt(0));
				}
			} else {
				f.set(o, cur.getString(i));
			}
		}
		return o;
	}

	static synchronized <T> List<T> query(Class<T> c, String[] columns, String[] conditions, String orderBy) {
		String table = table(c);
		List<String> args = new ArrayList<String>();
		String where = whereOf(conditions, args)[0];
		String[] cols = null;
		if (columns != null && columns.length > 0) {
			List<String> l = new ArrayList<String>(Arrays.asList(columns));
			l.add("id");
			cols = l.toArray(new String[0]);
		}
		List<T> list = new ArrayList<T>();
		Cursor cur = db().query(table, cols, where, args.toArray(new String[0]), null, null, orderBy);
		try {
			List<Field> fields = columns(c);
			while (cur.moveToNext()) {
				list.add(fromCursor(c, cur, fields));
			}
		} catch (Exception e) {
			throw new DataSupportException(e.toString());
		} finally {
			cur.close();
		}
		return list;
	}

	/******************** the calls the app makes ********************/

	public static ClusterQuery where(String... conditions) {
		ClusterQuery q = new ClusterQuery();
		q.mConditions = conditions;
		return q;
	}

	public static ClusterQuery select(String... columns) {
		ClusterQuery q = new ClusterQuery();
		q.mColumns = columns;
		return q;
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null, null, null);
	}

	public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		String table = table(modelClass);
		List<String> args = new ArrayList<String>();
		String where = whereOf(conditions, args)[0];
		return db().update(table, values, where, args.toArray(new String[0]));
	}

	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		String table = table(modelClass);
		List<String> args = new ArrayList<String>();
		String where = whereOf(conditions, args)[0];
		return db().delete(table, where, args.toArray(new String[0]));
	}

	public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (T t : collection) {
				t.saveThrows();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Inserts the object, or updates its row when it was saved before. */
	public synchronized boolean save() {
		try {
			saveThrows();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void saveThrows() {
		synchronized (DataSupport.class) {
			String table = table(getClass());
			ContentValues cv = toValues();
			if (baseObjId > 0) {
				db().update(table, cv, "id = ?", new String[] { String.valueOf(baseObjId) });
				return;
			}
			long id = db().insert(table, null, cv);
			if (id < 0) {
				throw new DataSupportException("could not save " + getClass().getSimpleName());
			}
			baseObjId = id;
			try {
				for (Field f : columns(getClass())) {
					if (isId(f)) {
						f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
					}
				}
			} catch (IllegalAccessException e) {
				throw new DataSupportException(e.toString());
			}
		}
	}
}
