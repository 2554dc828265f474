/*
 * Stores and queries rows of the PostgreSQL table gwlm_config_assoc, each tying a wkid, rdid, cdid
 * and pdid together under the timestamp of one configuration update. Both constructors hand a JDBC
 * connection and the create, drop, exist and clear statements to the base class. Every other
 * method prepares one of the static SQL strings, binds longs and millisecond times wrapped in
 * Timestamp, and runs it. Single-column lookups go through executeQuery or queryTimestamp, which
 * close the statement and result set and return a long array, while whole rows become
 * DBAssociations through create. Every SQLException is rethrown as a DAOException carrying only
 * its message.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBAssociations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgsqlAssociations extends PgsqlAbstractBase implements DAOAssociations  {

	// column positions in gwlm_config_assoc
	private final static int FIELD_WKID = 1;
	private final static int FIELD_RDID = 2;
	private final static int FIELD_CDID = 3;
	private final static int FIELD_PDID = 4;
	/**
	 * These positions serve twice: as bind indexes in SQL_INSERT, whose VALUES list names no
	 * columns, and as read indexes when create reads a SELECT * row; both hold only while
	 * SQL_CREATE keeps the column order wkid, rdid, cdid, pdid, config_update.
	 */
	private final static int FIELD_CFG  = 5;
	
    /**
     * The primary key spans all five columns, so the same four ids may appear once per
     * configuration time, and only an exact repeat of all five values is rejected.
     */
    private static final String SQL_CREATE            = "CREATE TABLE gwlm_config_assoc (                                  wkid              BIGINT                    NOT NULL,          rdid              BIGINT                    NOT NULL,          cdid              BIGINT                    NOT NULL,          pdid              BIGINT                    NOT NULL,          config_update     TIMESTAMP                 NOT NULL,            PRIMARY KEY (wkid, rdid, cdid, pdid, config_update));     ";
    private static final String SQL_DESTROY           = "DROP TABLE gwlm_config_assoc;                                  ";
    private static final String SQL_CLEAR             = "DELETE FROM gwlm_config_assoc;                                 ";
    /**
     * LIMIT 0 returns no rows, so running it only shows whether the table can be queried at all.
     */
    private static final String SQL_EXIST             = "SELECT * FROM gwlm_config_assoc LIMIT 0;                       ";
    
    private static final String SQL_INSERT            = "INSERT INTO gwlm_config_assoc                                     VALUES (?, ?, ?, ?, ?);                                     ";

    /**
     * The comparison is strict, so rows stamped exactly at the bound are kept.
     */
    private static final String SQL_DELETE            = "DELETE FROM gwlm_config_assoc where config_update < ?;         ";
    
    private static final String SQL_QUERY             = "SELECT * FROM gwlm_config_assoc                                   ORDER BY wkid, rdid, cdid, pdid, config_update ASC;         ";
    private static final String SQL_QUERY_TIME        = "SELECT * FROM gwlm_config_assoc                                WHERE config_update = ?\t\t\t\t\t   ORDER BY wkid, rdid, cdid, pdid, config_update ASC;         ";
    /**
     * Rows with wkid -1 are left out here and in SQL_QUERY_WKID_ALL, while SQL_QUERY_WKID_CFG and
     * the rdid, cdid and pdid queries apply no such filter.
     */
    private static final String SQL_QUERY_WKID        = "SELECT DISTINCT(wkid) FROM gwlm_config_assoc                      WHERE config_update = ? AND wkid != -1;                     ";
    
    private static final String SQL_QUERY_WKID_CFG    = "SELECT DISTINCT(wkid) FROM gwlm_config_assoc                      WHERE config_update = ? AND wkid = ?;                       ";
    
    private static final String SQL_QUERY_WKID_ALL    = "SELECT DISTINCT(wkid) FROM gwlm_config_assoc                       WHERE wkid != -1;                                           ";
    
    private static final String SQL_QUERY_RDID        = "SELECT DISTINCT(rdid) FROM gwlm_config_assoc                      WHERE config_update = ?;                                    ";
    private static final String SQL_QUERY_RDID_WKID   = "SELECT DISTINCT(rdid) FROM gwlm_config_assoc                      WHERE wkid = ? AND config_update = ?;                       ";
    private static final String SQL_QUERY_CDID_RDID   = "SELECT DISTINCT(cdid) FROM gwlm_config_assoc                      WHERE rdid = ? AND config_update = ?;                       ";
    private static final String SQL_QUERY_CDID_WKID   = "SELECT DISTINCT(cdid) FROM gwlm_config_assoc                      WHERE wkid = ? AND config_update = ?;                       ";
    /**
     * Placeholders run rdid, then wkid, then time, and findCDIDs binds them in that order.
     */
    private static final String SQL_QUERY_CDID_WKRD   = "SELECT DISTINCT(cdid) FROM gwlm_config_assoc                      WHERE rdid = ? AND wkid = ? AND config_update = ?;          ";
   private static final String SQL_QUERY_PDID        = "SELECT DISTINCT(pdid) FROM gwlm_config_assoc                      WHERE config_update = ?;                                    ";
   private static final String SQL_QUERY_PDID_WKID   = "SELECT DISTINCT(pdid) FROM gwlm_config_assoc                      WHERE wkid = ? AND config_update = ?;                       ";
   /**
    * MAX over an empty table still yields one row whose value is NULL, which findCurrentConfigTime
    * turns into -1.
    */
   private static final String SQL_QUERY_CFG         = "SELECT MAX(config_update) AS config_update                        FROM gwlm_config_assoc;                                     ";
    
   private static final String SQL_QUERY_ALL_CFG     = "SELECT DISTINCT(config_update) AS config_update                   FROM gwlm_config_assoc WHERE wkid = ?                          ORDER BY config_update ASC;                                 ";

     /**
      * Ascending order puts the latest time at or before the bound last, which
      * findAdjacentConfigTime depends on.
      */
     private static final String SQL_QUERY_ALL_EARLIER_CFG     = "SELECT DISTINCT(config_update) AS config_update                   FROM gwlm_config_assoc WHERE config_update <= ?                ORDER BY config_update ASC;                                 ";

    public PgsqlAssociations(PgsqlTransaction trans){
        // Both constructors pass the same four table statements and differ only in where the
        // connection comes from.
        super(trans.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }

    public PgsqlAssociations(Connection conn){
        super(conn, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findCurrentConfigTime()
     */
    public long findCurrentConfigTime() throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY_CFG );
			ResultSet rs = stmt.executeQuery();
			// The result is -1 both when no row comes back and when MAX is NULL; wasNull is
			// checked because getTimestamp returns null for SQL NULL, and ts.getTime() would then
			// throw. With rows at 1000 and 3000 ms the result is 3000.
			long configUpdate = -1;
			if ( rs.next() ) {
				Timestamp ts = rs.getTimestamp(1);
				if ( rs.wasNull() ) {
					configUpdate = -1;
				}else{
					configUpdate = ts.getTime();
				}
			}
			rs.close();
			stmt.close();
			return configUpdate;
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}

    }  
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findAllConfigTimes(long)
     */
    public long[] findAllConfigTimes( long wkposid ) throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY_ALL_CFG );
			stmt.setLong(1, wkposid );
			// Result is ascending, with each time listed once, and empty when wkposid has no rows;
			// queryTimestamp has already closed stmt.
			return queryTimestamp( stmt );
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}
   
    } 
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findAdjacentConfigTime(java.util.Date)
     */
    public Date findAdjacentConfigTime( Date cfgTime ) throws DAOException {
		try {
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY_ALL_EARLIER_CFG );
			// A null cfgTime throws NullPointerException here, which the SQLException handler does
			// not catch.
			stmt.setTimestamp(1, new Timestamp( cfgTime.getTime() ));
			// Example: with stored times 1000, 2000 and 3000 ms and cfgTime 2500, times is [1000,
			// 2000] and Date(2000) is returned; cfgTime 2000 also gives 2000 because the bound is
			// inclusive, while 500 gives an empty array and null.
			long[] times = this.queryTimestamp( stmt );
			int len = times.length;
			if ( len > 0  ) {
				return new Date( times[ len - 1 ] );
			} 
			
			return null;
			
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}
   
    } 

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findAllWkldIDs()
     */
    public long[] findAllWkldIDs() throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_WKID_ALL );
            // DISTINCT spans every configuration time, so a wkid present under several updates
            // appears once; there is no ORDER BY, so the order of ids is not fixed.
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }            

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findWkldIDs(long)
     */
    public long[] findWkldIDs( long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_WKID );
            // The query tests equality, so config_update must be the exact millisecond time of a
            // stored update, such as one from findCurrentConfigTime or findAllConfigTimes; a time
            // between two updates matches nothing and yields an empty array.
            pstmt.setTimestamp( 1, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }            
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findRDIDs(long)
     */
    public long[] findRDIDs( long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_RDID );
            // No workload filter here, so rdids of every wkid, including -1, are returned.
            pstmt.setTimestamp( 1, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findRDIDs(long, long)
     */
    public long[] findRDIDs( long wkposid, long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_RDID_WKID );
            pstmt.setLong(1, wkposid );
            pstmt.setTimestamp( 2, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }                
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findCDIDsByRD(long, long)
     */
    public long[] findCDIDsByRD( long  rdid, long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_CDID_RDID );
            pstmt.setLong( 1, rdid );
            pstmt.setTimestamp( 2, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    } 
     
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findCDIDsByWkld(long, long)
     */
    public long[] findCDIDsByWkld( long wkposid, long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_CDID_WKID );
            pstmt.setLong( 1, wkposid );
            pstmt.setTimestamp( 2, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    } 
        
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findCDIDs(long, long, long)
     */
    public long[] findCDIDs( long wkposid, long rdid, long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_CDID_WKRD );
            // Bind order follows SQL_QUERY_CDID_WKRD, which tests rdid before wkid, so rdid goes
            // to position 1 even though the method takes wkposid first.
            pstmt.setLong( 1, rdid );
            pstmt.setLong( 2, wkposid );
            pstmt.setTimestamp( 3, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    } 
 
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findPDIDs(long)
     */
    public long[] findPDIDs( long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_PDID );
            pstmt.setTimestamp( 1, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }
    
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#findPDIDs(long, long)
     */
    public long[] findPDIDs( long wkposid, long config_update ) throws DAOException {
    	
        try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_QUERY_PDID_WKID );
            pstmt.setLong(1, wkposid );
            pstmt.setTimestamp( 2, new Timestamp( config_update ));
            return executeQuery( pstmt );
        }catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
        }
    }          	   
    
	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAOAssociations#existsWkld(long, long)
	 */
	public boolean existsWkld( long wkposid, long config_update ) throws DAOException {
		try {
			// Reuses the pdid-by-workload query; only whether a first row exists matters, so true
			// means wkposid has at least one row at exactly config_update.
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY_PDID_WKID );
			stmt.setLong(1, wkposid );
			stmt.setTimestamp(2, new Timestamp(config_update) );
			ResultSet rs = stmt.executeQuery();
			boolean found = rs.next();
			rs.close();
			stmt.close();
			return found;
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}
	}
        
	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAOAssociations#store(long, long, long, long, long)
	 */
	public void store( long rdid, long cdid, long pdid, long wkposid, long configUpdate ) throws DAOException {
     	try {
            // The method takes rdid, cdid, pdid, wkposid, time, unlike the column order; binding
            // through FIELD_* puts each value in its own column whatever order the setLong calls
            // run in. Inserting the same five values twice breaks the primary key and surfaces as
            // a DAOException.
            PreparedStatement pstmt = conn.prepareStatement( SQL_INSERT );

            pstmt.setLong( FIELD_WKID, wkposid );
            pstmt.setLong( FIELD_PDID, pdid );            
            pstmt.setLong( FIELD_RDID, rdid );
            pstmt.setLong( FIELD_CDID, cdid );
            pstmt.setTimestamp( FIELD_CFG, new Timestamp( configUpdate) );
            
            pstmt.executeUpdate( );
			pstmt.close();

		}
		catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
		}
	}

     /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOAssociations#truncate(java.util.Date)
     */
    public void truncate( Date time ) throws DAOException {
     	try {
            PreparedStatement pstmt = conn.prepareStatement( SQL_DELETE );
            // Example: with rows at 1000, 2000 and 3000 ms and time 2000, only the 1000 row is
            // deleted.
            pstmt.setTimestamp( 1, new Timestamp(time.getTime() ));
            pstmt.executeUpdate( );
			pstmt.close();
		}
		catch( SQLException e ) {
            throw new DAOException( e.getMessage() );
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAOAssociations#findAll()
	 */
	public DBAssociations[] findAll() throws DAOException {
		try {
			List<DBAssociations> list = new ArrayList<DBAssociations>();
			DBAssociations assoc;
	
			// Rows are sorted by all five columns, so rows sharing ids sit together with their
			// times ascending.
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY );
			ResultSet rs = stmt.executeQuery();
			while ( rs.next() ) {
				assoc = create( rs );
				list.add( assoc );
			}
			rs.close();
			stmt.close();
		
			return DBAssociations.toArray(list);
			
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAOAssociations#findAll(long)
	 */
	public DBAssociations[] findAll( long configUpdate ) throws DAOException {
		try {
			List<DBAssociations> list = new ArrayList<DBAssociations>();
			DBAssociations assoc;
	
			PreparedStatement stmt = conn.prepareStatement( SQL_QUERY_TIME  );
			// Only rows at exactly this millisecond time match; an empty result gives an empty
			// array.
			stmt.setTimestamp(1, new Timestamp( configUpdate ));
			ResultSet rs = stmt.executeQuery();
			while ( rs.next() ) {
				assoc = create( rs );
				list.add( assoc );
			}
			rs.close();
			stmt.close();
		
			return DBAssociations.toArray(list);
			
		}catch(SQLException e) {
            throw new DAOException( e.getMessage() );
		}
	}
		    
	/**
	 * Reads column 1 of each row as a Timestamp converted to milliseconds, keeping row order; the
	 * finally block closes the result set and the statement whether reading succeeds or throws, so
	 * callers must not reuse pstmt. Every query passed in selects config_update, declared NOT
	 * NULL, so getTimestamp here does not return null.
	 */
	private long[] queryTimestamp( PreparedStatement pstmt ) throws SQLException{
        List<Long> list = new ArrayList<Long>();
	    ResultSet rs = pstmt.executeQuery();
	    try {
	        while ( rs.next() ) {
	            list.add(new Long(rs.getTimestamp(1).getTime()));
	        }
	        
	    }finally {
	    	rs.close();
	    	pstmt.close();
	    }
	    
	    return createArrayLong(list);
	}

	/**
	 * Same pattern as queryTimestamp but reads column 1 as a long; callers pass single-column
	 * DISTINCT queries over the id columns, all declared NOT NULL.
	 */
	private long[] executeQuery( PreparedStatement pstmt ) throws SQLException{
        List<Long> list = new ArrayList<Long>();
	    ResultSet rs = pstmt.executeQuery();
	    try {
	        while ( rs.next() ) {
	            list.add(new Long(rs.getLong(1)));
	        }
	        
	    } finally {
	    	rs.close();
	    	pstmt.close();
	    }
	   
	    return createArrayLong(list);
	}

	/**
	 * Relies on SELECT * returning columns in table order so FIELD_* match; the Timestamp is
	 * dereferenced directly, which holds because config_update is NOT NULL.
	 */
	private DBAssociations create( ResultSet rs ) throws SQLException {
	    return new DBAssociations( rs.getLong(FIELD_WKID),
	                               rs.getLong(FIELD_RDID),
	                               rs.getLong(FIELD_CDID),
	                               rs.getLong(FIELD_PDID),
	                               (rs.getTimestamp(FIELD_CFG)).getTime() );
	}

}
