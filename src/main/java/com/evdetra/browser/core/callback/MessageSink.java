/*
 * Callback with one method that receives a string message; the implementer decides what to do with
 * it.
 */
package com.evdetra.browser.core.callback;

public interface MessageSink {
    void deliver(String message);
}
