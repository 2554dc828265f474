package com.hp.gwlm.events;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;
import com.hp.mx.soap.v4_2.client.MxpiMain;
import com.hp.mx.soap.v4_2.client.MxpiMainFactory;
import com.hp.mx.soap.v4_2.client.MxpiPartnerLibrary;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Delivers gWLM events to HPSIM for processing. Events are logged using the
 * MxpiPartnerLibrary interface.
 */
public class HPSIMadaptor
    implements EventAdaptor
{
    /** Connection to the CMS HPSIM mx event log */
    private MxpiMain mxpiMain;

    /** A logon token supplied by HPSIM */
    private String logonToken;

    /** Instance of this class for singleton use. */
    private static HPSIMadaptor instance;

    /** Initial Sleep time between HPSIM reconnects. */
    private static final int   NAP_TIME       = 30000;
    /** Sleep factor applied for every HPSIM connect failure. */
    private static final int   NAP_MULTIPLIER = 3;
    /** Number of times wlmCMS will attempt HPSIM connection. */
    private static final int   CONNECT_RETRIES = 3;
    /** Only log an event add error once to reduce bloat */
    private static boolean  loggedEventAddError = false;

    // Constants used for HPSIM event logging.
    private static final String HPSIM_EVENT_TYPE = "gWLM";
    private static final String HPSIM_EVENT_STATE = "ACTIVE";

    /**
     * Construct and initialize HPSIMadaptor. Contact the HPSIM CMS and log on
     * to it.
     */
    private HPSIMadaptor()
        throws Exception
    {
        // The pause grows 30000, 90000, 270000 ms. A sleep follows every failed attempt, including
        // the last, so three failures wait about 390 seconds.
        int nap = NAP_TIME;
        Exception failure = null;

        // Identify our keystores
        System.setProperty("javax.net.ssl.keyStore", Security.getKeyStorePath());
        // These JVM-wide settings apply to every default SSL connection in the process, not just
        // HPSIM. They are set before the client is created.
        System.setProperty("javax.net.ssl.trustStore", Security.getTrustStorePath());
        System.setProperty("javax.net.ssl.keyStorePassword", Security.getPassPhrase());
        System.setProperty("javax.net.ssl.trustStorePassword", Security.getPassPhrase());

        /*
         * Now contact the HPSIM CMS on the local host and log on to it,
         * retrying with a growing pause between attempts.
         */
        mxpiMain = MxpiMainFactory.create(0,
                                          InetAddress.getLocalHost().getHostName(),
                                          50002,
                                          true);

        // Stops at the first successful logon. When all attempts fail, the constructor still
        // returns, leaving logonToken null.
        for (int i = 0; logonToken == null && i < CONNECT_RETRIES; ++i) {
            try {
                logon();
            } catch (Exception e){
                Log.log(Level.FINE, e);
                try {
                    Thread.sleep(nap);
                } catch (InterruptedException ie) {
                }
                nap = nap * NAP_MULTIPLIER;
                failure = e;
            }
        }
        // failure holds the exception from the last attempt.
        if (logonToken == null) {
            Log.severe(Utils.getMessageText(MessageKey.EVENT_AUTHENTICATE_ERROR,
                        new Object[] { failure }));
        }
    }

    /**
     * Log on to HPSIM and initialize the logonToken field.
     */
    private synchronized void logon()
        throws Exception
    {
        MxpiPartnerLibrary mxPartnerLibrary = (MxpiPartnerLibrary) mxpiMain;
        // A fresh logon allows the next add failure to be logged again.
        logonToken = mxPartnerLibrary.logonAsRoot("");
        loggedEventAddError = false;
    }

    /**
     * Return the singleton HPSIMadaptor, or null if it could not be created.
     */
    static synchronized HPSIMadaptor getInstance()
    {
        // If construction throws, instance stays null and the next call tries again. That call can
        // block for minutes while holding the class lock.
        if (instance == null)
        {   // construction may throw, so only create 'instance' on success
            try {
                instance = new HPSIMadaptor();
            } catch (Exception e) {
                Log.warning(Utils.getMessageText(
                            MessageKey.EVENT_AUTHENTICATE_ERROR, null));
            }
        }
        return instance;
    }

    /**
     * Return the node name for the HPSIM CMS
     **/
    private String getCMSNode() throws UnknownHostException
    {
        String cmsNode;
        /*
         * Short host name of the local host.
         */
        String localAddr = InetAddress.getLocalHost().getHostName();
        // For example, "alpha.site" yields "alpha". A name with no dot is returned whole.
        int i = localAddr.indexOf('.');
        return cmsNode = (i != -1) ? localAddr.substring(0, i)
                                           : localAddr;
    }

    /**
     * Deliver the event to HPSIM by adding it to the mx event log.
     */
    public void deliver( GwlmEvent event)
    {
        addEvent( HPSIM_EVENT_TYPE,
                  event.getSeverity(),
                  HPSIM_EVENT_STATE,
                  event.getExtendedData() );
    }

    /**
     * Add an event to the HPSIM CMS. On a remote failure, log on to the
     * HPSIM CMS again and retry, up to CONNECT_RETRIES attempts.
     */
    private synchronized void addEvent( String type,
                                        String severity,
                                        String state,
                                        String [] extendedData)
    {
        int nap = NAP_TIME;
        String addEventResponse = "";
        // The response starts non-null so the loop runs. A null response from addEvent ends it,
        // and any non-null value left afterwards is treated as a failure.
        for (int i = 0; addEventResponse != null && i < CONNECT_RETRIES; ++i)
        {
            try {
                addEventResponse =
                    mxpiMain.addEvent(logonToken,
                                      getCMSNode(),
                                      type,
                                      severity,
                                      state,
                                      extendedData);
            }
            catch (RemoteException re)
            {   // Log on again and retry
                Log.log(Level.FINE, re);
                try {
                    // On a remote failure, log on again before the next attempt. The pause only
                    // happens when that logon also fails.
                    logon();
                } catch (Exception e) {
                    Log.log(Level.FINE, e);
                    try {
                        Thread.sleep(nap);
                    } catch (InterruptedException ie) {
                    }
                    nap = nap * NAP_MULTIPLIER;
                }
            }
            catch (Exception e)
            {   // Couldn't notify HPSIM, but ignore the failure.
                // Any other exception stops the retries.
                Log.log(Level.SEVERE, e);
                break;
            }
        }
        // Reported once until the next successful logon resets the flag.
        if (addEventResponse != null && !loggedEventAddError) {
            Log.severe(Utils.getMessageText(
                       MessageKey.EVENT_ADD_ERROR, null));                       
            loggedEventAddError = true;
        }

    }
}
