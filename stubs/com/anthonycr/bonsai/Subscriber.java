// Stand-in for the Bonsai library (not served by Maven Central): only the members this app calls.
package com.anthonycr.bonsai;

/** Receives the end of an Action's work. */
public interface Subscriber<T> {
    void onComplete();
}
