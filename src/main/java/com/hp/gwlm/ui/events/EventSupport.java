/*
 * Gives the UI one object for event settings. Descriptions and keys come from the EventStore
 * instance it creates, while filter and severity lookups, config changes and saving go through
 * EventStore's static methods. pushEventConfig sends the enabled events out through a new
 * NodeMgrCollection.
 */
package com.hp.gwlm.ui.events;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.events.EventStore;
import com.hp.gwlm.repository.NodeMgrCollection;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.logging.Level;

public class EventSupport {

	private EventStore events = null;

	public EventSupport() {
		events = new EventStore();
	}

	public String[] getEventDescriptions() {
		return events.getEventDescriptions();
	}

	public String[] getEventKeys() {
		return events.getEventKeys();
	}

	public boolean isFiltered(String eventKey) {
		return EventStore.isFiltered(eventKey);
	}

	public String getSeverity(String eventKey) {
		return EventStore.getSeverity(eventKey);
	}

	/**
	 * @throws com.hp.gwlm.common.PropertyException
	 */
	public void write() throws PropertyException {
		EventStore.write();
	}

	public void setEventConfig(String eventKey, String eventSeverity, String eventFiltered) {
		EventStore.setEventConfig(eventKey, eventSeverity, eventFiltered);
	}

	public void pushEventConfig() {
		NodeMgrCollection nmc;

		// Any exception, including one from building the collection, is logged as a warning and
		// not thrown, so callers cannot tell that the push failed.
		try {
			nmc = new NodeMgrCollection();
			nmc.pushEventConfig(EventStore.getEnabledEvents());
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.EVENT_PUSH_ERROR, new Object[]{e.toString()}));
			Log.log(Level.WARNING, e);
		}
	}
}
