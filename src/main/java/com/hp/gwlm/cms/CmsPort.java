package com.hp.gwlm.cms;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.SecurityPort;
import com.hp.gwlm.util.Utils;

/**
 * Read the CMS port from the properties file 
 */
public class CmsPort extends SecurityPort
{
    // Default GWLM port
    public static final int DEFAULT_PORT = 9618;

    // Property specifying GWLM port
    public static final String PORT_PROPERTY =
        "com.hp.gwlm.cms.port";
    
    private String propsFile;
    
    // This is static and read in exactly once.
    private static int port = -1;

    public CmsPort() {
        this(Utils.getGwlmCMSProperties());
    }
    
    public CmsPort(String propsFile)
    {
        this.propsFile = propsFile;
    }
    
    public int get()
        throws PropertyException
    {
        return getPort(propsFile);
    }

    // For unit tests
    static void setPortForUnitTest(int n)
    {
        port = n;
    }
    
    /**
     * Synchronized so that concurrent first calls read the properties only once.
     */
    private static synchronized int getPort(String propsFile)
    throws PropertyException
    {
        // -1 means not read yet. After the first read, every instance returns that port whatever
        // propsFile it was built with.
        if (port < 0)
        {
            port = getPortInternal(propsFile, PORT_PROPERTY, DEFAULT_PORT);        
        }
        return port;
    }
}
