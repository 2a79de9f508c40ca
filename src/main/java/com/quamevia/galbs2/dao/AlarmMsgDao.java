/*
 * Maps AlarmMsg entities to rows of the ALARM_MSG table for greenDAO. The column order is fixed in
 * Properties and followed by createTable, by bindValues (parameters 1 to 8) and by readEntity
 * (cursor columns offset to offset+7). All four must change together. The date is stored as epoch
 * milliseconds and the read flag as 0 or 1.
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
 * DAO for table "ALARM_MSG".
 */
public class AlarmMsgDao extends AbstractDao<AlarmMsg, Long> {

	public static final String TABLENAME = "ALARM_MSG";

	/**
	 * Properties of entity AlarmMsg.
	 */
	public static class Properties {
		/**
		 * The first argument is the column position; it must match the order in createTable and
		 * the offsets in readEntity.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgId = new Property(1, int.class, "msgId", false, "MSG_ID");
		public final static Property RespType = new Property(2, int.class, "respType", false, "RESP_TYPE");
		public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
		public final static Property Sender = new Property(4, String.class, "sender", false, "SENDER");
		public final static Property RespMsg = new Property(5, String.class, "respMsg", false, "RESP_MSG");
		public final static Property NotifyType = new Property(6, int.class, "notifyType", false, "NOTIFY_TYPE");
		public final static Property IsRead = new Property(7, boolean.class, "isRead", false, "IS_READ");
	}

	public AlarmMsgDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// Only _id, DATE, SENDER and RESP_MSG may be NULL. The int and boolean fields are
		// primitives that always have a value, so their columns are NOT NULL.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ALARM_MSG\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"MSG_ID\" INTEGER NOT NULL ," +
				"\"RESP_TYPE\" INTEGER NOT NULL ," +
				"\"DATE\" INTEGER ," +
				"\"SENDER\" TEXT ," +
				"\"RESP_MSG\" TEXT ," +
				"\"NOTIFY_TYPE\" INTEGER NOT NULL ," +
				"\"IS_READ\" INTEGER NOT NULL );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_MSG\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, AlarmMsg entity) {
		// The statement is reused for every row, and a null field leaves its parameter unbound.
		// Without clearing, that parameter would keep the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id is left unbound, so SQLite assigns the next rowid as the INTEGER PRIMARY
			// KEY.
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getMsgId());
		stmt.bindLong(3, entity.getRespType());
		Date date = entity.getDate();
		if (date != null) {
			// getTime gives milliseconds since the epoch; readEntity rebuilds the Date with new
			// Date(long).
			stmt.bindLong(4, date.getTime());
		}
		String sender = entity.getSender();
		if (sender != null) {
			stmt.bindString(5, sender);
		}
		String respMsg = entity.getRespMsg();
		if (respMsg != null) {
			stmt.bindString(6, respMsg);
		}
		stmt.bindLong(7, entity.getNotifyType());
		// true is stored as 1 and false as 0; readEntity treats any non-zero value as true.
		stmt.bindLong(8, entity.getIsRead() ? 1L : 0L);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, AlarmMsg entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first selected column, at offset; a NULL there gives a null key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public AlarmMsg readEntity(Cursor cursor, int offset) {
		AlarmMsg entity = new AlarmMsg();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AlarmMsg entity, int offset) {
		// Columns that may be NULL are checked with isNull first. NOT NULL columns are read
		// directly into the primitive setters.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setMsgId(cursor.getInt(offset + 1));
		entity.setRespType(cursor.getInt(offset + 2));
		entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
		entity.setSender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setRespMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setNotifyType(cursor.getInt(offset + 6));
		entity.setIsRead(cursor.getShort(offset + 7) != 0);
	}

	@Override
	protected final Long updateKeyAfterInsert(AlarmMsg entity, long rowId) {
		// Copies the rowid SQLite returned into the entity, so later updates and deletes find the
		// row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AlarmMsg entity) {
		// A null entity gives a null key here, while hasKey expects a non-null entity.
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(AlarmMsg entity) {
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// true lets greenDAO issue UPDATE statements for AlarmMsg rows that already exist.
		return true;
	}
}
