/*
 * Opens a file for writing when constructed, creating it if it does not exist, and stores any
 * failure as message text instead of throwing. isWritable is true only while that text is empty.
 * The stream is closed by close or finalize, unless releaseOwnership handed it to a caller first.
 */
package com.hp.gwlm.util;

import com.hp.gwlm.common.MessageKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class WritableFile {

	private File file;
	private FileOutputStream fos;
	private String msg;
	
	
	/* msg: empty or error message */
	public WritableFile(File file) {

		this.file = file;
		
		msg = "";	
		
		try { 
		
			if(!this.file.exists()) {
				// An IOException here, for example from a missing parent directory, is caught
				// below and sets the FILE_NO_WRITE message.
				this.file.createNewFile();
			}
			
			// A directory or a non-writable path sets the message and leaves fos null.
			if((!this.file.canWrite()) || (!this.file.isFile())) {		
				setMessage();
			    return;
			}
			
			// Opening without append truncates an existing file to zero length.
			fos = new FileOutputStream(this.file);
						
		} catch (FileNotFoundException fe) {
			
			msg = fe.getMessage();
			
			// Other open failures keep the exception's own text; only a "Permission denied" text
			// is replaced by the localized one.
			if (msg.indexOf("Permission denied") != -1) {
				setMessage();
		    }

		} catch (IOException e) {		
		
			setMessage();
		
		}
	}
			
	public WritableFile(String name) {
		this(new File(name));			
	}
	
	private void setMessage() {	
		
		Object[] msgArgs = { file.getAbsoluteFile() }; 	
	    msg = Utils.getMessageText(MessageKey.FILE_NO_WRITE, msgArgs);			
	}

	
	public String getMessage() {
		return msg;
	}

	
	/* Hands the open FileOutputStream over to the caller, who is then
	 * responsible for closing it. Afterwards close() no longer
	 * touches the stream.
	 */
	public FileOutputStream releaseOwnership() {

		FileOutputStream fileOut = fos;
		fos = null;
		
		return fileOut;

	}

	public boolean isWritable() {
		return msg.equals("");
	}


	public void finalize(){
		close();
    }
	
	
	public void close() {
		
		try {
			synchronized (this) {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			}
		} catch (IOException e) {
			/* ignore */
			Log.log(Level.FINEST, e);
		}
	}
	   
}
