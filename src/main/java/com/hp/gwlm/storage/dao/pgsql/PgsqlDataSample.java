/*
 * Stores and reads workload resource samples in the PostgreSQL table gwlm_data_samples, where each
 * row covers one time interval for a combination of wkid, rdid, cdid and pdid and holds CPU and
 * Memory pairs for target, reading, request, size, entitlement and utilization. store flattens a
 * SampleTransport into one row, the two find overloads select rows by sample start time within a
 * DateRange, and query with create rebuilds SampleTransport objects from rows. getLastSampleEnd
 * reports how far stored samples reach inside a window, and truncate removes old rows. Every
 * method uses the connection `conn` from PgsqlAbstractBase and closes its statement after use.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* Data Access Object for Data Sample
*/
public class PgsqlDataSample extends PgsqlAbstractBase implements DAODataSample{

	/**
	 * 1-based indexes that match both the column order in SQL_CREATE and the placeholder order in
	 * SQL_INSERT; SELECT * and the column-less INSERT depend on that positional order.
	 */
	private static final int FIELD_WKID 	 	=  1;
	private static final int FIELD_RDID		 	=  2;
	private static final int FIELD_CDID		 	=  3;
	private static final int FIELD_PDID		 	=  4;

	private static final int FIELD_DATE_1		=  5;
	private static final int FIELD_DATE_2	 	=  6;

	private static final int FIELD_CPU_TAR		=  7;
	private static final int FIELD_MEM_TAR		=  8;

	private static final int FIELD_CPU_RDG		=  9;
	private static final int FIELD_MEM_RDG	 	= 10;

	private static final int FIELD_CPU_REQ		= 11;
	private static final int FIELD_MEM_REQ		= 12;

	private static final int FIELD_CPU_SIZ	 	= 13;
	private static final int FIELD_MEM_SIZ	 	= 14;

	private static final int FIELD_CPU_ENT	 	= 15;
	private static final int FIELD_MEM_ENT	 	= 16;

	private static final int FIELD_CPU_UTL	 	= 17;
	private static final int FIELD_MEM_UTL	 	= 18;


	/**
	 * The primary key covers every id and both interval ends, so storing the same sample twice
	 * fails, while the same ids with a different interval are accepted.
	 */
	private static final String SQL_CREATE 	= 
		"CREATE TABLE gwlm_data_samples ("+ 
		"                                  wkid                BIGINT                  NOT NULL, "+ 
		"         rdid                BIGINT                  NOT NULL, "+ 
		"         cdid                BIGINT                  NOT NULL, "+ 
		"         pdid                BIGINT                  NOT NULL, "+ 
		"         sample_start        TIMESTAMP               NOT NULL, "+ 
		"         sample_end          TIMESTAMP               NOT NULL, "+ 
		"         pd_cpu_target       DOUBLE PRECISION        NOT NULL, "+ 
		"         pd_mem_target       DOUBLE PRECISION        NOT NULL, "+ 
		"         pd_cpu_reading      DOUBLE PRECISION        NOT NULL, "+ 
		"         pd_mem_reading      DOUBLE PRECISION        NOT NULL, "+ 
		"         pd_cpu_request      DOUBLE PRECISION        NOT NULL, "+ 
		"         pd_mem_request      DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_cpu_size         DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_mem_size         DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_cpu_entitlement  DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_mem_entitlement  DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_cpu_utilization  DOUBLE PRECISION        NOT NULL, "+ 
		"         cd_mem_utilization  DOUBLE PRECISION        NOT NULL, "+ 
		"      PRIMARY KEY (wkid, rdid, cdid, pdid,sample_start, sample_end));";

	private static final String SQL_DESTROY  = 
		"DROP TABLE gwlm_data_samples;                                  ";

	private static final String SQL_CLEAR	 =
		"DELETE FROM gwlm_data_samples;                                 ";

	private static final String SQL_DELETE	= 
		"DELETE FROM gwlm_data_samples WHERE sample_start < ?           ";

	private static final String SQL_EXIST 	 = 
		"SELECT * FROM gwlm_data_samples LIMIT 0;                       ";

	private static final String SQL_INSERT   = 
		"INSERT INTO gwlm_data_samples                                  " +
		"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); ";

	/**
	 * Both bounds are inclusive on sample_start only: with a range from 10:00 to 11:00 a sample
	 * starting at 11:00 and ending at 11:05 is returned, while one starting at 09:55 is not.
	 */
	private static final String SQL_QUERY_WD = 
		"SELECT * FROM gwlm_data_samples WHERE                             " +
		"wkid = ? AND\t\t\t\t\t\t" +
		"   ((? <= sample_start) AND (? >= sample_start))                 " +
		"ORDER BY sample_start ASC;                                     ";

	private static final String SQL_QUERY_WDPD = 
		"SELECT * FROM gwlm_data_samples WHERE                             " +
		"wkid = ? AND pdid = ? AND                                      " +
		"((? <= sample_start) AND (? >= sample_start))                 " +
		"ORDER BY sample_start ASC;                                     ";

	/**
	 * Only samples lying completely inside the window count, because sample_start must be at or
	 * after the window start and sample_end at or before the window end; MAX gives NULL when none
	 * match.
	 */
	private static final String SQL_QUERY_LAST_SAMPLE = 
			"SELECT max(sample_end) FROM gwlm_data_samples WHERE               " +
			"wkid = ? AND pdid = ? AND                                      " +
			"((? <= sample_start) AND (? >= sample_end));                ";

	/**
	* Constructor
	* 
	**/
	public PgsqlDataSample( PgsqlTransaction pgsqlTx ){
		super( 	pgsqlTx.getConnection(),
				SQL_CREATE,
				SQL_DESTROY,SQL_EXIST,SQL_CLEAR );

	}

	/**
	* Constructor
	*
	* @param conn Jdbc connection
	**/
	public PgsqlDataSample( Connection conn ){
		super( conn, SQL_CREATE, SQL_DESTROY,SQL_EXIST,SQL_CLEAR );
	}
	/**
	 * Deletes every sample whose sample_start is strictly before timeStamp, whatever its end time;
	 * a sample starting exactly at timeStamp is kept.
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
	 * Returns the samples of one workload across all pdids, ordered by start time; an empty array
	 * results when nothing matches.
	 */
	public SampleTransport[] find(
					long        wkid,
					DateRange   dateRange ) throws DAOException{
		try{

			PreparedStatement psmt =
								conn.prepareStatement( SQL_QUERY_WD );

			psmt.setLong(      1, wkid );
			psmt.setTimestamp( 2, new Timestamp( dateRange.getStartDate().getTime() ));
			psmt.setTimestamp( 3, new Timestamp( dateRange.getStopDate().getTime() ));

			return SampleTransport.toArray( query( psmt ) );

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}

	/**
	 * Same as the workload-only lookup but also narrowed to one pdid.
	 */
	public SampleTransport[] find(
						long        wkid,
						long        pdid,
						DateRange   dateRange ) throws DAOException{
		try{

			PreparedStatement psmt =
					conn.prepareStatement( SQL_QUERY_WDPD );

			psmt.setLong(      1, wkid );
			psmt.setLong(      2, pdid );
			psmt.setTimestamp( 3, new Timestamp( dateRange.getStartDate().getTime() ));
			psmt.setTimestamp( 4, new Timestamp( dateRange.getStopDate().getTime() ));

			return SampleTransport.toArray( query( psmt ) );

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}

	/**
	 * Returns the latest sample_end among samples wholly inside start..end, or end itself when
	 * there are none: with samples ending at 10:05 and 10:10 in a 10:00 to 11:00 window the result
	 * is 10:10, and with no samples it is 11:00.
	 */
	public Date getLastSampleEnd(
					long wkid,
					long pdid,
					Date start,
					Date end ) throws DAOException{

		Date lastEnd = null;
		try{

			PreparedStatement psmt =
				conn.prepareStatement( SQL_QUERY_LAST_SAMPLE );

			psmt.setLong( 1, wkid );
			psmt.setLong( 2, pdid );
			psmt.setTimestamp( 3, new Timestamp( start.getTime()));
			psmt.setTimestamp( 4, new Timestamp( end.getTime()));

			ResultSet rs = psmt.executeQuery();
			if( rs.next() ){
				Timestamp ts = rs.getTimestamp( 1 );
				// The aggregate returns one row even with no matches, so the NULL check is the
				// case that applies when nothing is stored.
				if( ts == null ){
					lastEnd = end;
				}else{
					lastEnd = new Date( ts.getTime());
				}
			}else{
				lastEnd = end;
			}

			rs.close();
			psmt.close();

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}

		return lastEnd;
	}


	public void store( SampleTransport st ) throws DAOException{
		try{

			PreparedStatement psmt =
							conn.prepareStatement( SQL_INSERT );

						// Ids are bound by their named indexes; every one of the 18 placeholders
						// must be set before executeUpdate or the driver rejects the statement.
						psmt.setLong( FIELD_WKID, st.getWkldID() );
						psmt.setLong( FIELD_RDID, st.getRDID()	 );
						psmt.setLong( FIELD_CDID, st.getCDID()	 );
						psmt.setLong( FIELD_PDID, st.getPDID()	 );

			psmt.setTimestamp( FIELD_DATE_1,
					new Timestamp( st.getDateRange().getStartDate().getTime() ));
			psmt.setTimestamp( FIELD_DATE_2,
					new Timestamp( st.getDateRange().getStopDate().getTime() ));

			// Each resource supplies its "CPU" and "Memory" values, which go through the inherited
			// round helper before being stored as doubles.
			psmt.setDouble( FIELD_CPU_TAR,	round( st.getTarget().		get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_TAR,	round( st.getTarget().		get( "Memory" ) ));
			psmt.setDouble( FIELD_CPU_RDG,	round( st.getReading().		get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_RDG,	round( st.getReading().		get( "Memory" ) ));
			psmt.setDouble( FIELD_CPU_REQ,	round( st.getRequest().		get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_REQ,	round( st.getRequest().		get( "Memory" ) ));
			psmt.setDouble( FIELD_CPU_SIZ,	round( st.getSize().		get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_SIZ,	round( st.getSize().		get( "Memory" ) ));
			psmt.setDouble( FIELD_CPU_ENT,	round( st.getEntitlement().	get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_ENT,	round( st.getEntitlement().	get( "Memory" ) ));
			psmt.setDouble( FIELD_CPU_UTL,	round( st.getUtilization().	get( "CPU" ) ));
			psmt.setDouble( FIELD_MEM_UTL,	round( st.getUtilization().	get( "Memory" ) ));

			psmt.executeUpdate();
			psmt.close();

		}catch( SQLException exe ){
			throw new DAOException( exe.getMessage() );
		}
	}

	/**
	 * Closes the result set and statement in finally so they are released even when building a row
	 * fails; the caller converts the list with SampleTransport.toArray.
	 */
	private List query( PreparedStatement psmt ) throws SQLException{
		
		List<SampleTransport> list = new ArrayList<SampleTransport>();

		ResultSet rs = psmt.executeQuery();

		try{
			while( rs.next() ){
				list.add( create( rs ) );
			}
		}finally{
			rs.close();
			psmt.close();
		}
		return list;

	}

	/**
	 * The SampleTransport constructor takes its resource pairs in a different order than the table
	 * stores them (entitlement, utilization, size, target, reading, request), so each createBR
	 * column pair must stay matched to its argument position.
	 */
	private SampleTransport create( ResultSet rs ) throws SQLException{

		return new SampleTransport(
									rs.getLong( FIELD_WKID ),
									rs.getLong( FIELD_RDID ),
									rs.getLong( FIELD_CDID ),
									rs.getLong( FIELD_PDID ),
									createDR(   rs, FIELD_DATE_1,    FIELD_DATE_2 ),
									createBR(   rs, FIELD_CPU_ENT,   FIELD_MEM_ENT ),
									createBR(   rs, FIELD_CPU_UTL,   FIELD_MEM_UTL ),
									createBR(   rs, FIELD_CPU_SIZ,   FIELD_MEM_SIZ ),
									createBR(   rs, FIELD_CPU_TAR,   FIELD_MEM_TAR ),
									createBR(   rs, FIELD_CPU_RDG,   FIELD_MEM_RDG ),
									createBR(   rs, FIELD_CPU_REQ,   FIELD_MEM_REQ ));


	}
}
