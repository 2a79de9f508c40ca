/*
 * Maps Track objects to rows of the TRACK table for greenDAO's AbstractDao. The six fields keep
 * one position each across Properties, createTable, bindValues (index ordinal plus one) and
 * readEntity (offset plus ordinal). Coordinates are REAL columns bound as doubles, createTime is
 * stored as epoch milliseconds or NULL, and the location type is a NOT NULL integer. Insert leaves
 * a null id for SQLite to assign, and updateKeyAfterInsert copies it back.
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

import java.util.Date;

/**
 * DAO for table "TRACK".
 */
public class TrackDao extends AbstractDao<Track, Long> {

	public static final String TABLENAME = "TRACK";

	/**
	 * Properties of entity Track.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * lat and lon are primitives, so they go to REAL NOT NULL columns and are bound even when
		 * 0.0.
		 */
		public final static Property Lat = new Property(1, double.class, "lat", false, "LAT");
		public final static Property Lon = new Property(2, double.class, "lon", false, "LON");
		public final static Property Location = new Property(3, String.class, "location", false, "LOCATION");
		public final static Property CreateTime = new Property(4, Date.class, "createTime", false, "CREATE_TIME");
		public final static Property LocationType = new Property(5, int.class, "locationType", false, "LOCATION_TYPE");
	}

	public TrackDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// ifNotExists adds IF NOT EXISTS. Columns must stay in Properties order.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TRACK\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"LAT\" REAL NOT NULL ," +
				"\"LON\" REAL NOT NULL ," +
				"\"LOCATION\" TEXT ," +
				"\"CREATE_TIME\" INTEGER ," +
				"\"LOCATION_TYPE\" INTEGER NOT NULL );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Track entity) {
		// Clears earlier bindings so that a null location or createTime lands as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id stays unbound, so SQLite assigns a new rowid.
			stmt.bindLong(1, id);
		}
		stmt.bindDouble(2, entity.getLat());
		stmt.bindDouble(3, entity.getLon());
		String location = entity.getLocation();
		if (location != null) {
			stmt.bindString(4, location);
		}
		Date createTime = entity.getCreateTime();
		if (createTime != null) {
			// Stored as milliseconds since the epoch. For example, a Date one second after the
			// epoch binds 1000.
			stmt.bindLong(5, createTime.getTime());
		}
		stmt.bindLong(6, entity.getLocationType());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Track entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public Track readEntity(Cursor cursor, int offset) {
		Track entity = new Track();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Track entity, int offset) {
		// Reads columns from offset onward in createTable order. A NULL CREATE_TIME gives a null
		// createTime, which Track.compareTo treats as equal to any track.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setLat(cursor.getDouble(offset + 1));
		entity.setLon(cursor.getDouble(offset + 2));
		entity.setLocation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCreateTime(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
		entity.setLocationType(cursor.getInt(offset + 5));
	}

	@Override
	protected final Long updateKeyAfterInsert(Track entity, long rowId) {
		// Writes the new row id back so later updates or deletes match this object's row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Track entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(Track entity) {
		// Expects a non-null entity.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
