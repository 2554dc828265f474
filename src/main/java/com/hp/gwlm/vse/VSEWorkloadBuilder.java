/*
 * Collects workload fields through static chained calls that all write into one builder per
 * thread, then create() turns them into a VSEWorkload. create() copies the name, description,
 * hostname, users and applications into a new Workload, resets the builder and wraps the result in
 * VSEWorkloadImpl. All calls for one workload must run on the same thread and end with create().
 * Values set but never followed by a successful create() carry over into the next workload built
 * on that thread.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.Workload;

import java.util.ArrayList;
import java.util.Collection;

public class VSEWorkloadBuilder{

    /**
     * each thread builds its own workload
     */
    private static ThreadLocal builders = new ThreadLocal(){
        // Each thread gets its own fresh builder the first time it calls get, so threads never see
        // each other's fields.
        protected Object initialValue(){ return new VSEWorkloadBuilder();}
    };

    private String name = "";
    private String desc = "";
    private String host = "";
    private Collection users = new ArrayList();
    private Collection appls = new ArrayList();

    public static VSEWorkloadBuilder setName(String aName){
        // Every static setter fetches the current thread's builder and returns it, so chained
        // calls such as setName("a").setHostname("h") still update that same thread-local builder.
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        builder.name = aName;
        return builder;
    }

    public static VSEWorkloadBuilder setDescription(String aDesc){
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        builder.desc = aDesc;
        return builder;
    }
    
    public static VSEWorkloadBuilder setHostname(String aHost){
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        builder.host = aHost;
        return builder;
    }
        
    public static VSEWorkloadBuilder addUser(String aUser){
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        // Users accumulate in insertion order; adding the same name twice keeps both entries.
        builder.users.add(aUser);
        return builder;
    }
    
    public static VSEWorkloadBuilder addApplication(String appl) throws VSERepositoryException{
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        try{
            // Passes null alternate names; if the Application constructor throws GwlmException,
            // nothing is added and the error is rethrown wrapped.
            builder.appls.add(new Application(appl, null));
        }catch (GwlmException e){
            throw new VSERepositoryException(e);
        }
        return builder;
    }

    public static VSEWorkloadBuilder addApplication(String appl, String [] altNames) throws VSERepositoryException{
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
          try{
            builder.appls.add(new Application(appl, altNames));
        }catch (GwlmException e){
            throw new VSERepositoryException(e);
        }
        return builder;
    }
    
    public static VSEWorkload create() throws IllegalArgumentException{
        VSEWorkloadBuilder builder = (VSEWorkloadBuilder) builders.get();
        // An empty name is rejected before anything is reset, so every field set so far stays in
        // place for a retry.
        if (builder.name.equals(""))
            throw new IllegalArgumentException("Name must be specified.");
        
        Workload wkld = new Workload(builder.name);
        wkld.setHostname(builder.host);
        wkld.setDescription(builder.desc);
        // Copies the lists into arrays in insertion order, so later changes to the builder do not
        // reach this workload.
        wkld.addUser((String[])builder.users.toArray(new String[builder.users.size()]));
        wkld.addApplication((Application[])builder.appls.toArray(new Application[builder.appls.size()]));

        /**
         * reset the builder state for the next workload
         */
        builder.name = "";
        // New lists replace the old ones, and the string fields return to "", so the next workload
        // on this thread starts empty.
        builder.desc = "";
        builder.host = "";
        builder.users = new ArrayList();
        builder.appls = new ArrayList();

        VSEWorkload aWkld = new VSEWorkloadImpl(wkld);
        return aWkld;
    }

}
