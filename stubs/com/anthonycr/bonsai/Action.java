// Stand-in for the Bonsai library (not served by Maven Central): only the members this app calls.
package com.anthonycr.bonsai;

/** The work an Observable runs when subscribed to. */
public interface Action<T> {
    void onSubscribe(Subscriber<T> subscriber);
}
