package com.hp.gwlm.util;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The {@code BundleKey} class provides an immutable key associated with a
 * message bundle from the properties file. Once created, the string associated
 * with the key will not change.
 * <p>
 * Once created, the numeric identifier of the key will also not change.
 */
public class BundleKey implements Serializable {
    private final String keyName;
    private final int uniqueId;

    /**
     * A fixed serialVersionUID keeps keys serialized by one build readable by another, as long as
     * the class shape stays compatible.
     */
    private static final long serialVersionUID = 8361517883324281700L;

    /**
     * Used to create a bundle key.
     * @param keyName the key name.
     * @param uniqueId a unique id.
     */
    protected BundleKey(String keyName, int uniqueId) {
        this.keyName = keyName;
        this.uniqueId = uniqueId;
    }

    /**
     * Converts a value of this instance to a string corresponding to the key.
     * @return the key name.
     */
    public String toString() {
        return keyName;
    }

    /**
     * Retrieves the unique id corresponding to the key.
     * @return the unique id.
     */
    public int getId() {
        return uniqueId;
    }

    /**
     * Looks up the key from the message bundle based on the class name
     * and the enclosing field name.
     * @param className a string with the class name
     * @param fieldName a string with the field name
     * @return the value of the key.
     * @throws IllegalAccessException
     * @throws IllegalArgumentException if the class or the field does not exist
     */
    static BundleKey lookup(String className, String fieldName)
            throws IllegalAccessException, IllegalArgumentException {

        try {
            Class<?> c = Class.forName(className);
            // getDeclaredField finds only fields declared on this exact class, not inherited ones.
            // The field's accessibility is not changed, so a field that is not accessible from
            // here ends in IllegalAccessException.
            Field f = c.getDeclaredField(fieldName);
            // Since the associated field is static, we pass 'null'
            // as the object from which to fetch the associated value.
            BundleKey myKey = (BundleKey) f.get(null); // may throw an IllegalAccessException
            return myKey;
        } catch (ClassNotFoundException e) {
            // A missing class and a missing field both surface as the same
            // IllegalArgumentException with no message or cause.
            throw new IllegalArgumentException();
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException();
        }
    }


} // end class BundleKey
