package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * Worker thread that drains queued layout entries for its Browser2 owner.
 */
final class EventPump extends Thread {

    // Fields
    Vector queue;
    Object lock;
    private final Browser2 owner;

    EventPump(Browser2 browser2) {
        // Constructor
        owner = browser2;
        queue = new Vector();
        lock = new Object();
    }

    /**
     * The outer loop swallows every Throwable so the thread never dies.
     */
    public final void run() {
        while (true) {
            try {
                // Process queued entries forever
                while (true) {
                    // Wait on lock when queue empty
                    if (queue == null || queue.size() == 0) {
                        try {
                            synchronized (lock) {
                                // Checked again under the lock, so an entry queued and notified
                                // since the check above is not waited past.
                                if (queue.size() == 0) {
                                    lock.wait();
                                }
                            }
                        } catch (InterruptedException _ex) {
                        }
                    }

                    // Under this flag the first entry's Config is dispatched before the batch.
                    if (Browser2.isFlagSet(0x40000)) {
                        try {
                            Config config = (Config) ((Object[]) ((Object[]) queue
                                    .elementAt(0)))[1];
                            Browser2.dispatch(1, config);
                        } catch (Throwable _ex) {
                        }
                    }
                    // Reset before each batch. If an array read throws, the values from the
                    // previous entry are not taken: shortValue is reset, and applyRecord refuses it.
                    short shortValue = -1;
                    int i = -1;
                    short rowFlag = -1;
                    int j = -1;
                    int k = -1;
                    int l = -1;
                    int i1 = -1;
                    int j1 = -1;
                    long k1 = System.currentTimeMillis();
                    int l1;
                    for (l1 = 0; l1 < queue.size(); l1++) {
                        try {
                            Object entry[];
                            // Each entry is {int[]{index, j2}, Config, key}; entries of any other
                            // shape are skipped.
                            if ((entry = (Object[]) queue.elementAt(l1)) == null
                                    || entry.length != 3)
                                continue;
                            int i2 = ((int[]) entry[0])[0];
                            int j2 = ((int[]) entry[0])[1];
                            Config config1;
                            if (AppConfig
                                    .isLocked(
                                            (config1 = (Config) entry[1]).id, 2)) {
                                l1 = queue.size();
                                break;
                            }
                            try {
                                shortValue = config1.shortValues[i2];
                                i = config1.intValues[i2];
                                rowFlag = config1.rowFlags[i2];
                                j = config1.offsets[i2];
                                boolean wide;
                                k = (wide = config1.isWide()) ? (int) config1.wideX
                                        : config1.narrowX;
                                l = wide ? config1.wideY : config1.narrowY;
                                i1 = wide ? config1
                                        .expandWidth(config1.rawWidth)
                                        : (int) config1.rawWidth;
                                j1 = wide ? config1
                                        .expandHeight(config1.rawHeight)
                                        : (int) config1.rawHeight;
                            } catch (Exception _ex) {
                                shortValue = -1;
                            }
                            if (AppConfig.applyRecord(shortValue, i, rowFlag, j, k,
                                    l, i1, j1)
                                    && Browser2.lookup(entry[2]) == null)
                                Browser2.store(entry[2], config1.makeEntry(j2,
                                        i2));
                            // Flushes at most every 300 ms during long batches, and once more
                            // after the last entry.
                            if (System.currentTimeMillis() - k1 >= 300L) {
                                config1.flags |= 2;
                                owner.flush();
                                k1 = System.currentTimeMillis();
                                continue;
                            }
                            if (l1 == queue.size() - 1) {
                                config1.flags |= 2;
                                owner.flush();
                            }
                        } catch (Throwable _ex) {
                        }
                    }
                    // Only the entries that the batch went through are removed; one queued since
                    // stays for the next batch.
                    while (l1-- > 0) {
                        queue.removeElementAt(0);
                    }
                }
            } catch (Throwable _ex) {
            }
        }
    }

    public static void staticSuperCleaningRoutine() {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("d");
    }

    static {
        CalraRel.classLoaded("d");
    }
}
