/*
 * Maps EleFence entities to ELE_FENCE rows for greenDAO. Only _id and TITLE may be NULL; the
 * codes, alert time and radius are INTEGER and the coordinates REAL. The column order in
 * Properties, createTable, bindValues (parameters 1 to 8) and readEntity (offset to offset+7) is
 * the same and must stay the same.
 */
package com.quamevia.galbs2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ELE_FENCE".
 */
public class EleFenceDao extends AbstractDao<EleFence, Long> {

	public static final String TABLENAME = "ELE_FENCE";

	/**
	 * Properties of entity EleFence.
	 */
	public static class Properties {
		/**
		 * The last argument is the SQL column name that queries built from this property use.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
		public final static Property FenceType = new Property(2, int.class, "fenceType", false, "FENCE_TYPE");
		public final static Property AlertType = new Property(3, int.class, "alertType", false, "ALERT_TYPE");
		public final static Property AlertTime = new Property(4, int.class, "alertTime", false, "ALERT_TIME");
		public final static Property Lat = new Property(5, double.class, "lat", false, "LAT");
		public final static Property Lon = new Property(6, double.class, "lon", false, "LON");
		public final static Property Radius = new Property(7, int.class, "radius", false, "RADIUS");
	}

	public EleFenceDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// Every column except _id and TITLE is NOT NULL, matching the entity's primitive fields.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ELE_FENCE\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"TITLE\" TEXT ," +
				"\"FENCE_TYPE\" INTEGER NOT NULL ," +
				"\"ALERT_TYPE\" INTEGER NOT NULL ," +
				"\"ALERT_TIME\" INTEGER NOT NULL ," +
				"\"LAT\" REAL NOT NULL ," +
				"\"LON\" REAL NOT NULL ," +
				"\"RADIUS\" INTEGER NOT NULL );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELE_FENCE\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, EleFence entity) {
		// Clearing is needed because a null title leaves parameter 2 unbound. Otherwise it would
		// keep the title bound for the previous fence.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id stays unbound, so an insert gets a rowid chosen by SQLite.
			stmt.bindLong(1, id);
		}
		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(2, title);
		}
		stmt.bindLong(3, entity.getFenceType());
		stmt.bindLong(4, entity.getAlertType());
		stmt.bindLong(5, entity.getAlertTime());
		// bindDouble keeps full double precision; SQLite REAL is an 8-byte float, so a latitude
		// such as 22.543096 reads back unchanged.
		stmt.bindDouble(6, entity.getLat());
		stmt.bindDouble(7, entity.getLon());
		stmt.bindLong(8, entity.getRadius());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, EleFence entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the primary key from the first selected column; NULL gives null.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public EleFence readEntity(Cursor cursor, int offset) {
		EleFence entity = new EleFence();
		// Fills a fresh entity through the three-argument overload, so both paths read columns the
		// same way.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, EleFence entity, int offset) {
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		// Only the title is checked for NULL; the remaining columns are NOT NULL and are read
		// straight into primitives.
		entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFenceType(cursor.getInt(offset + 2));
		entity.setAlertType(cursor.getInt(offset + 3));
		entity.setAlertTime(cursor.getInt(offset + 4));
		entity.setLat(cursor.getDouble(offset + 5));
		entity.setLon(cursor.getDouble(offset + 6));
		entity.setRadius(cursor.getInt(offset + 7));
	}

	@Override
	protected final Long updateKeyAfterInsert(EleFence entity, long rowId) {
		// Stores the rowid from the insert in the entity, so later update and delete calls can
		// find the row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(EleFence entity) {
		// Returns null for a null entity, or for one that was never inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(EleFence entity) {
		// false means the fence has no row yet.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// true allows greenDAO to update fences that are already stored.
		return true;
	}
}
