package com.hp.gwlm.common;

import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

// This class contains methods that are shared by the validation classes.
public class ValidateBase {

    // Both derived classes have access to the following fields:
    protected Workload[] wklds;
    protected ResourceDomainDescriptor rdd;
    protected BasicResource policyMinSum;
    protected BasicResource policyMaxSum;
    protected BasicResource granularity;
    protected ArrayList errors = new ArrayList();
    protected ArrayList warnings = new ArrayList();
    protected Map wkldPolicyMap; 
    protected Map wkldMap;;  

    // prefixes for method names that perform validation
    static private final String ERROR_METHOD_PREFIX = "error";
    static private final String WARNING_METHOD_PREFIX = "warn";

    // Constructor -- store the workloads and resource domain descriptor
    // and initialize the minimum granularity.
    protected ValidateBase(com.hp.gwlm.common.ResourceDomainDescriptor rdd, com.hp.gwlm.common.Workload[] wklds)
                throws com.hp.gwlm.common.ValidationException {

        this.wklds = wklds; 
        this.rdd = rdd; 

        // A null workload array becomes empty, so the validation methods can loop over it without
        // null checks.
        if (this.wklds == null) {
            this.wklds = new Workload[0];
        }

        // A null descriptor throws NullPointerException, not ValidationException.
        if (this.rdd == null) {
            throw new NullPointerException("rdd is null");
        }

        granularity = ContainerTypes.getMinimumGranularity();
    }

    // Validates the resource descriptor.
    // Determines the methods used for validation by inspecting the methods of the class
    // Since we are using reflection, names are CASE-SENSITIVE
    protected void doValidation(Class klass)
        throws com.hp.gwlm.common.ValidationException
    {
	    // Retrieve all of the methods implemented by the specified class
	    Method[] methodArray = klass.getDeclaredMethods();

	    // Use reflection to perform all methods of this name form
	    // This method must not have any arguments
	    for (int i = 0; i < methodArray.length; i++) {
	        // Get the current method name and take the appropriate action depending on the name
	        String name = methodArray[i].getName();
	        boolean isWarning = false,isError=false;
	        // The name must be longer than the prefix, so methods named exactly "warn" or "error"
	        // are not run. Only methods declared in klass itself are found, in no fixed order, so
	        // validation methods must not depend on each other's order. Each must take no
	        // parameters.
	        isWarning = name.length() > WARNING_METHOD_PREFIX.length() && name.substring(0, WARNING_METHOD_PREFIX.length()).equals(WARNING_METHOD_PREFIX);
	        isError = name.length() > ERROR_METHOD_PREFIX.length() && name.substring(0, ERROR_METHOD_PREFIX.length()).equals(ERROR_METHOD_PREFIX);
	        if (isWarning || isError) {
            // Make the method accessible and invoke it
            methodArray[i].setAccessible(true);
            try {
                methodArray[i].invoke(this, null);
            } catch (IllegalAccessException e1) {
                Log.log(Level.FINEST, e1);
                throw new ValidationException(Utils.getMessageText(
                        MessageKey.VALIDATE_ACCESS_ERROR, new Object[] {methodArray[i]
                                .toString()}), e1);
            } catch (InvocationTargetException e2) {
                Log.log(Level.FINEST, e2);
                // An exception inside a validation method stops the run at once, and errors
                // gathered so far are not reported. The original exception is wrapped inside e2.
                throw new ValidationException(Utils.getMessageText(MessageKey.VALIDATE_ERROR, null), e2);
            }
	        }
      }

	    // Throw an exception if there are any error messages
	    if (errors.size() > 0) {
            // Thrown only after every method has run, so all errors are reported together.
            // Warnings alone never throw; callers read them through getWarnings().
            throw new ValidationException(getErrors(), getWarnings());
	    } 
    }

    private String[] getErrors() {
        return (String[])errors.toArray(new String[0]);
    }

    String[] getWarnings() {
        return (String[])warnings.toArray(new String[0]);
    }


    // Ensure each string item in the input collection only appears once in the resulting set
    //  (ie -- it is okay if a string appears more than once in the input collection,
    //         it will only appear once in the resulting set).
    Set uniqStrings(Collection cc) { 
        // First-occurrence order is kept: [b, a, b] gives [b, a].
        return new LinkedHashSet(cc); 
    }

    // Join all of the elements contained in the specified collection.
    //  The individual elements contained in the collection must be strings.
    //  If the separator string is not null, then it will appear in the 
    //   result in between each element of the collection that is not null.
    //  A String object is returned that contains all of the specified elements.
    //  Null objects contained in the collection should be ignored
    String joinStrings(Collection cc, String separator) 
        throws ClassCastException {

        // A null collection, or one holding only nulls, yields null rather than "". With separator
        // ",", the input [a, null, b] gives "a,b". A non-String element throws ClassCastException.
        if (cc == null) { 
            return null; 
        }

        StringBuffer buff = null;
        for (Iterator i = cc.iterator(); i.hasNext(); ) {
            String element = (String)i.next();
            if (element == null) {
                continue;
            }
            if (buff == null) {
                buff = new StringBuffer(element);
                continue;
            }
            if (separator != null)  {
                buff.append(separator);
            }
            buff.append(element);
        }

        return (buff == null ? null : buff.toString());
    }

    // Add the rcdValidateErrors to errors.
    protected boolean rcdValErrors(List rcdVErr) {
        // A null list adds nothing. The return value says whether errors changed.
        if (rcdVErr != null) 
            return this.errors.addAll(rcdVErr);
        else
            return false;
    }
}
