/*
 * Keeps a versioned history of workload configurations in the PostgreSQL table gwlm_config_wkld,
 * one row per workload id and config update time, so each change adds a row rather than
 * overwriting one. Storing or removing a workload inserts a row (removal sets is_deleted) and then
 * saves the workload's applications and users through cached DAOs under the same timestamp.
 * Lookups build a Workload from a row and then attach the applications and users saved under that
 * workload's id and timestamp. Table create, drop, existence and clear statements are handed to
 * the base class, and a one-off upgrade adds four columns to older tables.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadApp;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgsqlWorkload extends PgsqlAbstractBase implements DAOWorkload {

    /*
     column layout of gwlm_config_wkld:
     1		--	(PK) - unique workload id
     2		--	workload name at this time
     3		--	flag is this a deleted record
     4		--	(PK) - time of workload config update
     5		--	hostname
     6		--	description of workload
     7		--	flags of workload
     8		--	UUID of workload
    */
    
    private static final int FIELD_WKID           =  1;
    /**
     * Column positions are 1-based. They serve both as ResultSet column indexes and as SQL_INSERT
     * parameter indexes, which works because the insert lists its columns in the same order as the
     * table.
     */
    private static final int FIELD_NAME           =  2;
    private static final int FIELD_DELETED        =  3;
    private static final int FIELD_CFG_TIME       =  4;
    private static final int FIELD_HOST           =  5;
    private static final int FIELD_DESC           =  6;
    private static final int FIELD_FLAGS          =  7;
    private static final int FIELD_UUID           =  8;

    // database creation & remove queries                               
    private static final String SQL_CREATE  =
        "CREATE TABLE gwlm_config_wkld (                                 " +
        "wkid                BIGINT                NOT NULL,          " +
        "name                TEXT                  NOT NULL,          " +
        "is_deleted          BOOLEAN               NOT NULL,          " +
        "config_update       TIMESTAMP             NOT NULL,          " +
        "hostname            TEXT                  NOT NULL,          " +
        "description         TEXT                  NOT NULL,          " +
        "flags               BIGINT                NOT NULL,          " +
        "uuid                TEXT                  NOT NULL,            " +
        "PRIMARY KEY (wkid, config_update));                     ";

    private static final String SQL_DESTROY =
        "DROP TABLE gwlm_config_wkld;                                   ";

    private static final String SQL_CLEAR =
        "DELETE FROM gwlm_config_wkld;                                  ";

    /**
     * Returns no rows but fails when the table is absent, so it can probe for the table without
     * reading data.
     */
    private static final String SQL_EXIST =
        "SELECT * FROM gwlm_config_wkld LIMIT 0;                        ";

    // insert query to add workload configuration information                           
    private static final String SQL_INSERT = 
        "INSERT INTO gwlm_config_wkld (wkid, name, is_deleted,              " +
        "config_update, hostname, description, flags, uuid)             " +
        "VALUES (?, ?, ?, ?, ?, ?, ?, ?);                           ";

    // get the max value of wkid                                             
    private static final String SQL_NEXT_ID = 
        "SELECT MAX(wkid) FROM gwlm_config_wkld;                        ";

    // remove entries prior to a given time                                          
    private static final String SQL_DELETE =
        "DELETE FROM gwlm_config_wkld WHERE config_update < ?;          ";

    // find all workload configuration data
    private static final String SQL_QUERY =
        "SELECT * FROM gwlm_config_wkld                                    " +
        "ORDER BY wkid, config_update ASC;                           ";

    // find ids of workloads that have no deleted record
    private static final String SQL_QUERY_ALL =
        "SELECT DISTINCT(wkid) FROM gwlm_config_wkld                       " +
        "WHERE is_deleted = false                                    " +
        "EXCEPT                                                         " +
        "SELECT DISTINCT(wkid) FROM gwlm_config_wkld                       " +
        "WHERE is_deleted = true;                                    ";

    // find ids of all workloads, deleted ones included
    private static final String SQL_QUERY_ALL_DEL =
        "SELECT DISTINCT(wkid) FROM gwlm_config_wkld;                   ";

    // find workload ids by name, newest entries first
    private static final String SQL_QUERY_NAME =
        "SELECT wkid, config_update, is_deleted FROM gwlm_config_wkld\t" +
        "   WHERE name = ? ORDER BY config_update DESC;\t\t\t";

    // find most recent workload with a given id
    private static final String SQL_QUERY_WKLD =
        "SELECT * FROM gwlm_config_wkld WHERE                             " +
        "wkid = ? AND is_deleted = false AND config_update =            " +
        "(SELECT MAX(c.config_update) FROM gwlm_config_wkld c WHERE c.wkid = gwlm_config_wkld.wkid);          ";

    // find most recent workload with a given id, deleted records included
    private static final String SQL_QUERY_WKLD_DEL =
        "SELECT * FROM gwlm_config_wkld WHERE                             " +
        "wkid = ? AND config_update =                                   " +
        "(SELECT MAX(c.config_update) FROM gwlm_config_wkld c WHERE c.wkid = gwlm_config_wkld.wkid);          ";

    // find workload with a given id at a given update time
    private static final String SQL_QUERY_WKLD_TIME =
        "SELECT * FROM gwlm_config_wkld WHERE                              " +
        "wkid = ? AND is_deleted = false AND config_update = ?;      ";

    // find workload with a given id at a given update time, deleted records included
    private static final String SQL_QUERY_WKLD_TIME_DEL =
        "SELECT * FROM gwlm_config_wkld WHERE                              " +
        "wkid = ? AND config_update = ?;                             ";

    // add hostname column
    private static final String SQL_UPGRADE_WKLD_ADD_COL_HOST =
        "ALTER TABLE gwlm_config_wkld ADD COLUMN hostname TEXT;";

    /**
     * Existing rows get an empty hostname so that the NOT NULL constraint applied next can
     * succeed. Setting the constraint before this fill would fail on rows that hold NULL.
     */
    private static final String SQL_UPDATE_WKLD_HOST =
        "UPDATE gwlm_config_wkld set hostname = '';\t\t\t";

    /**
     * Must run after SQL_UPDATE_WKLD_HOST has filled every existing row.
     */
    private static final String SQL_CONSTRAINT_WKLD_HOST =
        "ALTER TABLE gwlm_config_wkld \t\t\t\t\t" +
        "ALTER COLUMN hostname SET NOT NULL;\t\t\t\t";

    // add description column
    private static final String SQL_UPGRADE_WKLD_ADD_COL_DESC =
        "ALTER TABLE gwlm_config_wkld ADD COLUMN description TEXT;\t";

    /**
     * Fills pre-existing rows so the following NOT NULL constraint can be applied.
     */
    private static final String SQL_UPDATE_WKLD_DESC =
        "UPDATE gwlm_config_wkld set description = '';\t\t\t";

    /**
     * Depends on SQL_UPDATE_WKLD_DESC having run first.
     */
    private static final String SQL_CONSTRAINT_WKLD_DESC =
        "ALTER TABLE gwlm_config_wkld \t\t\t\t\t" +
        "ALTER COLUMN description SET NOT NULL;\t\t\t\t";

    // add flags column
    private static final String SQL_UPGRADE_WKLD_ADD_COL_FLAGS =
        "ALTER TABLE gwlm_config_wkld ADD COLUMN flags BIGINT;\t\t";

    /**
     * Older rows get flags 0 before the column is made NOT NULL.
     */
    private static final String SQL_UPDATE_WKLD_FLAGS =
        "UPDATE gwlm_config_wkld set flags = 0;\t\t\t\t";

    /**
     * Depends on SQL_UPDATE_WKLD_FLAGS having run first.
     */
    private static final String SQL_CONSTRAINT_WKLD_FLAGS =
        "ALTER TABLE gwlm_config_wkld \t\t\t\t\t" +
        "ALTER COLUMN flags SET NOT NULL;\t\t\t\t";

    // add uuid column
    private static final String SQL_UPGRADE_WKLD_ADD_COL_UUID =
        "ALTER TABLE gwlm_config_wkld ADD COLUMN uuid TEXT;\t\t";

    /**
     * Older rows get an empty uuid before the column is made NOT NULL.
     */
    private static final String SQL_UPDATE_WKLD_UUID =
        "UPDATE gwlm_config_wkld set uuid = '';\t\t\t\t";

    /**
     * Depends on SQL_UPDATE_WKLD_UUID having run first.
     */
    private static final String SQL_CONSTRAINT_WKLD_UUID =
        "ALTER TABLE gwlm_config_wkld \t\t\t\t\t" +
        "ALTER COLUMN uuid SET NOT NULL;\t\t\t\t";

    // update query to change existing workload configuration information                           
    private static final String SQL_UPDATE = 
        "UPDATE gwlm_config_wkld SET name = ?, hostname = ?,\t\t" +
        "description = ?, flags = ?, uuid = ?\t\t\t\t" +
        "WHERE wkid = ? AND config_update = ?;\t\t\t\t";

    /**
     * Uses the connection held by the transaction, so this DAO's statements run on that same
     * connection.
     */
    public PgsqlWorkload(PgsqlTransaction trans) {
        super(trans.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST,
              SQL_CLEAR);
    }

    public PgsqlWorkload(Connection conn) {
        super(conn, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }

    /**
     * Returns one more than the largest stored wkid; for example, a maximum of 41 gives 42. On an
     * empty table MAX yields SQL NULL, which getLong reads as 0, so the first id handed out is 1.
     */
    public long findNextID() throws DAOException {
        try {
            PreparedStatement state = conn.prepareStatement(SQL_NEXT_ID);
            ResultSet result = state.executeQuery();

            if (result.next()) {
                return result.getLong(1) + 1;
            } else {
                return 0;
            }
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    // %%%NOTE: HAS 1 PREPARED STATEMENTS TO CLOSE (executeQueryLong)  %%%
    public long[] findAllIDs(boolean includeDelete) throws DAOException {
        try {
            PreparedStatement state;
            // Without includeDelete the EXCEPT query drops every wkid that has any deleted row,
            // even if that row is older than later non-deleted versions.
            if (includeDelete) {
                state = conn.prepareStatement(SQL_QUERY_ALL_DEL);
            } else {
                state = conn.prepareStatement(SQL_QUERY_ALL);
            }

	    return executeQueryLong(state);
            
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    // %%%NOTE: HAS 1 PREPARED STATEMENTS TO CLOSE                     %%%
    public long[] findIDs(String name, DateRange date) 
	throws DAOException {

	PreparedStatement state = null;
        ResultSet result = null;
	List<Long> items = new ArrayList<Long>();
        // The range's start date is held in before and its stop date in after. Rows later than
        // after are ignored, rows after before and up to after count as in frame, and rows at or
        // before before end the scan.
        Date before = date.getStartDate();
        Date after = date.getStopDate();        
        
	try {
            state = conn.prepareStatement(SQL_QUERY_NAME);
            state.setString(1, name);

            // examine entries from newest to oldest
	    result = state.executeQuery();
            // Rows arrive newest first. Every in-frame row adds its wkid once, deleted or not. The
            // first row at or before the start adds its wkid only if that row is not deleted, and
            // the loop then stops, so no older row is examined. Example: stop 10:00, start 08:00,
            // with rows id 3 at 11:00, id 4 (deleted) at 09:00 and id 5 at 07:00. Id 3 is skipped,
            // id 4 is added, and id 5 is added before the scan ends.
            while (result.next()) {
                Long wkid = new Long(result.getLong(FIELD_WKID));
                Date current =
                    new Date(result.getTimestamp(FIELD_CFG_TIME).getTime());
                boolean deleted = result.getBoolean(FIELD_DELETED);

                // Date.after is strict, so a row stamped exactly at the stop counts as in frame,
                // and one stamped exactly at the start takes the out-of-frame branch.
                if (current.after(after)) {
                    // still in the future
                    continue;
                } else if (current.after(before)) {
                    // in frame
                    if (items.contains(wkid) == false) {
                        items.add(wkid);
                    }
                } else {
                    // out of frame..
                    if ((items.contains(wkid) == false) &&
                        (deleted == false)) {
                        items.add(wkid);
                    }
                    break;
                }
            }

	} catch (SQLException e) {
            throw new DAOException(e.getMessage());	    
	}

        // The collected ids keep the order of their first appearance in the newest-first scan.
        return createArrayLong(items);
    }

    public Workload find(long wkid, boolean includeDelete) 
	throws DAOException {

	try {
            PreparedStatement state;
            // Fresh cache wrappers are built on each call, so cached application and user lookups
            // last only for this call.
            DAOWorkloadApp workloadApp = 
                new CacheWorkloadApp(new PgsqlWorkloadApp(conn));
            DAOWorkloadUser workloadUser = 
                new CacheWorkloadUser(new PgsqlWorkloadUser(conn));

            if (includeDelete) {
                state = conn.prepareStatement(SQL_QUERY_WKLD_DEL);
            } else {
                // Takes only the row holding the wkid's latest config_update, and only if that row
                // is not deleted. When the newest row is a deletion, the result is null rather
                // than an earlier version.
                state = conn.prepareStatement(SQL_QUERY_WKLD);
            }

	    state.setLong(1, wkid);

            // get configuration information for workload
            Workload workload = executeQuery(state);
            if (workload != null) {
                //add workload users
                long update = workload.getTimeStamp();
                
                // Users and applications are fetched only when the loaded record reports having
                // them, which saves queries for workloads without them.
                if (workload.hasUser()) {
                    workload.addUser(workloadUser.find(wkid, update));
                }

                //add workload applications
                if (workload.hasApplication()) {
                    workload.addApplication(workloadApp.find(wkid, update));
                }
            }
            return workload;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());	    
	}
    }
    
    public Workload find(long wkid, long update, boolean includeDelete) 
	throws DAOException {

	PreparedStatement state=null;
	Workload workload = null;

	try {
            DAOWorkloadApp workloadApp = 
		new CacheWorkloadApp(new PgsqlWorkloadApp(conn));

            DAOWorkloadUser workloadUser = 
		new CacheWorkloadUser(new PgsqlWorkloadUser(conn));

            if (includeDelete) {
                state = conn.prepareStatement(SQL_QUERY_WKLD_TIME_DEL);
            } else {
                state = conn.prepareStatement(SQL_QUERY_WKLD_TIME);
            }

	    state.setLong(1, wkid);
	    // The timestamp is built from epoch milliseconds and must equal the stored config_update
	    // exactly; any other value matches no row and the method returns null.
	    state.setTimestamp(2, new Timestamp(update));

            workload = executeQuery(state);
            if (workload != null) {
                //add Workload users
                if (workload.hasUser()) {
                    workload.addUser(workloadUser.find(wkid, update));
                }

                //add Workload applications
                if (workload.hasApplication()) {
                    workload.addApplication(workloadApp.find(wkid, update));
                }
            }
            return workload;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());	    
	}
    }

    public Workload[] findAll() throws DAOException {
        try {
            Workload[] wklds;

            // One pair of cache wrappers is shared by every iteration of the loop below, so
            // repeated lookups within this call can be served from the caches.
            DAOWorkloadApp workloadApp = 
                new CacheWorkloadApp(new PgsqlWorkloadApp(conn));
            DAOWorkloadUser workloadUser = 
                new CacheWorkloadUser(new PgsqlWorkloadUser(conn));

	    // SQL_QUERY returns every stored row, including all historical versions and deletion rows,
	    // ordered by wkid and then by time.
	    wklds = executeQueryArray(conn.prepareStatement(SQL_QUERY));
            
            // get data all workloads
            for (int i = 0; i < wklds.length; i++) {                
                //add users
                if (wklds[i].hasUser()) {
                    // Each version is paired with the users saved at its own timestamp, so older
                    // versions keep their historical membership.
                    wklds[i].addUser(workloadUser.find(wklds[i].getID(),
                                                       wklds[i].getTimeStamp()));
                }

                //add applications
                if (wklds[i].hasApplication()) {
                    wklds[i].addApplication(workloadApp.find(wklds[i].getID(),
                                                             wklds[i].getTimeStamp()));
                }
            }

            return wklds;
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    public void remove(Workload workload, long date) throws DAOException {
	try {
            // Removal adds a new row flagged deleted at the given date, together with the
            // workload's applications and users. Earlier rows are kept.
            executeStore(workload, date, true);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    public void store(Workload workload, long date) 
	throws DAOException {

	try {
            // Adds a new version row. Storing the same wkid twice with the same date breaks the
            // (wkid, config_update) primary key, and the resulting SQLException surfaces as
            // DAOException.
            executeStore(workload, date, false);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    public void truncate(Date d) throws DAOException {
        try {
            PreparedStatement state=null;

            // Deletes only rows strictly older than d, so rows stamped exactly at d survive. Only
            // gwlm_config_wkld is touched here.
            state = conn.prepareStatement(SQL_DELETE);
            state.setTimestamp(1, new Timestamp(d.getTime()));
            state.executeUpdate();
            state.close();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    // %%%NOTE: HAS 1 PREPARED STATEMENTS TO CLOSE                     %%%
    private void executeStore(Workload workload, 
			      long date, 
			      boolean delete) 
	throws DAOException, SQLException {

	PreparedStatement state = null;
	DAOWorkloadApp workloadApp = null;
	DAOWorkloadUser workloadUser = null;

	state = conn.prepareStatement(SQL_INSERT);

        try {
            // Parameter indexes reuse the column constants because SQL_INSERT names its columns in
            // table order.
            state.setLong(FIELD_WKID, workload.getID());
            state.setLong(FIELD_FLAGS, workload.getFlags());
            state.setString(FIELD_NAME, workload.getName());
            state.setString(FIELD_HOST, workload.getHostname());
            state.setString(FIELD_DESC, workload.getDescription());
            state.setString(FIELD_UUID, workload.getUUID());
            state.setBoolean(FIELD_DELETED, delete);

            // The same date is used for the workload row and for the application and user stores
            // below, which is what lets the find methods join them again by wkid and timestamp.
            state.setTimestamp(FIELD_CFG_TIME, new Timestamp(date));
            state.executeUpdate();

            workloadApp = new CacheWorkloadApp(new PgsqlWorkloadApp(conn));
            workloadApp.store(workload.getID(), workload.getApplications(), date);

            workloadUser = new CacheWorkloadUser(new PgsqlWorkloadUser(conn));
            workloadUser.store(workload.getID(), workload.getUsers(), date);
        } finally {
            // The finally block closes the insert statement even when the application or user
            // store throws.
            state.close();
        }
    }

    // %%%NOTE: HAS 1 PREPARED STATEMENTS TO CLOSE                    %%%
    private Workload executeQuery(PreparedStatement state) 
	throws SQLException {

	Workload workload = null;
	ResultSet result = state.executeQuery();

	try {
	    // Only the first row is read. Each query that reaches here fixes both wkid and
	    // config_update, the primary key, so it matches at most one row.
	    if (result.next()) {
		workload = create(result);
	    }
	    
	    return workload;

	} finally {
	    // Closes both the result set and the statement it was given, so callers must not reuse
	    // that statement.
	    result.close();
	    state.close();
	}
    }

    // %%%NOTE: HAS 1 PREPARED STATEMENTS TO CLOSE                    %%%
    private Workload[] executeQueryArray(PreparedStatement state) 
	throws SQLException {

	List<Workload> workloads = new ArrayList<Workload>();
	ResultSet result = state.executeQuery();

	try {
            while (result.next()) {
                // Each row becomes its own Workload, so several versions of one workload give
                // several entries.
                workloads.add(create(result));
            }
	} finally {
            result.close();
            state.close();
	}

        return Workload.toArray(workloads);
    }

    private Workload create(ResultSet result) throws SQLException {
	// The constructor takes its arguments in a different order from the columns: name,
	// description, uuid, host, flags, id, then the update time in epoch milliseconds. The
	// is_deleted column is not read into the Workload.
	Workload w = new Workload(result.getString(FIELD_NAME),
				  result.getString(FIELD_DESC),
				  result.getString(FIELD_UUID),
				  result.getString(FIELD_HOST),
				  result.getLong(FIELD_FLAGS),
				  result.getLong(FIELD_WKID),
				  result.getTimestamp(FIELD_CFG_TIME).getTime());
	return w;
    }

    public void upgrade1dot0to2dot0() throws DAOException {
	Statement state = null;

	try {
            state = conn.createStatement();

	    // Each column is handled in three steps: add it as nullable, fill existing rows with an
	    // empty string or 0, then set NOT NULL. SET NOT NULL would fail while any row still held
	    // NULL, so this order is required.
	    state.addBatch(SQL_UPGRADE_WKLD_ADD_COL_HOST);
	    state.addBatch(SQL_UPDATE_WKLD_HOST);
	    state.addBatch(SQL_CONSTRAINT_WKLD_HOST);

	    state.addBatch(SQL_UPGRADE_WKLD_ADD_COL_DESC);
	    state.addBatch(SQL_UPDATE_WKLD_DESC);
	    state.addBatch(SQL_CONSTRAINT_WKLD_DESC);

	    state.addBatch(SQL_UPGRADE_WKLD_ADD_COL_FLAGS);
	    state.addBatch(SQL_UPDATE_WKLD_FLAGS);
	    state.addBatch(SQL_CONSTRAINT_WKLD_FLAGS);

	    state.addBatch(SQL_UPGRADE_WKLD_ADD_COL_UUID);
	    state.addBatch(SQL_UPDATE_WKLD_UUID);
	    state.addBatch(SQL_CONSTRAINT_WKLD_UUID);

            // All twelve statements are sent in one batch. A failure raises SQLException, which is
            // rethrown as DAOException.
            state.executeBatch();
            state.close();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Rewrites the row identified by wkid and the exact date in place, without adding a version.
     * It leaves is_deleted, applications and users unchanged. If no row matches, nothing changes
     * and no error is raised.
     */
    public void update(Workload workload, long date) throws DAOException {
	PreparedStatement state = null;

	try {
            state = conn.prepareStatement(SQL_UPDATE);

            state.setString(1, workload.getName());
            state.setString(2, workload.getHostname());
            state.setString(3, workload.getDescription());
            state.setLong(4, workload.getFlags());
            state.setString(5, workload.getUUID());
            state.setLong(6, workload.getID());
            // The date must equal the stored config_update to the millisecond for the WHERE clause
            // to match.
            state.setTimestamp(7, new Timestamp(date));

            state.executeUpdate();
            state.close();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }
}
