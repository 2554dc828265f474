package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This class is instantiated with a PolicyDescriptor. It's constructor
 * validates the PolicyDescriptor and then throws a ValidationException if the
 * PolicyDescriptor is invalid. The ValidationException contains both errors and
 * warnings. If there are no errors, any warnings can be obtained with a call to
 * getWarnings.
 * 
 */
class Validate {

	/**
	 * pd is a reference to the object being validated.
	 */
	private PolicyDescriptor pd;

	/**
	 * this is a list of all the errors that are found in the pd that is being
	 * validated.
	 */
	private ArrayList errors = new ArrayList();

	/**
	 * this is a list of all the warnings that are found in the pd that is being
	 * validated.
	 */
	private ArrayList warnings = new ArrayList();

	/**
	 * This is the prefix used to find all methods used to perform the actual
	 * validation.
	 */
	private static final String ERROR_METHOD_PREFIX = "error";

	/**
	 * This is the prefix used to find all methods used to collect warnings.
	 */
	private static final String WARNING_METHOD_PREFIX = "warning";

	/**
	 * Used to define a minimum utilization for PD's. Target utilizations at or
	 * below this value will elicit a warning, but won't generate an error.
	 */
	static final double SUGGESTED_MIN_UTILIZATION = 1.;

	/**
	 * Used to define a maximum utilization for PD's. Target utilizations at or
	 * above this value will elicit a warning, but won't generate an error.
	 */
	static final double SUGGESTED_MAX_UTILIZATION = 99.; // %

	/**
	 * 100% utilization.
	 */
	static final double MAX_UTILIZATION = 100.; // %

	/**
	 * Maximum priority is 1000
	 */
	static final int MAX_PRIORITY = 1000;

	/**
	 * This is a helper method that is used to determine if a method is an error
	 * or warning method.
	 */
	private boolean isErrorOrWarningMethod(Method m) {
		// Any declared method whose name starts with "error" or "warning" runs automatically, so
		// helper methods must avoid those prefixes.
		final int errorMethodPrefixLength = ERROR_METHOD_PREFIX.length();
		final int warningMethodPrefixLength = WARNING_METHOD_PREFIX.length();
		String mName = m.getName();
		if (mName.length() < Math.min(errorMethodPrefixLength,
				warningMethodPrefixLength)) {
			return false;
		}
		return mName.substring(0, warningMethodPrefixLength).equals(
				WARNING_METHOD_PREFIX)
				|| mName.substring(0, errorMethodPrefixLength).equals(
						ERROR_METHOD_PREFIX);
	}

	/**
	 * The actual constructor for this object. It discovers and invokes all
	 * error or warning methods by reflection without having to specify them
	 * beforehand.
	 */
	Validate(PolicyDescriptor pd) throws ValidationException {
		// getDeclaredMethods returns methods in no fixed order. Checks must not depend on one
		// another, and message order may vary.
		Method[] methods = getClass().getDeclaredMethods();
		String fatalError = Utils.getMessageText(MessageKey.FATAL_ERROR, null);
		// The PD is stored before the loop because every check reads it.
		this.pd = pd;
		for (int i = 0; i < methods.length; i++) {
			if (isErrorOrWarningMethod(methods[i])) {
				try {
					// Checks are invoked with no arguments, so each must take no parameters.
					methods[i].invoke(this, null);
				} catch (IllegalAccessException e) {
					throw new ValidationException(fatalError, e);
				} catch (InvocationTargetException e) {
					// This wraps any exception thrown inside a check, such as a
					// NullPointerException from a missing field, as a fatal validation error.
					throw new ValidationException(fatalError, e);
				}
			}
		}
		// The exception carries the warnings as well as the errors.
		if (errors.size() > 0) {
			throw new ValidationException(getErrors(), getWarnings());
		}
	}

	private String[] getErrors() {
		return (String[]) errors.toArray(new String[0]);
	}

	String[] getWarnings() {
		return (String[]) warnings.toArray(new String[0]);
	}

	/**
	 * this is an error method that insures the min <= max
	 */
	private void errorMinLEMax() {
		if (pd.getMin().hasResourceGreaterThan(pd.getMax())) {
			errors
					.add(Utils.getMessageText(MessageKey.VALIDATE_PD_MIN_LE_MAX,
							null));
		}
	}

	/**
	 * this is an error method that insures that max, weight, owned and min
	 * are >= 0
	 */
	private void errorOutOfRange() {
		// Fixed PDs are skipped here; their size is checked by errorInvalidFixedSize.
		if (pd instanceof FixedPD)
			return;

		// Comparing against an empty resource flags any negative value.
		BasicResource zero = new BasicResource();

		if (zero.hasResourceGreaterThan(pd.getMax())) {
			errors.add(Utils.getMessageText(
					MessageKey.VALIDATE_PD_MAX_NONNEG, null));
		}

		if (zero.hasResourceGreaterThan(pd.getWeight())) {
			errors.add(Utils.getMessageText(
					MessageKey.VALIDATE_PD_WEIGHT_NONNEG, null));
		}
		if (zero.hasResourceGreaterThan(pd.getOwned())) {
			errors.add(Utils.getMessageText(
					MessageKey.VALIDATE_PD_OWNED_NONNEG, null));
		}
		if (zero.hasResourceGreaterThan(pd.getMin())) {
			errors.add(Utils.getMessageText(
					MessageKey.VALIDATE_PD_MIN_NONNEG, null));
		}
	}

	/**
	 * An error method that insures that the priority is valid for every policy
	 * that is not a Fixed Policy. For fixed policy, simply make sure the
	 * priority is 0.
	 */
	private void errorInvalidPriority() {
		if (pd instanceof FixedPD) {
			// Fixed PDs need a priority of exactly 0.
			if (pd.getPriority().intValue() != 0) {
				errors.add(Utils
						.getMessageText(
								MessageKey.VALIDATE_PD_FIXED_PRIORITY,
								new Object[] { new Integer(
										MAX_PRIORITY) }));
			}
		} else {
			int p = pd.getPriority().intValue();
			// The inclusive range is 1 to 1000, so both 0 and 1001 are errors.
			if (!(1 <= p && p <= MAX_PRIORITY)) {
				errors
						.add(Utils
								.getMessageText(
										MessageKey.VALIDATE_PD_POSITIVE_PRIORITY,
										new Object[] { new Integer(
												MAX_PRIORITY) }));
			}
		}
	}

	private void errorInvalidFixedSize() {
		if (pd instanceof FixedPD) {
			// this BasicResource was created with the min fixed size.
			BasicResource size = pd.getTarget();
			// Only the CPU size is checked.
			String[] resources = { "CPU" };
			for (int i = 0; i < resources.length; i++) {
				// A CPU size of zero or less is an error. Only one message is added.
				if (size.get(resources[i]) <= 0) {
					errors.add(Utils
							.getMessageText(
									MessageKey.VALIDATE_PD_FIXED_SIZE,
									null));
					break;
				}
			}
		}
	}

	/**
	 * This is an error method that ensures that the following is true:
	 * min <= owned <= max for every OwnBorrow PolicyDescriptor.
	 */
	private void errorOwnBorrowMinLEOwnLEMax() {
		if (pd instanceof OwnBorrowPD) {
			BasicResource own = pd.getOwned();
			if (pd.getMin().hasResourceGreaterThan(own)) {
				errors.add(Utils.getMessageText(
						MessageKey.VALIDATE_PD_OB_MIN_LE_OWN, null));
			}
			if (own.hasResourceGreaterThan(pd.getMax())) {
				errors.add(Utils.getMessageText(
						MessageKey.VALIDATE_PD_OB_OWN_LE_MAX, null));
			}
		}
	}

	/**
	 * This is an error method that ensures that the following is true:
	 * min <= owned <= max for every Custom PolicyDescriptor.
	 */
	private void errorCustomMinLEOwnLEMax() {
		if (pd instanceof CustomPD) {
			BasicResource own = pd.getOwned();
			if (pd.getMin().hasResourceGreaterThan(own)) {
				errors.add(Utils.getMessageText(
						MessageKey.VALIDATE_PD_CSTM_MIN_LE_OWN, null));
			}
			if (own.hasResourceGreaterThan(pd.getMax())) {
				errors.add(Utils.getMessageText(
						MessageKey.VALIDATE_PD_CSTM_OWN_LE_MAX, null));
			}
		}
	}

	/**
	 * This is an error method that ensures that 0 <= U <= 100 for utilization
	 * policies' target utilization property.
	 */
	private void errorUtilizationOutOfRange() {
		// This check covers both Utilization and OwnBorrow PDs. Custom targets are not
		// range-checked.
		if (pd instanceof BaseUtilizationPD) {
			String[] resources = { "CPU" };
			BasicResource utilization = pd.getTarget();
			for (int i = 0; i < resources.length; i++) {
				// Strictly above 100 is an error. Exactly 100 passes here but still warns.
				if (utilization.get(resources[i]) > MAX_UTILIZATION) {
					errors
							.add(Utils
									.getMessageText(
											MessageKey.VALIDATE_PD_UTIL_LE_MAX,
											new Object[] { new Double(MAX_UTILIZATION) }));
					break;
				}
			}
			// A negative target for any resource is an error.
			if (new BasicResource().hasResourceGreaterThan(utilization)) {
				errors
						.add(Utils
								.getMessageText(
										MessageKey.VALIDATE_PD_UTIL_NONNEG,
										null));
			}
		}
	}

	/**
	 * This is a warning method that warns when a utilization policy's target
	 * utilization is at or above the suggested maximum or at or below the
	 * suggested minimum.
	 */
	private void warningUtilizationOutOfRange() {
		if (pd instanceof BaseUtilizationPD) {
			String[] resources = { "CPU" };
			BasicResource utilization = pd.getTarget();
			for (int i = 0; i < resources.length; i++) {
				// 99 or more warns, as does 1 or less. For example, 0.5 and 99.5 both warn, while
				// the default of 75 triggers neither.
				if (utilization.get(resources[i]) >= SUGGESTED_MAX_UTILIZATION) {
					warnings.add(Utils.getMessageText(
									MessageKey.VALIDATE_PD_UTIL_LT_SUGG_MAX,
									new Object[] { new Double(SUGGESTED_MAX_UTILIZATION) }));
					break;
				}
			}
			for (int i = 0; i < resources.length; i++) {
				if (utilization.get(resources[i]) <= SUGGESTED_MIN_UTILIZATION) {
					warnings
							.add(Utils
									.getMessageText(
											MessageKey.VALIDATE_PD_UTIL_GT_SUGG_MIN,
											new Object[] { new Double(SUGGESTED_MIN_UTILIZATION) }));
					break;
				}
			}
		}
	}
}
