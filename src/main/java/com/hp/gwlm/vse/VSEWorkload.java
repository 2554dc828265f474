/*
 * Describes a workload as the VSE layer sees it: ID and UUID, host, name and description, users,
 * applications with alternative names, three type flags, and read-only views of deployment state,
 * policies and compartment. Getters that may consult the repository declare
 * VSERepositoryException, while plain property getters and setters do not. Page URLs come from
 * VSEActions.
 */
package com.hp.gwlm.vse;

public interface VSEWorkload  extends VSEActions {

    public long getID();

    public String getUUID() throws VSERepositoryException;
    public void setUUID(String uuid);

    public String getName();
    public void setName(String vseName);

    public String getHostname() throws VSERepositoryException;
    public void setHostname(String vseComputeHostname);

    public String getDescription();
    public void setDescription(String vseDescription);

    public boolean isDeployed() throws VSERepositoryException;

    public  boolean isManagedByGwlm() throws VSERepositoryException;
    
    public boolean isWholeOS(); 
    public boolean isVMGuest(); 
    public boolean isOther(); 
    public void setIsWholeOS(boolean isWholeOS); 
    public void setIsVMGuest(boolean isVMGuest); 
    public void setIsOther(boolean isOther); 
    /**
     * users/appls
     */
    public void addUser(String userName);
    public void removeUser(String userName);

    /**
     * Alternative names travel with the application name both when adding and when removing;
     * listAppAltNames returns them for a given application name.
     */
    public void addApplication(String applName, String[] altAppNames) throws VSERepositoryException;
    public void removeApplication(String applName, String[] altAppNames) throws VSERepositoryException;

	public String [] listUsers();
	public String [] listApplications();
	public String [] listAppAltNames(String applName);

    /**
     * for the topology interface to snag stuff
     */
    public VSEPolicy [] listPolicies() throws VSERepositoryException;

    public String getCompartmentType() throws VSERepositoryException;

    public String getCompartmentNativeID() throws VSERepositoryException;


}
