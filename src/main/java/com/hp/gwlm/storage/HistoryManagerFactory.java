package com.hp.gwlm.storage;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;

/**
  Allows retrieval of a reference to a <code>HistoryManager</code>. 
  Do not create instances of this class.
*/
public class HistoryManagerFactory {
	private HistoryManagerFactory() {}

	/**
	 * factory method
	 * Looks up the instance of HistoryManager named "GWLMHistoryManager" using a default CmsPort
	 * @return Reference to instance of HistoryManager
	 */
	public static HistoryManager create() throws StorageException {
		HistoryManager hm = null;

		try {
			CmsPort cmsPort = new CmsPort();
			// Any failure from creating the port, the lookup or the cast is reported as
			// STORAGE_HSTMGR_ERROR. The original cause is not kept.
			hm = (HistoryManager) Security.lookup("GWLMHistoryManager", cmsPort);
		} catch (Exception x) {
			throw new StorageException(MessageKey.STORAGE_HSTMGR_ERROR);
		}
			
		return hm;
	}
	
	
	/**
	 * factory method
	 * @param host name of the host
	 * @param port a reference to CmsPort
	 * @return Reference to instance of HistoryManager that is named "GWLMHistoryManager" on the specified host and port
	 */
	public static HistoryManager create(String host, CmsPort port) throws StorageException {
		HistoryManager hm = null;

		try {
			// Same lookup as create(), but on the given host and port. Any failure becomes the
			// same StorageException.
			hm = (HistoryManager) Security.lookup(host, "GWLMHistoryManager", port);
		} catch (Exception x) {
			throw new StorageException(MessageKey.STORAGE_HSTMGR_ERROR);
		}
			
		return hm;
	}

}
