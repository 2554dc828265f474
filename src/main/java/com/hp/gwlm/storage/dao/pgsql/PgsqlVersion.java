/*
 * Keeps a history of schema version strings in the gwlm_version table, one row per
 * setCurrentVersion call, stamped with the current time. getCurrentVersion reads the row with the
 * latest stamp, so the most recent setCurrentVersion decides the version reported. Both methods
 * work on the connection handed to the constructor, either directly or through a transaction.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOVersion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 
 * PgsqlVersion
 * <p>
 * This class is a handler for version information in the
 * PostgreSQL database.
 *
 */

public class PgsqlVersion extends PgsqlAbstractBase implements DAOVersion {

	////////////////////////////////////////////////////////////////////////
	/////////////////////////    Data Members    ///////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	// Field index constants:
	private final static int FIELD_VERSION			= 1;
	/**
	 * Column positions follow SQL_CREATE: version first, then config_update.
	 */
	private final static int FIELD_CFG_TIME			= 2;

	// SQL statement constants:
	private final static String SQL_CREATE			=
			"CREATE TABLE gwlm_version (                                     " +
			"version                   TEXT            NOT NULL,          " +
			"config_update             TIMESTAMP       NOT NULL,              " +
			"PRIMARY KEY (version, config_update));";
	private final static String SQL_DESTROY			=
			"DROP TABLE gwlm_version;                                     ";
	private final static String SQL_CLEAR			=
			"DELETE FROM gwlm_version;                                      ";
	private final static String SQL_EXIST			=
			"SELECT * FROM gwlm_version LIMIT 0;\t\t\t        ";
	private final static String SQL_INSERT			=
			"INSERT INTO gwlm_version VALUES (?, ?);                      ";
	/**
	 * Selects the rows at the greatest config_update; with no ORDER BY, if two rows share that
	 * time either may come first.
	 */
	private final static String SQL_QUERY			=
			"SELECT * FROM gwlm_version WHERE config_update =                "+
			"(SELECT MAX(config_update) FROM gwlm_version);            ";
	
	////////////////////////////////////////////////////////////////////////
	///////////////////    Constructor and Methods    //////////////////////
	////////////////////////////////////////////////////////////////////////

	public PgsqlVersion(PgsqlTransaction txn) {
		super(txn.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
	}

	public PgsqlVersion(Connection connection) {
		super(connection, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
	}
	
	public String getCurrentVersion() throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement(SQL_QUERY);
			ResultSet results = stmt.executeQuery();
			
			// An empty table yields no row, which is reported as STORAGE_VER_ERROR instead of a
			// null version.
			if (results.next()) {
				return results.getString(FIELD_VERSION);
			} else {
				throw new DAOException(MessageKey.STORAGE_VER_ERROR);
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}
	
	/**
	 * Appends instead of updating, so earlier versions stay in the table; the primary key
	 * (version, config_update) rejects only the same version saved twice in one millisecond.
	 */
	public void setCurrentVersion(String version) throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement(SQL_INSERT);
			
			stmt.setString(1, version);
			// Uses the wall clock, so if it moves backwards a later call can carry an earlier
			// stamp and then not be read back as current.
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}
	

}
