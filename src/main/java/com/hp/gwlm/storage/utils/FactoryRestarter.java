/*
 * Wraps another DAOFactory and makes sure it is running before handing out transactions or DAO
 * objects. The lifecycle methods isRunning, shutdown and startup pass straight through to the
 * wrapped factory. Every other method packs its delegate call into an anonymous Command and hands
 * it to the shared Retryer. The Retryer starts the wrapped factory if it reports it is not
 * running, then runs the command and returns its result. The caller casts that result back to the
 * DAO type the command's delegate call returns.
 */
package com.hp.gwlm.storage.utils;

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

/**
 * Wraps a DAOFactory so that each call is first checked to see the factory is running.
 * If the factory isnt running, it is restarted before the call is made.
 */
public class FactoryRestarter extends DAOFactory {

  /**
   * The wrapped factory that every call is forwarded to; the inner Retryer also reads it to check
   * and start the factory.
   */
  private DAOFactory factory;
  /**
   * One Retryer serves all methods; it holds no state of its own beyond its link to this outer
   * instance.
   */
  private Retryer retry;

  /**
   * The Retryer is an inner class, so it is built here to bind it to this instance's factory
   * field.
   */
  public FactoryRestarter(DAOFactory factory) {
    this.factory = factory;
    this.retry = new Retryer();
  }

  /**
   * Reports the wrapped factory's state directly, with no startup attempt, so callers can see a
   * stopped factory.
   */
  public boolean isRunning() {
    return factory.isRunning();
  }

  /**
   * Passes straight through with no running check; a later DAO call will start the factory again
   * through the Retryer.
   */
  public void shutdown(boolean force, boolean wait) throws DAOException {
    factory.shutdown(force, wait);
  }

  /**
   * Lets the caller choose both flags, unlike the automatic start in Retryer, which always passes
   * true and false.
   */
  public void startup(boolean fail, boolean createDatabase) throws DAOException {
    factory.startup(fail, createDatabase);
  }

  /**
   * The parameter is final so the anonymous Command can capture it; every Transaction overload
   * below captures trans the same way.
   */
  public Transaction createTransaction(final boolean readOnly) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.createTransaction(readOnly);
      }
    };
    // Retryer returns Object, so the result is cast back; the cast holds because the command
    // returns only what createTransaction gives.
    return (Transaction) retry.perform(command);
  }

  public DAOVersion getVersion() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getVersion();
      }
    };
    return (DAOVersion) retry.perform(command);
  }

  /**
   * The transaction is passed to the wrapped factory unchanged; if it came from that factory
   * before a restart, this wrapper does nothing to renew it.
   */
  public DAOVersion getVersion(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getVersion(trans);
      }
    };
    return (DAOVersion) retry.perform(command);
  }

  public DAOAssociations getAssociations() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getAssociations();
      }
    };
    return (DAOAssociations) retry.perform(command);
  }

  public DAOAssociations getAssociations(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getAssociations(trans);
      }
    };
    return (DAOAssociations) retry.perform(command);
  }

  public DAODataSample getDataSample() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getDataSample();
      }
    };
    return (DAODataSample) retry.perform(command);
  }

  public DAODataSample getDataSample(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getDataSample(trans);
      }
    };
    return (DAODataSample) retry.perform(command);
  }

  public DAOWorkload getWorkload() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkload();
      }
    };
    return (DAOWorkload) retry.perform(command);
  }

  public DAOWorkload getWorkload(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkload(trans);
      }
    };
    return (DAOWorkload) retry.perform(command);
  }

  public DAOWorkloadApp getWorkloadApp() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkloadApp();
      }
    };
    return (DAOWorkloadApp) retry.perform(command);
  }

  public DAOWorkloadApp getWorkloadApp(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkloadApp(trans);
      }
    };
    return (DAOWorkloadApp) retry.perform(command);
  }

  public DAOWorkloadUser getWorkloadUser() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkloadUser();
      }
    };
    return (DAOWorkloadUser) retry.perform(command);
  }

  public DAOWorkloadUser getWorkloadUser(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getWorkloadUser(trans);
      }
    };
    return (DAOWorkloadUser) retry.perform(command);
  }

  public DAOApplication getApplication() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getApplication();
      }
    };
    return (DAOApplication) retry.perform(command);
  }

  public DAOApplication getApplication(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getApplication(trans);
      }
    };
    return (DAOApplication) retry.perform(command);
  }

  public DAOPolicy getPolicy() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getPolicy();
      }
    };
    return (DAOPolicy) retry.perform(command);
  }

  public DAOPolicy getPolicy(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getPolicy(trans);
      }
    };
    return (DAOPolicy) retry.perform(command);
  }

  public DAOContainer getContainer() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getContainer();
      }
    };
    return (DAOContainer) retry.perform(command);
  }

  public DAOContainer getContainer(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getContainer(trans);
      }
    };
    return (DAOContainer) retry.perform(command);
  }

  public DAOResourceDomain getResourceDomain() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getResourceDomain();
      }
    };
    return (DAOResourceDomain) retry.perform(command);
  }

  public DAOResourceDomain getResourceDomain(final Transaction trans) throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getResourceDomain(trans);
      }
    };
    return (DAOResourceDomain) retry.perform(command);
  }

  /**
   * Follows the same pattern as the other getters: check or start the factory, then delegate.
   */
  public DAODataStore getDataStore() throws DAOException {
    Command command = new Command() {
      public Object perform() throws DAOException {
        return factory.getDataStore();
      }
    };
    return (DAODataStore) retry.perform(command);
  }


// ----------------- inner classes -----------------

  /**
   * Encapsulates the restart mechanism.
   */
  private class Retryer {
    /**
     * Performs the command once after ensuring the factory runs; a DAOException from startup or
     * from the command goes straight to the caller.
     */
    Object perform(Command cmd) throws DAOException {
      // Starts the factory only when it reports not running, passing false for createDatabase so a
      // restart does not create the database. If startup throws, the command is never run.
      if (!factory.isRunning()) factory.startup(true,false);
      // Any failure inside the command is not caught here, so it is neither retried nor followed
      // by a restart.
      return cmd.perform();
    }
  }


  /**
   * A non-static inner class, so each anonymous subclass can reach the factory field; perform
   * returns Object so one Retryer method serves every DAO type.
   */
  private abstract class Command {
    abstract Object perform() throws DAOException;
  }


}
