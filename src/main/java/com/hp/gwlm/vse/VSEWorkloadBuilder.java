/*
 * Assembles a new, not yet stored workload through chained static calls. Every setter writes a
 * static field and returns the single shared instance, so calls like setName("web").addUser("u1")
 * chain. create copies the collected values into a Workload, resets the fields and wraps the
 * result as a VSEWorkload. Because the state is static, all callers share one pending workload,
 * and values set by one caller go into the next create from any caller.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.Workload;

import java.util.ArrayList;
import java.util.Collection;

public class VSEWorkloadBuilder{

    /**
     * The instance holds no state of its own; it only lets the static calls be chained.
     */
    private static VSEWorkloadBuilder builder;
    static{ builder = new VSEWorkloadBuilder();}

    private static String name = "";
    private static String desc = "";
    private static String host = "";
    private static Collection users = new ArrayList();
    private static Collection appls = new ArrayList();

    public static VSEWorkloadBuilder setName(String aName){
        name = aName;
        return builder;
    }

    public static VSEWorkloadBuilder setDescription(String aDesc){
        desc = aDesc;
        return builder;
    }
    
    public static VSEWorkloadBuilder setHostname(String aHost){
        host = aHost;
        return builder;
    }
        
    public static VSEWorkloadBuilder addUser(String aUser){
        users.add(aUser);
        return builder;
    }
    
    /**
     * If the Application constructor rejects the name, a VSERepositoryException is thrown and
     * nothing is added. This one-argument form passes null alternative names.
     */
    public static VSEWorkloadBuilder addApplication(String appl) throws VSERepositoryException{
        try{
            appls.add(new Application(appl, null));
        }catch (GwlmException e){
            throw new VSERepositoryException(e);
        }
        return builder;
    }

    public static VSEWorkloadBuilder addApplication(String appl, String [] altNames) throws VSERepositoryException{
          try{
            appls.add(new Application(appl, altNames));
        }catch (GwlmException e){
            throw new VSERepositoryException(e);
        }
        return builder;
    }
    
    public static VSEWorkload create() throws IllegalArgumentException{
        // An empty name throws before the reset below, so users and applications gathered so far
        // stay pending for the next attempt.
        if (name.equals(""))
            throw new IllegalArgumentException("Name must be specified.");
        
        Workload wkld = new Workload(name);
        wkld.setHostname(host);
        wkld.setDescription(desc);
        // Users and applications are handed over as arrays, in the order they were collected.
        wkld.addUser((String[])users.toArray(new String[users.size()]));
        wkld.addApplication((Application[])appls.toArray(new Application[appls.size()]));

        /**
         * reset the builder state for the next workload
         */
        name = "";
        desc = "";
        host = "";
        // New lists replace the old ones, and the arrays given to the Workload were already copied
        // out by toArray.
        users = new ArrayList();
        appls = new ArrayList();

        VSEWorkload aWkld = new VSEWorkloadImpl(wkld);
        return aWkld;
    }

}
