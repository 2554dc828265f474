package com.hp.gwlm.storage.utils.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * This class creates safe connections that close
 * itself when it runs into a SQLException.
 *
 * This class should not be confused with Connection, this implementation closes the
 * underlying connection object in case an SQLException is thrown.
 *
 * @see Connection
 */
public class SafeConnection implements java.sql.Connection {

    /**
     * This field is where the actual connection to the
     * database is stored.
     */
    protected Connection conn = null;

    /**
     * This constructor wraps the given connection.
     *
     * @param conn The raw connection to be used.
     */
    public SafeConnection(Connection conn) {
        // Every delegating method below that has a try block closes this connection when the call
        // throws SQLException, then rethrows the same exception.
        this.conn = conn;
    }

    /**
     * This method closes the connection.
     */
    public void close() throws SQLException {
        // No close-on-error handling is needed here; PooledConnection overrides this to return the
        // connection to the pool instead.
        conn.close();
    }

    /**
     * This method clears all warnings for this Connection object.
     */
    public void clearWarnings() throws SQLException {
        try {
            conn.clearWarnings();
        } catch (SQLException e) {
            // If close itself throws, that exception propagates and the original one is lost.
            conn.close();
            throw e;
        }
    }

    /**
     * This method makes all changes made since the previous call
     * to commit() permanent and releases any database locks currently
     * held by this Connection object.
     */
    public void commit() throws SQLException {
        try {
            // A failed commit closes the connection, so the caller cannot roll back through it
            // afterwards.
            conn.commit();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method creates a Statement object for sending
     * SQL statements to the database.
     */
    public Statement createStatement() throws SQLException {
        try {
            // Only failures of this call close the connection. The returned Statement is the
            // driver's own, so its later failures do not.
            return conn.createStatement();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method creates a Statement object that will generate ResultSet
     * objects with the given type and concurrency.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        try {
            // Type and concurrency go to the driver unchecked. An unsupported combination surfaces
            // as SQLException and closes the connection.
            return conn.createStatement(resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method creates a Statement object that will generate ResultSet objects
     * with the given type, concurrency, and holdability.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                    int resultSetHoldability) throws SQLException {
        try {
            return conn.createStatement(resultSetType, resultSetConcurrency,
                            resultSetHoldability);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves the current auto-commit mode for
     * this Connection object.
     */
    public boolean getAutoCommit() throws SQLException {
        try {
            return conn.getAutoCommit();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves this Connection object's current catalog name.
     */
    public String getCatalog() throws SQLException {
        try {
            return conn.getCatalog();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves the current holdability of ResultSet objects
     * created using this Connection object.
     */
    public int getHoldability() throws SQLException {
        try {
            return conn.getHoldability();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method returns a DatabaseMetaData object that contains metadata
     * about the database to which this Connection object represents
     * a connection.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return conn.getMetaData();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves this Connection object's current transaction
     * isolation level.
     */
    public int getTransactionIsolation() throws SQLException {
        try {
            return conn.getTransactionIsolation();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves the Map object associated with this Connection object.
     */
    public Map getTypeMap() throws SQLException {
        try {
            return conn.getTypeMap();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves the first warning reported by calls
     * on this Connection object.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            return conn.getWarnings();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves whether this Connection object has been closed.
     */
    public boolean isClosed() throws SQLException {
        try {
            // Even a failure to report the closed state closes the connection.
            return conn.isClosed();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method retrieves whether this Connection object is in
     * read-only mode.
     */
    public boolean isReadOnly() throws SQLException {
        try {
            return conn.isReadOnly();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method converts the given SQL statement into
     * the system's native SQL grammar.
     */
    public String nativeSQL(String sql) throws SQLException {
        try {
            return conn.nativeSQL(sql);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This creates a CallableStatement object for calling database stored
     * procedures.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            // A SQL string that the driver rejects while preparing also closes the connection.
            return conn.prepareCall(sql);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method creates a CallableStatement object that will generate
     * ResultSet objects with the given type and concurrency.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                    int resultSetConcurrency) throws SQLException {
        try {
            return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * This method creates a CallableStatement object that will genenerate
     * ResultSet objects with the given type and concurrency.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                    int resultSetConcurrency, int resultSetHoldability) throws
                    SQLException {
        try {
            return conn.prepareCall(sql, resultSetType, resultSetConcurrency,
                            resultSetHoldability);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql)
                    throws SQLException {
        try {
            // The same close-and-rethrow rule applies here; the returned PreparedStatement is not
            // wrapped.
            return conn.prepareStatement(sql);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql,
                    int autoGeneratedKeys) throws SQLException {
        try {
            return conn.prepareStatement(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
                    throws SQLException {
        try {
            return conn.prepareStatement(sql, columnIndexes);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                    int resultSetConcurrency) throws SQLException {
        try {
            return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                    int resultSetConcurrency, int resultSetHoldability)
                    throws SQLException {
        try {
            return conn.prepareStatement(sql, resultSetType, resultSetConcurrency,
                            resultSetHoldability);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
                    throws SQLException {
        try {
            return conn.prepareStatement(sql, columnNames);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            conn.releaseSavepoint(savepoint);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void rollback() throws SQLException {
        try {
            // A failed rollback also closes the connection, and the exception still reaches the
            // caller.
            conn.rollback();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            conn.rollback(savepoint);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            // PooledConnection.close relies on this closing on failure, which keeps a connection
            // whose reset failed out of the pool.
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            conn.setCatalog(catalog);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            conn.setHoldability(holdability);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            conn.setReadOnly(readOnly);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            return conn.setSavepoint();
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return conn.setSavepoint(name);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            conn.setTransactionIsolation(level);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            conn.setTypeMap(map);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
    }

    public Clob createClob() throws SQLException {
        // From here on, the methods delegate without try blocks, so an SQLException leaves the
        // connection open.
        return conn.createClob();
    }

    public Blob createBlob() throws SQLException {
        return conn.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return conn.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return conn.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        return conn.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Throws SQLClientInfoException, a subclass of SQLException, and likewise does not close
        // the connection.
        conn.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        conn.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return conn.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return conn.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return conn.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return conn.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        conn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return conn.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        // Passed straight through. Connection.abort marks the connection closed, so a
        // PooledConnection holding it is not pooled again on close.
        conn.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        conn.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return conn.getNetworkTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Answered entirely by the wrapped connection. The result is not wrapped, so its failures
        // do not close anything.
        return conn.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return conn.isWrapperFor(iface);
    }
}
