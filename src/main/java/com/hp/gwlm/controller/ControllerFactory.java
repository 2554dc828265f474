/*
 * Maps a policy's type to a controller class by name and builds it through reflection, passing the
 * policy descriptor and container manager to that class's two-argument constructor. A type with no
 * matching class falls back to DefaultCTLR. Reflection failures become generic exceptions, while a
 * GwlmException thrown inside the constructor is passed through unwrapped. The Class objects for
 * the constructor's parameter types are looked up on first use and cached in static fields.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the Controller subclass that matches a policy's type
 */
public final class ControllerFactory
{
    // ===== Private Constants ============================================
    static final String CLASS_SUFFIX = "CTLR";
    static final String CLASS_PREFIX = "com.hp.gwlm.controller.";
    private static final String ERRMSG_PREFACE = "Internal Error: ";
    static Class classPolicyDescriptor;
    static Class classContainerMgr;

    // ===== Public entrypoints ===========================================
    /**
     * Create controller object that subclasses base abstract type
     */
    public static Controller create(PolicyDescriptor pd, ContainerMgr cmgr)
            throws Exception
    {
        // For a type of Fixed the name becomes com.hp.gwlm.controller.FixedCTLR, so the type
        // string must match the class name's case exactly.
        String name = CLASS_PREFIX + pd.getType() + CLASS_SUFFIX;
        Constructor ctlrConstructor = null;
        try
        {
            // getDeclaredConstructor also finds the package-private constructors that the
            // controller classes declare, which getConstructor would not. The two parameter
            // classes are resolved and cached here the first time through.
            ctlrConstructor = Class.forName(name)
                .getDeclaredConstructor(classPolicyDescriptor == null ? (classPolicyDescriptor = classForName("com.hp.gwlm.common.PolicyDescriptor")) : classPolicyDescriptor, classContainerMgr == null ? (classContainerMgr = classForName("com.hp.gwlm.container.ContainerMgr")) : classContainerMgr);
        }
        catch (ClassNotFoundException e)
        {
            // no custom class found, use default
            return new DefaultCTLR(pd, cmgr);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("Invalid constructor, ", e);

        }

        try
        {
            return (Controller) ctlrConstructor.newInstance(new Object[] { pd,
                    cmgr });
        }
        catch (InstantiationException e)
        {
            throw new Exception(
                    ERRMSG_PREFACE
                            + "Instantiating abstract (Controller) class, ", e);
        }
        catch (IllegalAccessException e)
        {
            throw new Exception(ERRMSG_PREFACE + "IllegalAccess", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new Exception(
                    ERRMSG_PREFACE + "Parameter mismatch in ControllerFactory, ",
                    e);
        }
        catch (InvocationTargetException e)
        {
            // A GwlmException raised by the controller's constructor, such as a failed metric
            // registration, reaches the caller as itself rather than wrapped.
            if (e.getCause() instanceof GwlmException)
            {
                throw (GwlmException) e.getCause();
            }
            throw new Exception(ERRMSG_PREFACE + "InvocationTargetException",
                    e);
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked Error that keeps the original
            // exception as its cause, which lets the call sit inside the argument expression of
            // create.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
