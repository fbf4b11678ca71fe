/*
 * Step tracker with a lazily created, shared StepCounter and methods that zero current or add it
 * into total.
 */
package com.letv.run4fun;

public final class StepTracker extends TrackerBase {
    static StepCounter instance = null;
    int pdl = 0;

    /**
     * Synchronization keeps concurrent first calls from creating two instances.
     */
    static synchronized StepCounter getInstance(GPSService service) {
        if (instance == null) {
            instance = new StepCounter(service);
        }
        return instance;
    }

    public final void reset() {
        this.current = 0L;
    }

    public final void accumulate() {
        // Current is left unchanged; a second call adds it again.
        this.total += this.current;
    }
}
