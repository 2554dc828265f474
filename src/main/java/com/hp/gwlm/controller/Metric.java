/*
 * Pairs a sample timestamp with the resource values that DataReceiver.getMetric read; both are
 * fixed at construction.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;

public class Metric
{
    private long timestamp;
    private BasicResource value;
    Metric(long timestamp, BasicResource value)
    {
        this.timestamp = timestamp;
        this.value = value;
    }
    
    long   getTimestamp()   { return timestamp; }
    BasicResource getValue()     { return value; }
}
