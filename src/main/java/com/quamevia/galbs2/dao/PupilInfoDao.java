/*
 * Maps PupilInfo objects to rows of the PUPIL_INFO table for greenDAO's AbstractDao. Each of the
 * 17 fields has one fixed position across four places: its ordinal in Properties, its column in
 * createTable, its bind index (ordinal plus one) in bindValues, and its cursor position (offset
 * plus ordinal) in readEntity. Adding or moving a field means changing all four together. Strings
 * bind only when non-null, booleans bind as 1 or 0, and ints bind as longs into NOT NULL columns.
 * Inserts leave a null id unbound for SQLite to assign, and updateKeyAfterInsert copies the new
 * key back to the entity.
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
 * DAO for table "PUPIL_INFO".
 */
public class PupilInfoDao extends AbstractDao<PupilInfo, Long> {

	public static final String TABLENAME = "PUPIL_INFO";

	/**
	 * Properties of entity PupilInfo.
	 */
	public static class Properties {
		/**
		 * _id is INTEGER PRIMARY KEY, which makes it an alias for SQLite's rowid.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
		public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
		public final static Property HdUrl = new Property(3, String.class, "hdUrl", false, "HD_URL");
		public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
		/**
		 * Boolean properties live in INTEGER NOT NULL columns holding 1 or 0.
		 */
		public final static Property IsCurrent = new Property(5, boolean.class, "isCurrent", false, "IS_CURRENT");
		public final static Property IsOnline = new Property(6, boolean.class, "isOnline", false, "IS_ONLINE");
		public final static Property Pwd = new Property(7, String.class, "pwd", false, "PWD");
		public final static Property IsTrack = new Property(8, boolean.class, "isTrack", false, "IS_TRACK");
		public final static Property BIsValidity = new Property(9, int.class, "bIsValidity", false, "B_IS_VALIDITY");
		public final static Property Authorization = new Property(10, int.class, "authorization", false, "AUTHORIZATION");
		public final static Property EndValidTime = new Property(11, String.class, "endValidTime", false, "END_VALID_TIME");
		public final static Property LogoUrl = new Property(12, String.class, "logoUrl", false, "LOGO_URL");
		public final static Property ProductName = new Property(13, String.class, "productName", false, "PRODUCT_NAME");
		public final static Property Localization = new Property(14, int.class, "localization", false, "LOCALIZATION");
		public final static Property Imsi = new Property(15, String.class, "imsi", false, "IMSI");
		public final static Property CountryCode = new Property(16, String.class, "countryCode", false, "COUNTRY_CODE");
	}

	public PupilInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// ifNotExists adds IF NOT EXISTS, so the call does nothing when the table is already
		// there. The column list must stay in Properties order.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"PUPIL_INFO\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"PHONE\" TEXT ," +
				"\"NICK_NAME\" TEXT ," +
				"\"HD_URL\" TEXT ," +
				"\"EMAIL\" TEXT ," +
				"\"IS_CURRENT\" INTEGER NOT NULL ," +
				"\"IS_ONLINE\" INTEGER NOT NULL ," +
				"\"PWD\" TEXT ," +
				"\"IS_TRACK\" INTEGER NOT NULL ," +
				"\"B_IS_VALIDITY\" INTEGER NOT NULL ," +
				"\"AUTHORIZATION\" INTEGER NOT NULL ," +
				"\"END_VALID_TIME\" TEXT ," +
				"\"LOGO_URL\" TEXT ," +
				"\"PRODUCT_NAME\" TEXT ," +
				"\"LOCALIZATION\" INTEGER NOT NULL ," +
				"\"IMSI\" TEXT ," +
				"\"COUNTRY_CODE\" TEXT );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		// With ifExists false, dropping a table that does not exist fails with an SQL error.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUPIL_INFO\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, PupilInfo entity) {
		// Clears parameters left from a previous entity so that every null string below reaches
		// the row as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// When id is null, parameter 1 stays unbound and the insert gets a new rowid.
			stmt.bindLong(1, id);
		}
		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(2, phone);
		}
		String nickName = entity.getNickName();
		if (nickName != null) {
			stmt.bindString(3, nickName);
		}
		String hdUrl = entity.getHdUrl();
		if (hdUrl != null) {
			stmt.bindString(4, hdUrl);
		}
		String email = entity.getEmail();
		if (email != null) {
			stmt.bindString(5, email);
		}
		// Booleans map to 1 or 0. For example, a current, offline, tracked watch binds 1, 0 and 1
		// at indexes 6, 7 and 9.
		stmt.bindLong(6, entity.getIsCurrent() ? 1L : 0L);
		stmt.bindLong(7, entity.getIsOnline() ? 1L : 0L);
		String pwd = entity.getPwd();
		if (pwd != null) {
			stmt.bindString(8, pwd);
		}
		stmt.bindLong(9, entity.getIsTrack() ? 1L : 0L);
		// int values widen to long without loss and are bound even when 0, matching their NOT NULL
		// columns.
		stmt.bindLong(10, entity.getBIsValidity());
		stmt.bindLong(11, entity.getAuthorization());
		String endValidTime = entity.getEndValidTime();
		if (endValidTime != null) {
			stmt.bindString(12, endValidTime);
		}
		String logoUrl = entity.getLogoUrl();
		if (logoUrl != null) {
			stmt.bindString(13, logoUrl);
		}
		String productName = entity.getProductName();
		if (productName != null) {
			stmt.bindString(14, productName);
		}
		stmt.bindLong(15, entity.getLocalization());
		String imsi = entity.getImsi();
		if (imsi != null) {
			stmt.bindString(16, imsi);
		}
		String countryCode = entity.getCountryCode();
		if (countryCode != null) {
			stmt.bindString(17, countryCode);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, PupilInfo entity) {
		// Adapts the platform statement so one binding routine serves both statement types.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset points at the _id column of this entity's block.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public PupilInfo readEntity(Cursor cursor, int offset) {
		PupilInfo entity = new PupilInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, PupilInfo entity, int offset) {
		// Columns are read at offset plus the property ordinal. With offset 0, IMSI comes from
		// index 15 and COUNTRY_CODE from index 16.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setHdUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		// Any nonzero stored value reads as true.
		entity.setIsCurrent(cursor.getShort(offset + 5) != 0);
		entity.setIsOnline(cursor.getShort(offset + 6) != 0);
		entity.setPwd(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setIsTrack(cursor.getShort(offset + 8) != 0);
		// Plain getInt with no null check, relying on the NOT NULL columns.
		entity.setBIsValidity(cursor.getInt(offset + 9));
		entity.setAuthorization(cursor.getInt(offset + 10));
		entity.setEndValidTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setLogoUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setProductName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setLocalization(cursor.getInt(offset + 14));
		entity.setImsi(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setCountryCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
	}

	@Override
	protected final Long updateKeyAfterInsert(PupilInfo entity, long rowId) {
		// Stores the assigned row id on the entity so later updates and deletes find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(PupilInfo entity) {
		// Accepts a null entity and returns null for it.
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(PupilInfo entity) {
		// Expects a non-null entity.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
