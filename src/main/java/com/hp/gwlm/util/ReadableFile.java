/*
 * Opens a file for reading when constructed and stores any failure as message text instead of
 * throwing. isReadable is true only while that text is empty. The stream is closed by close or
 * finalize, unless releaseOwnership handed it to a caller first.
 */
package com.hp.gwlm.util;

import com.hp.gwlm.common.MessageKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

public class ReadableFile {

	private File file;
	private FileInputStream fis;
	private String msg;
	
	
	/* msg: empty or error message */
	public ReadableFile(File file) {

		this.file = file;
		
		msg = "";	
		
		try { 
		
			// A directory or an unreadable path gets the FILE_NO_READ message and leaves fis null.
			if((!this.file.canRead()) || (!this.file.isFile())) {
				setMessage();
				return;
		    }
			
			fis = new FileInputStream(this.file);
			
		} catch (FileNotFoundException fe) {
			
			msg = fe.getMessage();
			
			// Other open failures keep the exception's own text as the message; only a "Permission
			// denied" text is replaced by the localized one.
			if (msg.indexOf("Permission denied") != -1) {
				setMessage();
		    }

		}
		
	}
			
	public ReadableFile(String name) {
		this(new File(name));			
	}
	
	private void setMessage() {	
		
		Object[] msgArgs = { file.getAbsoluteFile() }; 	
	    msg = Utils.getMessageText(MessageKey.FILE_NO_READ, msgArgs);			
	}

	
	public String getMessage() {
		return msg;
	}

	
	/* Hands the open FileInputStream over to the caller, who is then
	 * responsible for closing it. Afterwards close() no longer
	 * touches the stream.
	 */
	public FileInputStream releaseOwnership() {

		FileInputStream fileIn = fis;
		fis = null;
		
		return fileIn;

	}

	public boolean isReadable() {
		// msg is only set in the constructor, so this answer does not change after close or
		// releaseOwnership.
		return msg.equals("");
	}


	public void finalize() {
		close();
    }
	
	
	public void close() {
		
		try {
			synchronized (this) {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			}
		} catch (IOException e) {
			/* ignore */
			Log.log(Level.FINEST, e);
		}
	}
	   
}
