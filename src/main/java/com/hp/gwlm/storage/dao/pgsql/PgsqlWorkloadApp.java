/*
 * Stores and reads which applications belong to a workload at each configuration time, using the
 * PostgreSQL table gwlm_config_wkld_app with one row per (workload, application, time).
 * Applications are not kept here by value. Writing resolves each Application to an appid through a
 * cached PgsqlApplication DAO, and reading turns appids back into Application objects through the
 * same kind of DAO on the same connection. Each call prepares, runs and closes its own statement.
 * Every SQLException is rethrown as a DAOException carrying the message.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.cache.CacheApplication;
import com.hp.gwlm.storage.utils.DBWorkloadApps;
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
 * Implementation of the application to workload mapping interface for PostgreSQL.
 * @tag bp.storage.pgsql
 * @tag bp.storage
 */
public class PgsqlWorkloadApp extends PgsqlAbstractBase implements DAOWorkloadApp {
    
    // Fixed column numbers of database fields    
    private static final int FIELD_WKID = 1;
    /**
     * These indices serve both as parameter positions in SQL_INSERT and as column positions in
     * SQL_QUERY results, so they must match the column order in SQL_CREATE.
     */
    private static final int FIELD_APPID = 2;
    private static final int FIELD_CONFIG_TIME = 3;    
    
    // Fixed SQL prepared statements
    private static final String SQL_CREATE =                              
        "CREATE TABLE gwlm_config_wkld_app (" +
        "\t\t\t\t   wkid              BIGINT                  NOT NULL," +
        "          appid             BIGINT\t\t\t" +
        "NOT NULL," +
        "          config_update     TIMESTAMP \t        NOT NULL," +
        "              PRIMARY KEY (wkid, appid, config_update))" +
        ";" +
        "            ";
    
    private static final String SQL_DESTROY =
        "DROP TABLE gwlm_config_wkld_app;" +
        "                               ";        
    
    private static final String SQL_CLEAR =
        "DELETE FROM gwlm_config_wkld_app;" +
        "                              ";
       
    /**
     * LIMIT 0 returns no rows, so this query succeeds or fails only on whether the table exists.
     */
    private static final String SQL_EXIST =
        "SELECT * FROM gwlm_config_wkld_app LIMIT 0;" +
        "\t\t\t";

    private static final String SQL_INSERT = 
        "INSERT INTO gwlm_config_wkld_app VALUES (?, ?, ?);" +
        "             ";
       
    /**
     * The comparison is strict, so rows stamped exactly at the expire time are kept.
     */
    private static final String SQL_DELETE =
        "DELETE FROM gwlm_config_wkld_app WHERE config_update < ?;" +
        "      ";        
        
    private static final String SQL_QUERY =
        "SELECT * FROM gwlm_config_wkld_app;" +
        "                            ";
        
    /**
     * MAX is taken over the whole table, not per workload, so a workload with no rows at the
     * latest time stamp yields an empty array.
     */
    private static final String SQL_QUERY_WKLD =
        "SELECT appid FROM gwlm_config_wkld_app" +
        "                         WHERE wkid = ? AND config_update =" +
        "                                (SELECT MAX(config_update) FROM gwlm_config_wkld_app);" +
        "      ";

    private static final String SQL_QUERY_WKLD_TIME =
        "SELECT appid FROM gwlm_config_wkld_app" +
        "\t\t                WHERE wkid = ? AND config_update = ?;" +
        "\t\t\t\t";

    //---------------------------------------------------------------------
    // References and Initialization
    //---------------------------------------------------------------------
    
    public PgsqlWorkloadApp(PgsqlTransaction trans) {
        // Borrows the transaction's connection, so statements built here use that connection.
        super(trans.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }
    
    public PgsqlWorkloadApp(Connection conn) {
        super(conn, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }
    

    //---------------------------------------------------------------------
    // Writing
    //---------------------------------------------------------------------
    
    public void store(long wkid, Application[] apps, long time) throws DAOException {
        try {
            PreparedStatement st = conn.prepareStatement(SQL_INSERT);        
        	// A fresh cached application DAO is built on each call, so its cache lasts only for
        	// this store.
        	DAOApplication appDAO = new CacheApplication(new PgsqlApplication(conn));
            for (int i = 0; i < apps.length; i++) {
            	// The application DAO returns the appid under which the application is kept, and
            	// the row is linked through that id.
            	long appid = appDAO.store(apps[i]);
            	assert appid != -1;
                st.setLong(FIELD_WKID, wkid);
            	st.setLong(FIELD_APPID, appid);
                // All rows of one call share one time stamp, so they form one snapshot, for
                // example time 5000 ms gives config_update 5000 ms after the epoch on each row.
                st.setTimestamp(FIELD_CONFIG_TIME, new Timestamp(time));
            	st.addBatch();
            }
            // With an empty apps array nothing is added to the batch. The key (wkid, appid,
            // config_update) means the same application listed twice in one call makes the batch
            // fail, which surfaces as a DAOException.
            st.executeBatch();
            st.close();
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }
    
    public void truncate(Date expire) throws DAOException {
        try {
            PreparedStatement st = conn.prepareStatement(SQL_DELETE);
            // The Date is turned into a SQL timestamp through its millisecond value.
            st.setTimestamp(1, new Timestamp(expire.getTime()));
            st.executeUpdate();
            st.close();            
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }
    
    
	//---------------------------------------------------------------------
    // Reading
    //---------------------------------------------------------------------
    
	public Application[] find(long wkid) throws DAOException {
		try {
            // Returns the application set of the most recent snapshot in the table, resolved
            // through executeQuery.
            PreparedStatement st = conn.prepareStatement(SQL_QUERY_WKLD);
            st.setLong(1, wkid);
            return executeQuery(st);			
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
		}
	}
	
    public Application[] find(long wkid, long time) throws DAOException {
		try {
            PreparedStatement st = conn.prepareStatement(SQL_QUERY_WKLD_TIME);
            st.setLong(1, wkid);
            // The time must equal a stored config_update to the millisecond, or no rows match.
            st.setTimestamp(2, new Timestamp(time));
            return executeQuery(st);			
        } catch(SQLException e) {
            throw new DAOException(e.getMessage());
		}    	
    }

    public DBWorkloadApps[] findAll() throws DAOException {
    	try {
            PreparedStatement st = conn.prepareStatement(SQL_QUERY);
            // Reads every row and groups them into one DBWorkloadApps per workload and time,
            // through executeQueryArray.
            return executeQueryArray(st);
    	} catch(SQLException e) {
            throw new DAOException(e.getMessage());
    	}
    }

    
    //---------------------------------------------------------------------
    // Internal tools
    //---------------------------------------------------------------------

    private Application[] executeQuery(PreparedStatement st) throws DAOException, SQLException {
        // Raw list, which Application.toArray turns into the typed array returned to the caller.
        List apps = new ArrayList();
        ResultSet rs = st.executeQuery();
        // Load Applications from appDAO
    	DAOApplication appDAO = new CacheApplication(new PgsqlApplication(conn));        
        try {
            // The query selects only the appid column
            while (rs.next())
            	apps.add(appDAO.find(rs.getLong(1)));
        } finally {
            rs.close();
            st.close();
        }
        return Application.toArray(apps);   	
    }
    
    /**
     * Groups rows by the pair (wkid, time) in a HashKey map, for example rows (7, A, t1), (7, B,
     * t1) and (7, C, t2) give two entries: 7 at t1 with A and B, and 7 at t2 with C.
     */
    private DBWorkloadApps[] executeQueryArray(PreparedStatement st) throws DAOException, SQLException {
        Map allApps = new HashMap();
        ResultSet rs = st.executeQuery();
        // Load Applications from appDAO
    	DAOApplication appDAO = new CacheApplication(new PgsqlApplication(conn));        
        try {
            while (rs.next()) {
                long wkid = rs.getLong(FIELD_WKID);
                // The time is taken back as epoch milliseconds, so it matches the value given to
                // store and can be passed to find(wkid, time).
                long time = rs.getTimestamp(FIELD_CONFIG_TIME).getTime();
            	Application app = appDAO.find(rs.getLong(FIELD_APPID));
            	// Store results in HashMap of DBApps
            	HashKey key = new HashKey(wkid,time);
            	// The first row of a group creates its DBWorkloadApps, and later rows with the
            	// same key only add their application.
            	if (allApps.containsKey(key))
            		((DBWorkloadApps) allApps.get(key)).addApp(app);            	
            	else {
            		DBWorkloadApps dbapp = new DBWorkloadApps(wkid,time);
            		dbapp.addApp(app);
            		allApps.put(key, dbapp);
            	}        		
            }
        } finally {
            rs.close();
            st.close();
        }
    	// The array follows HashMap iteration order, so groups come back in no particular order.
    	return DBWorkloadApps.toArray(allApps.values());
    }
}
