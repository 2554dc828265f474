/*
 * Static helpers: paths below an installation root that a system property can override, and
 * property lookup from three lazily cached properties files, where system properties take
 * precedence. It also formats message catalog text with MessageFormat, checks and repairs
 * identifiers, builds RMI URL strings and closes streams while logging instead of throwing.
 */
package com.hp.gwlm.util;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/*
	 * Groups of properties in different files
	 */
	public static final String AGENT = "agent";
	public static final String AGENT_CACHE = "agentCache";
	public static final String CMS = "CMS";

	/* WARNING: to be thread safe synchronize on (Utils.class) when */
	/* accessing these objects! */
	private static PropertiesFile propAgent = null;
	/**
	 * Each is created on first use in getGwlmProperty and then reused, so later edits to the file
	 * on disk are not seen.
	 */
	private static PropertiesFile propAgentCache = null;
	private static PropertiesFile propCMS = null;

	/**
	 * Read by isFileEnabled from the system properties first, then from the CMS properties file.
	 */
	private static final String PROP_CONF_TYPE = "com.hp.gwlm.repository.type";

    
    /**
     * Both bounds are inclusive in checkLegalIdentifier: lengths 1 through 256 pass.
     */
    public static final int UTILS_IDENT_MAX_LENGTH = 256;
    public static final int UTILS_IDENT_MIN_LENGTH = 1;
	
    /**
     * The class also excludes '|', so a leading '|' is not matched here; pAll still rejects it.
     */
    private static Pattern pFirst = Pattern.compile("^[^\\p{L}|\\p{N}]");
 
	/* matches any character that is not a letter, a number or one of
	 * ':', '_', '.', '-'
	 */
	private static Pattern pAll = Pattern.compile("[^\\p{L}\\p{N}:_.-]");

	
	/**
	 * These paths all sit below getGwlmEtc, so with com.hp.gwlm.root set to /tmp/g this one
	 * becomes /tmp/g/config.lck.
	 */
	public static String getCMSLockFile() {

		return Utils.getGwlmEtc() + "/config.lck";
	}
	
    public static String getGwlmDBPasswordFile() {

        return Utils.getGwlmEtc() + "/conf/datastore.properties";
    }
    
    
    public static String getGwlmCMSProperties() {

        return Utils.getGwlmEtc() + "/conf/gwlmcms.properties";
    }
    

    public static String getGwlmNodeProperties() {

        return Utils.getGwlmEtc() + "/conf/gwlmagent.properties";
    }

	
    public static String getGwlmNodeCacheProperties() {

        return Utils.getGwlmEtc() + "/cache.properties";
    }
    
    
	/*
	 * Explicitely setting System properties
	 * with "-D<name>=<value>" 
	 * will be the highest priority for getting
	 * the property value 
	 */

	public static String getGwlmProperty(String propertiesFile, String key)
			throws IllegalArgumentException, IOException {

		/* if property was set as -D<name>=<value> when starting java VM */
		String propValue = System.getProperty(key);
		// The system property is returned before the group is checked, so an unknown group name
		// only throws when the key is not set as a system property.
		if (propValue != null) {
			return propValue;
		}

		PropertiesFile p;

		// The class lock makes sure each group's file is loaded at most once, even with concurrent
		// first calls.
		synchronized (Utils.class) {

			// propertiesFile is one of the following:
			// AGENT | AGENT_CACHE | CMS
			if (AGENT.equals(propertiesFile)) {

				/* reading once is enough -> avoid multiple disc access */
				if (propAgent == null) {
					propAgent = new PropertiesFile(getGwlmNodeProperties());
				}

				p = propAgent;
				
			} else if (AGENT_CACHE.equals(propertiesFile)) {

				/* reading once is enough -> avoid multiple disc access */
				if (propAgentCache == null) {
					propAgentCache = new PropertiesFile(
							getGwlmNodeCacheProperties());
				}

				p = propAgentCache;

			} else if (CMS.equals(propertiesFile)) {

				/* reading once is enough -> avoid multiple disc access */
				if (propCMS == null) {
					propCMS = new PropertiesFile(getGwlmCMSProperties());
				}

				p = propCMS;

			} else {
				throw new IllegalArgumentException("Bad group \""
						+ propertiesFile + "\"");
			}

		}

		return p.getProperty(key);
	}

	/**
	 * Returns true if the repository type ("com.hp.gwlm.repository.type"
	 * as system property or in the CMS properties file) is "File".
	 */

	public static boolean isFileEnabled() {

		// Loads a fresh copy rather than the cached propCMS. If that load fails, the result is
		// false even when the system property says "File".
		PropertiesFile propCMS = new PropertiesFile(getGwlmCMSProperties());

		if (propCMS.didLoadFail()) {
			return false;
		}

		if (System.getProperty(PROP_CONF_TYPE) != null) {
			// The comparison is case-sensitive, so "file" gives false.
			return System.getProperty(PROP_CONF_TYPE).equals("File");
		} else {
			if(propCMS.getProperty(PROP_CONF_TYPE) != null) {
				return propCMS.getProperty(PROP_CONF_TYPE).equals("File");			    
		    } else {
				return false;
			}
		}

	}

	
	public static String getDate(String pattern, Date date){
		
		// A fixed en_US locale keeps month and day names independent of the default locale; a new
		// formatter is made per call because SimpleDateFormat is not thread-safe.
		Locale locale = new Locale("en","US");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
		return simpleDateFormat.format(date);
		
	}
	
	public static String makeRMIURL(String service, int port) {

		String localhost;
		try {
			// On host "alpha" with service "Foo" and port 1099 this yields "//alpha:1099/Foo"; if
			// the local host name cannot be resolved, "localhost" is used. The argument order
			// differs from the other two overloads.
			localhost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			localhost = "localhost";
		}
	
		return "//" + localhost + ":" + port + "/" + service;
	}

	
    public static String makeRMIURL(String host, String port, String service) {

        return "//" + host + ":" + port + "/" + service;
    }
	
	public static String makeRMIURL(String host, int port, String service) {

		return "//" + host + ":" + port + "/" + service;	
	}

	
	public static String customFormat(String pattern, double value) {
		
		// For example, pattern "0.00" and value 3.14159 give "3.14"; the separators follow the
		// default locale.
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
    }
   
	public static String getGwlmOpt() {
		
		return getGwlmRootProperty("/opt/gwlm");			
	}
	
	public static String getGwlmEtc() {
		
		return getGwlmRootProperty("/etc/opt/gwlm");		
	
	}
	
	public static String getGwlmVar() {
		
		return getGwlmRootProperty("/var/opt/gwlm");		
	}
	
	public static String getVSEVar() {
		
		return "/var/opt/vse";		
	
	}
	
	protected static final boolean ENABLE_GWLM_ROOT_PROPERTY = true;
    protected static final String GWLM_ROOT_PROPERTY = "com.hp.gwlm.root";

    /**
     * An unset or empty property falls back to defaultPath. A set root replaces opt, etc and var
     * alike: with /tmp/g, getGwlmOpt, getGwlmEtc and getGwlmVar all return /tmp/g. getVSEVar does
     * not use it.
     */
    protected static String getGwlmRootProperty(String defaultPath) {

        if (ENABLE_GWLM_ROOT_PROPERTY) {

            String rootPath = System.getProperty(GWLM_ROOT_PROPERTY);
            if (rootPath != null && rootPath.length() > 0) return rootPath;

        }

        return defaultPath;
    }
	

	public static String getMessageText(String bundleID, BundleKey key) {

		// The bundle is chosen for the default locale; a key missing from it makes getString throw
		// MissingResourceException.
		return ResourceBundle.getBundle(bundleID).getString(key.toString());
	}
	
	public static String getMessageText(GwlmCatMsg gwlmCatMsg) {
		
		String bundleID = "com.hp.gwlm.common.MessageCatalog";
	
		// The message's arguments fill the {0}, {1}, … placeholders of the catalog text.
		return MessageFormat.format(getMessageText(bundleID, gwlmCatMsg.getKey()), gwlmCatMsg.getArgs());
			
	}
		
	public static String getMessageText(BundleKey key, Object[] args) {
		
		String bundleID = "com.hp.gwlm.common.MessageCatalog";

	    return MessageFormat.format(getMessageText(bundleID, key), args);	
	
	}
	
	public static String getGUIMessageText(BundleKey key) {
		
	    String bundleID = "com.hp.gwlm.ui.res.GuiMessageCatalog"; 
		return getMessageText(bundleID, key);
		
	}
	
	public static String getGUIMessageText(BundleKey key, Object[] args) {
		
	    String bundleID = "com.hp.gwlm.ui.res.GuiMessageCatalog"; 

	    return MessageFormat.format(getMessageText(bundleID, key), args);	
	
	}



	public static String exceptionToMsg(Throwable e) {
		
		String name = e.getClass().getName();
		
		/* The message key is the fully qualified class name in upper case
		 * with '.' replaced by '_'. If no such key exists, the class name
		 * itself is returned.
		 */
		String methodName =
				name.toUpperCase().replaceAll("\\.","_");
		
		BundleKey m = null;
		
		String msg = "";
		
		try {					
			
		   // Either exception from the lookup or from formatting makes the result the plain class
		   // name.
		   m = BundleKey.lookup("com.hp.gwlm.common.MessageKey", methodName);
	       msg = getMessageText(m, null);
		   
		} catch (IllegalArgumentException e1) {
			msg = name;
		} catch (IllegalAccessException e2) {
			msg = name;
		}

		return msg;
	}
	
    /**
     * Returns null for a legal id, otherwise a localized message for the first failed check, in
     * the order too long, too short, bad first character, bad character. For example, "9abc" fails
     * the first-character check and "a b" fails on the space. A null id throws
     * NullPointerException.
     */
    public static String checkLegalIdentifier(String id) {

        if (id.length() > UTILS_IDENT_MAX_LENGTH) {
           
            return Utils.getMessageText(MessageKey.UTILS_IDENT_TOO_LONG, new Object[] {id, 
                    new Long(UTILS_IDENT_MAX_LENGTH) });
        }
            
            
        if (id.length() < UTILS_IDENT_MIN_LENGTH) {
            return Utils.getMessageText(MessageKey.UTILS_IDENT_TOO_SHORT, new Object[] { 
                   new Long(UTILS_IDENT_MIN_LENGTH) });
        }
            
        Matcher m = pFirst.matcher(id);
        if(m.find()) {
            return Utils.getMessageText(MessageKey.UTILS_IDENT_BAD_FIRST_CHAR, new Object[] {id});
        }
        
        m = pAll.matcher(id);
        if(m.find()) {
            return Utils.getMessageText(MessageKey.UTILS_IDENT_BAD_CHAR, new Object[] {id});          
        }
        
        return null;
    }
    

    
    /**
     * For example, "-my host" becomes "Xmy host" and then "Xmy_host". Length is not adjusted, so
     * an empty or over-long id stays illegal.
     */
    public static String legalizeIdentifier(String id) {
        
        /*
         * An illegal first character is replaced by 'X', every other
         * illegal character by '_'.
         */
        Matcher m = pFirst.matcher(id);
        String result = m.replaceFirst("X");
        m = pAll.matcher(result);
        return m.replaceAll("_");
    }
    
    public static String getOpenVMSexecPath(String sourcePath) {
        
        /*
         * Strips the leading '/' from a path below /SYS$SCRATCH/.
         */
        assert sourcePath.startsWith("/SYS$SCRATCH/");
        
        // For example, "/SYS$SCRATCH/a" gives "SYS$SCRATCH/a". The assert is only checked when
        // assertions are enabled.
        return sourcePath.substring(1);
    }

    
    public static int hashLong(long key) {
        // Folds the high 32 bits into the low ones, as Long.hashCode does; for example,
        // 0x100000001 gives 1 ^ 1 = 0.
        return (int)(key ^ (key >>> 32));
    }
    
    
    public static String stringifyCollection(Collection col) {
        StringBuffer sb = new StringBuffer();
        for(Iterator it = col.iterator(); it.hasNext();) {
            // Each element must be a String, otherwise a ClassCastException is thrown. Members are
            // joined by single spaces, and an empty collection gives "".
            String member = (String)it.next();
            
            if(sb.length() > 0) {
                sb.append(' ');
            }

            sb.append(member);
        }
        
        return sb.toString();
    }
    
    
    /**
     * A null reader is ignored. An IOException from close is logged at FINE and not rethrown; the
     * two overloads below do the same for streams.
     */
    public static void closeNoThrow(BufferedReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Log.log(Level.FINE, e);
        }
    }
    
    
    public static void closeNoThrow(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.log(Level.FINE, e);
        }
    }
    
    
    public static void closeNoThrow(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.log(Level.FINE, e);
        }
    }

}
