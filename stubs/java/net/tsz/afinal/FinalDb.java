// Stand-in for afinal's FinalDb: one SQLite table per entity class, keyed by its field "id" (TEXT);
// String/number/boolean fields are columns, other Serializable fields are serialized blobs.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub does less than afinal here; if a later comment says otherwise about afinal, afinal's
 * own behaviour decides.
 */
public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static SQLiteDatabase shared;
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		if (shared == null || !shared.isOpen() || !path.equals(shared.getPath())) {
			shared = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		return new FinalDb(shared);
	}

	public void save(Object entity) {
		Class<?> c = entity.getClass();
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(c)) {
				Object v = f.get(entity);
				String col = f.getName();
				if (v == null) {
					values.putNull(col);
				} else if (col.equals("id") || v instanceof String || v instanceof Character) {
					values.put(col, v.toString());
				} else if (v instanceof Boolean) {
					values.put(col, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(col, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(col, ((Number) v).longValue());
				} else {
					// Any other field value is written with Java serialization into a BLOB column.
					// afinal does not serialize field values this way.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(v);
					out.close();
					values.put(col, bytes.toByteArray());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A row whose id already exists is not stored, and nothing is thrown, because
		// SQLiteDatabase.insert returns -1 on a conflict. afinal runs its INSERT through execSQL,
		// which throws on a conflict.
		db.insert(table(c), null, values);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		Cursor cursor = db.query(table(clazz), null, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			T entity = clazz.getDeclaredConstructor().newInstance();
			for (Field f : fields(clazz)) {
				int i = cursor.getColumnIndex(f.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				Object v;
				if (t == String.class) v = cursor.getString(i);
				else if (t == int.class || t == Integer.class) v = cursor.getInt(i);
				else if (t == long.class || t == Long.class) v = cursor.getLong(i);
				else if (t == short.class || t == Short.class) v = (short) cursor.getInt(i);
				else if (t == byte.class || t == Byte.class) v = (byte) cursor.getInt(i);
				else if (t == float.class || t == Float.class) v = cursor.getFloat(i);
				else if (t == double.class || t == Double.class) v = cursor.getDouble(i);
				else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(i) != 0;
				else if (t == char.class || t == Character.class) v = cursor.getString(i).charAt(0);
				else {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(i)));
					v = in.readObject();
					in.close();
				}
				f.set(entity, v);
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), "id = ?", new String[] { String.valueOf(id) });
	}

	/** The table's name; the table is created here on first use. */
	private String table(Class<?> c) {
		String name = c.getName().replace('.', '_').replace('$', '_');
		// The id column is always TEXT here. afinal makes an int or long id an autoincrement
		// INTEGER key and leaves its value to SQLite on save.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (\"id\" TEXT PRIMARY KEY");
		for (Field f : fields(c)) {
			if (f.getName().equals("id")) {
				continue;
			}
			Class<?> t = f.getType();
			String type = t == String.class || t == char.class || t == Character.class ? "TEXT"
					: t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL"
					: t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? "INTEGER" : "BLOB";
			sql.append(", \"").append(f.getName()).append("\" ").append(type);
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}
}
