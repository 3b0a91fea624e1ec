// Stand-in for the Bonsai library (not served by Maven Central): only the members this app calls.
package com.anthonycr.bonsai;

/** Runs an Action when subscribed to, on the subscribeOn scheduler if one was set. */
public class Observable<T> {

    private final Action<T> action;
    private Scheduler subscribeScheduler;

    private Observable(Action<T> action) {
        this.action = action;
    }

    public static <T> Observable<T> create(Action<T> action) {
        return new Observable<>(action);
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        subscribeScheduler = scheduler;
        return this;
    }

    /** Runs the action with a subscriber that ignores completion. */
    public void subscribe() {
        final Subscriber<T> subscriber = new Subscriber<T>() {
            @Override
            public void onComplete() {
            }
        };
        Runnable work = new Runnable() {
            @Override
            public void run() {
                action.onSubscribe(subscriber);
            }
        };
        if (subscribeScheduler != null) {
            subscribeScheduler.execute(work);
        } else {
            work.run();
        }
    }
}
