package com.hp.gwlm.storage.utils.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a very simple pool of database connections.
 *
 *
 * @see Connection
 */
public class ConnectionPool {

    /**
     * The list of connection in the pool.
     */
    private List pool;

    /**
     * The URL of the database.
     */
    private String url;

    /**
     * The user name for the database connection.
     */
    private String user;

    /**
     * The password for the database connection.
     */
    private String pass;

    /**
     * The constructor for the connection pool.
     *
     * It makes every connection in the pool and
     * puts them on the list.
     *
     * @param size is the number of connections to put
     * on the list.
     * @param url is the physical address of the database.
     * @param user the user name needed to make a connection.
     * @param pass the password needed to make a connection.
     */
    public ConnectionPool(int size, String url, String user, String pass) throws SQLException {
        this.url  = url;
        this.user = user;
        this.pass = pass;
        // The list holds PooledConnection objects only; getConnection and shutdown cast each
        // element to that type.
        pool = new ArrayList();

        // A size of zero or less leaves the pool empty, and getConnection then opens connections
        // on demand.
        for (int i=0; i<size; i++) {
            Connection conn = DriverManager.getConnection(url, user, pass);
            // Going through putConnection stamps each connection, so its idle timeout starts at
            // construction.
            putConnection(new PooledConnection(this, conn));
        }
    }

    /**
     * This method gets the first connection on the list and returns it.
     *
     * @return The connection on the top of the list or can make a connection
     *         if the pool is out of connections.
     * @see Connection
     */
    public Connection getConnection() throws SQLException {
        PooledConnection pooledConn = null;
        while (pool.size() > 0 ) {
            // Connections are taken from the front and returned to the back, so the one idle
            // longest is tried first. An expired one is closed inside isExpired and dropped.
            pooledConn = (PooledConnection) pool.remove(0);
            // only return a connection that is still alive
            if ( !pooledConn.isExpired(System.currentTimeMillis()) ) {
               return (Connection) pooledConn;
            }
        }
        /*pool is empty - establish a new connection */
        Connection conn = DriverManager.getConnection(url, user, pass);
        // This connection is not counted until it is closed, when it joins the pool, so the pool
        // can grow past its initial size.
        pooledConn = new PooledConnection(this, conn);
        return (Connection) pooledConn;
    }

    /**
     * This method puts a connection in the pool.
     *
     * @param conn is the connection to be put in the pool.
     * @see Connection
     */
    public void putConnection(PooledConnection conn) {
        conn.setTimestamp(System.currentTimeMillis());
        pool.add(conn);
    }

    /**
     * This method returns the number of connection
     * in the pool.
     *
     * @return The number of connection in the pool.
     */
    public int size() {
        return pool.size();
    }

    /**
     * This method closes all the connections in the pool,
     * emptying the pool.
     */
    public void shutdown() throws SQLException {
        PooledConnection conn;
        int size = pool.size();
        SQLException se = null;

        for (int i=0; i<size; i++) {
            try {
                conn = (PooledConnection)pool.remove(0);
                // Closes the raw connection; closing the PooledConnection would put it back in the
                // pool. Connections currently handed out are not closed here.
                conn.getConnection().close();
            } catch (SQLException sqle) {
                // Keeps going after a failure so every pooled connection is tried; only the last
                // exception is rethrown.
                se = sqle;
            }
        }

        if (se != null) {
            throw se;
        }
    }
}
