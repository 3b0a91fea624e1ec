// Stand-in for the Bonsai library (not served by Maven Central): only the members this app calls.
package com.anthonycr.bonsai;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Ready-made schedulers. */
public final class Schedulers {

    private static final Executor WORKER_THREAD = Executors.newSingleThreadExecutor();

    private static final Scheduler WORKER = new Scheduler() {
        @Override
        public void execute(Runnable command) {
            WORKER_THREAD.execute(command);
        }
    };

    private Schedulers() {
    }

    /** One shared background thread; work runs in the order it was given. */
    public static Scheduler worker() {
        return WORKER;
    }
}
