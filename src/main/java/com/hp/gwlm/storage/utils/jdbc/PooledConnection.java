package com.hp.gwlm.storage.utils.jdbc;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * This class extends SafeConnection and is used by class ConnectionPool
 */
public class PooledConnection extends SafeConnection {

    /**
     * Property key read from the CMS properties file; its value is in seconds.
     */
    static final String POOLED_CONNECTION_TIMEOUT = "com.hp.gwlm.storage.utils.jdbc.pooledConnectionTimeout";

    // The default pool timeout is 60 minutes = 3600 seconds
    private static long pooledConnectionTimeout = 3600*1000;

    private ConnectionPool pool = null;
    private long timestamp;

    static {
        // get value from gwlm.cms.properties
        PropertiesFile prop = new PropertiesFile(Utils.getGwlmCMSProperties());
        String pto = null;
        // A missing key keeps the default of 3600*1000 = 3,600,000 ms. A value of 1800 gives
        // 1,800,000 ms, or 30 minutes.
        if ((pto = prop.getProperty(POOLED_CONNECTION_TIMEOUT)) != null) {
            try {
                pooledConnectionTimeout = Long.valueOf(pto).longValue();
                // configured in seconds
                pooledConnectionTimeout = pooledConnectionTimeout * 1000;
            } catch (NumberFormatException nfe) {
                // Long.valueOf throws before the assignment, so a non-numeric value leaves the
                // default in place.
                Log.info(Utils.getMessageText(MessageKey.POOLED_TIMEOUT_FORMAT,
                                new Object[]{POOLED_CONNECTION_TIMEOUT,pto}));
            } 
        }
    }

    public PooledConnection(ConnectionPool pool, Connection conn) {
        super(conn);
        this.pool = pool;
    }

    /**
     * This method closes a pooled connection.
     * Closing a pool connection puts it back
     * into the pool.
     */
    public void close() throws SQLException {
        /*
         * make sure that connections are back in autocommit mode
         * when being returned to the pool.
         */
        if (!conn.getAutoCommit()) {
            // Discards uncommitted work so the next borrower starts with no open transaction.
            conn.rollback();
        }
        // This goes through the wrapper: if it fails, the raw connection is closed, the exception
        // propagates and the connection is not returned.
        setAutoCommit(true);
        // A connection closed after an earlier SQLException is dropped rather than pooled.
        if ( !conn.isClosed() ) {
            pool.putConnection(this);
        }
    }

    /**
     * This method provides access to underlying Connection class.
     *
     * @return Underlying connection.
     */
    public Connection getConnection() {
        return conn;
    }

    /**
     * This method sets the time at which the connection was put into the pool.
     *
     * @param time Time that the connection was returned to the pool.
     */
    void setTimestamp(long time) {
        this.timestamp = time;
    }

    /**
     * Finds out if the connection has been idle longer than the
     * pooledConnection timeout value. An expired connection is closed.
     *
     * @return true if the connection expired, false otherwise.
     */
    boolean isExpired(long now) {
        // Idle time is measured from the last putConnection; an age exactly equal to the timeout
        // is still valid.
        if (now > timestamp + pooledConnectionTimeout) {
            try {
                conn.close();
            } catch (SQLException sqle) {
                Log.log(Level.FINEST, sqle);
            }
            return true;
        }
        return false;
    }

    /**
     * This method changes the value of pooledConnectionTimeout, the connection
     * cache timeout value.
     *
     * @param timeout Timeout value in milliseconds.
     */
     static void setTimeout(long timeout) {
         // Milliseconds, unlike the property, which is in seconds. This affects every instance
         // because the field is static.
         pooledConnectionTimeout = timeout;
     }

}
