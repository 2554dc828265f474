package com.hp.gwlm.container;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * Thrown when another workload manager is detected running on this node.
 */
//=======================================================================
public class AnotherWorkloadManagerException extends GwlmException
{
	// ================================================
	// Constructors 

	public AnotherWorkloadManagerException(String typ, String hostname) {
		
		// Message arguments are the type, then the hostname, in that order.
		super(MessageKey.NODE_ANOTHER_RUNNING, new Object[]{typ, hostname});
	}
}
