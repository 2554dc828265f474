/*
 * Keeps policy descriptors in one PostgreSQL table as a history of versions that only grows. Each
 * store or remove inserts a new row keyed by policy id and configuration time, and a removal is a
 * row with the deleted flag set rather than a row deletion. Lookups return the newest version of
 * an id, the version at an exact time, or the ids that carried a name within a date range, and
 * rebuild descriptors through PDFactory from columns read by fixed position. Ids up to 999 are
 * kept for factory defaults, which storeNewDefaultPDs seeds, and findNextID never returns less
 * than 1000. The table's create, drop, existence and clear SQL goes to the base class, and the
 * upgrade method migrates an older layout in place.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOPolicy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgsqlPolicy extends PgsqlAbstractBase implements DAOPolicy {

    /**
     * These positions serve as both the parameter indexes of SQL_INSERT and the column positions
     * of SELECT * results, so they must follow the column order of SQL_CREATE. Columns added by
     * the upgrade are appended at the table's end, so an upgraded table ends up in the same order
     * as a newly created one.
     */
    private static final int FIELD_PDID =  1;
    private static final int FIELD_NAME =  2;
    private static final int FIELD_TYPE =  3;
    private static final int FIELD_INPUT =  4;
    private static final int FIELD_DELETED =  5;
    private static final int FIELD_PRIORITY =  6;
    private static final int FIELD_CFG_TIME =  7;
    private static final int FIELD_CPU_RTE =  8;
    private static final int FIELD_MEM_RTE =  9;
    private static final int FIELD_CPU_MIN = 10;
    private static final int FIELD_MEM_MIN = 11;
    private static final int FIELD_CPU_MAX = 12;
    private static final int FIELD_MEM_MAX = 13;
    private static final int FIELD_CPU_WGT = 14;
    private static final int FIELD_MEM_WGT = 15;
    private static final int FIELD_CPU_TAR = 16;
    private static final int FIELD_MEM_TAR = 17;
    private static final int FIELD_DESC = 18;
    private static final int FIELD_CPU_OWN = 19;
    private static final int FIELD_MEM_OWN = 20;

    /**
     * The composite primary key makes each store add a version row instead of overwriting one.
     * Storing the same id twice with the same timestamp violates the key and fails.
     */
    private static final String SQL_CREATE = 
        "CREATE TABLE gwlm_config_pd ( " +
        "                                    "+
        " pdid              BIGINT                    NOT NULL,  " +
        " name              TEXT                      NOT NULL,  " +
        " type              TEXT                      NOT NULL,  " +
        " data_input        TEXT                      NOT NULL,  " +
        " is_deleted        BOOLEAN                   NOT NULL,  " +
        " priority          INTEGER                   NOT NULL,  "+
        " config_update     TIMESTAMP                 NOT NULL,  " +
        " cpu_rate          DOUBLE PRECISION          NOT NULL,  " +
        " mem_rate          DOUBLE PRECISION          NOT NULL,  " +
        " cpu_minimum       DOUBLE PRECISION          NOT NULL,  " +
        " mem_minimum       DOUBLE PRECISION          NOT NULL,  " +
        " cpu_maximum       DOUBLE PRECISION          NOT NULL,  " +
        " mem_maximum       DOUBLE PRECISION          NOT NULL,  " +
        " cpu_weight        DOUBLE PRECISION          NOT NULL,  " +
        " mem_weight        DOUBLE PRECISION          NOT NULL,  " +
        " cpu_target        DOUBLE PRECISION          NOT NULL,  " +
        " mem_target        DOUBLE PRECISION          NOT NULL,  " +
        " description       TEXT                      NOT NULL,  " +
        " cpu_owned         DOUBLE PRECISION          NOT NULL,  " +
        " mem_owned         DOUBLE PRECISION          NOT NULL,  " +
        "     "+
        " PRIMARY KEY (pdid, config_update));                     ";

    private static final String SQL_DESTROY = "DROP TABLE gwlm_config_pd;             " +
                                                                        "                        ";

   /**
    * LIMIT 0 returns no rows, but the query still fails if the table is absent, so it can test for
    * existence without reading data.
    */
   private static final String SQL_EXIST =  "SELECT * FROM gwlm_config_pd LIMIT 0;      " +
                                                                         "                        ";

    private static final String SQL_CLEAR =  "DELETE FROM gwlm_config_pd;             " +
                                                                         "                        ";

    private static final String SQL_INSERT =
        "INSERT INTO gwlm_config_pd (pdid, name, type, data_input,  " +
        "         is_deleted, priority, config_update, cpu_rate, mem_rate,  " +
        "      cpu_minimum, mem_minimum, cpu_maximum, mem_maximum,  " +
        "           cpu_weight, mem_weight, cpu_target, mem_target,  " +
            "               description, cpu_owned, mem_owned) VALUES   " +
        "                 (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);   ";

    private static final String SQL_NEXT_ID =  "SELECT MAX(pdid) FROM gwlm_config_pd;        " +
                                                                                "                      ";

    private static final String SQL_DELETE =  "DELETE FROM gwlm_config_pd WHERE config_update < ?;   " +
                                                                                " ";

    /**
     * MAX over no matching rows gives NULL, which getLong reads as 0.
     */
    private static final String SQL_MAX_DEFAULT_ID = "SELECT MAX(pdid) FROM gwlm_config_pd " +
           "                           WHERE pdid <= 999;                    ";

    private static final String SQL_QUERY = "SELECT * FROM gwlm_config_pd "
                                + "                                     "
                                + " ORDER BY pdid, config_update ASC;  ";

    /**
     * EXCEPT removes any id that has a deleted row at any time. An id that was removed and later
     * stored again is therefore left out of this result.
     */
    private static final String SQL_QUERY_ALL =
        "SELECT DISTINCT(pdid) FROM gwlm_config_pd " +
        "                        WHERE is_deleted = false  "+
        "                                   "+
        "  EXCEPT  "+
        "                                                        "+
        " SELECT DISTINCT(pdid) FROM gwlm_config_pd  " +
        "                        WHERE is_deleted = true;  " +
        "                   ";

    private static final String SQL_QUERY_ALL_DEL =
        "SELECT DISTINCT(pdid) FROM gwlm_config_pd;     " +
        "                   ";

    /**
     * Versions are returned newest first, as the early break in findIDs requires.
     */
    private static final String SQL_QUERY_NAME = "SELECT pdid, config_update, is_deleted FROM gwlm_config_pd    " +
                                                                                "  WHERE name = ?         "+
                                                " "+
                                                                                 " ORDER BY config_update DESC;"+
                                                                                                            "		       										                 ";


    /**
     * The correlated subquery picks the newest version of the id before the deleted filter is
     * applied. If that newest version is a removal row, no row is returned at all, rather than an
     * older live version.
     */
    private static final String SQL_QUERY_PDID = "SELECT * FROM gwlm_config_pd " +
                                                                                "WHERE "+
                                                                                "               pdid = ? AND is_deleted = false AND config_update = "+
                                                                                "          (SELECT MAX(p2.config_update) FROM gwlm_config_pd p2 WHERE p2.pdid = gwlm_config_pd.pdid);           ";

    private static final String SQL_QUERY_PDID_DEL = "SELECT * FROM gwlm_config_pd " +
             "WHERE "+
                                                                             "               pdid = ? AND config_update = "+
                                                                             "          (SELECT MAX(p2.config_update) FROM gwlm_config_pd p2 WHERE p2.pdid = gwlm_config_pd.pdid);           ";


    /**
     * Matches only a version whose configuration time equals the given instant exactly.
     */
    private static final String SQL_QUERY_PDID_TIME = "SELECT * FROM gwlm_config_pd WHERE " +
                                                                                "pdid = ? AND is_deleted = false AND config_update = ?      ";

   private static final String SQL_QUERY_PDID_TIME_DEL = "SELECT * FROM gwlm_config_pd WHERE " +
                                                                                "pdid = ? AND config_update = ?                             ";


    private static final String SQL_UPGRADE_PD_ADD_COL_DESC = "ALTER TABLE gwlm_config_pd ADD COLUMN description TEXT;";
    private static final String SQL_UPDATE_PD_DESC = "UPDATE gwlm_config_pd set description = '';		                  		";
    private static final String SQL_CONSTRAINT_PD_DESC =
        "ALTER TABLE gwlm_config_pd " +
        "                                    ALTER COLUMN description SET NOT NULL;                        ";


    private static final String SQL_UPGRADE_PD_ADD_COL_CPU_OWN = "ALTER TABLE gwlm_config_pd ADD COLUMN cpu_owned DOUBLE PRECISION;";
    private static final String SQL_UPGRADE_PD_ADD_COL_MEM_OWN = "ALTER TABLE gwlm_config_pd ADD COLUMN mem_owned DOUBLE PRECISION;";

    /**
     * UPPER makes the type match case-insensitive. For these types the owned amounts are filled
     * from the minimums.
     */
    private static final String SQL_UPDATE_OWN_FIXED_UTIL_CUSTOM =
            "UPDATE gwlm_config_pd 						 " +
            "         SET cpu_owned = cpu_minimum, mem_owned = mem_minimum		 " +
            "      WHERE UPPER(type) IN ('FIXED', 'UTILIZATION', 'CUSTOM');	";

    /**
     * For OWNBORROW policies the owned amounts are filled from the weights.
     */
    private static final String SQL_UPDATE_OWN_OWN_BORROW =
            "UPDATE gwlm_config_pd 						 " +
            "         SET cpu_owned = cpu_weight, mem_owned = mem_weight		  " +
            "      WHERE UPPER(type) = 'OWNBORROW';				 ";



    /**
     * Setting NOT NULL succeeds only if the two updates above filled every row. This holds only
     * when each row's type is one of the four types they match.
     */
    private static final String SQL_CONSTRAINT_PD_CPU_OWNED =
            "ALTER TABLE gwlm_config_pd " +
            "                                    ALTER COLUMN cpu_owned SET NOT NULL;				 ";


    private static final String SQL_CONSTRAINT_PD_MEM_OWNED =
            "ALTER TABLE gwlm_config_pd " +
            "                                    ALTER COLUMN mem_owned SET NOT NULL;				 ";

    /**
     * The string is built at class load from the default CPU maximum. It changes only rows of
     * policy id 5 whose CPU maximum is still exactly 1024.0.
     */
    private static final String SQL_UPDATE_DEFAULT_MAX =
            "UPDATE gwlm_config_pd 						 " +
            "         SET cpu_maximum = "+PolicyDescriptor.DEFAULT_MAX.get("CPU") +
            " WHERE pdid = "+5L +
            " AND cpu_maximum = 1024.0;		";



    /**
     * Works on the transaction's connection, so its statements run inside that transaction.
     */
    public PgsqlPolicy(PgsqlTransaction trx) {
        super(trx.getConnection(), SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }

    public PgsqlPolicy(Connection conn) {
        super(conn, SQL_CREATE, SQL_DESTROY, SQL_EXIST, SQL_CLEAR);
    }

    /**
     * Defaults occupy ids up to 999, so the result is clamped to at least 1000. Example: a highest
     * stored id of 1500 gives 1501. If only defaults are stored, say with a highest id of 5, the
     * value 6 is raised to 1000. On an empty table MAX yields NULL, getLong reads 0, and 1 becomes
     * 1000.
     */
    public long findNextID() throws DAOException {
        long id = -1;
        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_NEXT_ID);
            ResultSet set = stmt.executeQuery();
            if (!set.next()) return 1000;

            id = set.getLong(1) + 1;
            return id > 999 ? id : 1000;
        }
        catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }


    /**
     * Returns 0 when no default ids are stored, whether the query returns no row or a NULL
     * maximum. In that case storeNewDefaultPDs stores every default.
     */
    public long findMaxDefaultID() throws DAOException {
        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_MAX_DEFAULT_ID);
            ResultSet set = stmt.executeQuery();

            if (!set.next()) return 0;  //means no default ids found

            return set.getLong(1);
        }
        catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }


    /**
     * When anyState is true, every id ever stored is returned, including removed ones. Otherwise
     * ids with any removal row are excluded.
     */
    public long[] findAllIDs(boolean anyState) throws DAOException {
        try {
            PreparedStatement stmt;
            if (anyState) stmt = conn.prepareStatement(SQL_QUERY_ALL_DEL);
            else stmt = conn.prepareStatement(SQL_QUERY_ALL);
            return executeQueryLong(stmt);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /** Collects the ids of the policies with the given name within the range.
     *  Rows are scanned newest first; the scan stops at the first version
     *  created at or before the specified start date.
     */
    public long[] findIDs(String name, DateRange dr) throws DAOException {
        // The name is matched against every version row, so an id counts even if the policy
        // carried this name only for part of its history.
        Long id;
        List ids = new ArrayList();
        boolean deleted;

        Date startDate = dr.getStartDate();
        Date stopDate  = dr.getStopDate();

        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_QUERY_NAME);
            stmt.setString(1, name);
            ResultSet set = stmt.executeQuery();

            while (set.next()) {
                id = new Long(set.getLong(1));
                Date ctime = new Date(set.getTimestamp(2).getTime());
                deleted = set.getBoolean(3);

                // Date.after is strict, so a version created exactly at the stop date is kept.
                if (ctime.after(stopDate)) {
                    continue; //It's newer than the specified stop date
                }

                // Versions created inside the range are collected even if they are removal rows.
                // The list check keeps an id from appearing twice when it has several versions.
                if (ctime.after(startDate)) {
                    if (!ids.contains(id)) {
                       ids.add(id);
                    }
                    continue;
                }

                // This version was in force at the start date. Its id is added only if it was live
                // then. Example: id 1000 at t=10, id 1001 at t=20, and a removal of 1001 at t=30,
                // with range 15..25. The row at t=30 is skipped, 1001 is added from t=20, and 1000
                // is added from t=10 before the loop stops, giving [1001, 1000].
                if (!ids.contains(id) && !deleted) {
                    ids.add(id);
                }
                break;
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
        return createArrayLong(ids);
    }


    /**
     * Returns the newest version, or null if there is none. Without anyState it also returns null
     * when the newest version is a removal.
     */
    public PolicyDescriptor find(long pdid, boolean anyState) throws DAOException {
        try {
            PreparedStatement stmt;

            if (anyState) stmt = conn.prepareStatement(SQL_QUERY_PDID_DEL);
            else stmt = conn.prepareStatement(SQL_QUERY_PDID);
            stmt.setLong(1, pdid);
            return executeQuery(stmt);

        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * The time is in milliseconds and must equal a stored configuration time exactly, or the
     * result is null.
     */
    public PolicyDescriptor find(long pdid, long time, boolean anyState) throws DAOException {
        try {
            PreparedStatement stmt;

            if (anyState) stmt = conn.prepareStatement(SQL_QUERY_PDID_TIME_DEL);
            else stmt = conn.prepareStatement(SQL_QUERY_PDID_TIME);
            stmt.setLong(1, pdid);
            stmt.setTimestamp(2, new Timestamp(time));
            return executeQuery(stmt);

        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Returns every row of every id, including removal rows, grouped by id and oldest first within
     * each id.
     */
    public PolicyDescriptor[] findAll() throws DAOException {
        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_QUERY);
            return executeQueryArray(stmt);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Removal appends a full copy of the descriptor flagged as deleted. The NOT NULL columns need
     * all the values even though the row only marks a deletion.
     */
    public void remove(PolicyDescriptor pd, long time) throws DAOException {
        try {
            executeStore(pd, time, true);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }


    /**
     * Appends a new version at the given time and leaves earlier versions in place.
     */
    public void store(PolicyDescriptor pd, long time) throws DAOException {
        try {
            executeStore(pd, time, false);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Deletes every version configured strictly before the limit. This can remove every row of a
     * policy, including the version that was in force at the limit.
     */
    public void truncate(Date limit) throws DAOException {
        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_DELETE);
            Timestamp t = new Timestamp(limit.getTime());
            stmt.setTimestamp(1, t);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }


    /**
     * The CPU and Memory amounts of each resource group go through the base class round before
     * binding. Parameters are bound by the FIELD constants, so their order in the code does not
     * matter.
     */
    private void executeStore(PolicyDescriptor pd, long time, boolean isDeleted) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT);
        try {
            stmt.setLong(FIELD_PDID, pd.getID());
            stmt.setString(FIELD_NAME, pd.getName());
            stmt.setString(FIELD_DESC, pd.getDescription());
            stmt.setString(FIELD_TYPE, pd.getType());
            stmt.setString(FIELD_INPUT, pd.getDataInput());
            stmt.setBoolean(FIELD_DELETED, isDeleted);
            stmt.setTimestamp(FIELD_CFG_TIME, new Timestamp(time));

            stmt.setInt(FIELD_PRIORITY, pd.getPriority());

            stmt.setDouble(FIELD_CPU_RTE, round(pd.getInternalConvRate().get("CPU")));
            stmt.setDouble(FIELD_MEM_RTE, round(pd.getInternalConvRate().get("Memory")));

            stmt.setDouble(FIELD_CPU_MIN, round(pd.getMin().get("CPU")));
            stmt.setDouble(FIELD_MEM_MIN, round(pd.getMin().get("Memory")));

            stmt.setDouble(FIELD_CPU_MAX, round(pd.getMax().get("CPU")));
            stmt.setDouble(FIELD_MEM_MAX, round(pd.getMax().get("Memory")));

            stmt.setDouble(FIELD_CPU_WGT, round(pd.getWeight().get("CPU")));
            stmt.setDouble(FIELD_MEM_WGT, round(pd.getWeight().get("Memory")));

            stmt.setDouble(FIELD_CPU_TAR, round(pd.getTarget().get("CPU")));
            stmt.setDouble(FIELD_MEM_TAR, round(pd.getTarget().get("Memory")));

            stmt.setDouble(FIELD_CPU_OWN, round(pd.getOwned().get("CPU")));
            stmt.setDouble(FIELD_MEM_OWN, round(pd.getOwned().get("Memory")));

            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }


    /**
     * Only the first row is used. The result set and statement are closed even when building the
     * descriptor fails.
     */
    private PolicyDescriptor executeQuery(PreparedStatement stmt) throws SQLException {
        ResultSet set = stmt.executeQuery();

        try {
            if (!set.next()) return null;
            return create(set);
        }
        finally {
            set.close();
            stmt.close();
        }
    }

    /**
     * Builds one descriptor per row, so a failure on any row drops the whole result.
     */
    private PolicyDescriptor[] executeQueryArray(PreparedStatement stmt) throws SQLException {
        List list = new ArrayList();
        ResultSet set = stmt.executeQuery();

        try {
            while (set.next()) {
                list.add(create(set));
            }
        }
        finally {
            set.close();
            stmt.close();
        }

        return PolicyDescriptor.toArray(list);
    }

    /**
     * PDFactory takes owned between minimum and maximum, which differs from the column order in
     * the table. Each resource pair is read as CPU then Memory.
     */
    private PolicyDescriptor create(ResultSet set) throws SQLException {
        PolicyDescriptor pd;

        try {
            pd = PDFactory.create(
                        set.getString(FIELD_NAME),
                        set.getString(FIELD_TYPE),
                        set.getString(FIELD_INPUT),
                        new Integer(set.getInt(FIELD_PRIORITY)),
                        createBR(set, FIELD_CPU_RTE, FIELD_MEM_RTE),
                        createBR(set, FIELD_CPU_MIN, FIELD_MEM_MIN),
                        createBR(set, FIELD_CPU_OWN, FIELD_MEM_OWN),
                        createBR(set, FIELD_CPU_MAX, FIELD_MEM_MAX),
                        createBR(set, FIELD_CPU_WGT, FIELD_MEM_WGT),
                        createBR(set, FIELD_CPU_TAR, FIELD_MEM_TAR)
                    );

            //Assign constant id
            pd.assignID(set.getLong(FIELD_PDID));
            // The id comes from the stored row instead of being generated, so every version of a
            // policy keeps the same id.
            pd.setDescription(set.getString(FIELD_DESC));

            //Assign timestamp with zeroed resources
            pd = pd.replicate(set.getTimestamp(FIELD_CFG_TIME).getTime(), new BasicResource(0.0, 0.0), new BasicResource(0.0, 0.0));
        }
        catch (Exception e) {
            // Any failure, including one from the factory, becomes an SQLException with only the
            // message. The public methods then wrap it into a DAOException.
            throw new SQLException(e.getMessage());
        }

        return pd;
    }

    
    //Stores the default policies whose ids are above the highest stored default id.
    public void storeNewDefaultPDs(long timestamp) throws DAOException {
        // Defaults with ids at or below the stored maximum are skipped even if they are absent.
        // Example: with a maximum of 5, only defaults with ids 6 and up are stored.
        long maxDefaultID = findMaxDefaultID();
        PolicyDescriptor[] pds = PDFactory.getDefaults();
        for (int i=0; i<pds.length; i++){
            if (pds[i].getID() > maxDefaultID) {
                store(pds[i], timestamp);
            }
        }

    }


    public void upgrade1dot0to2dot0() throws DAOException {
        try {
            // The batch runs in order. Each column is added, then filled, and only then made NOT
            // NULL, because setting the constraint on rows that still hold NULL fails. The default
            // maximum update runs last.
            Statement stmt = conn.createStatement();
            stmt.addBatch(SQL_UPGRADE_PD_ADD_COL_DESC);
            stmt.addBatch(SQL_UPDATE_PD_DESC);
            stmt.addBatch(SQL_CONSTRAINT_PD_DESC);
            stmt.addBatch(SQL_UPGRADE_PD_ADD_COL_CPU_OWN);
            stmt.addBatch(SQL_UPGRADE_PD_ADD_COL_MEM_OWN);
            stmt.addBatch(SQL_UPDATE_OWN_FIXED_UTIL_CUSTOM);
            stmt.addBatch(SQL_UPDATE_OWN_OWN_BORROW);
            stmt.addBatch(SQL_CONSTRAINT_PD_CPU_OWNED);
            stmt.addBatch(SQL_CONSTRAINT_PD_MEM_OWNED);
            stmt.addBatch(SQL_UPDATE_DEFAULT_MAX);

            stmt.executeBatch();
            stmt.close();
        }
        catch (Exception e) {
            // All failures, including batch errors, come back as a DAOException that carries only
            // the message.
            throw new DAOException(e.getMessage());
        }
    }
}
