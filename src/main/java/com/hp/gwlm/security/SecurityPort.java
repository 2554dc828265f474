package com.hp.gwlm.security;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.PropertiesFile;

/**
 * The port of an RMI registry that Security binds to or looks up in.
 * Subclasses (CmsPort, NodePort) read it from a gWLM properties file.
 */
public abstract class SecurityPort {

    /**
     * @return the port number
     * @throws PropertyException if the configured port is not valid
     */
    public abstract int get() throws PropertyException;

    /**
     * Read a port number from a properties file.
     *
     * @param propsFile path of the properties file
     * @param property name of the property holding the port
     * @param defaultPort port used when the file or the property is missing
     * @return the port number
     * @throws PropertyException if the property is not a valid port number
     */
    protected static int getPortInternal(String propsFile, String property,
                                         int defaultPort)
        throws PropertyException
    {
        PropertiesFile props = new PropertiesFile(propsFile);
        String value = props.getProperty(property);
        // A blank or whitespace-only value counts as unset and gives the default port.
        if (value == null || value.trim().length() == 0) {
            return defaultPort;
        }

        int port;
        try {
            // Trimmed, so " 19618 " parses as 19618.
            port = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // The message shows the raw, untrimmed value.
            throw new PropertyException(MessageKey.INVALID_PROPERTY_VALUE,
                                        new Object[] {property, value}, e);
        }
        // Only 1..65535 is accepted; 0 is rejected even though RMI would read it as an anonymous
        // port.
        if (port <= 0 || port > 65535) {
            throw new PropertyException(MessageKey.INVALID_PROPERTY_VALUE,
                                        new Object[] {property, value});
        }
        return port;
    }
}
