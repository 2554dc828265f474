/*
 * Stores resource domain descriptors in a PostgreSQL table where each row is one version of a
 * domain, keyed by its ID and a config update time. Writes never change existing rows: store and
 * remove both go through executeStore, which inserts a row, and remove marks that row deleted
 * instead of erasing anything. Readers select one domain by ID and config time (find), the
 * deployed domains of one config time (findAllDeployed), or every version (findAll), and create
 * turns each result row into a descriptor. Old versions leave the table only through truncate, and
 * upgrade1dot0to2dot0 adds the two columns that newer rows need.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.utils.DBResourceDomain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * PgsqlResourceDomain
 * <p>
 * This class is a database storage handler for resource domain
 * configurations in PostgreSQL.
 * <p>
 *
 */

public class PgsqlResourceDomain extends PgsqlAbstractBase
								 implements DAOResourceDomain {
	
	////////////////////////////////////////////////////////////////////////
	/////////////////////////    Data Members    ///////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	// Field index constants:
	private final static int FIELD_RDID				= 1;
	/**
	 * These indexes serve twice, as parameter positions in SQL_INSERT and as column positions in
	 * SELECT * results, so they must follow the column order of SQL_CREATE.
	 */
	private final static int FIELD_NAME				= 2;
	private final static int FIELD_MODE				= 3;
	private final static int FIELD_INTERVAL			= 4;
	private final static int FIELD_DEPLOYED			= 5;
	private final static int FIELD_DELETED			= 6;
	private final static int FIELD_TIMESTAMP		= 7;
	private final static int FIELD_CFG_TIME			= 8;
	/**
	 * Positions 9 and 10 also hold for tables changed by upgrade1dot0to2dot0, which appends
	 * description and then ticap_mode after the first eight columns.
	 */
	private final static int FIELD_DESC				= 9;
	private final static int FIELD_TICAP_MODE		= 10;

	// SQL statement constants:
	private final static String SQL_CREATE			=
			"CREATE TABLE gwlm_config_rd (                                     " +
			"rdid              BIGINT                  NOT NULL,            " +
			"name              TEXT                    NOT NULL,            " +
			"mode              TEXT                    NOT NULL,            " +
			"interval          BIGINT                  NOT NULL,            " +
			"is_deployed       BOOLEAN                 NOT NULL,            " +
			"is_deleted        BOOLEAN                 NOT NULL,            " +
			"timestamp         TIMESTAMP               NOT NULL,            " +
			"config_update     TIMESTAMP               NOT NULL,            " +
			"description       TEXT                    NOT NULL,            " +
			"ticap_mode        TEXT                    NOT NULL,              " +
			"PRIMARY KEY (rdid, config_update));                       ";
	private final static String SQL_DESTROY			=
			"DROP TABLE gwlm_config_rd;                                     ";
	private final static String SQL_CLEAR			=
			"DELETE FROM gwlm_config_rd;                                    ";
	/**
	 * LIMIT 0 returns no rows, so running this only tests whether the table can be queried.
	 */
	private final static String SQL_EXIST			=
	        "SELECT * FROM gwlm_config_rd LIMIT 0;                          ";
	private final static String SQL_INSERT			= 
            "INSERT INTO gwlm_config_rd (rdid, name, mode, interval,            "+
			"is_deployed, is_deleted, timestamp, config_update,             "+
			"description, ticap_mode)                                       "+
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);                      ";
	private final static String SQL_NEXT_ID			=
			"SELECT MAX(rdid) FROM gwlm_config_rd;                          "; 
	/**
	 * Strict less-than: rows whose config_update equals the cutoff are kept.
	 */
	private final static String SQL_DELETE			= 
            "DELETE FROM gwlm_config_rd WHERE config_update < ?;            ";
	private final static String SQL_QUERY			= 
	        "SELECT * FROM gwlm_config_rd                                      "+
			"ORDER BY rdid, config_update ASC;                           ";
	/**
	 * Matches config_update exactly, so callers must pass the same millisecond value that was
	 * stored.
	 */
	private final static String SQL_QUERY_DEPLOYED		= 
	        "SELECT * FROM gwlm_config_rd                                   "+
			"WHERE is_deleted = false AND is_deployed = true AND\t\t"+
			"config_update = ?\t\t\t\t\t\t   "+
			"ORDER BY rdid ASC;\t\t\t\t\t\t";
	private final static String SQL_QUERY_RD_TIME		= 
	        "SELECT * FROM gwlm_config_rd WHERE                                "+
			"rdid = ? AND is_deleted = false AND config_update = ?;      ";
	/**
	 * Unlike SQL_QUERY_RD_TIME, this also returns a row that remove flagged as deleted.
	 */
	private final static String SQL_QUERY_RD_TIME_DEL		= 
	        "SELECT * FROM gwlm_config_rd WHERE                                "+
			"rdid = ? AND config_update = ?;                             ";
	/**
	 * The three description statements must run in this order: add the column as nullable, fill
	 * existing rows with an empty string, then add NOT NULL, which would fail while any row still
	 * held NULL.
	 */
	private final static String SQL_UPGRADE_RD_ADD_COL_DESC =
			"ALTER TABLE gwlm_config_rd ADD COLUMN description TEXT;\t";
	private final static String SQL_UPDATE_RD_DESC	=
			"UPDATE gwlm_config_rd set description = '';\t\t\t";
	private final static String SQL_CONSTRAINT_RD_DESC		=
			"ALTER TABLE gwlm_config_rd\t                                "+
			"ALTER COLUMN description SET NOT NULL;                         ";

	/**
	 * Same three-step order for ticap_mode.
	 */
	private final static String SQL_UPGRADE_RD_ADD_COL_TICAP =
			"ALTER TABLE gwlm_config_rd ADD COLUMN ticap_mode TEXT;\t\t";
	private final static String SQL_UPDATE_RD_TICAP	=
			"UPDATE gwlm_config_rd set ticap_mode = '';\t\t\t";
	private final static String SQL_CONSTRAINT_RD_TICAP		=
			"ALTER TABLE gwlm_config_rd\t                                "+
			"ALTER COLUMN ticap_mode SET NOT NULL;                          ";

	
	
	////////////////////////////////////////////////////////////////////////
	///////////////////    Constructor and Methods    //////////////////////
	////////////////////////////////////////////////////////////////////////

	public PgsqlResourceDomain(PgsqlTransaction txn) {
		// Uses the transaction's connection, so work done here commits or rolls back with that
		// transaction.
		super(txn.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
	}

	public PgsqlResourceDomain(Connection connection) {
		super(connection, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
	}

	/**
	 * Returns one past the largest stored ID, found with a MAX query on each call.
	 */
	public long findNextID() throws DAOException {
		try {
			ResultSet results = conn.prepareStatement(SQL_NEXT_ID).executeQuery();

			// On an empty table MAX still yields one row holding NULL, which getLong reads as 0,
			// so the first ID handed out is 1.
			if (results.next())
				return results.getLong(1) + 1;
			else
				return 0;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Returns the version of domain rdID saved at exactly configUpdate (milliseconds since the
	 * epoch), or null if there is none; with includeDeleted false, a row written by remove counts
	 * as none.
	 */
	public ResourceDomainDescriptor find(long rdID,
									     long configUpdate,
									     boolean includeDeleted)
											throws DAOException {
		try {
			PreparedStatement stmt;
			
			if (includeDeleted) {
				stmt = conn.prepareStatement(SQL_QUERY_RD_TIME_DEL);
			} else {
				stmt = conn.prepareStatement(SQL_QUERY_RD_TIME);
			}
			stmt.setLong(1, rdID);
			stmt.setTimestamp(2, new Timestamp(configUpdate));

			// executeQuery closes stmt before it returns.
			return executeQuery(stmt);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Returns every stored version of every domain, sorted by ID and then by config time, each
	 * paired with the config_update value that createTime reads from the row.
	 */
	public DBResourceDomain[] findAll() throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement(SQL_QUERY);
			List<DBResourceDomain> dbrd = new ArrayList<DBResourceDomain>();
			ResultSet results = stmt.executeQuery();

			// The finally block releases the cursor and statement even if create throws partway
			// through the rows.
			try {
				while (results.next()) {
					dbrd.add(new DBResourceDomain(
							createTime(results, FIELD_CFG_TIME), 
							create(results)));
				}
				return DBResourceDomain.toArray(dbrd);
			} finally {
				results.close();
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Returns only domains that were deployed and not deleted in the version saved at
	 * configUpdate, ordered by ID.
	 */
	public DBResourceDomain[] findAllDeployed(long configUpdate)
			throws DAOException {
		try {
			PreparedStatement stmt =
				conn.prepareStatement(SQL_QUERY_DEPLOYED);
			stmt.setTimestamp(1, new Timestamp(configUpdate));
			List<DBResourceDomain> dbrd = new ArrayList<DBResourceDomain>();
			ResultSet results = stmt.executeQuery();

			try {
				while (results.next()) {
					dbrd.add(new DBResourceDomain(
							createTime(results, FIELD_CFG_TIME), 
							create(results)));
				}
				return DBResourceDomain.toArray(dbrd);
			} finally {
				results.close();
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Records the deletion as a new row with is_deleted true at configUpdate; earlier rows for the
	 * domain stay until truncate removes them.
	 */
	public void remove(ResourceDomainDescriptor domain, long configUpdate)
			throws DAOException {
		try {
			executeStore(domain, configUpdate, true);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Inserts a new row; saving the same domain ID twice with the same configUpdate breaks the
	 * primary key and surfaces as a DAOException.
	 */
	public void store(ResourceDomainDescriptor domain, long configUpdate)
			throws DAOException {
		try {
			executeStore(domain, configUpdate, false);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/*
	 * Removes all rows from the RD table which have a configUpdate time
	 * earlier than the specified date.
	 */
	public void truncate(Date date) throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement(SQL_DELETE);

			stmt.setTimestamp(1, new Timestamp(date.getTime()));
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Every write ends here: domain_deleted fills is_deleted and configUpdate fills the
	 * config_update key column, while all other values come from domain.
	 */
	private void executeStore(ResourceDomainDescriptor domain,
							  long configUpdate,
							  boolean domain_deleted)
				throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(SQL_INSERT);

		try {
			stmt.setLong(FIELD_RDID, domain.getID());
			stmt.setString(FIELD_NAME, domain.getName());
			stmt.setString(FIELD_MODE, domain.getMode());
			stmt.setLong(FIELD_INTERVAL, domain.getInterval());
			stmt.setBoolean(FIELD_DEPLOYED, domain.isDeployed());
			stmt.setBoolean(FIELD_DELETED, domain_deleted);
			// Both times are milliseconds since the epoch, as the Timestamp(long) constructor
			// expects; the domain's own timestamp is stored apart from the config time.
			stmt.setTimestamp(FIELD_TIMESTAMP,
					 		  new Timestamp(domain.getTimeStamp()));
			stmt.setTimestamp(FIELD_CFG_TIME,
							  new Timestamp(configUpdate));
			stmt.setString(FIELD_DESC, domain.getDescription());
			stmt.setString(FIELD_TICAP_MODE, domain.getTicapMode());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Reads only the first row; the primary key (rdid, config_update) allows at most one match for
	 * the lookups that find runs.
	 */
	private ResourceDomainDescriptor executeQuery(PreparedStatement stmt)
			throws SQLException {
		ResultSet results = stmt.executeQuery();

		try {
			if (!results.next())
				return null; // unable to find domain

			return create(results);
		} finally {
			results.close();
			stmt.close();
		}
	}

	@SuppressWarnings("unused")
	private ResourceDomainDescriptor[] executeQueryArray(PreparedStatement stmt)
			throws SQLException {
		List<ResourceDomainDescriptor> list =
				new ArrayList<ResourceDomainDescriptor>();
		ResultSet results = stmt.executeQuery();

		try {
			while (results.next()) {
				list.add(create(results));
			}
		} finally {
			results.close();
			stmt.close();
		}
		return ResourceDomainDescriptor.toArray(list);
	}

	/**
	 * Builds a descriptor from the current row; is_deleted and config_update are not copied into
	 * it, so callers that need the config time read it separately, as findAll does.
	 */
	private ResourceDomainDescriptor create(ResultSet res) throws SQLException {
		ResourceDomainDescriptor ret =
			new ResourceDomainDescriptor(res.getLong(FIELD_RDID),
										 res.getString(FIELD_NAME),
										 res.getString(FIELD_MODE),
										 res.getString(FIELD_TICAP_MODE),
										 res.getBoolean(FIELD_DEPLOYED),
										 res.getTimestamp(FIELD_TIMESTAMP).getTime() );
		ret.setInterval(res.getLong(FIELD_INTERVAL));
		ret.setDescription(res.getString(FIELD_DESC));
		return ret;
	}
	
	/**
	 * Upgrade the database from WLM 1.0 to WLM 2.0 format
	 * 
	 * @throws DAOException
	 */
	public void upgrade1dot0to2dot0() throws DAOException {
		// All six statements go out as one JDBC batch, and any failure is rethrown as a
		// DAOException carrying only its message.
		try {
			Statement stmt = conn.createStatement();
			
			stmt.addBatch(SQL_UPGRADE_RD_ADD_COL_DESC);
			stmt.addBatch(SQL_UPDATE_RD_DESC);
			stmt.addBatch(SQL_CONSTRAINT_RD_DESC);
			stmt.addBatch(SQL_UPGRADE_RD_ADD_COL_TICAP);
			stmt.addBatch(SQL_UPDATE_RD_TICAP);
			stmt.addBatch(SQL_CONSTRAINT_RD_TICAP);
			
			stmt.executeBatch();
			
			stmt.close();
		} catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}
}
