/*
 * Runs the gwlminitconfig command line tool, which creates, clears, upgrades, destroys or reports
 * on the storage database. main parses long options and accepts only a few fixed combinations. It
 * then drives the singleton through exists, checkDBVersion, clearDataStore, create, initialize,
 * upgrade or destroy. Every operation brackets its DAO work between factory.startup and a matching
 * factory.shutdown with the same two flags: database-level work through the data store uses
 * (false,true), and table work uses (true,false). checkDBVersion stores the schema version in
 * oldDBVersion, which main and upgrade read afterwards, so it must run before either of them.
 */
package com.hp.gwlm.storage;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOVersion;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.utils.DBAssociations;
import com.hp.gwlm.storage.utils.DBResourceDomain;
import com.hp.gwlm.storage.utils.DBWorkloadApps;
import com.hp.gwlm.storage.utils.DBWorkloadUsers;
import com.hp.gwlm.storage.utils.PropertyManager;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.logging.Level;

/** 
 * This class is a singleton and it can be accessed via a static getInstance() method.
 * If an instance has been created, the reference is returned.
 * If an instance has not been created, a new instance is created and a reference is returned.
 */

public class StorageInitializer {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static StorageInitializer inst = null;

    /**
     * Obtained once in the constructor and shared by every operation; each operation starts and
     * shuts it down itself, except upgrade1dot0to2dot0, which runs inside upgrade's session.
     */
    private DAOFactory factory;

    /** name of this command. */
    private static final String CMD_NAME = "gwlminitconfig";

    /** Command options. */
    private static final int CMD_HELP       = 1;
    private static final int CMD_CREATE     = 2;
    private static final int CMD_DESTROY    = 3;
    private static final int CMD_CLOBBER    = 4;
    private static final int CMD_UPGRADE    = 5;
    private static final int CMD_BACKUP     = 6;
    private static final int CMD_RESTORE    = 7;
    private static final int CMD_DBSTATUS   = 8;
    
    // Exit codes
    private static final int EXIT_DB_OLD = 9;  // DB exists, but is on an older schema
    private static final int EXIT_DB_ABSENT = 10;   // DB does not exist
    private static final int EXIT_DB_CURRENT = 11;  // DB exists and is current (2.0 schema)
    private static final int EXIT_DB_FUTURE = 12; // DB exists and is on a schema that is newer than our schema
    
    // will be assigned in checkDBVersion() to the version of existing DB
    private String oldDBVersion = null;
    // --dbstatus reports a newer schema by its exit code instead of failing
    private boolean statusOnly = false;

    /**
     * Switches logging to the LOG_INIT logger, then obtains the DAO factory; a DAOException from
     * that lookup surfaces as a StorageException, so getInstance fails and inst is not assigned.
     */
    private StorageInitializer() throws StorageException {
        Log.setLogger(Log.LOG_INIT);
        try {
            factory = DAOFactory.getFactory(1);
        } catch (DAOException cause) {
            throw new StorageException(cause);
        }
    }

    public static StorageInitializer getInstance() throws StorageException {

      // If the constructor throws, inst stays null and the next call tries again.
      if (inst == null) {
        inst = new StorageInitializer();
      }
      return inst;
    }

    /**
     * Builds the database in two separate factory sessions. First a data store session creates the
     * database from the configured name, user and password. Then a table session creates each
     * DAO's schema. The second session needs the database made by the first, so the order matters.
     */
    public void create() throws StorageException {
        try {
            PropertyManager props = new PropertyManager();
            String dbName = props.getDBName(1);
            String dbUser = props.getDBUser(1);
            String dbPass = props.getDBPass(1);

            try {
                factory.startup(false,true);
                DAODataStore tmpDataStore = factory.getDataStore();
                tmpDataStore.create(dbUser, dbPass, dbName);
                tmpDataStore.close();
            } finally {
                // Shutting down in finally pairs with the startup above even when creation fails,
                // before the exception is wrapped below.
                factory.shutdown(false,true);    
            }
            
            try { 
                // In the table session each DAO creates its schema and is closed before the next
                // one is fetched; a failure skips the remaining creates, while the shutdown in
                // finally still runs.
                factory.startup(true,false);
                DAODataSample dataSam = factory.getDataSample();
                dataSam.create();
                dataSam.close();
                
                DAOAssociations association = factory.getAssociations();
                association.create();
                association.close();
                
                DAOPolicy policy = factory.getPolicy();
                policy.create();
                policy.close();
                
                DAOWorkload workload = factory.getWorkload();
                workload.create();
                workload.close();
                
                DAOVersion version = factory.getVersion();
                version.create();
                version.close();

                DAOWorkloadApp workloadApp = factory.getWorkloadApp();
                workloadApp.create();
                workloadApp.close();
                
                DAOApplication applications = factory.getApplication();
                applications.create();
                applications.close();
                
                DAOWorkloadUser workloadUser = factory.getWorkloadUser();
                workloadUser.create();
                workloadUser.close();
                
                DAOContainer container = factory.getContainer();
                container.create();
                container.close();
                
                DAOResourceDomain resourceDomain = factory.getResourceDomain();
                resourceDomain.create();                
                resourceDomain.close();
            } finally {
                factory.shutdown(true,false);    
            }

     										  
            // Reached only when both sessions completed.
            Log.info(Utils.getMessageText(MessageKey.INITCONFIG_CREATED, null));						  	          
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } catch (PropertyException cause) {
            throw new StorageException(cause);
        }   
    }

    /**
     * Drops the configured database for the configured user inside a database-level session;
     * unlike create and clearDataStore it reads no password.
     */
    public void destroy() throws StorageException {
        try {
            PropertyManager props = new PropertyManager();
            String dbName = props.getDBName(1);
            String dbUser = props.getDBUser(1);
            factory.startup(false,true);
            DAODataStore tmpDataStore = factory.getDataStore();
            tmpDataStore.destroy(dbUser, dbName );
            tmpDataStore.close();

						Log.info(Utils.getMessageText(MessageKey.INITCONFIG_REMOVED, null));
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } catch (PropertyException cause) {
            throw new StorageException(cause);
        } finally {
            // A shutdown failure is swallowed, so it cannot replace an exception already leaving
            // the try block.
            try {
                factory.shutdown(false,true);
            } catch (DAOException e) {
            }
        }
    }

    /**
     * Reports whether a database with the configured name exists, asking the data store inside a
     * short database-level session.
     */
    public boolean exists() throws StorageException {
        boolean result = false;
        try {
            PropertyManager props = new PropertyManager();
            String dbName = props.getDBName(1);
            factory.startup(false,true);
            DAODataStore tmpDataStore = factory.getDataStore();
            result = tmpDataStore.exists(dbName);
            tmpDataStore.close();
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } catch (PropertyException cause) {
            throw new StorageException(cause);
        } finally {
            try {
                factory.shutdown(false,true);    
            } catch (DAOException e) {
            }
        }
        return result;
    }
    
    /**
     * Reads the schema version into oldDBVersion. Versions are compared as strings, so for example
     * "2.1".compareTo("2.0") is positive: a newer schema prints the downgrade message and ends the
     * process with status 1, unless statusOnly is set, in which case the caller decides from the
     * stored value.
     */
    public void checkDBVersion() throws StorageException {

       DAOVersion version = null;

       try {
         PropertyManager props = new PropertyManager();
         factory.startup(true,false);
         version = factory.getVersion();
         oldDBVersion = version.getCurrentVersion();
         if (oldDBVersion.compareTo("2.0") > 0 && !statusOnly) {
           // current version is beyond our version, let's bail out
           System.err.println(Utils.getMessageText(MessageKey.INITCONFIG_DOWNGRADE, 
                    new Object[] { oldDBVersion, "2.0" } ));
           System.exit(1);
         }
       } catch (DAOException cause) {
         throw new StorageException(cause);
       } catch (PropertyException cause) {
         throw new StorageException(cause);
       } finally {
         try {
            // version stays null if startup or getVersion failed, so only a DAO that was actually
            // fetched is closed.
            if (version != null) {
              version.close();
            }
            factory.shutdown(true, false);
         } catch (DAOException e) { }
       }
    }

    /**
     * Migrates 1.0 data to the 2.0 layout. It neither starts nor shuts down the factory, so it
     * must be called inside an open table session such as upgrade's. Policies are upgraded and
     * closed first; the workload and resource domain DAOs stay open because the relinking loops
     * below still need them.
     */
    public void upgrade1dot0to2dot0() throws StorageException {
      try {

        DAOPolicy oldPol = factory.getPolicy();
        oldPol.upgrade1dot0to2dot0();
        oldPol.close();

        DAOWorkload oldWLD = factory.getWorkload();
        oldWLD.upgrade1dot0to2dot0();

        DAOResourceDomain resDo = factory.getResourceDomain();
        resDo.upgrade1dot0to2dot0();

        DAOContainer container = factory.getContainer();

        // For each domain that has been deployed, find the associated workloads.
        // For each workload, find the container, then 
        // move the links from the WLD to the container

        long currTime;
        // Associations are read at the current configuration time, and that same time is used for
        // every find and update in the relinking loop.
        DAOAssociations assns = factory.getAssociations();
        currTime = assns.findCurrentConfigTime();
        DBAssociations[] associations = assns.findAll(currTime);
        assns.close();

        DBResourceDomain[] domains = resDo.findAllDeployed(currTime);

        // ID of the deployed resource domain
        long rdid;
        // ResourceDomainID of the Associations table
        long rdidA;
        // Container Definition ID
        long cdId;
        // Workload Definition ID
        long wdId;
        // Separate WorkloadDefinition object
        Workload wld = null;
        // Container Descriptor
        ContainerDescriptor cd;

        // Compares every deployed domain with every association, so 3 domains and 10 associations
        // make 30 comparisons; each match links its workload into its container and writes the
        // workload back at currTime.
        for (int ii = 0; ii < domains.length; ii++) {
          rdid = domains[ii].getID();
          for (int jj = 0; jj < associations.length; jj++) {
            rdidA = associations[jj].getRDID();
            if (rdid == rdidA) {
              cdId = associations[jj].getCDID();
              wdId = associations[jj].getWDID();
              cd = container.find(cdId, currTime);
              wld = oldWLD.find(wdId, currTime, false);
              cd.link(wld);
              oldWLD.update(wld, currTime);
            }
          }
        }

        resDo.close();
        container.close();

        // Every workload that has an application row is marked as having one; it is found and
        // written back at that row's own timestamp rather than currTime.
        DAOWorkloadApp oldWLDApp = factory.getWorkloadApp();
        DBWorkloadApps[] wldApps = oldWLDApp.findAll();
        long wldId; // workload ID
        long wldTimestamp;
        
        for (int ii = 0; ii < wldApps.length; ii++) {
          wldId = wldApps[ii].getID();
          wldTimestamp = wldApps[ii].getTimeStamp();
          wld = oldWLD.find(wldId, wldTimestamp, true);
          wld.setHasApplication();
          oldWLD.update(wld, wldTimestamp);
        }

        // The same pass for user rows marks workloads as having users; a workload listed in
        // several rows is found, marked and updated once per row.
        DAOWorkloadUser oldWLDUser = factory.getWorkloadUser();
        DBWorkloadUsers[] wldUsers = oldWLDUser.findAll();

        for (int ii = 0; ii < wldUsers.length; ii++) {
          wldId = wldUsers[ii].getID();
          wldTimestamp = wldUsers[ii].getTimeStamp();
          wld = oldWLD.find(wldId, wldTimestamp, true);
          wld.setHasUser();
          oldWLD.update(wld, wldTimestamp);
        }

        oldWLDApp.close();
        oldWLDUser.close();
        // The workload DAO is closed last because all three loops use it.
        oldWLD.close();

        } catch (DAOException cause) {
            throw new StorageException(cause);
        }
    }

    /**
     * Brings an existing database to schema 2.0 in one table session. oldDBVersion must already
     * have been set by checkDBVersion, as main does before calling this.
     */
    public void upgrade() throws StorageException {
        try {
            PropertyManager props = new PropertyManager();
            factory.startup(true,false);

            // Only a database reporting 1.0 takes the data migration; any other older version goes
            // straight to the default policy and version steps.
            if (oldDBVersion.equals("1.0") &&
                "2.0".equals("2.0")) {
                upgrade1dot0to2dot0();
            }

            // The new default policy descriptors are stored at the current configuration time read
            // from the associations.
            DAOAssociations assns = factory.getAssociations();
            long currTime = assns.findCurrentConfigTime();
            assns.close();

            // Create and store the new default PDs only
            DAOPolicy policies = factory.getPolicy();
            policies.storeNewDefaultPDs(currTime);
            policies.close();

            // Set the current schema version
            DAOVersion version = factory.getVersion();
            // Written last, so the stored version becomes 2.0 only after the migration and the
            // default policies succeeded.
            version.setCurrentVersion("2.0");
            version.close();

						Log.info(Utils.getMessageText(MessageKey.INITCONFIG_UPGRADED, null));
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } catch (PropertyException cause) {
            throw new StorageException(cause);
        } finally {
            try {
                factory.shutdown(true,false);
            } catch (DAOException e) {
            }
        }
    }

    /**
     * Clears the configured database through the data store, using the same name, user and
     * password as create; main calls it before recreating or restoring over an existing database.
     */
    public void clearDataStore() throws StorageException {
        try {
            PropertyManager props = new PropertyManager();
            String dbName = props.getDBName(1);
            String dbUser = props.getDBUser(1);
            String dbPass = props.getDBPass(1);
            factory.startup(false,true);
            DAODataStore tmpDataStore = factory.getDataStore();
            tmpDataStore.clear(dbUser, dbPass, dbName);
            tmpDataStore.close();

						Log.info(Utils.getMessageText(MessageKey.INITCONFIG_CLEARED, null));
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } catch (PropertyException cause) {
            throw new StorageException(cause);
        } finally {
            try {
                factory.shutdown(false,true);
            } catch (DAOException e) {
            }
        }
    }

    /**
     * Fills the freshly created tables with starting data inside one transaction. Every table is
     * cleared, the default policy descriptors are stored, the version is set to 2.0, and one
     * association row of -1 values is stored. Commit is the last call in the try block, so nothing
     * is committed if any earlier step throws.
     */
    public void initialize() throws StorageException {
        Transaction tx = null;
        try {
						factory.startup(true,false);
            // This single timestamp is shared by the policy rows and the association row, so they
            // belong to the same configuration time.
            long timeStamp = System.currentTimeMillis();
            tx = factory.createTransaction(false);

            factory.getPolicy(tx).clear();
            factory.getVersion(tx).clear();
            factory.getWorkload(tx).clear();
            factory.getContainer(tx).clear();
            factory.getDataSample(tx).clear();
            factory.getApplication(tx).clear();
            factory.getWorkloadApp(tx).clear();
            factory.getWorkloadUser(tx).clear();
            factory.getAssociations(tx).clear();
            factory.getResourceDomain(tx).clear();
						// Add all default PolicyDescriptors to the schema
						PolicyDescriptor[] defaultPDs = PDFactory.getDefaults();
						DAOPolicy policies = factory.getPolicy(tx);
        		for (int i = 0; i < defaultPDs.length; i++) {
        			policies.store(defaultPDs[i], timeStamp);
        		}

	          factory.getVersion(tx).setCurrentVersion("2.0");

						factory.getAssociations(tx).store(-1L, -1L, -1L, -1L, timeStamp);
						tx.commit();
						Log.info(Utils.getMessageText(MessageKey.INITCONFIG_INITIALIZED, null));
        } catch (DAOException cause) {
            throw new StorageException(cause);
        } finally {
            try {
                factory.shutdown(true,false);
            } catch (DAOException e) {
            }
        }
    }

    /**
     * Prints one usage line on standard output; main calls it for --help and for rejected option
     * combinations.
     */
    public static void usage() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("usage: [--create] [--destroy] [--clobber] [--upgrade]");
        System.out.println(buffer.toString());
    }

    /**
     * Parses the long options, checks the combination, then runs the requested actions in the
     * fixed order dbstatus, create, upgrade, destroy, backup, restore. The process always ends
     * through System.exit: 0 on success, 1 on any error or rejected input, and 9 to 12 for
     * --dbstatus.
     */
    public static void main(String[] args) {

        /** Command line options. */
        int createOption = 0;
        int destroyOption = 0;
        int clobberOption = 0;
        int upgradeOption = 0;
        int backupOption = 0;
        int restoreOption = 0;
        int dbstatusOption = 0;

        LongOpt[] lopts = {
            new LongOpt("help", LongOpt.NO_ARGUMENT, null, CMD_HELP),
            new LongOpt("create", LongOpt.NO_ARGUMENT, null, CMD_CREATE),
            new LongOpt("destroy", LongOpt.NO_ARGUMENT, null, CMD_DESTROY),
            new LongOpt("clobber", LongOpt.NO_ARGUMENT, null, CMD_CLOBBER),
            new LongOpt("upgrade", LongOpt.NO_ARGUMENT, null, CMD_UPGRADE),
            new LongOpt("backup", LongOpt.NO_ARGUMENT, null, CMD_BACKUP),
            new LongOpt("restore", LongOpt.NO_ARGUMENT, null, CMD_RESTORE),
            new LongOpt("dbstatus", LongOpt.NO_ARGUMENT, null, CMD_DBSTATUS),
        };

        // The empty short-option string means only the long options above are recognised; Getopt
        // returns each option's LongOpt value, which the switch maps to a flag.
        Getopt g = new Getopt(CMD_NAME, args, "", lopts);
        int c = 0;
        while ((c = g.getopt()) != -1) {
            switch (c) {

                // help
            case CMD_HELP:
                usage();
                System.exit(0);
                break;

            case CMD_CREATE:
                createOption = 1;
                break;
					        
            case CMD_DESTROY:
							destroyOption = 1;
              break;
							
			case CMD_CLOBBER:
            	clobberOption = 1;
				break;
				
			case CMD_UPGRADE:
            	upgradeOption = 1;
				break;
				
			case CMD_BACKUP:
				backupOption = 1;
				break;
				
			case CMD_RESTORE:
				restoreOption = 1;
				break;
			
			case CMD_DBSTATUS:
				dbstatusOption = 1;
				break;	

            // Any unrecognised option ends the process with status 1 without printing usage.
            default:
                System.exit(1);
            }
        }
        
        // Only these option combinations are accepted
        if (!((args.length == 1 && dbstatusOption == 1)
           || (args.length == 1 && createOption == 1)
           || (args.length == 2 && createOption == 1 && clobberOption == 1)
           || (args.length == 1 && destroyOption == 1)
           || (args.length == 1 && upgradeOption == 1)
           || (args.length == 1 && backupOption == 1)
           || (args.length == 1 && restoreOption == 1)
           || (args.length == 2 && restoreOption == 1 && clobberOption == 1))) {
            // For example, --create --clobber has two arguments and passes, while --create
            // --destroy or --create --create also has two but matches no allowed pair and is
            // rejected.
            usage();
            System.exit(1);
        }

        try {
            // The instance is created only after the options pass, so a rejected command never
            // touches the factory.
            StorageInitializer si = StorageInitializer.getInstance();
            
            if (dbstatusOption == 1) {
            	// Check DB status and exit with one of the 4 pre-defined codes:
            	// 10 : DB does not exist
            	// 11 : DB exists and is current
            	// 12 : DB exists and is a future version (downgrade)
            	// 9  : DB exists and needs upgrade to current
                if (si.exists()) {                
                    // statusOnly keeps checkDBVersion from exiting on a newer schema, so the code
                    // below can map it to 12; for example, a stored "1.0" compares below "2.0" and
                    // exits with 9.
                    si.statusOnly = true;
                    si.checkDBVersion();
                    if (si.oldDBVersion.equals("2.0")) {
                      System.exit(EXIT_DB_CURRENT);
                    } else if (si.oldDBVersion.compareTo("2.0") > 0) {
                      // More advanced version of schema
                      System.exit(EXIT_DB_FUTURE);
                    } else {
                      System.exit(EXIT_DB_OLD);
                    }
                } else {
                    System.exit(EXIT_DB_ABSENT);
                }
            }
            
            if (createOption == 1) {
                // An existing database blocks creation unless --clobber is given. A 2.0 database
                // suggests clobber, an older one suggests upgrade, and a newer one has already
                // ended the process inside checkDBVersion. With clobber the database is cleared,
                // then created and initialized afresh.
                if (si.exists()) {                
                    si.checkDBVersion();
                    if (si.oldDBVersion.equals("2.0")) {
                      if (clobberOption == 0) {
                        System.err.println(Utils.getMessageText(MessageKey.INITCONFIG_DB_EXISTS_USE_CLOBBER, null));
                        System.exit(1);
                      }
                    } else {
                      if (clobberOption == 0) {
                        System.err.println(Utils.getMessageText(MessageKey.INITCONFIG_DB_EXISTS_USE_UPGRADE, null));
                        System.exit(1);
                      }
                    }
                    si.clearDataStore();
                }
                si.create();
                si.initialize();
            }
            
            if (upgradeOption == 1) {
                // checkDBVersion must come first because it sets oldDBVersion for upgrade and ends
                // the process on a newer schema.
                si.checkDBVersion();
                si.upgrade();
            }
            
            if (destroyOption == 1) {
                si.destroy();
            }
            
            // Backup checks here that the database exists and ends with status 1 if it does not.
            if (backupOption == 1) {
            	// check for prereqs
            	if (!si.exists()) {
            		System.err.println(Utils.getMessageText(MessageKey.INITCONFIG_NO_DB, new Object[] {"backup"}));
            		System.exit(1);
            	}            	
            }
            
            // Restore refuses an existing database without --clobber; otherwise the data store is
            // cleared, whether or not the database existed.
            if (restoreOption == 1) {
            	// check for prereqs
            	if (si.exists()) {
				if (clobberOption == 0) {
					System.err.println(Utils.getMessageText(MessageKey.INITCONFIG_DB_EXISTS_USE_CLOBBER, null));
				    System.exit(1);
				}            		
            	}
            	si.clearDataStore();
            }
            
        } catch (Exception exception) {
            // Any exception from the actions is logged at SEVERE and ends the process with status
            // 1.
            Log.severe("Error:");
            Log.log(Level.SEVERE, exception);            
            System.exit(1);
        } 
        
        // Reached only when no earlier branch exited; a --dbstatus run never gets here.
        System.exit(0);
    }
}
