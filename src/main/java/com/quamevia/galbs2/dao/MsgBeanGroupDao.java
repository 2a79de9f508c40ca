/*
 * Maps MsgBeanGroup objects to rows of the MSG_BEAN_GROUP table for greenDAO's AbstractDao. Each
 * field has one fixed position shared by three places: its ordinal in Properties, its column in
 * createTable, and its bind index (ordinal plus one) in bindValues. readEntity reads the fields in
 * the same order starting at a cursor offset. Enums are stored as ordinals, Date as epoch
 * milliseconds and booleans as 1 or 0, while primitive fields go to NOT NULL columns. After an
 * insert the base class gets the new row id through updateKeyAfterInsert, which stores it on the
 * entity.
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
 * DAO for table "MSG_BEAN_GROUP".
 */
public class MsgBeanGroupDao extends AbstractDao<MsgBeanGroup, Long> {

	public static final String TABLENAME = "MSG_BEAN_GROUP";

	/**
	 * Properties of entity MsgBeanGroup.
	 */
	public static class Properties {
		/**
		 * "_id" is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and this Property
		 * is marked as the key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Date = new Property(1, Date.class, "date", false, "DATE");
		public final static Property MsgType = new Property(2, int.class, "msgType", false, "MSG_TYPE");
		/**
		 * Declared Integer because bindValues stores the enum's ordinal, and the column is
		 * nullable because a null enum leaves it unbound.
		 */
		public final static Property RcvType = new Property(3, Integer.class, "rcvType", false, "RCV_TYPE");
		public final static Property MsgState = new Property(4, Integer.class, "msgState", false, "MSG_STATE");
		public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
		public final static Property Sender = new Property(6, String.class, "sender", false, "SENDER");
		public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
		public final static Property RecLen = new Property(8, int.class, "recLen", false, "REC_LEN");
		public final static Property Url = new Property(9, String.class, "url", false, "URL");
		public final static Property LatLon = new Property(10, String.class, "latLon", false, "LAT_LON");
		public final static Property IsRead = new Property(11, boolean.class, "isRead", false, "IS_READ");
		public final static Property BIMSI = new Property(12, String.class, "bIMSI", false, "B_IMSI");
	}

	public MsgBeanGroupDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
		// a database that already has the table does nothing instead of failing.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MSG_BEAN_GROUP\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"DATE\" INTEGER ," +
				"\"MSG_TYPE\" INTEGER NOT NULL ," +
				"\"RCV_TYPE\" INTEGER ," +
				"\"MSG_STATE\" INTEGER ," +
				"\"NICK_NAME\" TEXT ," +
				"\"SENDER\" TEXT ," +
				"\"CONTENT\" TEXT ," +
				"\"REC_LEN\" INTEGER NOT NULL ," +
				"\"URL\" TEXT ," +
				"\"LAT_LON\" TEXT ," +
				"\"IS_READ\" INTEGER NOT NULL ," +
				"\"B_IMSI\" TEXT );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_BEAN_GROUP\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, MsgBeanGroup entity) {
		// The statement may be reused across entities. Clearing first makes every null field below
		// go in as SQL NULL rather than the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id leaves parameter 1 unbound, so SQLite assigns a new rowid on insert.
			stmt.bindLong(1, id);
		}
		Date date = entity.getDate();
		if (date != null) {
			// Stored as milliseconds since the epoch; readEntity wraps the number back in a Date.
			stmt.bindLong(2, date.getTime());
		}
		stmt.bindLong(3, entity.getMsgType());
		MsgBeanGroup.RcvMsgType rcvType = entity.getRcvType();
		if (rcvType != null) {
			// For example, RECV_LOCATION binds 2, and readEntity maps 2 back through values().
			stmt.bindLong(4, rcvType.ordinal());
		}
		MsgBeanGroup.MsgState msgState = entity.getMsgState();
		if (msgState != null) {
			stmt.bindLong(5, msgState.ordinal());
		}
		String nickName = entity.getNickName();
		if (nickName != null) {
			stmt.bindString(6, nickName);
		}
		String sender = entity.getSender();
		if (sender != null) {
			stmt.bindString(7, sender);
		}
		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(8, content);
		}
		stmt.bindLong(9, entity.getRecLen());
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(10, url);
		}
		String latLon = entity.getLatLon();
		if (latLon != null) {
			stmt.bindString(11, latLon);
		}
		// true is written as 1 and false as 0, matching the NOT NULL integer column.
		stmt.bindLong(12, entity.getIsRead() ? 1L : 0L);
		String bIMSI = entity.getBIMSI();
		if (bIMSI != null) {
			stmt.bindString(13, bIMSI);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, MsgBeanGroup entity) {
		// Wraps the platform statement so both overloads share one binding routine.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is the index of this entity's _id column in the cursor row.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public MsgBeanGroup readEntity(Cursor cursor, int offset) {
		MsgBeanGroup entity = new MsgBeanGroup();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MsgBeanGroup entity, int offset) {
		// Reads the 13 columns at offset plus each property's ordinal. With offset 0, CONTENT
		// comes from index 7 and B_IMSI from index 12.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
		entity.setMsgType(cursor.getInt(offset + 2));
		// A stored ordinal outside the enum's range makes values()[...] throw
		// ArrayIndexOutOfBoundsException.
		entity.setRcvType(cursor.isNull(offset + 3) ? null : MsgBeanGroup.RcvMsgType.values()[cursor.getInt(offset + 3)]);
		entity.setMsgState(cursor.isNull(offset + 4) ? null : MsgBeanGroup.MsgState.values()[cursor.getInt(offset + 4)]);
		entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setSender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setRecLen(cursor.getInt(offset + 8));
		entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setLatLon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		// Any nonzero stored value reads as true.
		entity.setIsRead(cursor.getShort(offset + 11) != 0);
		entity.setBIMSI(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
	}

	@Override
	protected final Long updateKeyAfterInsert(MsgBeanGroup entity, long rowId) {
		// Writes the new row id back so later updates or deletes of this object find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MsgBeanGroup entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(MsgBeanGroup entity) {
		// Unlike getKey, this expects a non-null entity.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
