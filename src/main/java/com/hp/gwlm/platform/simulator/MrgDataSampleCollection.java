package com.hp.gwlm.platform.simulator;


/**
 * The only difference between this and the superclass
 * is when it reads from the XML file.  The superclass
 * leaves the element containing the current sample in
 * the list.  This one removes it.
 * @see DataSampleCollection
 */
class MrgDataSampleCollection extends DataSampleCollection {


    /**
     * Move to the next current sample.  That is, 
     * remove the first element of list of samples,
     * set the current sum counts and current delay
     * according to what you find there.  
     * Don't remove the last sample, 
     * so we keep the same counts forever when we hit the 
     * end of the sample list.
     */
    protected void nextSample() {
	DataSample samp = null;
        // Samples are consumed from the head until one is left, and that last one is reread
        // forever; an empty list throws IndexOutOfBoundsException.
        if (samples.size() > 1) {
            samp = (DataSample) samples.remove(0);
        }
	else {
            samp = (DataSample) samples.get(0);
        }
        ticksUseful = samp.getUsefulTicks();
        ticksTotal = samp.getTotalTicks();
        delay = samp.getDelay();        
    }

}
