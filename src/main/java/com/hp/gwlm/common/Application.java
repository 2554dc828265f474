package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An Application, identified by a path and a set of alternative names.
 */
public class Application implements Serializable, Cloneable  {
    /**
     * Shared zero-length array, used as the toArray type and returned by getAltNames when there
     * are no names.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /** Path, see {@link #setPath(String)}. */
    private String path;
    /**Alternative names, see {@link #setAltNames(String[])} */
    private ArrayList altNames = new ArrayList();
    /**
     * Kept fixed so serialized Applications stay readable across builds.
     */
    private static final long serialVersionUID = -2219093909401111313L;

    /**
     * Verify that a path string is in proper form.
     * @param path The path to check.
     * @exception GwlmException Thrown if path is empty (length == 0).
     * @exception GwlmException Thrown if path does not start with 
     * the path separator character.
     */
    private void checkPath(String path) throws GwlmException {
        // A null path passes unchecked; hashCode and equals allow a null path.
        if (null == path) return;

        if (path.equals(""))
            throw new GwlmException(
                MessageKey.EMPTY_APPL_PATH);

        // The path must begin with the platform separator. indexOf is -1 when it is absent, or
        // greater than 0 when it comes later. On Unix "/abc/def" passes and "abc/def" fails.
        if (path.indexOf(System.getProperty("file.separator")) != 0)
            throw new GwlmException(MessageKey.INVALID_APPL_PATH,
                    new Object[] { 
                        System.getProperty("file.separator"), path});
    }

    /**
     * Verify that an alternative name is in proper form.
     * @param name The alternative name to check.
     * @exception GwlmException Thrown if name is empty (length == 0).
     * @exception GwlmException Thrown if name contains the path 
     * separator character.
     */
    private void checkAltName(String name) throws GwlmException {
	    // A null name passes unchecked and is stored as null.
	    if (null == name) return;

        if (name.equals(""))
            throw new GwlmException(MessageKey.EMPTY_APPL_ALT_NAME);

        // The separator is rejected anywhere in the name: "def" passes, "a/b" fails.
        if (name.indexOf(System.getProperty("file.separator")) != -1)
            throw new GwlmException(
                MessageKey.INVALID_APPL_ALT_NAME,
                new Object[] { 
                    System.getProperty("file.separator"), name});
    }

    /** Construct an Application.
     * @param path The path of the application, e.g. /abc/def.
     * @param altNames A string array of alternative names for the path.
     * @exception GwlmException Thrown if either the path or alternative
     * names array is not in proper form.
     */
    public Application(String path, String[] altNames)  throws GwlmException {
	    super();
        // The path is set first; an invalid path throws before any alt names are set.
        setPath(path);
        setAltNames(altNames);
    }

    /**
     * Set the path.
     * @param path The path, e.g. "/abc/def".
     * @exception GwlmException Thrown if path is empty (length == 0).
     * @exception GwlmException Thrown if path does not start with the
     * path separator character.
     * @see #getPath
     */
    public void setPath(String path) throws GwlmException {
        checkPath(path);
        this.path = path;
    }

    /**
     * Return the path.
     * @return The path.
     * @see #setPath(String)
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the alternative names.
     * @param altNames The alternative names.
     * @exception GwlmException Thrown if any alternative name contains
     * the path separator.
     * @exception GwlmException Thrown if any alternative name is empty
     * (length == 0).
     * @exception GwlmException Thrown if any alternative name appears 
     * more than once in the alternative names array.
     * @see #getAltNames
     */
    public void setAltNames(String[] altNames) throws GwlmException {
        // The old names are cleared first. After a failed call the list holds only the entries
        // that passed, and it is empty for null input.
        this.altNames.clear();
        if (null == altNames) return;
        ArrayList errors = new ArrayList();
        GwlmException rethrow = null; 
        // Every entry is checked rather than stopping at the first error. Duplicates are detected
        // only against names already accepted in this call.
        for (int ii = 0; ii < altNames.length; ++ii) {
            try {
                String altName = altNames[ii];
                checkAltName(altName);
                if (this.altNames.contains(altName))
                    throw new GwlmException(
                        MessageKey.DUPLICATE_APPL_ALT_NAME,
                        new Object[] { altName});
                this.altNames.add(altName);
            }
            catch (GwlmException e) {
                if (null == rethrow)
                    rethrow = e;
                // Falls back to toString when the exception has no localized message.
                if(e.getLocalizedMessage() != null)
                    errors.add(e.getLocalizedMessage());
                else
                    errors.add(e.toString());
            }
        }
        if (errors.size() > 0)
        {
            assert rethrow != null;
            // Uses the first error's key and args and attaches every message. For {"a", "a/b",
            // "a"} the names become ["a"], two messages are kept, and the key is
            // INVALID_APPL_ALT_NAME.
            throw new GwlmException(rethrow.getKey(), rethrow.getArgs(), 
                                    new ValidationException((String[]) errors.toArray(new String[errors.size()]), EMPTY_STRING_ARRAY));
        }
    }

    /**
     * Return the alternative names.
     * @return The alternative names.
     * @see #setAltNames(String[])
     */
    public String[] getAltNames() {
        // Returns a new array when names exist, so callers cannot change the internal list through
        // it.
        return (String[]) altNames.toArray(EMPTY_STRING_ARRAY);
    }

    /**
     * Return a deeply cloned instance of this Application.
     */
    public Object clone() {
        try {
            Application rslt = (Application) super.clone();
            // The list is copied so the clone's names change independently. The String elements
            // themselves are shared.
            rslt.altNames = (ArrayList)altNames.clone();
            return rslt;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Return the hashcode of this Application.
     */
    public int hashCode() {
        // A sum is order-independent, which matches equals ignoring the order of alt names.
        int hcode = 0;
        for (Iterator it = altNames.iterator(); it.hasNext(); ) {
            hcode += it.next().hashCode();
        }
        if (path != null) hcode += path.hashCode();
        return hcode;
    }

    /**
     * Return true if the Object passed in is equal to this Application.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Application))
            return false;
        Application a = (Application) o;
        // Equal sizes plus containment mean the same set, because setAltNames never stores a
        // duplicate.
        if (altNames.size() != a.altNames.size())
            return false;
        for (Iterator it = altNames.iterator(); it.hasNext(); ) {
            if (!a.altNames.contains((String)it.next()))
                return false;
        }
        if (path == null ? a.path == null : path.equals(a.path))
            return true;
        return false;
    }

    /**
     * Return an Application[] version of an array list that contains
     * Application objects.
     */
    public static Application[] toArray(Collection c) {
        // Throws ArrayStoreException if an element is not an Application.
        return (Application[]) c.toArray(new Application[c.size()]);
    }

}
