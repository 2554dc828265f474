package com.hp.gwlm.platform.simulator;

/**
 * Class representing CPU resources. The CPU class supports sorting.
 */
class CPU implements Comparable {
	
	/**
	 * Construct a new CPU with the given ID.
         * @param id ID of the CPU.
	 */
	CPU(int id) {
		this.id = id;
	}

	
	/**
	 * Get the ID for this CPU.
         * @return The ID of the CPU.
	 */
	int getID() {
		return id;
	}

	
	/**
	 * Return a string representation of the CPU object.
         * @return A string representation of this object.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		// The text ends with a newline.
		result.append("CPU [id: " +  id + "]\n");
		return result.toString();
	}

	
        /**
         * Orders CPUs by their ID.
         */
        public int compareTo(Object o) throws ClassCastException {
                // Orders by ascending id; comparing with anything other than a CPU throws
                // ClassCastException.
                if (o instanceof CPU) {
                        CPU cpu = (CPU)o;
                        return new Integer(id).compareTo(new Integer(cpu.getID()));
                } else {
                        throw new ClassCastException("Cannot compare different objects.");
                }
        }


	private int id;
	
	
}
