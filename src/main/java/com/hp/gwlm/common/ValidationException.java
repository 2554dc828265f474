package com.hp.gwlm.common;

	/**
	 * A signal represents an exceptional event that occurs during the update or validating a resource domain.
	 * <br>
	 *
	 */
public class ValidationException extends Exception {

	private String errors[] = null;
	private String warnings[] = null;

	/**
	 * Constructs a validation aggregate exception of errors and warning.
	 *
	 * @param err an array of strings that represent errors generated when update or validating a resource domain
	 * @param war an array of strings that represent warnings generated when update or validating a resource domain
	 */
	 public ValidationException(String err[], String war[]) {
		super();
		// The arrays are stored as given, and either may be null.
		errors = err;
		warnings = war;
	 }

	/**
	 * Constructs a validation exception with the specified detail message and cause.
	 *
	 * @param message the validation failure detail message
	 * @param cause the cause (or null if none)
	 */
	public ValidationException(String message, Throwable cause) {
		super(message, cause);
		errors = new String[]{message};
		// Warnings hold one empty string rather than an empty array, so a count of warnings gives
		// 1.
		warnings = new String[]{""};		
	}
	
	/**
	 * Returns the detail message of this exception.
	 * @return the detail message of this exception.
	 */
	public String getMessage() {
		// Only the first error is returned. ValidateBase throws the aggregate form only when at
		// least one error exists, so errors[0] is present in that case.
		if (errors == null) {
			return "Validation Exception";
		}
		return errors[0];		
	}

	/**
     * Get the list of errors generated when update or validating a resource domain.
     * 
     * @return an array of strings that represent errors generated when update or validating a resource domain
     */
 	final public String[] getErrors() { return errors; }
 
	/**
     * Get the list of warnings generated when update or validating a resource domain.
     * 
     * @return an array of strings that represent warnings generated when update or validating a resource domain
     */
	final public String[] getWarnings() { return warnings; }
}
