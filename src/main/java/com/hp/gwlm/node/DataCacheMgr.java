package com.hp.gwlm.node;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.data.DataAggregator;
import com.hp.gwlm.storage.data.SimpleAggregator;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * This object manages storage of the gathered resource statistics.
 * The object keeps two caches: a real-time cache and a history cache.
 * Gathered statistics are first pushed onto the real-time cache in DataCacheMgr#addData.
 * A scheduler will aggregate and push data from the real-time cache onto the
 * history cache by doing a simple aggregation of statistics values. The
 * history cache will then transmit the aggregated statistics to the CMS.
 */
class DataCacheMgr {

    /**
     * the number of samples to average when providing history to the CMS
     */
    private int sampleSize;

    /**
     * the time, in milliseconds, represented by the <code>sampleSize</code>: the sample size times
     * the sampling rate plus a small margin.
     */
    private long sampleRate;

    /**
     * For transmitting data later
     */
    private String cms;

    /**
     * the scheduler
     */
    private Timer timer;

    private TransmitTask transmit;
    private AggregateTask aggregate;

    /**
     * the queue for historical data
     */
    private DataCache history;

    /**
     * the queue for real-time data
     */
    private DataCache realtime;

    /**
     * aggregator of SampleTransport objects
     */
    private DataAggregator aggregator;

    /**
     * used to compute number of samples to average
     */
    private static final int MILLIS_PER_MIN = 60000;

    /**
     * default duration to wait between transmissions, in miliseconds. Defaults to once a day
     */
    private static final int DEF_SND_RATE = 86400000;

    /**
     * create the DataCache for both history and real-time data
     * @param cms, used to transmit data later
     * @param realtimeSize, time in minutes to be held in the cache
     * @param aggSize time to aggregate in minutes
     * @param samplingRate sampling rate in milliseconds
     */
    DataCacheMgr(String cms, long realtimeSize, long aggSize, long samplingRate) {

        this.cms=cms;

        transmit=new TransmitTask();
        aggregate=new AggregateTask();

        history=new DataCache("history.dat");
        realtime=new DataCache("realtime.dat");
        // The timer is still null here, so setSize only sizes the caches and leaves all scheduling
        // to startup.
        setSize(realtimeSize, aggSize, samplingRate);

        aggregator=new DataAggregator(new SimpleAggregator());
    }


    /**
     * add the specified data to the raw cache
     * @param data on resource usage
     */
    void addData(ResourceDomainDescriptor data) {
        // The realtime cache is the lock shared by addData, getRealTimeData, setSize and
        // aggregate; the scheduler thread reads it while callers add to it.
        synchronized (realtime) {
            realtime.add(data, new Date(data.getTimeStamp()));
        }
    }


    /**
     * return the history cache as a List of SampleTransport
     * @return SampleTransport data
     */
    List getHistoricalData() {

        List data=new ArrayList();

        try {
            history.readCache();
            data.addAll(history.getData());

        } catch (IOException e) {
            Log.log(Level.SEVERE, "Error reading the history.");
            Log.log(Level.SEVERE, e);
        } catch (ClassNotFoundException e) {
            Log.log(Level.SEVERE, "Error reading the history.");
            Log.log(Level.SEVERE, e);
        } finally {
            // The in-memory history is emptied whether or not the read succeeded, so each call
            // hands out what it read at most once.
            history.clear();
        }

        return data;
    }


    /**
     * return the real-time cache
     * @return List of raw ResourceDomainDescriptor
     */
    List getRealTimeData() {
        synchronized (realtime) {
            return realtime.getData();
        }
    }

    /**
     * return the real-time cache size
     * @return capacity of the real-time cache
     */
    long getRealTimeSize() {
        return realtime.capacity();
    }

    /**
     * returns the number of samples that were last averaged together
     * @return the number of samples to average when providing history
     */
    long getAggregationSize() {
        return sampleSize;
    }

    /**
     * returns the time, in milliseconds, represented by the aggregation size
     * @return the aggregation interval in milliseconds
     */
    long getAggregationRate() {
        return sampleRate;
    }

    /**
     * This method is called to startup the scheduler for aggregation and transmission
     */
    synchronized void startup() {
        Log.fine("Starting data cache manager.");

        Random r=new Random();

        // get the hour
        int h=r.nextInt(4);

        // get the mins
        int m=r.nextInt(60);

        // get date representing when to schedule transmission of data
        Calendar transmitAt=Calendar.getInstance();
        transmitAt.add(Calendar.DATE, 1);
        // Calendar.HOUR is the 12-hour field (0-11); with AM_PM forced to AM and h in 0..3,
        // transmission starts at a random time between 00:00 and 03:59 tomorrow.
        transmitAt.set(Calendar.HOUR, h);
        transmitAt.set(Calendar.MINUTE, m);
        transmitAt.set(Calendar.AM_PM, Calendar.AM);

        timer=new Timer();
        // The first aggregation runs one interval after startup, then every sampleRate
        // milliseconds.
        timer.scheduleAtFixedRate(aggregate, sampleRate, sampleRate);
        // DEF_SND_RATE is 86400000 ms, which is 24 hours, so transmission repeats daily at the
        // chosen time.
        timer.scheduleAtFixedRate(transmit, transmitAt.getTime(), DEF_SND_RATE);

        // if the history cache is serialized upon startup
        // transmit the serialized file immediately
        if (history.isSerialized()) transmit(cms);
    }


    /**
     * This is called to shutdown the data cache. Aggregation and transmission
     * will be done.
     */
    synchronized void shutdown() {
        Log.fine("Shutting down data cache manager.");

        // Cancelled first so no scheduled run repeats the final pass; the tasks lock this object,
        // so a running one finishes before shutdown proceeds.
        timer.cancel();

        // to cover the data for this last partial time period, we do one last aggregation
        // followed ny a transmit
        DateRange range=new DateRange(aggregate.getIntervalStart(), new Date());
        aggregate(range);
        transmit(cms);

    }

    /**
     * Gets the data sampling rate and calculates how many samples are taken in a duration:
     * sampleSize=(60000/sample)*minutes
     * @param minutes duration containing data to be aggregated
     * @param sample rate duration
     * @return number of samples
     */
    private int computeSampleSize(long minutes, long sample) {
        // Division is in double and then floored, e.g. 60000/15000*1 = 4 samples per minute at a
        // 15 s rate. A sample of 0 gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        return (int) Math.floor((double) MILLIS_PER_MIN/sample*minutes);
    }

    /**
     * sets the chunk size of raw data that will be aggregated to transmit to CMS in number of
     * samples to average. By setting the size here,
     * the methods <code>getAggregatationSize</code> and <code>getAggregationRate</code>
     * will contain valid values.
     * @param realTimeSize number of minutes of raw data to store in the cache
     * @param sampleSize size to aggregate in minutes
     * @param samplingRate sample rate in milliseconds
     */
    void setSize(long realTimeSize, long sampleSize, long samplingRate) {

        // Durations below one minute are raised to one minute.
        long cacheDuration=Math.max(1, realTimeSize);

        // this is the minimum size we'll accept into the real-time cache, and for
        // the sample size
        long sample=Math.max(1, sampleSize);

        // ensure the cache size is never less than three times the aggregation size;
        // we must have a sufficient number of samples to be able to aggregate them into one sample
        if (cacheDuration < sample*3) {
            // For example, a 5-minute aggregation forces the real-time cache to hold at least 15
            // minutes.
            cacheDuration=sample*3;
            Log.warning(Utils.getMessageText(MessageKey.CACHE_SIZE_TOO_SMALL, new Object[]{new Long(cacheDuration)}));
        }


        synchronized (realtime) {
            realtime.setSize(computeSampleSize(cacheDuration, samplingRate));
        }

        // The parameter sampleSize is in minutes and shadows the field, which holds a sample
        // count; "this." is required here.
        this.sampleSize=computeSampleSize(sample, samplingRate);

        // we won't allow an aggregation of 1 sample, well 1 sample would be okay, but why
        // bother aggregating anything?
        if (this.sampleSize < 2) {
          // For example, a 60000 ms rate with a 1-minute aggregation gives 1 sample, raised to 2;
          // the warning reports seconds.
          this.sampleSize=2;
            Log.warning(Utils.getMessageText(MessageKey.CACHE_SAMPLE_TOO_SMALL,
                                             new Object[]{new Long(samplingRate/1000),
                                                          new Long((samplingRate/1000)*2)}));
        }

        // convert the number of samples to an aggregation interval in milliseconds
        this.sampleRate=this.sampleSize*samplingRate+10;

        // With 4 samples at 15000 ms, the interval is 4*15000+10 = 60010 ms.
        Log.fine("Aggregation interval: " + sampleRate + " ms.");

        // if we are running (the timer is running and the task is != null
        // change the delay for the aggregate task
        if (timer != null && aggregate != null) {
            // A cancelled TimerTask cannot be scheduled again, so a fresh task is created, and its
            // interval starts now.
            aggregate.cancel();
            aggregate=new AggregateTask();
            timer.scheduleAtFixedRate(aggregate, sampleRate, this.sampleRate);
        }

    }


    /**
    * for testing
    */
    void forceAggregate(DateRange range) {
        aggregate.run(range);
    }

    /**
     * for testing
     */
    void forceTransmit(String cms) {
        transmit.run(cms);
    }

    /**
     * for testing
     */
    void forceDump() {

        try {
            history.readCache();
            Iterator iter=history.getData().iterator();
            while (iter.hasNext()) {
                System.out.println((SampleTransport) iter.next());
            }
        } catch (IOException e) {
            System.err.println(e);
        } catch (ClassNotFoundException e) {
            System.err.println(e);
        }

    }

    private synchronized void aggregate(DateRange range) {

        List raw;
        synchronized (realtime) {
            raw=realtime.getData(range);
        }

        Log.fine("Aggregating real-time data.");
        Log.fine("Aggregating " + raw.size() + " samples.");

        // we need two or more data samples to aggregate
        while (raw.size() > 1) {
            int aggregateSize;
            if (raw.size() > sampleSize+1)
                aggregateSize=sampleSize;
            else
                aggregateSize=raw.size();

            Log.fine("Aggregating a chunk of size: " + aggregateSize);

            // populate the aggregator
            for (int i=0; i < aggregateSize; ++i)
                aggregator.add((ResourceDomainDescriptor) raw.remove(0));

            SampleTransport[] stat = aggregator.aggregate();
            for (int i=0; i < stat.length; ++i) {
                // Aggregated entries are stamped with the aggregation time, not the sample times.
                history.add(stat[i], new Date());
            }
            // Cleared so the next chunk does not include this chunk's samples.
            aggregator.clear();

        }

        try {
            // History is kept on disk between aggregation and transmission; transmit reads it back
            // from there.
            history.writeCache();
            history.clear();

        } catch (IOException e) {
            Log.log(Level.SEVERE, "Error serializing the history.");
            Log.log(Level.SEVERE, e);

            // delete the cache to free up file space
            try {
                history.deleteCache();
            } catch (IOException io) {
                Log.log(Level.SEVERE, "Error removing serialized cache.");
                Log.log(Level.SEVERE, io);
            }
        }
    }


    /**
    * transmit history data to the CMS
    * Data is serialized to disk during aggregation and read back
    * at the time of data transmission.
    * @param cms
    */
    private synchronized void transmit(String cms) {

        HistoryManager hist=null;
        try {
            // If the CMS cannot be located, this returns before the block below, so the serialized
            // history stays on disk for a later attempt.
            hist=HistoryManagerFactory.create(cms, new CmsPort(Utils.getGwlmNodeProperties()));

        } catch (StorageException e) {
            Log.log(Level.SEVERE, "Error locating CMS.");
            Log.log(Level.SEVERE, e);
            return;
        }

        try {

            if (history.isSerialized()) {

                try {
                    // After a successful read the file is deleted, so the data lives only in
                    // memory until the finally block rewrites whatever was not sent.
                    history.readCache();
                    history.deleteCache();
                } catch (Exception e) {
                    // An InterruptedIOException keeps the file for a later attempt; any other read
                    // failure deletes it.
                    if (!(e instanceof InterruptedIOException))
                        history.deleteCache();
                }

                Log.fine("Transmitting historical data.");
                Log.fine("Sending " + history.size() + " data objects.");

                Iterator iter=history.getData().iterator();
                while (iter.hasNext())  {
                    try {
                        hist.storeHistory((SampleTransport) iter.next());
                    } catch (StorageException e) {
                        Log.log(Level.SEVERE, "Error storing data on CMS.");
                        Log.log(Level.SEVERE, e);
                    } finally {
                        // we remove the data from the cache
                        iter.remove();
                    }
                }
                history.clear();
            }

        } catch (RemoteException re) {

            Log.log(Level.SEVERE, "Error transmitting data to CMS.");
            Log.log(Level.SEVERE, re);

        } catch (IOException e) {

            Log.log(Level.SEVERE, "Error removing serialized cache.");
            Log.log(Level.SEVERE, e);

        } finally {

            // if we could not transmit the data serialize it to disk for later transmission
            try {
                // Only entries left over, such as those remaining when a RemoteException ends the
                // loop, are written back.
                if (!history.isEmpty()) {
                    history.writeCache();
                    history.clear();
                }
            } catch (IOException e) {
                Log.fine("Error re-serializing the history.");
                Log.log(Level.FINE, e);
            }
        }
    }


    public static void main(String[] args) throws Exception {
        // One-minute sizes at a 15000 ms rate; this constructs the manager and prints the
        // serialized history.
        DataCacheMgr data=new DataCacheMgr("localhost", 1, 1, 15000);
        data.forceDump();
    }

    /**
     * This task is executed in the scheduler's thread to transmit the data to the CMS.
     */
    class TransmitTask extends TimerTask {
        public void run() {
            transmit(cms);
        }

        public void run(String cms) { DataCacheMgr.this.transmit(cms); }
    }

    /**
     * This task is executed by a thread scheduler that does a simple aggregation of data fron
     * the real-time cache onto the history cache. Each time it is excuted, the task keeps
     * track of which statistics it already accrued by storing the intervalStart time.
     */
    class AggregateTask extends TimerTask {

        private Date start=null, stop=null;

        public AggregateTask() { start=new Date(); }

        public Date getIntervalStart() { return start; }

        public void run() {

            // Locks the manager, like aggregate, transmit, startup and shutdown, so aggregation
            // never overlaps a transmit or a resize.
            synchronized (DataCacheMgr.this) {

                stop=new Date();
                DateRange range=new DateRange(start, stop);

                aggregate(range);

                start=new Date();
            }

        }

       public void run(DateRange range) {
          synchronized (DataCacheMgr.this) {
             aggregate(range);
             // Resetting start makes the next scheduled run begin from the end of this forced
             // pass.
             start=new Date();
          }
       }
    }

}
