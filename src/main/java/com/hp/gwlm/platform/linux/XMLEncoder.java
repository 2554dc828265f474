package com.hp.gwlm.platform.linux;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * XML archive writer.
 *
 */
class XMLEncoder {
	
	/**
	 * Written as the DOCTYPE system identifier of every file; XMLDecoder validates against it, so
	 * the path must resolve where the file is read.
	 */
	public static final String DOCTYPE_SYSTEM="/opt/gwlm/dtd/psetconfig.dtd";
	
	/**
	 * Constructs an XML file writer.
	 * @param file XML file to write
	 */
	public XMLEncoder(File file) throws IOException, ParserConfigurationException, SAXException {
		
	    // The file is opened and truncated here, before writeConfig runs, so it stays empty if
	    // writeConfig is never called.
	    os = new BufferedOutputStream(new FileOutputStream(file));
	    
		// Step 1: create a DocumentBuilderFactory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(true);
        // Step 2: create a DocumentBuilder that satisfies the constraints
        // specified by the DocumentBuilderFactory
		DocumentBuilder db = dbf.newDocumentBuilder();
        // Step 3: create an Document object
        doc = db.newDocument();
	}

	
	/**
	 * This method creates an XML DOM object and writes the 
	 * pset configuration on disk in the supplied file specified at the
	 * constructor.
	 * @param psets The array of processor sets to encode in the XML archive.
	 */
	public void writeConfig(Pset[] psets) throws IOException, TransformerException {

		
		// the root of the document
	    Element root = doc.createElement("psetConfig");
		// A document takes only one root and the stream is closed at the end, so writeConfig works
		// once per instance.
		doc.appendChild(root);
		
		// parse each pset and create an appropriate document element
		writePsets(root, psets);
		
		doc.normalize();
		
        // Get a Transformer for output
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Emits a DOCTYPE naming the root element psetConfig and this system path.
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DOCTYPE_SYSTEM);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		// Apache-specific output key; INDENT alone leaves the indent width to the transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		transformer.transform(new DOMSource(doc), new StreamResult(os));
		os.flush();
		os.close();
		
	}
	
	/**
	 * Writes the XML configuration for each pset instance.
	 * @param psets Array of processor set instances.
	 */
	private void writePsets(Element root, Pset[] psets) {
	    // With null, the file holds only an empty psetConfig root.
	    if (psets == null) return; // empty set
	
	    for (int psetCount=0; psetCount<psets.length; psetCount++) {

	    	// write the PSET
	    	Element _pset = doc.createElement("pset");
		    // Each pset gets its cpu elements, then its task elements; the decoder finds both by
		    // tag name, so their order within a pset doesn't matter to it.
		    _pset.setAttribute("id", Integer.toString(psets[psetCount].getId()));
		    writeCpus(_pset, psets[psetCount].getCpusAllowed());
		    writeTasks(_pset, psets[psetCount].getTasks());
		    
		    root.appendChild(_pset);
		}

	}

	
	/**
	 * Adds processor nodes
	 * to the processor set element
	 * @param _pset processor set DOM element
	 * @param cpusAllowed The cpus in this pset
	 */
	private void writeCpus(Element _pset, BitSet cpusAllowed) {
		if (cpusAllowed.cardinality() == 0) return; // empty cpu allowed set
		
	    // nextSetBit returns -1 after the last set bit, so cpus are written in ascending order;
	    // bits {0,2,5} give <cpu>0</cpu><cpu>2</cpu><cpu>5</cpu>.
	    for (int cpuid=cpusAllowed.nextSetBit(0); cpuid>=0; cpuid=cpusAllowed.nextSetBit(cpuid+1)) {
			Element _cpu = doc.createElement("cpu");
	    	_cpu.appendChild(doc.createTextNode(Integer.toString(cpuid)));	
		    _pset.appendChild(_cpu);
	    }
		
	}

	
	/**
	 * Adds task elements
	 * to the processor set element
	 * @param _pset processor set DOM element
	 * @param tasks The array of tasks
	 */
	private void writeTasks(Element _pset, Task[] tasks) {
		if (tasks==null) return; // no tasks

	    for (int cpusCount=0; cpusCount<tasks.length; cpusCount++) {

	    	// write the task
		    Element _task = doc.createElement("task");
		    // Only the task id is stored; XMLDecoder reads it back with Long.parseLong.
		    _task.appendChild(doc.createTextNode(Long.toString((tasks[cpusCount].getId()))));	
			_pset.appendChild(_task);
		
	    }
		
	}
	
	private Document doc;
	private OutputStream os;

}
