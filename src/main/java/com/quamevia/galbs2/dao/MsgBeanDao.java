/*
 * Maps MsgBean entities to MSG_BEAN rows for greenDAO. The ten columns keep one order in
 * Properties, createTable, bindValues (parameters 1 to 10) and readEntity (offsets 0 to 9). The
 * date is stored as epoch milliseconds, the two enums as ordinal numbers and isRead as 0 or 1.
 * Only REC_LEN and IS_READ are NOT NULL, so every other field may read back as null.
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
 * DAO for table "MSG_BEAN".
 */
public class MsgBeanDao extends AbstractDao<MsgBean, Long> {

	public static final String TABLENAME = "MSG_BEAN";

	/**
	 * Properties of entity MsgBean.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Date = new Property(1, Date.class, "date", false, "DATE");
		/**
		 * Declared as Integer because the column holds the enum's ordinal. A query on it must
		 * compare with that number; for example, RECV_TEXT is 2.
		 */
		public final static Property RcvType = new Property(2, Integer.class, "rcvType", false, "RCV_TYPE");
		/**
		 * Also an ordinal: VOICE_UN_DOWNLOAD is 0 and SUCCESS is 1.
		 */
		public final static Property MsgState = new Property(3, Integer.class, "msgState", false, "MSG_STATE");
		public final static Property Sender = new Property(4, String.class, "sender", false, "SENDER");
		public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
		public final static Property RecLen = new Property(6, int.class, "recLen", false, "REC_LEN");
		public final static Property Url = new Property(7, String.class, "url", false, "URL");
		public final static Property LatLon = new Property(8, String.class, "latLon", false, "LAT_LON");
		public final static Property IsRead = new Property(9, boolean.class, "isRead", false, "IS_READ");
	}

	public MsgBeanDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// RCV_TYPE and MSG_STATE are nullable INTEGER columns, so a message with no kind or state
		// is stored as NULL.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MSG_BEAN\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"DATE\" INTEGER ," +
				"\"RCV_TYPE\" INTEGER ," +
				"\"MSG_STATE\" INTEGER ," +
				"\"SENDER\" TEXT ," +
				"\"CONTENT\" TEXT ," +
				"\"REC_LEN\" INTEGER NOT NULL ," +
				"\"URL\" TEXT ," +
				"\"LAT_LON\" TEXT ," +
				"\"IS_READ\" INTEGER NOT NULL );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_BEAN\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, MsgBean entity) {
		// Needed because each null field, including either enum, leaves its parameter unbound.
		// Otherwise it would keep the value bound for the previous message.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		Date date = entity.getDate();
		if (date != null) {
			// Milliseconds from getTime; readEntity rebuilds the Date with new Date(long).
			stmt.bindLong(2, date.getTime());
		}
		MsgBean.RcvMsgType rcvType = entity.getRcvType();
		if (rcvType != null) {
			// The stored number is the constant's position in RcvMsgType, for example 1 for
			// RECV_LOCATION.
			stmt.bindLong(3, rcvType.ordinal());
		}
		MsgBean.MsgState msgState = entity.getMsgState();
		if (msgState != null) {
			// Stored as 0 or 1 for the two MsgState constants.
			stmt.bindLong(4, msgState.ordinal());
		}
		String sender = entity.getSender();
		if (sender != null) {
			stmt.bindString(5, sender);
		}
		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(6, content);
		}
		// REC_LEN is NOT NULL and recLen is a primitive, so it is always bound, 0 included.
		stmt.bindLong(7, entity.getRecLen());
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(8, url);
		}
		String latLon = entity.getLatLon();
		if (latLon != null) {
			stmt.bindString(9, latLon);
		}
		// true is stored as 1 and false as 0.
		stmt.bindLong(10, entity.getIsRead() ? 1L : 0L);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, MsgBean entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the primary key from the first selected column; NULL gives null.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public MsgBean readEntity(Cursor cursor, int offset) {
		MsgBean entity = new MsgBean();
		// Fills a fresh entity through the three-argument overload.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MsgBean entity, int offset) {
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
		// values()[n] turns the stored ordinal back into a constant; 1 gives RECV_LOCATION. A
		// stored number of 3 or more throws ArrayIndexOutOfBoundsException.
		entity.setRcvType(cursor.isNull(offset + 2) ? null : MsgBean.RcvMsgType.values()[cursor.getInt(offset + 2)]);
		// Same mapping for MsgState: 0 gives VOICE_UN_DOWNLOAD and 1 gives SUCCESS; any larger
		// number throws.
		entity.setMsgState(cursor.isNull(offset + 3) ? null : MsgBean.MsgState.values()[cursor.getInt(offset + 3)]);
		entity.setSender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		// REC_LEN is NOT NULL, so it is read without a NULL check.
		entity.setRecLen(cursor.getInt(offset + 6));
		entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setLatLon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		// Any non-zero stored value reads as true.
		entity.setIsRead(cursor.getShort(offset + 9) != 0);
	}

	@Override
	protected final Long updateKeyAfterInsert(MsgBean entity, long rowId) {
		// Copies the rowid from the insert into the entity, so the message can be updated or
		// deleted later.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MsgBean entity) {
		// A null entity, or one never inserted, gives a null key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(MsgBean entity) {
		// false means the message has not been stored yet.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// true lets greenDAO update stored messages, for example after isRead or msgState changes.
		return true;
	}
}
