package com.hp.gwlm.node;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.SecurityPort;
import com.hp.gwlm.util.Utils;

/**
 * Read the agent (node manager) port from the agent properties file
 */
public class NodePort extends SecurityPort
{
    // Default GWLM agent port
    public static final int DEFAULT_PORT = 9617;

    // Property specifying GWLM agent port
    public static final String PORT_PROPERTY =
        "com.hp.gwlm.node.port";

    private String propsFile;

    // This is static and read in exactly once.
    private static int port = -1;

    public NodePort() {
        this.propsFile = Utils.getGwlmNodeProperties();
    }

    public int get()
        throws PropertyException
    {
        return getPort(propsFile);
    }

    private static synchronized int getPort(String propsFile)
    throws PropertyException
    {
        // The port is read once per JVM. Later calls, even from an instance with another
        // properties file, return the first value read.
        if (port < 0)
        {
            port = getPortInternal(propsFile, PORT_PROPERTY, DEFAULT_PORT);
        }
        return port;
    }
}
