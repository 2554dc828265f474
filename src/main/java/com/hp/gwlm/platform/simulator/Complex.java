package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
  * The type of a complex hardware
 * resource.
  */
class Complex {		

	/**
	 * Get the ID string for this Complex object.
	 * @return ID of the complex.
	 */
	String getId() {
		// Checked only when assertions are enabled; before parseXML, id is null.
		assert id != null; // have we read the XML for the complex?

		return(id);
	}


	/**
	 * Return the name string for this Complex object.
	 * @return The name.
	 */
	String getName() {
		assert name != null; // have we read the XML for the complex?

		return(name);
	}


	/**
	 * Initialize Complex from parsed <complex> element in XML file.
	 *
	 * @param complex <complex> element from the XML file.
	 */
	void parseXML(Element complex) throws SimException {

		try {
			// getChild returns null for a missing child, so getText throws NullPointerException
			// and this becomes a SimException. If only name is missing, id is already assigned.
			id = complex.getChild("id").getText();

			name = complex.getChild("name").getText();
		} catch (NullPointerException e) {
			throw new SimException("Malformed <complex> element.");
		}
		
	}
	

	/**
	 * Return textual representation.
	 *
	 * @return String representing the complex object.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(" Id: " + id + "\n");
		result.append(" Name: " + name + "\n");

		return result.toString();
	}

	protected String id = null, name = null;
	
}
