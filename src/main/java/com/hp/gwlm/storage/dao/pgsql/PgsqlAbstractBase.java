/*
 * Base for PostgreSQL DAOs that own one or more database objects, each described by an entry in
 * four parallel SQL arrays: create, destroy, existence check and clear. create, destroy and clear
 * each walk their own array, and for each index run the existence query at that same index. create
 * builds an object only when that query fails; destroy and clear act only when it succeeds.
 * Subclasses share the protected connection and helpers that turn result-set columns into times,
 * date ranges, resources and long arrays, and that clamp doubles into the range the database
 * accepts.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class PgsqlAbstractBase
{
    //----------------------------------------
    // Database connection
    //----------------------------------------
    protected Connection conn;
    
    // SQL statements for creating and destroying the table
    private String[] sqlCreateArr = null;
    /**
     * Indexed in parallel with the other three arrays: create, destroy and clear call exists(i)
     * for each of their own indices, so this array needs at least as many entries as each of them.
     */
    private String[] sqlExistArr = null;
    private String[] sqlDestroyArr = null;
    private String[] sqlClearArr = null;
    
    //----------------------------------------
    // Limit on SQLDouble
    //----------------------------------------
    final static double SQL_MAX_VALUE = 1E307;
    /**
     * Magnitude bounds used by round; nonzero values are kept between them.
     */
    final static double SQL_MIN_VALUE = 1E-307;
    
    /**
     * Create a new PgsqlAbstractBase instance
     */
    public PgsqlAbstractBase(Connection conn,
                             String createSQL,
                             String destroySQL,
                             String existSQL,
                             String clearSQL)
    {
        // Each single statement is wrapped in a one-element array so the loops below handle one
        // object and several alike.
        assert(createSQL != null);
        assert(existSQL != null);
        assert(destroySQL != null);
        assert(clearSQL != null);

        this.conn = conn;
    	this.sqlCreateArr = new String[1];
    	this.sqlExistArr = new String[1];
    	this.sqlDestroyArr = new String[1];
    	this.sqlClearArr = new String[1];
        this.sqlCreateArr[0] = createSQL;
        this.sqlExistArr[0] = existSQL;
        this.sqlDestroyArr[0] = destroySQL;
        this.sqlClearArr[0] = clearSQL;
    }
    
    public PgsqlAbstractBase(Connection conn,
                             String[] createSQL,
                             String[] destroySQL,
                             String[] existSQL,
                             String[] clearSQL)
    {
        // The arrays are stored as given, and with assertions enabled each must be non-null and
        // non-empty.
        assert(createSQL != null && createSQL.length > 0);
        assert(existSQL != null && existSQL.length > 0);
        assert(destroySQL != null && destroySQL.length > 0);
        assert(clearSQL != null && clearSQL.length > 0);

        this.conn = conn;
        this.sqlCreateArr = createSQL;
        this.sqlExistArr = existSQL;
        this.sqlDestroyArr = destroySQL;
        this.sqlClearArr = clearSQL;
    }
    
    /**
     * Create the database table, if it does not already exists.
     * 
     * @throws DAOException An SQL error occured.
     */
    public void create() throws DAOException
    {
    	// Index order is execution order, so an object that another depends on must come first; a
    	// null entry is skipped.
    	for (int i = 0; i < sqlCreateArr.length; i++)
    	{
    		try
	    	{
	            // Create the table if it does not exist
	            if (exists(i) == false)
	            {
	            	if (this.sqlCreateArr[i] != null)
	            	{
		                Statement statement = conn.createStatement();
		                statement.executeUpdate(this.sqlCreateArr[i]);
		                statement.close();
	            	}
	            }
	    	}
	    	catch (SQLException sqlError)
	    	{
	    		// The first failure stops the loop; objects already created at earlier indices
	    		// remain.
	    		throw new DAOException(sqlError.getMessage());
	    	}
    	}
    }
    
    /**
     * Destroy the database table, if it exists.
     * 
     * @throws DAOException
     */
    public void destroy() throws DAOException
    {
    	// An index whose object is absent is skipped, so destroy can run more than once.
    	for (int i = 0; i < sqlDestroyArr.length; i++)
    	{
			try
			{
	    		// Destroy the table if it does exist
	            if (exists(i) == true)
	            {
	            	if (this.sqlDestroyArr[i] != null)
	            	{
		                Statement statement = conn.createStatement();
		                statement.executeUpdate(this.sqlDestroyArr[i]);
		                statement.close();
	            	}
	            }
			}
	        catch (SQLException sqlError)
	        {
	            throw new DAOException(sqlError.getMessage());
	        }
    	}
    }
    
    /**
     * Clear the database table, if it exists.
     * 
     * @throws DAOException
     */
    public void clear() throws DAOException
    {
    	for (int i = 0; i < sqlClearArr.length; i++)
    	{
    		try
    		{
	            if (exists(i) == true)
	            {
	            	if (this.sqlClearArr[i] != null)
	            	{
		                Statement statement = conn.createStatement();
		                // Uses execute rather than executeUpdate, so a clear statement that
		                // returns rows, such as a query, is accepted too.
		                statement.execute(this.sqlClearArr[i]);
		                statement.close();
	            	}
	            }
    		}
	        catch (SQLException sqlError)
	        {
	            throw new DAOException(sqlError.getMessage());
	        }
    	}
    }
    
    /**
     * Check if the database table exists.
     * 
     * @return true if the table exists, false otherwise
     */
    public boolean exists()
    {
        // Checks only the existence query at index 0; objects at later indices need exists(int).
        try
    	{
            Statement statement = conn.createStatement();
            statement.executeQuery(this.sqlExistArr[0]);
            statement.close();
            return true;       	
    	}
        catch (SQLException sqlError)
        {
    	   return false;	
        }
    }
    
    
    public boolean exists(int index)
    {
        // Any SQLException, not only a missing relation, is reported as false.
        try
    	{
            Statement statement = conn.createStatement();
            statement.executeQuery(this.sqlExistArr[index]);
            statement.close();
            return true;       	
    	}
        catch (SQLException sqlError)
        {
    	   return false;	
        }
    }
    
    
    /**
     * Close the current connection.
     * 
     * @throws DAOException
     */
    public void close() throws DAOException
    {
        try
        {
            conn.close();
        }
        catch (SQLException sqlError)
        {
            throw new DAOException(sqlError.getMessage());
        }
    }
    
    /**
     * Reads column 1 of every row as a long; the result set and the statement are both closed in
     * the finally block, even when reading fails.
     */
    protected long[] executeQueryLong(PreparedStatement statement) throws SQLException
    {
        ResultSet rs;
        List list = new ArrayList();
        
        rs = statement.executeQuery();

        try
        {
            while (rs.next())
            {
                list.add(new Long(rs.getLong(1)));
            }
        }
        finally
        {
            rs.close();
            statement.close();
        }
        
        return createArrayLong(list);
    }
    
    protected double round(double measurement)
    {
        // Clamps tiny and huge magnitudes while keeping the sign: 1E-310 becomes 1E-307, -5E307
        // becomes -1E307, infinity becomes 1E307, and 0 is returned unchanged. NaN fails both
        // comparisons and passes through.
        if (measurement != 0 && Math.abs(measurement) < SQL_MIN_VALUE)
        {
            if (measurement > 0)
            {
                return SQL_MIN_VALUE;
            }
            else
            {
                return -SQL_MIN_VALUE;
            }
        }
        else
        if (measurement != 0 && Math.abs(measurement) > SQL_MAX_VALUE)
        {
            if (measurement > 0)
            {
                return SQL_MAX_VALUE;
            }
            else
            {
                return -SQL_MAX_VALUE;
            }
        }
        else
        {
            return measurement;
        }
    }
    
    protected long createTime(ResultSet rs, int index) throws SQLException
    {
        // Milliseconds since the epoch for the timestamp in that column.
        return rs.getTimestamp(index).getTime();
    }

    protected DateRange createDR(ResultSet rs, int startIndex, int finishIndex) throws SQLException
    {
        DateRange dr = null;
        Date start = new Date(rs.getTimestamp(startIndex).getTime());
        Date finish = new Date(rs.getTimestamp(finishIndex).getTime());
        
        try
        {
            dr = new DateRange(start, finish);
        }
        catch (IllegalArgumentException e)
        {
            // When DateRange rejects the pair, the end becomes the next hour after start. Only
            // MINUTE is reset, so a start of 10:25:30 gives an end of 11:00:30.
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);
            
            startCal.add(Calendar.HOUR, 1);
            startCal.set(Calendar.MINUTE, 0);
            
            dr = new DateRange(start, startCal.getTime());
        }
        
        return dr;
    }
    
    protected BasicResource createBR(ResultSet rs, int high, int low) throws SQLException
    {
        // Columns are read in high, low order and passed to BasicResource in that order.
        return new BasicResource(rs.getDouble(high), rs.getDouble(low));
    }
 
    protected BasicResource createBR(ResultSet rs, String high, String low) throws SQLException
    {
        return new BasicResource(rs.getDouble(high), rs.getDouble(low));
    }

    protected long[] createArrayLong(List list)
    {
        // Every list element must be a Long, or the cast fails.
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            result[i] = ((Long)list.get(i)).longValue();
        }
        return result;
    }
}
