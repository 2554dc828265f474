/*
 * Stores and reads which user names belong to a workload at each configuration time, using the
 * PostgreSQL table gwlm_config_wkld_user with one row per (workload, username, time). Store writes
 * one snapshot per call with a shared time stamp, and truncate removes snapshots older than a
 * given date. The find methods return the names of the latest snapshot or of a given time, and
 * findAll groups every row by workload and time. Each call prepares, runs and closes its own
 * statement. An SQLException is rethrown as a DAOException with its message.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.utils.DBWorkloadUsers;
import com.hp.gwlm.storage.utils.HashKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the user to workload mapping interface for PostgreSQL.  
 * @tag bp.storage.pgsql
 * @tag bp.storage
 */
public class PgsqlWorkloadUser extends PgsqlAbstractBase implements DAOWorkloadUser {

    // Fixed column numbers of database fields    
    private static final int FIELD_WKID = 1;
    /**
     * These indices serve both as parameter positions in SQL_INSERT and as column positions in
     * SQL_QUERY rows, so they must follow the column order of SQL_CREATE.
     */
    private static final int FIELD_USER = 2;
    private static final int FIELD_CONFIG_TIME = 3;

    
    // Fixed SQL prepared statements
    private static final String SQL_CREATE =                              
        "CREATE TABLE gwlm_config_wkld_user (" +
        "                            wkid              BIGINT                  NOT NULL," +
        "          username          TEXT                    NOT NULL," +
        "          config_update     TIMESTAMP               NOT NULL," +
        "              PRIMARY KEY (wkid, username, config_update))" +
        ";" +
        "         ";
    
    private static final String SQL_DESTROY =
        "DROP TABLE gwlm_config_wkld_user;" +
        "                              ";        
    
    private static final String SQL_CLEAR =
        "DELETE FROM gwlm_config_wkld_user;" +
        "                             ";
       
    /**
     * LIMIT 0 returns no rows, so this query only succeeds or fails on whether the table exists.
     */
    private static final String SQL_EXIST =
        "SELECT * FROM gwlm_config_wkld_user LIMIT 0;" +
        "\t                ";

    private static final String SQL_INSERT =
        "INSERT INTO gwlm_config_wkld_user VALUES (?, ?, ?);" +
        "            ";
        
    /**
     * The comparison is strict, so a snapshot stamped exactly at the expire time survives.
     */
    private static final String SQL_DELETE =
        "DELETE FROM gwlm_config_wkld_user WHERE config_update < ?;" +
        "     ";        
        
    private static final String SQL_QUERY =
        "SELECT * FROM gwlm_config_wkld_user;" +
        "                           ";
        
    /**
     * MAX is taken over the whole table, not per workload, so a workload absent from the newest
     * snapshot gets an empty array.
     */
    private static final String SQL_QUERY_WKLD =
        "SELECT username FROM gwlm_config_wkld_user" +
        "                     WHERE wkid = ? AND config_update =" +
        "\t                           (SELECT MAX(config_update) FROM gwlm_config_wkld_user);" +
        "     ";

    private static final String SQL_QUERY_WKLD_TIME =
        "SELECT username FROM gwlm_config_wkld_user" +
        "                     WHERE wkid = ? AND config_update = ?;" +
        "\t\t\t\t";
        
        
    public PgsqlWorkloadUser(PgsqlTransaction trans) {
        // Borrows the transaction's connection for all statements of this DAO.
        super(trans.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }
        
    public PgsqlWorkloadUser(Connection conn) {
        super(conn, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }    

    /**
     * Store the users mapped to a workload
     */

    public void store (long wkid, String[] users, long time) throws DAOException {
        try {
            // One prepared statement is reused for every user, with each row queued in a batch and
            // sent in one executeBatch call.
            PreparedStatement st = conn.prepareStatement(SQL_INSERT); 
            for (int i = 0; i < users.length; i++) {
                st.setLong(FIELD_WKID, wkid);
                st.setString(FIELD_USER, users[i]);
                // All rows share one time stamp, which ties them into a single snapshot that
                // find(wkid, time) can read back.
                st.setTimestamp(FIELD_CONFIG_TIME, new Timestamp(time));
                st.addBatch();
            }
            // An empty users array queues nothing. A name repeated in one call breaks the key
            // (wkid, username, config_update) and makes the batch fail as a DAOException.
            st.executeBatch();
            st.close();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Delete user to workload mapping configuration older then expire-date
     */

    public void truncate(Date expire) throws DAOException {
        try {
            PreparedStatement st = conn.prepareStatement(SQL_DELETE);
            // The expire Date is converted through its epoch milliseconds.
            st.setTimestamp(1,new Timestamp(expire.getTime()));
            st.executeUpdate();
            st.close();
        } catch(SQLException e) { 
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Get an array with all users mapped to the workload wkid
     */
    
    public String[] find(long wkid) throws DAOException {
        try {
            // Returns the user names of the most recent snapshot in the whole table.
            PreparedStatement st = conn.prepareStatement(SQL_QUERY_WKLD);
            st.setLong(1,wkid);
            return executeQuery(st);
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    public String[] find(long wkid, long time) throws DAOException {
        try {
            PreparedStatement st = conn.prepareStatement(SQL_QUERY_WKLD_TIME);
            st.setLong(1,wkid);
            // The time must equal a stored config_update exactly, or the result is empty.
            st.setTimestamp(2,new Timestamp(time));
            return executeQuery(st);
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }
    
    public DBWorkloadUsers[] findAll() throws DAOException {
        try {
            PreparedStatement st = conn.prepareStatement(SQL_QUERY);
            // Groups every row into one DBWorkloadUsers per workload and time.
            return executeQueryArray(st);
        } catch(SQLException e) {
           throw new DAOException(e.getMessage());
        }
    }
    
    
    //---------------------------------------------------------------------
    // Internal tools
    //---------------------------------------------------------------------    
            
    private String[] executeQuery(PreparedStatement st) throws SQLException {
        List users = new ArrayList();
        // The finally block below closes both the result set and the statement, even when reading
        // a row fails.
        ResultSet rs = st.executeQuery();
        try {
            // The query selects only the username column
            while (rs.next())
                users.add(rs.getString(1));
            } finally {
            rs.close();
            st.close();
        }
        // Converts the raw list to a String array sized to the row count, which is empty when
        // nothing matched.
        return (String[]) users.toArray(new String[users.size()]);
    }

    private DBWorkloadUsers[] executeQueryArray(PreparedStatement st) throws SQLException {
        Map allUsers = new HashMap();
        ResultSet rs = st.executeQuery();
        try {
            while (rs.next()) {
                long wkid = rs.getLong(FIELD_WKID);
                // The time stamp goes back to epoch milliseconds, the same form store takes and
                // find(wkid, time) expects.
                long time = rs.getTimestamp(FIELD_CONFIG_TIME).getTime();
                String user = rs.getString(FIELD_USER);
                // Store results in HashMap of DBUsers
                HashKey key = new HashKey(wkid,time);
                // Rows with the same (wkid, time) key join one group, for example rows (3, "ann",
                // t1), (3, "bob", t1) and (4, "ann", t1) give two groups, 3 with ann and bob and 4
                // with ann.
                if (allUsers.containsKey(key))
                    ((DBWorkloadUsers) allUsers.get(key)).addUser(user);
                else {
                    DBWorkloadUsers dbuser = new DBWorkloadUsers(wkid,time);
                    dbuser.addUser(user);
                    allUsers.put(key, dbuser);
                }
            }
        } finally {
            rs.close();
            st.close();
        }
        // Groups come back in HashMap iteration order, which is not sorted by workload or time.
        return DBWorkloadUsers.toArray(allUsers.values());
    }    
    
}
