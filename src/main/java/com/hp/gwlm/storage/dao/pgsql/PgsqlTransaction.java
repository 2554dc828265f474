/*
 * Wraps a JDBC connection as one unit of work: the constructor sets the commit mode and isolation,
 * DAOs share the connection through getConnection, and commit or rollback ends the unit by closing
 * the connection. Caches registered with addCacheObject are flushed whenever changes are rolled
 * back, so they do not keep data the database discarded. Read-only instances run in auto-commit
 * mode, so commit and rollback only close them.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.dao.cache.CacheAbstractBase;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * PgsqlTransaction
 * <p>
 * This class is a JDBC transaction on a PostgreSQL connection.
 * <p>
 */
public class PgsqlTransaction implements Transaction {
	
	private Connection conn;
	private boolean readOnly;
	private Date start, stop;
	private List<CacheAbstractBase> caches;
	
	////////////////////////////////////////////////////////////////////////
	////////////////////////    Constructor    /////////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	public PgsqlTransaction(Connection conn) throws SQLException {
		this(conn, false);
	}

	public PgsqlTransaction(Connection conn, boolean readOnly)
			throws SQLException {
		this.conn = conn;
		this.caches = new ArrayList<CacheAbstractBase>();
		this.readOnly = readOnly;

		// Writers turn auto-commit off so changes wait for commit, under read committed isolation;
		// readers leave auto-commit on, which is why commit and rollback skip database calls for
		// them.
		if (!readOnly) {
			conn.setReadOnly(false);
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} else {
			conn.setReadOnly(true);
			conn.setAutoCommit(true);
		}

		this.start = new Date();
	}
	
	////////////////////////////////////////////////////////////////////////
	/////////////////////////    Methods     ///////////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	public Connection getConnection() {
		return conn;
	}
	
	public void addCacheObject(CacheAbstractBase object) {
		caches.add(object);
	}
	
	/**
	 * Commits the transaction
	 */
	public void commit() {
		try {
			if (!readOnly) {
				conn.commit();
				stop = new Date();
				Log.fine("Committed a transaction.");
				Log.fine("Elapsed time: " + getElapsedTime() + " seconds.");
			}
		} catch (SQLException e) {
			Log.severe("Failed to commit a transaction: " + e);
			try {
				if (!readOnly) conn.rollback();
			} catch (SQLException e1) {
				Log.severe(Utils.getMessageText(
						MessageKey.STORAGE_ERROR_ROLLBACK, new Object[] { e1 }));
			}
			// The writes were rolled back above, so cached objects are flushed before the failure
			// is rethrown unchecked.
			for (CacheAbstractBase object : caches)
				object.flushCache();
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure alike, so the connection is closed after commit and the
			// instance cannot be reused.
			try {
				conn.close();
			} catch (SQLException e) {
				Log.severe(Utils.getMessageText(
						MessageKey.STORAGE_ERROR_CLOSE, new Object[] { e }));
			}
		}
	}
	
	/**
	 * Rolls back the transaction
	 */
	public void rollback() {
		try {
			if (!readOnly) {
				conn.rollback();
				
				for (CacheAbstractBase object : caches)
					object.flushCache();
			
				stop = new Date();
				Log.fine("Rolledback a transaction.");
				Log.fine("Elapsed time: " + getElapsedTime() + " seconds.");
			}
		} catch (SQLException e) {
			Log.severe(Utils.getMessageText(
					MessageKey.STORAGE_ERROR_ROLLBACK, new Object[] { e }));
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				Log.severe(Utils.getMessageText(
						MessageKey.STORAGE_ERROR_CLOSE, new Object[] { e }));
			}
		}
	}
	
	/**
	 * Needs stop to be set, which happens only on the non-read-only paths that call this; 1500 ms
	 * elapsed gives 1.5.
	 */
	private float getElapsedTime() {
		return (stop.getTime() - start.getTime()) / 1000f;
	}

}
