package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of the delete command. Removes policies, workloads,
 * and resource domains from the gwlm environment.  The delete command
 * follows the following conventions :</br>
 * <ul>
 * <li> Use of an object not in the repository is an error and is reported
 * </ul>
 */
class DeleteCmd implements Cmd
{
  /**
   * Names are kept in the order given; duplicates are not removed.
   */
  private Vector policyVec=new Vector();
  private Vector workloadVec=new Vector();
  private Vector srdVec=new Vector();
  private boolean helpFlag=false;
  
  private static final String CMDNAME="delete";
  private static final String SYNTAX="delete "+
                                     "{--policy=<name> | --workload=<name> | --srd=<name>} [...]";
  static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
  private static final String HELPMSG = (USAGEMSG + NL + NL +
			   "  --policy=<name>               " +
			   Utils.getMessageText(MessageKey.CLI_HELP_DELETE_POL, null) + NL +
			   "  --workload=<name>             " +
			   Utils.getMessageText(MessageKey.CLI_HELP_DELETE_WKLD, null) + NL +
			   "  --srd=<name>                  " +
			   Utils.getMessageText(MessageKey.CLI_HELP_DELETE_SRD, null));

  
  public DeleteCmd(String[] argv) throws GwlmException {
    // The values 1, 2 and 3 only need to differ from 'h' and from each other for the switch below.
    LongOpt[] longOpts = {
	new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
	new LongOpt("policy", LongOpt.REQUIRED_ARGUMENT, null, 1),
	new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 2),
	new LongOpt("srd", LongOpt.REQUIRED_ARGUMENT, null, 3),
    };
    
    Getopt g = new Getopt(CMDNAME, argv, "h", longOpts);
    int c;
    boolean fail=false;
    String arg;
    
    while ((c = g.getopt()) != -1) {
      switch(c) {
        case 1: // policy
            arg=g.getOptarg();
            if (arg!=null)
            policyVec.add(arg);
        break;
        case 2: // workload
            arg=g.getOptarg();
            if (arg!=null)
              workloadVec.add(arg);
        break;
        case 3: // srd
            arg=g.getOptarg();
            if (arg!=null)
              srdVec.add(arg);
        break;
        case 'h': // help
            helpFlag=true;
        break;
        // A missing required argument or an unknown option reaches this branch.
        default: fail=true;
      }
    }
    if (policyVec.size() <= 0 && workloadVec.size() <= 0 && srdVec.size() <= 0)
      fail = true;

    // Getopt moves non-option words to the end, so after parsing, optind points at the command
    // word. For {"delete","--policy=p1"}, optind is 1 and 2-(1+1)=0, so there are no extra
    // operands.
    assert argv[g.getOptind()].equals(CMDNAME);
    if ((argv.length-(g.getOptind()+1)) != 0)
      fail=true;
    
    // --help suppresses every usage failure; execute then only prints the help text.
    if (fail && !helpFlag) {
        System.err.println(USAGEMSG);
	throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    }
  }
  
  public String setup() { return null; }

  public void execute() {
    if (helpFlag) {
      System.out.println(HELPMSG);
      return;
    }
    long claim = 0;
    Object[] rddArray=null, wklArray=null, polArray=null;
    String name;
    ArrayList tempList=new ArrayList();
    boolean errorFlag=false;
	
    // Lock the config
    claim = CliUtils.lockConfig("CLI delete");
	
    // Create an rdd array, lookup RDDs, and show any errors
    tempList.clear();
    Iterator it=srdVec.iterator();
    while(it.hasNext()) {
      name=(String) it.next();
      ResourceDomainDescriptor rdd = CliUtils.getRDD(name);
      if(rdd!=null)
        tempList.add(rdd);
      else {
	errorFlag=true;
        System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[]{name}));
      }
    }
        
    // The typed array passed to toArray is what makes the casts below valid.
    rddArray = tempList.toArray(new ResourceDomainDescriptor[0]);

    // Create a workload array, lookup workloads, and show any errors
    tempList.clear();
    it=workloadVec.iterator();
    while(it.hasNext()) {
      name=(String) it.next();
      Workload wld = CliUtils.getWL(name);
      if(wld!=null)
        tempList.add(wld);
      else {
	errorFlag=true;
        System.err.println(Utils.getMessageText(MessageKey.CLI_WKLD_NOT_FOUND, new Object[]{name}));
      }
    }
    wklArray = tempList.toArray(new Workload[0]);
    
    // Create a policy array, lookup policies, and show any errors
    tempList.clear();
    it=policyVec.iterator();
    while(it.hasNext()) {
      name=(String) it.next();
      PolicyDescriptor pd = CliUtils.getPD(name);
      if(pd!=null)
        tempList.add(pd);
      else {
	errorFlag=true;
        System.err.println(Utils.getMessageText(MessageKey.CLI_POL_NOT_FOUND, new Object[]{name}));
      }
    }
    polArray = tempList.toArray(new PolicyDescriptor[0]);
    
    // Every name is looked up before anything is removed, so one unknown name exits, discards the
    // session and deletes nothing.
    if (errorFlag)
	CliUtils.errExit(MessageKey.CLI_NONE_DELETED, null, claim);
	
    // Domains are removed first, then workloads, then policies. A kind that fails validation is
    // skipped, while the other kinds still run. The return values are not used.
    delete((ResourceDomainDescriptor[]) rddArray, claim);

    delete((Workload[]) wklArray, claim);

    delete((PolicyDescriptor[]) polArray, claim);
	
    // Unlock the config
    CliUtils.unlockConfig(claim);
  }

    /**
     * Utility method to remove and catch exceptions thrown when trying
     * to remove srds.
     * @return  the number of srds successfully removed   */
    private int delete(ResourceDomainDescriptor[] srdArray, long claim){
	// An empty array returns 0 without validating or printing.
	int numSelected= srdArray.length;
	if(numSelected==0)
	    return 0;

	// Check for validation problems, notify user and abort if necessary
	String cmdName = Utils.getMessageText(MessageKey.ERROR, null) + ": ";
	String[] err = UiUtils.validateRDDDelete(srdArray);
	if(err!=null && err.length>0){
	    // report errors, then return without deleting any
	    for (int i=0; i<err.length; i++)
		System.err.println(cmdName + err[i]);
	    System.out.println(Utils.getMessageText(MessageKey.CLI_NUM_SRD_DELETED, new Object[]{new Integer(0)}));
	    // -1 means validation blocked this kind and nothing of it was removed; 0 means none were
	    // selected.
	    return -1;
	}


	int count=0;
	for(int i=0; i<srdArray.length; i++){
	    // A failed removal is printed and the loop continues. The final message reports successes
	    // out of the number selected.
	    try{
		ConfigMediator.remove(srdArray[i], claim);
		count++;
	    } catch(Exception ce) {
		System.err.println(cmdName + UiUtils.getMessage(ce));
	    }
	}

	System.out.println(Utils.getMessageText(MessageKey.CLI_X_N_SRD_DELETED, 
	      new Object[]{new Integer(count), new Integer(numSelected)}));


	return count;
    }

    /**
     * Utility method to remove and catch exceptions thrown when trying
     * to remove workloads.
     * @return  the number of workloads successfully removed   */
    private int delete(Workload [] wklArray, long claim){
	int numSelected= wklArray.length;
	if(numSelected==0)
	    return 0;

	// Check for validation problems, notify user and abort if necessary
	String cmdName = Utils.getMessageText(MessageKey.ERROR, null) + ": ";
	String[] err = UiUtils.validateWorkloadDelete(wklArray);
	if(err!=null && err.length>0){
	    // report errors, then return without deleting any
	    for (int i=0; i<err.length; i++)
		System.err.println(cmdName + err[i]);
	    System.out.println(Utils.getMessageText(MessageKey.CLI_NUM_WKLD_DELETED, new Object[]{new Integer(0)}));
	    return -1;
	}

	
	int count=0;
	for(int i=0; i<wklArray.length; i++){
	    try{
		ConfigMediator.remove(wklArray[i], claim);
		count++;
	    } catch(Exception ce) {
		System.err.println(cmdName + UiUtils.getMessage(ce));
	    }
	}
	System.out.println(Utils.getMessageText(MessageKey.CLI_X_N_WKLD_DELETED, 
	      new Object[]{new Integer(count), new Integer(numSelected)}));
	return count;
    }

    /**
     * Utility method to remove and catch exceptions thrown when trying
     * to remove policies.
     * @return  the number of policies successfully removed   */
    private int delete(PolicyDescriptor[] polArray, long claim){
	int numSelected= polArray.length;
	if(numSelected==0)
	    return 0;

	// Check for validation problems, notify user and abort if necessary
	String cmdName = Utils.getMessageText(MessageKey.ERROR, null) + ": ";
	String[] err = UiUtils.validatePolicyDelete(polArray);
	if(err!=null && err.length>0){
	    // report errors, then return without deleting any
	    for (int i=0; i<err.length; i++)
		System.err.println(cmdName + err[i]);
	    System.out.println(Utils.getMessageText(MessageKey.CLI_NUM_POL_DELETED, new Object[]{new Integer(0)}));
	    return -1;
	}

	
	int count=0;
	for(int i=0; i<polArray.length; i++){
	    try{
		ConfigMediator.remove(polArray[i], claim);
		count++;
	    } catch(Exception ce) {
		System.err.println(cmdName + UiUtils.getMessage(ce));
	    }
	}
	System.out.println(Utils.getMessageText(MessageKey.CLI_X_N_POL_DELETED, new Object[]{new Integer(count), new Integer(numSelected)}));
	return count;
    }
}
