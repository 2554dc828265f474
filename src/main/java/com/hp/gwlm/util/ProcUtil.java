package com.hp.gwlm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs an external command. Its stdout and stderr are drained on separate threads so the child
 * does not stall on a full pipe.
 */
public class ProcUtil {

    private Process proc;
    private String[] cmdarray;
    private String collectedStdout;
    private String collectedStderr;

    // Private capture methods
    private StreamCapture stdoutCapture = null;
    private StringBuffer  outbuf        = new StringBuffer();
    private StreamCapture stderrCapture = null;
    private StringBuffer  errbuf        = new StringBuffer();

    // Never changes at this time.
    private final String[] envp = null;

    /**
     * Initialize process component.
     * @param command String array that contains the appropriate binary
     * with options to be run.  The first array element is the command to
     * be run.
     * @see java.lang.Process
     */
    public ProcUtil(String[] command) {
        if (command.length < 1) {
            throw new IllegalArgumentException("cmd array is too small");
        }

        // The copy means later changes to the caller's array do not change the command.
        this.cmdarray = new String[command.length];
        System.arraycopy(command,0,this.cmdarray,0,command.length);
    } // end ProcUtil()

    /**
     * Run the cmdarray, initializing a process and starting streamCapture
     * threads.
     * @param exitStatus an array with at least one element whose value will
     * be set with the exit value of the execution.  If an exception prevents
     * the command from being run at all, exit(-1) will be set.
     * @return a String containing the standard output of the provided command.
     */
    public String run( final int[] exitStatus )
    {
        String rc = null;

        // run() closes the child's stdin right away through reap, so it suits commands that need
        // no input.
        OutputStream procStdin = spawn();
        if ( procStdin != null )
        {
            rc = reap(exitStatus);
        }
        else
        {
            // On this path the method returns null, and getStderr holds the exec failure message.
            exitStatus[0] = -1; // the command could not be started
        }
        return rc;
    } // end run()

    /**
     * Split up a runnable command array into a process and stream
     * capturing threads.
     * @return an OutputStream the caller may use to send data into the
     * process.
     */
    public OutputStream spawn()
    {
        collectedStdout = null;
        collectedStderr = null;

        // Start the program as a new process.
        try {
            // A null envp makes the child inherit this process's environment.
            proc = Runtime.getRuntime().exec(cmdarray, envp);
        } catch (IOException e) {
            collectedStderr = e.getMessage();
            return null;
        } // end catch

        // initialize the capture streams
        outbuf = new StringBuffer();
        errbuf = new StringBuffer();
        stdoutCapture = new StreamCapture(proc.getInputStream(), outbuf);
        stderrCapture = new StreamCapture(proc.getErrorStream(), errbuf);
        // The capture threads start before stdin is handed out, so the child can write while the
        // caller feeds it input.
        stdoutCapture.start();
        stderrCapture.start();

        // if the user wants to send data to the stdin of the process
        return proc.getOutputStream();
    } // end spawn()

    /**
     * Finish up with an asynchronous runnable once all the data has been sent.
     * @param exitStatus an array with at least one element where the exit
     * value of the command can be returned.
     * @return a string with the command's standard output.
     */
    public String reap( final int[] exitStatus )
    {
        // Checked before proc, so even a never-started instance rejects an empty array.
        if (exitStatus.length < 1) {
            throw new IllegalArgumentException("exitStatus array is too small");
        }

        // proc is null only if no spawn on this instance has ever succeeded.
        if ( proc == null )
        {
            // exceptions got thrown in spawn()
            exitStatus[0] = -1;
            return null;
        }

        // flush and close the output stream to the process
        try
        {
            // Closing stdin gives the child end of file. A command reading stdin would otherwise
            // never exit, and waitFor would block forever.
            proc.getOutputStream().flush();
            proc.getOutputStream().close();
        } catch ( IOException e ) {
            // ignore, this may be benign too
        } // end catch

        // Wait for the program to finish.  The StreamCapture threads close
        // their own readers when they reach the end of the streams.
        boolean working = true;
        // Interrupts are swallowed and the wait retried. Catching InterruptedException clears the
        // thread's interrupt status, and it is not restored.
        while (working) {
            try { proc.waitFor(); working = false; }
            catch (InterruptedException e) { }
        }

        // set the return codes because we're done
        exitStatus[0] = proc.exitValue();

        boolean outThreadDone = false;
        boolean errThreadDone = false;
        // Both threads are joined so the buffers hold all output before they are read. After an
        // interrupt, only the unfinished joins are repeated.
        while ( !outThreadDone || !errThreadDone ) {
            try {
                if (!outThreadDone) {
                    stdoutCapture.join();
                    outThreadDone = true;
                }
                if (!errThreadDone) {
                    stderrCapture.join();
                    errThreadDone = true;
                }
            }
            catch (InterruptedException e)
            { // ignore
            }
        }


        // set the stdout variable
        collectedStdout = outbuf.toString();
        collectedStderr = errbuf.toString();

        // return the captured stdout
        return collectedStdout;
    } // end reap()

    /**
     * get the stdout from the process execution
     */
    public String getStdout()
    {
        return collectedStdout;
    } // end get stdout

    /**
     * get the stderr from the process execution
     */
    public String getStderr()
    {
        return collectedStderr;
    } // end get stderr

    /**
     * This is a stream capture thread used for capturing stdout and stderr
     * from a program
     */
    private class StreamCapture extends Thread {
        private InputStream stream;
        private StringBuffer buffer;

        /**
         * Simple Constructor
         */
        StreamCapture(InputStream stream,StringBuffer buffer) {
            this.stream = stream;
            this.buffer = buffer;
        } // end StreamCapture()

        /**
         * the main run function for the thread
         */
        public void run() {
            int c;
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader    in  = new BufferedReader(isr);

            try {
                // Reads one char at a time using the platform default charset.
                while( (c = in.read()) != -1 ) {
                    buffer.append( (char) c );
                }
            } catch(IOException e) {
                // On a read error the text captured so far stays in the buffer.
                return;
            } finally {
                try { // explicitly close the streams
                    isr.close();
                    in.close();
                } catch (IOException e)
                {
                    // do not report this
                } // end catch
            } // end finally
        } // end run

    } // end StreamCapture

} // end class
