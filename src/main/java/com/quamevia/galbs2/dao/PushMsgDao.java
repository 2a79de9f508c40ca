/*
 * Maps PushMsg objects to rows of the PUSH_MSG table for greenDAO's AbstractDao. The five fields
 * keep one position each across Properties, createTable, bindValues (index ordinal plus one) and
 * readEntity (offset plus ordinal). msgId, reqType and the processed flag are primitives bound
 * every time into NOT NULL columns, while operation may be null. On insert a null id is left for
 * SQLite to assign, and updateKeyAfterInsert copies the new key onto the entity.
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
 * DAO for table "PUSH_MSG".
 */
public class PushMsgDao extends AbstractDao<PushMsg, Long> {

	public static final String TABLENAME = "PUSH_MSG";

	/**
	 * Properties of entity PushMsg.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgId = new Property(1, int.class, "msgId", false, "MSG_ID");
		public final static Property ReqType = new Property(2, int.class, "reqType", false, "REQ_TYPE");
		public final static Property Operation = new Property(3, String.class, "operation", false, "OPERATION");
		/**
		 * The column is named IS_PROECSSED both here and in createTable, and hand-written SQL must
		 * use that exact name.
		 */
		public final static Property IsProcessed = new Property(4, boolean.class, "isProcessed", false, "IS_PROECSSED");
	}

	public PushMsgDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		// ifNotExists adds IF NOT EXISTS. The column order must match the ordinals in Properties.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"PUSH_MSG\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"MSG_ID\" INTEGER NOT NULL ," +
				"\"REQ_TYPE\" INTEGER NOT NULL ," +
				"\"OPERATION\" TEXT ," +
				"\"IS_PROECSSED\" INTEGER NOT NULL );");
	}

	public static void dropTable(Database db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MSG\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, PushMsg entity) {
		// Clearing first makes a null operation go in as NULL instead of a previous entity's
		// value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// A null id stays unbound, so SQLite assigns a new rowid.
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getMsgId());
		stmt.bindLong(3, entity.getReqType());
		String operation = entity.getOperation();
		if (operation != null) {
			stmt.bindString(4, operation);
		}
		// true binds 1 and false binds 0; readEntity reads any nonzero value back as true.
		stmt.bindLong(5, entity.getIsProcessed() ? 1L : 0L);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, PushMsg entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public PushMsg readEntity(Cursor cursor, int offset) {
		PushMsg entity = new PushMsg();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, PushMsg entity, int offset) {
		// Columns start at offset with _id. For example, with offset 0, OPERATION comes from index
		// 3 and IS_PROECSSED from index 4.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setMsgId(cursor.getInt(offset + 1));
		entity.setReqType(cursor.getInt(offset + 2));
		entity.setOperation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIsProcessed(cursor.getShort(offset + 4) != 0);
	}

	@Override
	protected final Long updateKeyAfterInsert(PushMsg entity, long rowId) {
		// Copies the new row id into the entity so it can be updated or deleted later.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(PushMsg entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(PushMsg entity) {
		// Expects a non-null entity, unlike getKey.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
