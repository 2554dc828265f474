/*
 * Base class for CMS remote objects: reads one shared CMS port once when the class loads and
 * passes it to every instance's superclass constructor.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.util.Log;

import java.rmi.RemoteException;

public class GwlmCmsRemoteObject extends GwlmUnicastRemoteObject {
    
    private static int cmsPort = -1;
    static {
        // If the port property cannot be read, the error is logged and the JVM exits with status
        // 1.
        try {
            cmsPort = new CmsPort().get();
        }
        catch (PropertyException e) {
            Log.severe(e.getMessage());
            System.exit(1);
        }
    }
    
    public GwlmCmsRemoteObject()
        throws RemoteException
    {
        super(cmsPort);
    }
}
