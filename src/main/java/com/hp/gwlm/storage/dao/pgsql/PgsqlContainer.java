/*
 * Stores and reads container descriptors in the PostgreSQL table gwlm_config_cd, where each
 * container can have several rows, one per configuration-update time, keyed by (cdid,
 * config_update). Public methods each prepare one statement on the shared connection `conn`
 * inherited from PgsqlAbstractBase, bind parameters, and either execute an update or pass the
 * statement to executeQuery/executeQueryArray, which close the result set and statement and turn
 * each row into a descriptor through create. The create, destroy, exist and clear SQL is handed to
 * the superclass constructor for table management.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* Data Access Object for Container
*/
public class PgsqlContainer extends PgsqlAbstractBase implements DAOContainer{

	/**
	 * JDBC column and parameter indexes, 1-based; they must match the column order in SQL_CREATE
	 * because SELECT * and the INSERT without a column list both rely on that positional order.
	 */
	private static final int FIELD_CDID		 = 1;
	private static final int FIELD_NAME		 = 2;
	private static final int FIELD_TYPE		 = 3;
	private static final int FIELD_HOST		 = 4;
	private static final int FIELD_NATIVE_ID = 5;
	private static final int FIELD_PARENT_ID = 6;
	private static final int FIELD_IS_MANAGED = 7;
	private static final int FIELD_CFG_TIME	 = 8;

	private static final int FIELD_CPU_SIZ	 =  9;
	private static final int FIELD_MEM_SIZ	 = 10;

	private static final int FIELD_CPU_MIN	 = 11;
	private static final int FIELD_MEM_MIN	 = 12;
	private static final int FIELD_CPU_MAX	 = 13;
	private static final int FIELD_MEM_MAX	 = 14;

	/**
	 * The primary key lets one cdid hold many rows, each with a different config_update, so
	 * inserting the same container twice at the same time fails.
	 */
	private static final String SQL_CREATE   =
		"CREATE TABLE gwlm_config_cd (" +
		"                                     cdid              BIGINT                    NOT NULL, " +
		"         name              TEXT                      NOT NULL, " +
		"         type              TEXT                      NOT NULL, " +
		"         hostname          TEXT                      NOT NULL, " +
		"         native_id         TEXT                      NOT NULL, " +
		"         parent_id         TEXT                      NOT NULL, " +
		"         is_managed        BOOLEAN                   NOT NULL, " +
		"         config_update     TIMESTAMP                 NOT NULL, " +
		"         cpu_size          DOUBLE PRECISION          NOT NULL, " +
		"         mem_size          DOUBLE PRECISION          NOT NULL, " +
		"         cpu_minimum       DOUBLE PRECISION          NOT NULL, " +
		"         mem_minimum       DOUBLE PRECISION          NOT NULL, " +
		"         cpu_maximum       DOUBLE PRECISION          NOT NULL, " +
		"         mem_maximum       DOUBLE PRECISION          NOT NULL, " +
		"           PRIMARY KEY (cdid, config_update));                       ";

	private static final String SQL_DESTROY  = 
		"DROP TABLE gwlm_config_cd;                                     ";
		
	private static final String SQL_CLEAR	 =
		"DELETE FROM gwlm_config_cd;                                    ";
		
	/**
	 * LIMIT 0 returns no rows, so the statement only succeeds or fails depending on whether the
	 * table exists.
	 */
	private static final String SQL_EXIST 	 = 
		"SELECT * FROM gwlm_config_cd LIMIT 0;                          ";

	private static final String SQL_INSERT   = 
		"INSERT INTO gwlm_config_cd " +
		"                                       VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);          ";

	/**
	 * An aggregate without GROUP BY always yields one row; on an empty table that value is SQL
	 * NULL.
	 */
	private static final String SQL_NEXT_ID  = 
		"SELECT MAX(cdid) FROM gwlm_config_cd;                          ";

	private static final String SQL_DELETE	= 
		"DELETE FROM gwlm_config_cd WHERE config_update < ?;            ";

	/**
	 * Sorting by cdid then config_update groups each container's history together, oldest first.
	 */
	private static final String SQL_QUERY 		  = 
		"SELECT * FROM gwlm_config_cd  " +
		"                                    ORDER BY cdid, config_update ASC;                           ";

	private static final String SQL_QUERY_CDID_TIME = 
		"SELECT * FROM gwlm_config_cd WHERE  " +
		"                              cdid = ? AND config_update = ?;                             ";

	/**
	* Constructor
	* 
	**/
	public PgsqlContainer(PgsqlTransaction pgsqlTx ){
		super( 	pgsqlTx.getConnection(),
				SQL_CREATE,
				SQL_DESTROY,SQL_EXIST,SQL_CLEAR );
	}
	/**
	* Constructor
	* 
	* @param conn jdbc connection
	*/
	public PgsqlContainer( Connection conn ){
		super( conn, SQL_CREATE, SQL_DESTROY,SQL_EXIST,SQL_CLEAR );
	}


	/**
	 * getLong returns 0 for SQL NULL, so an empty table gives 1; if the largest cdid is 41 the
	 * result is 42.
	 */
	public long findNextID() throws DAOException{
		try{
			PreparedStatement psmt = conn.prepareStatement( SQL_NEXT_ID );
			ResultSet rs = psmt.executeQuery();
			long nextID = 0;
			try{
				if( rs.next() ){
					nextID = rs.getLong( 1 ) +1;
				}
			}finally{
				rs.close();
				psmt.close();
			}
			return nextID;
		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}
	/**
	 * configUpdate is epoch milliseconds and must equal a stored config_update exactly, since the
	 * lookup uses equality on both key columns; the result is null when no row matches.
	 */
	public ContainerDescriptor find( long cdid, long configUpdate) throws DAOException{

		try{

			PreparedStatement psmt =
						conn.prepareStatement( SQL_QUERY_CDID_TIME );

			psmt.setLong( 1, cdid );

			psmt.setTimestamp( 2, new Timestamp( configUpdate ));
			return executeQuery( psmt );

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}

	}
	public ContainerDescriptor[] findAll() throws DAOException{
		try{

			PreparedStatement psmt =
						conn.prepareStatement( SQL_QUERY );

			return executeQueryArray( psmt );

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}

	}
	public void store( ContainerDescriptor cd, long configUpdate ) throws DAOException{
		try{

			PreparedStatement psmt =
						conn.prepareStatement( SQL_INSERT );

						// Parameters are bound by index, so their order here does not matter, but
						// each index must line up with the INSERT's column position.
						psmt.setLong( 1, cd.getID() );
						psmt.setString( 3, cd.getType() );
						psmt.setString( 2, cd.getName() );
						psmt.setString( 4, cd.getHostName());
						psmt.setBoolean( 7, cd.isManaged() );
						psmt.setTimestamp( 8, new Timestamp( configUpdate) );

			// native_id and parent_id are NOT NULL columns, so a missing value is stored as an
			// empty string; reading the row back yields that empty string, not null.
			if( cd.getNativeId() == null ){
				psmt.setString( 5, "" );
			}else{
				psmt.setString( 5, cd.getNativeId());
			}

			if( cd.getParentId() == null ){
				psmt.setString( 6, "" );
			}else{
				psmt.setString( 6, cd.getParentId());
			}

			// The size, minimum and maximum resources are split into their CPU and Memory parts
			// and passed through the inherited round helper before being stored as doubles.
			psmt.setDouble( FIELD_CPU_SIZ,	round( cd.getSize().	get( "CPU" ) ) );
			psmt.setDouble( FIELD_MEM_SIZ,	round( cd.getSize().	get( "Memory" ) ) );

			psmt.setDouble( FIELD_CPU_MIN,	round( cd.getMinimum().	get( "CPU" ) ) );
			psmt.setDouble( FIELD_MEM_MIN,	round( cd.getMinimum().	get( "Memory" ) ) );

			psmt.setDouble( FIELD_CPU_MAX,	round( cd.getMaximum().	get( "CPU" ) ) );
			psmt.setDouble( FIELD_MEM_MAX,	round( cd.getMaximum().	get( "Memory" ) ) );

			psmt.executeUpdate();
			psmt.close();
		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}	
	/**
	 * Deletes every row whose config_update is strictly earlier than timeStamp; rows stamped
	 * exactly at timeStamp are kept.
	 */
	public void truncate( Date timeStamp ) throws DAOException{
		try{

			PreparedStatement psmt =
						conn.prepareStatement( SQL_DELETE );

			psmt.setTimestamp( 1, new Timestamp( timeStamp.getTime() ) );
			psmt.executeUpdate();
			psmt.close();

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}

	/**
	 * This method is for Private usage
		Execute a Prepared Query and get the first element
	 *
     *
	 * @param pstmt Prepared Query
	 * @return The container descriptor - null => not found
	*/
	private ContainerDescriptor executeQuery(
					PreparedStatement pstmt )
							throws SQLException{

		// Only the first row is used, so when several rows match the rest are ignored.
		ResultSet rs 				= pstmt.executeQuery();
		ContainerDescriptor desc 	= null;

		try{

			if( rs.next() ){
				desc 				= create( rs );
			}

		}finally{
			rs.close();
			pstmt.close();
		}
		return desc;
	}

	/**
	 * This method is for Private usage
		Execute a Prepared Query and return the result as an array
	 *
     *
	 * @param pstmt Prepared Query
	 * @return The container descriptor array
	*/
	private ContainerDescriptor[] executeQueryArray(
					PreparedStatement pstmt )
							throws SQLException{

		// Rows are added in the order the query returns them, so SQL_QUERY's sort order carries
		// through to the array.
		List<ContainerDescriptor>  list	= new ArrayList<ContainerDescriptor>();
		ResultSet rs 					=
				pstmt.executeQuery();

		try{
			while( rs.next() ){
				list.add( create( rs ));
			}
		}finally{
			rs.close();
			pstmt.close();
		}

		return ContainerDescriptor.toArray( list );
	}
	/**
	 * This method is for Private usage
		Create Container Descriptor from a row
	 *
     *
	 * @param rs Result Set Row
	 * @return The fully configured container descriptor
	*/
	private ContainerDescriptor create( ResultSet rs ) throws SQLException{

		// Each resource is rebuilt from its CPU and Memory column pair by the inherited createBR
		// helper; the stored timestamp goes back into the descriptor as epoch milliseconds.
		return new ContainerDescriptor(
				createBR( rs, FIELD_CPU_MIN, FIELD_MEM_MIN ),
                createBR( rs, FIELD_CPU_MAX, FIELD_MEM_MAX ),
				createBR( rs, FIELD_CPU_SIZ, FIELD_MEM_SIZ ),
						new BasicResource( 0.0,0.0 ),
				rs.getLong(   FIELD_CDID ),
				rs.getString( FIELD_NAME ),
				rs.getString( FIELD_HOST ),
				rs.getString( FIELD_TYPE ),
				rs.getString( FIELD_NATIVE_ID ),
				rs.getTimestamp( FIELD_CFG_TIME ).getTime(),
				rs.getString( FIELD_PARENT_ID ),
				rs.getBoolean( FIELD_IS_MANAGED ),
								null );

	}
}
