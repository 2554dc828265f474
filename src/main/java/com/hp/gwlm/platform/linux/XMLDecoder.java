package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML archive reader.
 *
 */
class XMLDecoder {

	/**
	 * Constructs an XML file reader.
	 * @param file XML file whose existance and validation has been
	 * verified previously.
	 */
	public XMLDecoder(File file) throws IOException, ParserConfigurationException, SAXException {
		assert file.canRead() && file.isFile();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Validation runs against the DTD the file declares; that DTD must be reachable when the
		// file is parsed.
		dbf.setValidating(true);
		// the DTD is still loaded for validation, but external entities are not resolved
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		doc = dbf.newDocumentBuilder().parse(file);		
		psets = new ArrayList();
	}

	
	/**
	 * This method parses the XML archive and returns all the psets
	 * that were read from the XML.
	 * @param getTasks Specifies whether the <code>Pset</code> objects
	 * should contain the psets' task associations too.
	 * @return Array of <code>Pset</code> instances parsed from the
	 * XML archive. If the XML is malformed, this function returns
         * null.
	 */
	public Pset[] readConfig(boolean getTasks) {
		// Only direct element children of the root become psets; whitespace text nodes between
		// them are skipped by the instanceof check.
		NodeList pSetConfigChildren = doc.getDocumentElement().getChildNodes();

	    try {
			for (int i = 0; i < pSetConfigChildren.getLength(); i++) {
			    if (pSetConfigChildren.item(i) instanceof Element) {
			        // psets is a field, so each call appends to what earlier calls already added.
			        psets.add(createPset((Element)pSetConfigChildren.item(i), getTasks));
			    }
			}
	    }
	    catch (PlatformException e) { // if XML is malformed, the psets ArrayList will contain
	                                  // only the valid Pset objects right up to the first invalid one.
	                                  // We need to return an empty list, null.
	    	return null;
	    }
	    return (Pset[])psets.toArray(new Pset[0]);
	}
	
	/**
	 * Converts an XML element into a processor set object.
	 * @param elm The xml element
	 * @param getTasks Read tasks from the XML too
	 * @return Pset The newly created Pset instance
	 */
	private Pset createPset(Element elm, boolean getTasks) throws PlatformException {

	    // A missing id attribute yields "", so parseInt throws NumberFormatException, which the
	    // PlatformException handler in readConfig does not catch.
	    int id = Integer.parseInt(elm.getAttribute("id"));
	    
		// getElementsByTagName matches all descendants in document order, not only direct
		// children.
		NodeList pSetChildren = elm.getElementsByTagName("cpu");
		int[] cpus = new int[pSetChildren.getLength()];
		for (int j = 0; j < pSetChildren.getLength(); j++) {
		    // The first child is the text node; an empty <cpu/> has none and throws
		    // NullPointerException.
		    cpus[j] = Integer.parseInt(pSetChildren.item(j).getFirstChild().getNodeValue());
		}
		
		// null means tasks were not requested, while an empty array means none were listed.
		long[] tasks = null; // default to null tasks
		if (getTasks) { // if asked for tasks, get tasks from XML
			pSetChildren = elm.getElementsByTagName("task");
			tasks = new long[pSetChildren.getLength()];
			for (int j = 0; j < pSetChildren.getLength(); j++) {
			    tasks[j] = Long.parseLong(pSetChildren.item(j).getFirstChild().getNodeValue());
			}
		}
		
		return new Pset(id,cpus,tasks);
	}
	
	
	private Document doc;
	private ArrayList psets;

}
