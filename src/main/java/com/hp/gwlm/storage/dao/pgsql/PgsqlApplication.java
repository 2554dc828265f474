/*
 * Stores applications in PostgreSQL as one row per alternative name, with every row of an
 * application sharing its ID and path. An application with no alternative names gets a single row
 * with an empty name. IDs come from a sequence, which the inherited create, destroy, exists and
 * clear handle at index 0, with the table at index 1. store inserts all rows of one application in
 * a single batch. find and findAll read rows back through create, which folds consecutive rows
 * with the same ID into one Application.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PgsqlApplication extends PgsqlAbstractBase
                                     implements DAOApplication
{
    //------------------------------------------------------------
    // Database schema: column indices
    //------------------------------------------------------------
    private final static int FIELD_APPID         = 1;
    /**
     * These indices are both ResultSet column numbers for SELECT * and parameter positions in the
     * INSERT, because its VALUES follow the table's column order.
     */
    private final static int FIELD_PATH          = 2;
    private final static int FIELD_ALT_NAME      = 3;
    
    //------------------------------------------------------------
    // SQL statements for creating the database table
    //------------------------------------------------------------
    private final static String SQL_CREATE_SEQ =
        "CREATE SEQUENCE gwlm_appid_seq;\t\t\t";
    private final static String SQL_DESTROY_SEQ =
        "DROP SEQUENCE gwlm_appid_seq;\t\t\t\t";
    /**
     * In PostgreSQL, two-argument SETVAL marks the value as already used, so the first ID handed
     * out after a clear is 2.
     */
    private final static String SQL_CLEAR_SEQ =
        "SELECT SETVAL('gwlm_appid_seq', 1);                    ";    
    /**
     * LIMIT 0 returns no rows; the query succeeds only if the sequence exists, which is all
     * exists(i) tests.
     */
    private final static String SQL_EXIST_SEQ =
    	"SELECT * FROM gwlm_appid_seq LIMIT 0;\t\t\t";
    private final static String SQL_NEXTVAL_SEQ =
    	"SELECT nextval('gwlm_appid_seq');\t\t\t";
    private final static String SQL_CREATE_TABLE =
        "CREATE TABLE gwlm_config_app (                             " + 
        "appid \t\tBIGINT\t\t\tNOT NULL," +
        "     path\t\tTEXT                    NOT NULL," +
        "     altname\t\tTEXT\t\t\tNOT NULL,     " +
        "    PRIMARY KEY (appid, path, altname)" +
        ");";
    private final static String SQL_DESTROY_TABLE =
        "DROP TABLE gwlm_config_app;                             ";
    private final static String SQL_CLEAR_TABLE =
        "DELETE FROM gwlm_config_app;                             ";
    private final static String SQL_EXIST_TABLE =
    	"SELECT * FROM gwlm_config_app LIMIT 0;\t\t\t    ";
    
    //------------------------------------------------------------
    // SQL statements for modifying the database table
    //------------------------------------------------------------
    private final static String SQL_INSERT_TABLE =
        "INSERT INTO gwlm_config_app VALUES (?, ?, ?);              ";
    
    //------------------------------------------------------------
    // SQL statements for querying the database table
    //------------------------------------------------------------
    private final static String SQL_QUERY_ALL =
        "SELECT * FROM gwlm_config_app ORDER BY appid ASC;";
    private final static String SQL_QUERY_APPID =
        "SELECT * FROM gwlm_config_app WHERE appid = ?;";
    
    /**
     * Sequence first: create makes it before the table, and each object must sit at the same index
     * in all four arrays.
     */
    private static final String[] CREATE_ARRAY =
    	{
    		SQL_CREATE_SEQ, 
    		SQL_CREATE_TABLE
    	};
    
    private static final String[] DESTROY_ARRAY =
    	{
    		SQL_DESTROY_SEQ, 
    		SQL_DESTROY_TABLE
    	};
    
    private static final String[] EXIST_ARRAY =
    	{
    		SQL_EXIST_SEQ,
    		SQL_EXIST_TABLE
    	};
    
    private static final String[] CLEAR_ARRAY =
    	{
    		SQL_CLEAR_SEQ,
    		SQL_CLEAR_TABLE
    	};
    
    /**
     * Create a new PgsqlApplication instance
     */
    public PgsqlApplication(PgsqlTransaction txConn)
    {
    	super(txConn.getConnection(), CREATE_ARRAY, DESTROY_ARRAY, EXIST_ARRAY, CLEAR_ARRAY);
    }
    
    /**
     * Create a new PgsqlApplication instance
     */
    public PgsqlApplication(Connection conn)
    {
    	super(conn, CREATE_ARRAY, DESTROY_ARRAY, EXIST_ARRAY, CLEAR_ARRAY);
    }
    
    /**
     * Save a new application
     * 
     * @param app The application to save
     * @return The application ID for the record saved
     * @throws DAOException
     */
	public long store(Application app) throws DAOException
    {
		String path = app.getPath();
		String[] altNames = app.getAltNames();
		// Every call draws a fresh sequence value, even if the insert later fails.
		long appID = getNextAppID();		
		String altName = null;
		int i = 0;
		
		assert(path != null && altNames != null);
		assert(appID != -1);
		
		// The first alternative name is taken here and i is advanced, so the loop below starts at
		// the second. With {"a","b"} the batch holds (id, path, "a") and (id, path, "b"); with an
		// empty array it holds one row with an empty name.
		if (i < altNames.length)
		{
			altName = altNames[i];
			i++;
		}
		
        try
        {
            PreparedStatement insertApp = conn.prepareStatement(SQL_INSERT_TABLE);
            insertApp.setLong(FIELD_APPID, appID);
            insertApp.setString(FIELD_PATH, path);
            if (altName == null)
            {
                insertApp.setString(FIELD_ALT_NAME, "");
            }
            else
            {
                // The empty string marks the no-names row, and create drops empty names when
                // reading back.
                assert(!altName.equals(""));
                insertApp.setString(FIELD_ALT_NAME, altName);
            }
            
            insertApp.addBatch();
            
            // The primary key spans all three columns, so a repeated name in altNames makes
            // executeBatch fail, which surfaces as a DAOException.
            for ( ; i < altNames.length; i++)
            {
                insertApp.setLong(FIELD_APPID, appID);
                insertApp.setString(FIELD_PATH, path);
                insertApp.setString(FIELD_ALT_NAME, altNames[i]);
                insertApp.addBatch();
            }
            
            insertApp.executeBatch();
            insertApp.close();
            
            return appID;
        }
        catch (SQLException sqlError)
        {
            throw new DAOException(sqlError.getMessage());
        }
    }
    
    /**
     * Search the database for the specified appID.
     * 
     * @param appID The application ID to search the database for
     * @return The application stored under the given ID
     * @throws DAOException
     */
	public Application find(long appID) throws DAOException
	{
        Application app = null;
        
        try
        {
            PreparedStatement queryAppID = conn.prepareStatement(SQL_QUERY_APPID);
            queryAppID.setLong(1, appID);
            ResultSet rs = queryAppID.executeQuery();
            // create reads from the row this next() lands on. Every row here shares one appid, so
            // create's loop runs to the end without calling previous(), which this forward-only
            // result set would reject.
            rs.next();
            app = create(rs);
            // create returns null only when it read no path.
            if (app == null)
            {
                throw new DAOException(MessageKey.STORAGE_NO_APPID, 
                                       new Object[] {new Long(appID)});
            }
            
            return app;
        }
        catch (SQLException sqlError)
        {
            throw new DAOException(sqlError.getMessage());
        }
        catch (GwlmException gwlmError)
        {
            // A GwlmException from building the Application is reported under a fixed message key,
            // dropping its own message.
            throw new DAOException(MessageKey.STORAGE_APP_ERROR);
        }
    }
	
	//----------------------------------------------------------------
	// Utilities
	//----------------------------------------------------------------
    
    /**
     * Query the database for all applications.
     * 
     * @return A list of all applications in the database.
     * @throws DAOException
     */
	public DBApplication[] findAll() throws DAOException
    {
		try
        {
            List list = new ArrayList();
            // Scrollable because create steps back one row with previous() when it meets the next
            // application's ID.
            PreparedStatement queryAll = conn.prepareStatement(SQL_QUERY_ALL,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = queryAll.executeQuery();
            while (rs.next())
            {
                // The ID is read before create moves the cursor, since arguments are evaluated
                // left to right. With rows (1,p,a), (1,p,b), (2,q,""), create reads rows 1 and 2,
                // sees ID 2 on row 3, steps back and returns p with {a,b}. The outer next() then
                // returns to row 3, and create returns q with no names and exhausts the set. This
                // relies on ORDER BY appid keeping each application's rows together.
                list.add(new DBApplication(rs.getLong(FIELD_APPID), create(rs)));
            }
            
            return DBApplication.toArray(list);
        }
        catch (SQLException sqlError)
        {
            throw new DAOException(sqlError.getMessage());
        }
        catch (GwlmException gwlmError)
        {
            throw new DAOException(gwlmError.getMessage());
        }
    }
	
	/**
	 * Get the next available app id
	 * 
	 * @return The next available app ID
	 * @throws DAOException
	 */
	private long getNextAppID() throws DAOException
	{
		try
        {
            PreparedStatement getNextAppID = conn.prepareStatement(SQL_NEXTVAL_SEQ);
            ResultSet rs = getNextAppID.executeQuery();
		
            if (rs.next() == true)
            {
                return rs.getLong(1);
            }
            else
            {
                // -1 signals that no row came back; store asserts against it.
                return -1;
            }
        }
        catch (SQLException sqlError)
        {
            throw new DAOException(sqlError.getMessage());
        }
	}
	
	/**
	 * Build an application using the result set elements.
	 * 
	 * @param resultSet The current result set.
	 * @return The application built from the current result set.
	 * @throws SQLException
	 * @throws GwlmException
	 */
    private Application create(ResultSet resultSet) throws SQLException, 
                                                           GwlmException
    {
    	// -1 marks that no row has been read yet: the first row supplies the ID and path, and
    	// later rows only add names.
    	long appID = -1;
        List names = new ArrayList();
        String path = null;
        String altName = null;
        Application app = null;
        
        do
        {
        	if (appID == -1)
        	{
        		appID = resultSet.getLong(FIELD_APPID);
        		path = resultSet.getString(FIELD_PATH);
        	}
        	else
        	{
        		if (resultSet.getLong(FIELD_APPID) != appID)
        		{
        			// Steps back so the caller's next() lands on this row again, as the first row
        			// of the following application.
        			resultSet.previous();
        			break;
        		}
        	}
        	
        	altName = resultSet.getString(FIELD_ALT_NAME);
        	
            // Drops the empty name written for an application without alternative names, so that
            // application reads back with an empty array.
            if (altName.equals("") == false)
            {
            	names.add(altName);
            }
        }
        while (resultSet.next());
        
        if (path != null)
        {
        	app = new Application(path, (String[])names.toArray(new String[names.size()]));
        }
        
        return app;
    }
}
