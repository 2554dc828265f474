/*
 * Resolves and deduplicates host names, runs Discovery over them, and rejects results that are
 * empty, span several roots, or contain no container types usable under the requested deployment
 * options. discover must run first, because it stores discoTree and allowedContainerTypes, which
 * getUIWorkload, isAvailableContainerType and isAllowedIcap read. getUIWorkload uses the nested
 * CompartmentCollector visitor to gather the manageable containers of one host, then builds a
 * default UiWorkload from the host's repository workloads and those containers.
 */
package com.hp.gwlm.ui.configure;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.ui.res.GuiMessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

public class UiWorkloadDiscovery {

    /**
     * Discovery result; it is reset at the start of each discover call, and a valid result has
     * exactly one root.
     */
    private MultiwayTree discoTree[] = null;
    
    /**
     * Filled only when nested partitions are disabled; getUIWorkload treats null as "allow every
     * collected type".
     */
    private ArrayList allowedContainerTypes = null;

    private static final BasicResource GRANULARITY 
        = ContainerTypes.getGranularity("fss");
    private static final String DEFAULT_FSS 
        = ContainerTypes.getDefaultNativeID("fss");
    private static final String DEFAULT_PSET
        = ContainerTypes.getDefaultNativeID("pset");

    public UiWorkloadDiscovery(){ 
    }
    
    public Collection discover(Collection origHostList, String[] hosts, 
        String containerType, String virtOS) throws GwlmException{
        // Cleared first so that a failed discovery does not leave the previous tree for later
        // calls.
        discoTree = null;

        String[] hArr = new String[origHostList.size()];
        String siMsg = "";
        int q = 0;

        // Each name is replaced by its canonical host name, or kept as given if it cannot be
        // resolved; siMsg collects the results, separated by spaces, for error messages.
        for (Iterator it=origHostList.iterator(); it.hasNext(); ){
            String h = (String) it.next();
            try { 
                hArr[q] = new String(lookupHost(h));
            } catch (UnknownHostException ex) {
                // if host not found we use given name
                hArr[q] = new String(h);
            }
            siMsg = siMsg + hArr[q] + " ";
            q++;
        }
        
	    // filter duplicates from the hostname array
        ArrayList hl = new ArrayList();
        // Keeps the first occurrence in order, so two inputs that resolve to the same canonical
        // name, such as "localhost" and the machine's own name, appear once.
        for (int iL=0; iL<hArr.length; iL++){
            if (!hl.contains(hArr[iL])){
                hl.add(hArr[iL]);
            }
        }

        // merge given hosts list with servers parsed from URIs of SD
        String[] cList = new String[hl.size() + (hosts.length)];
        hl.toArray(cList);
        int d2 = hl.size();
        for (int iH=0; iH<hosts.length; iH++){
            cList[d2+iH] = hosts[iH];
        }
		
        // Search discovery tree
        try { 
            // A GwlmException passes through unchanged; any other failure is logged and wrapped
            // with the host list.
            Discovery dis = new Discovery(cList);
            discoTree = dis.get();
        } catch (GwlmException e) {
            throw e;
        } catch (Exception e ){
            Log.log(Level.WARNING, e);
            throw new GwlmException(MessageKey.SRDEDIT_DISCO_ERR,
                new Object[]{UiUtils.getMessage(e), siMsg});
        }

        if ((discoTree==null) || (discoTree.length==0) 
            || (!hasManagableContainers())){
			throw new GwlmException(MessageKey.GUI_DISCO_ERR, 
                new Object[]{siMsg});
        }
		
        // More than one root means the hosts could not be combined, and the message lists each
        // root's host name.
        if (discoTree.length > 1){
            // build hostlist to be displayed in next error messages
            String tServers ="";
            for(int zz=0; zz<discoTree.length;zz++){
                 if(!(tServers.length()==0)) {
                     tServers = tServers + " ";
                 }
                ContainerDescriptor om=(ContainerDescriptor)
                    discoTree[zz].getUserObject();
                tServers = tServers + om.getHostName();
            }
            throw(new GwlmException(MessageKey.VSE_EMPTY_MESSAGE,
                new Object[]{Utils.getGUIMessageText
                    (GuiMessageKey.GUI_DISCO_INCOMPATIBLE, 
                    new Object[]{tServers})}));
        }
                
        // Without nested partitions, the usable types are narrowed by containerType and virtOS. An
        // empty result with no requested type gives the generic error for one host or the
        // incompatibility message for several; a requested type gives the type-specific error.
        if (!UiUtils.isNestedPartitionsEnabled()){
            allowedContainerTypes = UiUtils.getManageableContainerTypes
				(cList, discoTree, containerType, virtOS);
            
            if (allowedContainerTypes == null 
                || allowedContainerTypes.size()==0){
                // Disco ok but res. depl. options are wrong => report problem
                if (containerType == null){
                    
                    // standard msg which reports that estimate failed in all containers
                    if (cList.length == 1) {
                        throw (new GwlmException(MessageKey.GUI_DISCO_ERR,
                            new Object[]{siMsg}));
                    }
                    
                    //special msg which reports that candidates ALL do not match RDO
                    throw (new GwlmException(MessageKey.VSE_EMPTY_MESSAGE,
                        new Object[]{Utils.getGUIMessageText
                            (GuiMessageKey.GUI_DISCO_INCOMPATIBLE, 
                            new Object[]{siMsg})}));
                }
                
                if(containerType!=null){
					throw new GwlmException(MessageKey.GUI_DISCO_TYPE_ERR,
						new Object[]{containerType, siMsg});
                } 
			}
		}
		
        // Returns the resolved, deduplicated list, which excludes the extra hosts array.
        return  hl;
    }

	/**
	 * Accepts exactly five types; "os" is not among them, so whole-OS container nodes are never
	 * collected.
	 */
	public static boolean isManagableContainer(String cdType){
		if (cdType.equals("npar")){
			return true;
		}else if (cdType.equals("vpar")){
			return true;
		}else if (cdType.equals("pset")){
			return true;
		}else if (cdType.equals("fss")){
			return true;
		}else if (cdType.equals("hpvm")){
			return true;
        } else {
			return false;
		}
	}

	public boolean isAvailableContainerType(String type) {
		return UiUtils.isAvailableContainerType(discoTree, type); 
	}
	
	public boolean isAllowedIcap(){
		return UiUtils.isAllowedIcap(discoTree);
	}
	private boolean hasManagableContainers(){
        if (isAvailableContainerType("npar")){
            return true;
        }else if (isAvailableContainerType("vpar")){
            return true;
        }else if (isAvailableContainerType("hpvm")){
            return true;
        }else if (isAvailableContainerType("pset")){
            return true;
        }else if (isAvailableContainerType("fss")){
            return true;
        } else {
            return false;
        }
	}
	
	/**
	 * Fails when the host has no manageable containers, or when multiple OSs are not supported and
	 * one of its containers is already managed.
	 */
	public UiWorkload getUIWorkload(String cdHost, boolean multipleOSsSupported) 
        throws GwlmException {

        CompartmentCollector cCollector = new CompartmentCollector(cdHost, discoTree);
        
        if(cCollector.getCompartments().size() == 0){
			// error
			// Found nothing for host: {0}
			throw new GwlmException(MessageKey.SRDEDIT_FOUND_NOTHING,
				new Object[]{cdHost});
        }
		
		if((!multipleOSsSupported) && (cCollector.getManagedCd() != null)){
			// error
			// a container on this host is already managed
			throw new GwlmException(MessageKey.SRDEDIT_ALREADY_MANAGED,
				new Object[]{ cCollector.getManagedCd().getType() + " (" + 
							  cCollector.getManagedCd().getName() + ")",  
							  cdHost});
        }	
		
        UiWorkload uiWorkload = new UiWorkload( null, null );
		uiWorkload.setDefault();
        
        // Candidate workloads must be loaded before the first enableType, because that call makes
        // the first cd primary and, since the workload is default, searches those candidates.
        cCollector.addPotentialWorkloads(cdHost, uiWorkload);

        if (UiUtils.isNestedPartitionsEnabled()){
            for (Iterator cit = cCollector.getCompartments().iterator(); 
                cit.hasNext(); ){
                ContainerDescriptor cd = (ContainerDescriptor) cit.next();
                uiWorkload.enableType(cd);
            }
        } else {
            // only manageable containers for specific RDO are attached
            for (Iterator cit = cCollector.getCompartments().iterator(); 
                cit.hasNext(); ){
                ContainerDescriptor cd = (ContainerDescriptor) cit.next();
                // A null filter means discover ran with nested partitions enabled or has not set
                // it, so every collected cd is attached.
                if (allowedContainerTypes == null || allowedContainerTypes.contains(cd.getType())){
                    // dont add potential containers which are not allowed by RDO
                    Log.finer("  Importing potential cd: "+cd.getName()+
                              " t: "+cd.getType());
                    uiWorkload.enableType(cd);
                }        
            }
        }
        
		return uiWorkload;
    }

    /**
     * The constructor walks the whole discovery tree at once, so the getters are ready as soon as
     * it returns.
     */
    public static class CompartmentCollector implements UiUtils.CdTreeVisitor {
        
        private boolean foundNpar = false;
        private boolean foundVpar = false;
        private int fssCompartmentCount;
        private ArrayList compartments;
        private String host;
		/**
		 * Holds the last managed cd visited, or null if the host has none.
		 */
		private ContainerDescriptor managedCd;
        private ContainerDescriptor defaultContainer;
        
        public CompartmentCollector(String cdHost, MultiwayTree tree[]){
            host = cdHost;
            compartments = new ArrayList();
            UiUtils.visitCdTree(tree, this);
            
            // When a host shows both npar and vpar containers, the npar ones are dropped and the
            // vpar ones kept.
            if(foundNpar && foundVpar){
				deleteCompartments("npar");
            }
            if(fssCompartmentCount > 0){
				fixDefaultFssContainer();
            }
        }
        
        // moves the fss cds to the end of the list, letting UiUtils.hideFSS0 filter them
        private void fixDefaultFssContainer(){
            int i=0;
            // The array size matches exactly, because visitCD counts every fss cd it adds and
            // deleteCompartments removes only npar ones.
            ContainerDescriptor arr[] = new ContainerDescriptor[fssCompartmentCount];

            for (Iterator it = compartments.iterator(); it.hasNext();){
                ContainerDescriptor cd = ((ContainerDescriptor)it.next());
                if("fss".equals(cd.getType())){
                    arr[i++] = cd;
                    it.remove();
                }
            }
            
            ContainerDescriptor bigarr[][] = new ContainerDescriptor[1][];
            bigarr[0] = arr;
            UiUtils.hideFSS0(bigarr);
            
            // The row is read back because hideFSS0 may replace it, and only the cds left in it
            // are appended to the end of the list.
            arr = bigarr[0];
            
            for(int x=0; x < arr.length ; x++){
                compartments.add( arr[x] );
            }
        }
        
        private void deleteCompartments(String containerType){
            // delete all cds of the given type
			Iterator it = compartments.iterator();
			while(it.hasNext()){
				ContainerDescriptor cd = (ContainerDescriptor) it.next();
				if(containerType.equals(cd.getType())){
					it.remove();
				}
			}
        }
        
        // visitor callback from UiUtils.visitCdTree
        public boolean visitCD(ContainerDescriptor cd) {
            
            // Host matching is an exact string comparison with the cd's host name.
            if ( 
                (host.equals(cd.getHostName()))
                &&
                (UiWorkloadDiscovery.isManagableContainer(cd.getType())))
            {
                compartments.add(cd);
                
                if(defaultContainer == null){
                    defaultContainer = cd;
                }
                if(cd.isManaged()) { 
                    managedCd = cd;
                }
                
                if("fss".equals(cd.getType())){
                    fssCompartmentCount++;
                }
                
                if( "npar".equals(cd.getType()) ) {
                    foundNpar = true;
                }
                
                if( "vpar".equals(cd.getType()) ) {
                    foundVpar = true;
                }
                
            }

            return false;
        }
        
        public ArrayList getCompartments(){
            return compartments;
        }
        
        public ContainerDescriptor getManagedCd(){
            return managedCd;
        }
        
        public void addPotentialWorkloads(String cdHost, UiWorkload uiWorkload)
            throws ConfigException {
            // Repository failures surface as ConfigException to the caller of getUIWorkload.
            Workload[] wklds = ConfigMediator.getWklds(cdHost);
            for (int i = 0; i < wklds.length; i++)
            {
                Workload workload = wklds[i];
                uiWorkload.addPotentialWorkload(workload);
            }
        }
    }    

    public static String lookupHost(String host) throws UnknownHostException {
        InetAddress addr;
        
        // "localhost" is resolved through the local machine's own address, so the canonical name
        // is the machine's name rather than the loopback name; the canonical lookup may return the
        // address text when reverse resolution fails.
        if(host.equals("localhost")) {
            addr = InetAddress.getLocalHost();
        } else {
            addr = InetAddress.getByName(host);
        }
        return(addr.getCanonicalHostName());

    }
    public MultiwayTree[] getDiscoTree() {
        return discoTree;
    }
    
}
