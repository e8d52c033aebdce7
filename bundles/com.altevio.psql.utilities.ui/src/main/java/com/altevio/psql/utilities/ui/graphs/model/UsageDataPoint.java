package com.altevio.psql.utilities.ui.graphs.model;

import java.util.Date;

/**
 * The usage of one day of a usage graph.
 */
public class UsageDataPoint
{
    public Date timestamp;
    public double usage;

    public UsageDataPoint(Date timestamp, double usage)
    {
        this.timestamp = timestamp;
        this.usage = usage;
    }
}
