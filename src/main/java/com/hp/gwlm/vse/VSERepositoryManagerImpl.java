/*
 * Adapts the workload configuration store and the database connection properties to the VSE
 * repository interface. Read methods ask ConfigMediator for workloads, policy, resource domain and
 * container descriptors, and return them as VSEWorkloadImpl or VSEPolicyImpl wrappers or plain
 * strings. Modifying methods open an edit session, do their work in it and then remove it. On
 * failure, exceptionCleanup discards the session if tmpId still holds its ID, then rethrows. Each
 * ConfigException, PropertyException, StorageException, RemoteException, NodeException or
 * ValidationException caught here leaves as a VSERepositoryException wrapping it.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.utils.PropertyManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class VSERepositoryManagerImpl implements VSERepositoryManager{

    /**
     * constructors
     */
    VSERepositoryManagerImpl() throws VSERepositoryException{
        try {
            // The PropertyManager is created once per instance, and every database getter below
            // reads from it; if it can't be created, construction fails with a wrapped
            // VSERepositoryException.
            props = new PropertyManager();
        }catch (PropertyException e){
            throw new VSERepositoryException(e);
        }
    }

    /**
     * General data about the gwlm system
     */
    public String getDBURL() throws VSERepositoryException{
        try{
            // Passes 1 to the property lookup, as getDBUsername and getDBPassword do; getDBDriver
            // takes no argument.
            return props.getDBURL(1);
        }catch (PropertyException e){
            throw new VSERepositoryException(e);
        }
    }

    public String getDBUsername() throws VSERepositoryException{
        try{
            return props.getDBUser(1);
        }catch (PropertyException e){
            throw new VSERepositoryException(e);
        }
    }

    public String getDBPassword() throws VSERepositoryException{
        try{
            return props.getDBPass(1);
        }catch (PropertyException e){
            throw new VSERepositoryException(e);
        }
    }

    public String getDBDriver() throws VSERepositoryException{
        try{
            return props.getDBDriver();
        }catch (PropertyException e){
            throw new VSERepositoryException(e);
        }
    }

    public Date getLastUpdateTime() throws VSERepositoryException{
        try {
            // Asks ConfigManagerFactory for a manager, passing true, on every call; nothing is
            // cached between calls.
            return ConfigManagerFactory.create(true).getLastUpdateTime();
        }catch (StorageException e1){
            throw new VSERepositoryException(e1);
        }catch(RemoteException e2){
            throw new VSERepositoryException(e2);
        }
    }


    /**
     * Modifying commands
     */
    public long storeWorkload(VSEWorkload wkld) throws VSERepositoryException{
        // sessionId keeps the real session for removal, while tmpId is what cleanup sees, and -1
        // there means there is nothing to discard.
        long sessionId = -1;
        long tmpId = -1;
        VSEWorkloadImpl vWkld = (VSEWorkloadImpl) wkld;
        try{
            sessionId = ConfigMediator.createEditSession("VSEWorkload: Store");
            // From here until tmpId is reset, any caught failure discards the session.
            tmpId = sessionId;
            doStoreWorkload(wkld, tmpId);
            // session is no longer discarded on failure past this point
            tmpId = -1;
            // tmpId is already -1, so if removeEditSession itself throws a ConfigException,
            // cleanup skips the discard and only wraps and rethrows.
            ConfigMediator.removeEditSession(sessionId);
            // The ID is read from the wrapped Workload after the store, not from the ID the caller
            // saw before it.
            return vWkld.getWorkload().getID();
        }
        catch (NodeException e){
            exceptionCleanup(e, tmpId);
        }
        catch (ConfigException e){
            exceptionCleanup(e, tmpId);
        }
        catch (ValidationException e2){
            exceptionCleanup(e2, tmpId);
        }
        // exceptionCleanup always throws, so this line is never reached; it is there only because
        // the catch blocks don't end in a throw.
        return -1;
    }

    public void storeWorkload(VSEWorkload wklds[]) throws VSERepositoryException{
        long sessionId = -1;
        long tmpId = -1;
        try{
            sessionId = ConfigMediator.createEditSession("VSEWorkload: Store[]");
            tmpId = sessionId;
            // All workloads share one session, so a failure at any index ends the loop and
            // discards that single session for the whole batch.
            for (int i=0; i<wklds.length; i++){
                doStoreWorkload(wklds[i], tmpId);
            }
            tmpId = -1;
            ConfigMediator.removeEditSession(sessionId);
        }
        catch (NodeException e){
            exceptionCleanup(e, tmpId);
        }
        catch (ConfigException e){
            exceptionCleanup(e, tmpId);
        }
        catch (ValidationException e2){
            exceptionCleanup(e2, tmpId);
        }
    }

    public void deleteWorkload(VSEWorkload wkld) throws VSERepositoryException{
        long sessionId = -1;
        long tmpId = -1;
        // A workload for which isManagedByGwlm is true is refused before any session exists, so
        // nothing needs discarding.
        if (wkld.isManagedByGwlm())
            throw new VSERepositoryException(MessageKey.VSE_DELETE_WKLD);
        try{
            // The assert is checked only when assertions are enabled; otherwise a different
            // VSEWorkload type fails at the cast with a ClassCastException, which none of these
            // catch blocks handle.
            assert (wkld instanceof VSEWorkloadImpl);
            VSEWorkloadImpl vWkldImpl = (VSEWorkloadImpl) wkld;
            sessionId = ConfigMediator.createEditSession("VSEWorkload: Delete");
            tmpId = sessionId;
            ConfigMediator.remove(vWkldImpl.getWorkload(), tmpId);
            tmpId = -1;
            ConfigMediator.removeEditSession(sessionId);
        }
        catch (NodeException e){
            exceptionCleanup(e, tmpId);
        }
        catch (ConfigException e){
            exceptionCleanup(e, tmpId);
        }
    }


    public boolean isWorkloadDeployed(long wkldID) throws VSERepositoryException{
        try{
            // Wraps the ID in a Workload with an empty name, because the lookup takes a Workload
            // rather than an ID.
            return ConfigMediator.isWorkloadDeployed(new com.hp.gwlm.common.Workload("",wkldID));
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public VSEWorkload findWorkloadByID(long id) throws VSERepositoryException{
        Workload wkld;
        try{
            wkld = ConfigMediator.getWkld(id);
            // A null result means no stored workload has this ID, and the caller gets null rather
            // than an exception.
            if (wkld == null)
                return null;
        }catch (ConfigException e){
            throw new VSERepositoryException(e);
        }
        return new VSEWorkloadImpl(wkld);
    }

    public VSEWorkload[] findWorkloadByHost(String hostname) throws VSERepositoryException{
        try{
            List list = new ArrayList();
            com.hp.gwlm.common.Workload[] wklds = ConfigMediator.listWklds();
            for (int i=0;  i<wklds.length;  i++){
                // Matching ignores case, so "HostA" matches "hosta"; when nothing matches, a
                // zero-length array is returned.
                if (wklds[i].getHostname().equalsIgnoreCase(hostname))
                    list.add(new VSEWorkloadImpl(wklds[i]));
            }
            return (VSEWorkload[])list.toArray(new VSEWorkload[list.size()]);
        }catch (ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public VSEWorkload [] findAllWorkloads() throws VSERepositoryException{
        try{
            com.hp.gwlm.common.Workload wklds[] = ConfigMediator.listWklds();
            // Builds one wrapper per stored workload, in the order listWklds returns them.
            VSEWorkload[] myWklds = new VSEWorkload[wklds.length];
            for (int i=0;  i<wklds.length;  i++)
                myWklds[i] = new VSEWorkloadImpl(wklds[i]);
            return myWklds;
        }catch (ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public VSEPolicy[] findPoliciesForWkld(long wkldID) throws VSERepositoryException{
        try{
            PolicyDescriptor[] pd = ConfigMediator.getPDforWkld(wkldID);
            // A null descriptor array becomes a zero-length array, so callers never receive null.
            if (pd != null){
                VSEPolicyImpl[] vseImpl = new VSEPolicyImpl[pd.length];
                for (int i=0;  i<pd.length;  i++)
                    vseImpl[i] = new VSEPolicyImpl(pd[i]);
                return vseImpl;
            }
            else
                return new VSEPolicyImpl[0];
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }


    public String[] findSRDIDForWkld(long wkldID) throws VSERepositoryException{
        try{
            ResourceDomainDescriptor[] rdDs = ConfigMediator.getRDDs(new com.hp.gwlm.common.Workload("",wkldID));
            // Each resource domain ID becomes a decimal string, so ID 42 becomes "42"; a null or
            // empty result returns a new zero-length array.
            String[] vse_rdDs = new String[rdDs == null ? 0 : rdDs.length];
            if (rdDs != null && rdDs.length > 0){
                for (int i=0;  i<rdDs.length;  i++)
                    vse_rdDs[i] = Long.toString(rdDs[i].getID());
                return vse_rdDs;
            }
            else
                return new String[0];
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public String[] findSRDStateForWkld(long wkldID) throws VSERepositoryException{
        try{
            ResourceDomainDescriptor[] rdDs = ConfigMediator.getRDDs(new com.hp.gwlm.common.Workload("",wkldID));
            String[] vse_rdDs = new String[rdDs == null ? 0 : rdDs.length];
            if (rdDs != null && rdDs.length > 0){
                for (int i=0;  i<rdDs.length;  i++)
                    vse_rdDs[i] = rdDs[i].getStatus();
                return vse_rdDs;
            }
            else
                return new String[0];
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public String findCompTypeForWkld(long wkldID) throws VSERepositoryException{
        String vseCompType = "";
        try{
            ContainerDescriptor cD = ConfigMediator.getCDforWkld(wkldID);
            // A missing container descriptor yields "" rather than null; findCompNativeIDForWkld
            // and findHostnameForWkld follow the same rule.
            if (cD == null)
                return vseCompType ;
            else
                return cD.getType();
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public String findCompNativeIDForWkld(long wkldID) throws VSERepositoryException{
        String vseCompNativeID = "";
        try{
            ContainerDescriptor cD = ConfigMediator.getCDforWkld(wkldID);
            if (cD == null)
                return vseCompNativeID;
            else
                return cD.getNativeId();
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }

    public String findHostnameForWkld(long wkldID) throws VSERepositoryException{
        String vseComputeHostname = "";
        try{
            ContainerDescriptor cD = ConfigMediator.getCDforWkld(wkldID);
            if (cD == null)
                return vseComputeHostname;
            else
                return cD.getHostName();
        }catch(ConfigException e){
            throw new VSERepositoryException(e);
        }
    }


    /**
     * private methods...
     */
    private void exceptionCleanup(Exception e, long sessionId) throws VSERepositoryException{
        //undo edit session...
        try{
            // -1 means either no session was opened or the work got past the point where tmpId was
            // reset.
            if (sessionId != -1)
                ConfigMediator.discardEditSession(sessionId);
        }catch(ConfigException e2){
            // a failed discard still reports the original failure
        }
        // Always throws, wrapping the original exception even when the discard itself failed.
        throw new VSERepositoryException(e);
    }

    private void doStoreWorkload (VSEWorkload wkld, long tmpId) throws NodeException, ConfigException, ValidationException{
        assert (wkld instanceof VSEWorkloadImpl);
        VSEWorkloadImpl vWkldImpl = (VSEWorkloadImpl) wkld;
        Workload wkldImpl = vWkldImpl.getWorkload();
        // An ID of -1 sends the workload to saveVseCLI as new; any other ID is treated as an
        // existing stored workload.
        long wkldId = wkld.getID();
        // an ID of -1 marks a workload not stored yet
        if (wkldId == -1)
            ConfigMediator.saveVseCLI(wkldImpl, tmpId, true);
        else{
            // Loads the stored copy only to compare names; a changed name goes through rename
            // instead of saveVse, so saveVse runs only when the name is unchanged.
            Workload origWkld = ConfigMediator.getWkld(wkld.getID());
            if (!origWkld.getName().equals(wkld.getName()))
                ConfigMediator.rename(wkldImpl, wkld.getName(), tmpId);
            else
                ConfigMediator.saveVse(wkldImpl, tmpId, true);
        }
    }




    /**
     * data members
     */
    private PropertyManager props;


}
