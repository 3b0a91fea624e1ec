// Stand-in for the Bonsai library (not served by Maven Central): only the members this app calls.
package com.anthonycr.bonsai;

/** Runs work somewhere. */
public interface Scheduler {
    void execute(Runnable command);
}
