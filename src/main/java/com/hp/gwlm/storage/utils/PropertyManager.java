package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

/**
 * This class is responsible for handling the properties
 * that are needed for the storage component.
 */
public class PropertyManager {

	private Map props;
	private String savedPropFile;
		
	/**
	 * These are the only values typeToProp accepts; any other int throws IllegalArgumentException.
	 */
	public static final int DB_GWLM = 1;
	public static final int DB_PSQL = 2;

	/* GWLM - Storage property key strings */
	private static final String PROP_DB_CACHE  = "com.hp.gwlm.cms.cachesize";
	private static final String PROP_DB_DRIVER = "com.hp.gwlm.storage.db.driver";
	/**
	 * Keys are built as prefix + type + suffix. For example "com.hp.gwlm.storage.db." + "gwlm." +
	 * "url" gives "com.hp.gwlm.storage.db.gwlm.url".
	 */
	private static final String PROP_DB        = "com.hp.gwlm.storage.db.";

	/* GWLM - Storage Suffix strings */
	private static final String GWLM   = "gwlm.";
	private static final String PSQL   = "pgsql.";  
	private static final String URL    = "url";
	private static final String NAME   = "name";
	private static final String USER   = "user";
	private static final String PASS   = "pass";

	
  /**
   * Default constructor, reads the CMS properties file.
   */
  public PropertyManager() throws PropertyException {

	  initialize(Utils.getGwlmCMSProperties());
  }


  /**
   * Alternative constructor, which can be used to specify the properties file.
   */
  public PropertyManager(String cfg) throws PropertyException {
	  initialize(cfg);
  }


  public String getCMSCachesize() throws PropertyException {
	  return get(PROP_DB_CACHE);
  }

  public String getDBURL(int which) throws PropertyException {
	  return get(PROP_DB + typeToProp(which) + URL);
  }

  public String getDBName(int which) throws PropertyException {
	  return get(PROP_DB + typeToProp(which) + NAME);
  }

  public String getDBUser(int which) throws PropertyException {
	  return get(PROP_DB + typeToProp(which) + USER);
  }

  public String getDBPass(int which) throws PropertyException {
	  try {
		  return get(PROP_DB + typeToProp(which) + PASS);
	  }
	  catch (PropertyException e) {
		  // currently postgresql has no password.   
		  // If gwlm db doesnt have password,this will need to change.
		  if (which == DB_PSQL) return "";
		  else throw e;
	  }
  }

  public String getDBDriver() throws PropertyException {
	  return get(PROP_DB_DRIVER);
  }


// ----------------- private methods -----------------


  /**
   * Read in the properties from disk. 
   * WARNING: The paramater cfg is not the name if the properties file; 
   *          it is the path and name of file.
   */
  private void initialize(String cfg) throws PropertyException {
	  // Kept only so missing-property errors can name the file.
	  savedPropFile = cfg;
	  
	  props = new HashMap();
			  
	  PropertiesFile p = new PropertiesFile(System.getProperties(), cfg);
	  if (p.didLoadFail()) {
		  throw new PropertyException(MessageKey.STORAGE_BAD_FILE, new Object[] { cfg } );
	  }

	  String drvr = getProperty(p, PROP_DB_DRIVER);
	  props.put(PROP_DB_DRIVER, drvr);

	  String newProp = getProperty(p,PROP_DB_CACHE);
	  props.put(PROP_DB_CACHE, newProp);

	  newProp = getProperty(p,PROP_DB+GWLM+URL);
	  props.put(PROP_DB+GWLM+URL, newProp);

	  newProp = getProperty(p,PROP_DB+GWLM+NAME);
	  props.put(PROP_DB+GWLM+NAME, newProp);

	  newProp = getProperty(p,PROP_DB+GWLM+USER);
	  props.put(PROP_DB+GWLM+USER, newProp);

	  // The gwlm password comes from a separate base64 file rather than the properties file or
	  // system properties. If that file cannot be read or decoded, construction fails even when
	  // only the pgsql settings are wanted.
	  newProp = decode(Utils.getGwlmDBPasswordFile());
	  props.put(PROP_DB+GWLM+PASS, newProp);


	  newProp = getProperty(p,PROP_DB+PSQL+URL);
	  props.put(PROP_DB+PSQL+URL, newProp);

	  newProp = getProperty(p,PROP_DB+PSQL+NAME);
	  props.put(PROP_DB+PSQL+NAME, newProp);

	  newProp = getProperty(p,PROP_DB+PSQL+USER);
	  props.put(PROP_DB+PSQL+USER, newProp);

	  // A blank pgsql password is stored as the empty string, which getDBPass turns into ""
	  // instead of an error.
	  newProp = getProperty(p,PROP_DB+PSQL+PASS);
	  props.put(PROP_DB+PSQL+PASS, newProp);

  }

  /**
   * Given one of the PROP strings, get the value either from the system properties or
   * from the loaded properties file. If not found anywhere, return empty string.
   */
  private String getProperty(PropertiesFile p, String prop) {
	  // A system property overrides the file. If neither has a value the result is the empty
	  // string, and get then reports the key as missing.
	  if (System.getProperty(prop) != null) {
		  return System.getProperty(prop);
	  }
	  else if (p.getProperty(prop) != null) {
		  return p.getProperty(prop);
	  }
	  return "";
  }

  /**
   * Reads the base64-encoded password from the first line
   * of the given file and decodes it.
   */
  private String decode(String passwordFile) throws PropertyException {
	  
	  BufferedReader inputReader = null;
	  String encodedPassword;
	  String password = "";
	  Base64 base64Decoder; 
	  byte[] encodedBytes;
	  byte[] decodedBytes;  
	  
	  try {
		  inputReader = new BufferedReader(new FileReader(passwordFile));   
		  // Only the first line of the file is read; anything after it is ignored.
		  encodedPassword = inputReader.readLine(); 
		  // getBytes and new String below both use the platform default charset.
		  encodedBytes = encodedPassword.getBytes();
		  base64Decoder = new Base64();
		  decodedBytes = base64Decoder.decode(encodedBytes); 
		  password = new String(decodedBytes);
	  }
	  catch (IOException e) {
		  throw new PropertyException(MessageKey.STORAGE_BAD_PASS, new Object[] {e.getMessage()} );
	  }
	  catch (DecoderException e) {
		  throw new PropertyException(MessageKey.STORAGE_BAD_PASS, new Object[] {e.getMessage()});
	  }
	  finally {
		  // Runs on success and on failure; inputReader is still null if opening the file failed.
		  Utils.closeNoThrow(inputReader);
	  }
	  		  
	  return password;
  }
  
  /**
   * Convert type int to a string to be used as part of the PROP strings.
   */
  private static String typeToProp(int which) {
	  String tmp;
	  switch (which) {
	  case DB_GWLM:
		  tmp = GWLM;
          break;
	  case DB_PSQL:
		  tmp = PSQL;
		  break;
	  default:
		  throw new IllegalArgumentException("invalid db type "+which);
	  }
	  return tmp;
  }

  /**
   * Get a specific property from the properties file.
   */
  private String get(String key) throws PropertyException {

    String tmp = (String) props.get(key);
	// An empty value counts as missing, same as an absent one. The error names both the key and
	// the file it was expected in.
	if (tmp==null || tmp.length() == 0) {
		throw new PropertyException(MessageKey.STORAGE_PROPERTY_MISSING, new Object[] { key, savedPropFile } );
	}
    return tmp;
  }

}
