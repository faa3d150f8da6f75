/*
 * Holds a start and end time as longs; ShoppingItem keeps a list of them in mRelatedPostsTiming.
 */
package com.alvitra.alvitra.object;

public class Timing {

    public long mStartTime;
    public long mEndTime;
}
