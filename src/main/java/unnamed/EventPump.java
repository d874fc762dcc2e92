/*
 * A background thread that drains a queue of entries shaped {int[]{index, row}, Config, key},
 * waiting on lock while the queue is empty. For each entry it reads the record at index from the
 * Config's parallel arrays, along with the wide or narrow view rectangle. It passes these to
 * AppConfig.applyRecord, and on success stores config.makeEntry under the key in Browser2 if
 * nothing is there yet. The owner is flushed at least every 300 ms and after the last entry. The
 * handled entries are then removed from the front of the queue. Every Throwable is caught, so the
 * loop never ends.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

final class EventPump extends Thread {

    // Fields
    Vector queue;
    /**
     * Producers must call notify on this monitor after adding to the queue, or the thread keeps
     * waiting.
     */
    Object lock;
    /**
     * The Browser2 whose flush makes the applied records visible.
     */
    private final Browser2 owner;

    EventPump(Browser2 browser) {
        // Constructor
        owner = browser;
        queue = new Vector();
        lock = new Object();
    }

    public final void run() {
        // The outer loop restarts processing after any Throwable escapes the inner one.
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
                                    // An interrupt ends the wait early; the batch then runs, and
                                    // reading entry 0 of an empty queue throws, which is caught.
                                    lock.wait();
                                }
                            }
                        } catch (InterruptedException _ex) {
                        }
                    }

                    // While flag 0x40000 is set, the Config of the first queued entry is
                    // dispatched with code 1 before the batch.
                    if (Browser2.isFlagSet(0x40000)) {
                        try {
                            Config config = (Config) ((Object[]) queue
                                    .elementAt(0))[1];
                            Browser2.dispatch(1, config);
                        } catch (Throwable _ex) {
                        }
                    }
                    // Reset before each batch. If an array read throws, the values from the
                    // previous entry are not taken: shortValue is reset, and applyRecord refuses it.
                    short shortValue = -1;
                    int intValue = -1;
                    short rowFlag = -1;
                    int offset = -1;
                    int viewX = -1;
                    int viewY = -1;
                    int viewWidth = -1;
                    int viewHeight = -1;
                    // The 300 ms flush timer starts at the beginning of each batch.
                    long lastFlush = System.currentTimeMillis();
                    int n;
                    // The size is read again on every pass, so entries added during the batch join
                    // it.
                    for (n = 0; n < queue.size(); n++) {
                        try {
                            Object entry[];
                            // Each entry is {int[]{index, row}, Config, key}; entries of any other
                            // shape are skipped.
                            if ((entry = (Object[]) queue.elementAt(n)) == null
                                    || entry.length != 3)
                                continue;
                            int index = ((int[]) entry[0])[0];
                            int row = ((int[]) entry[0])[1];
                            Config config;
                            if (AppConfig
                                    .isLocked(
                                            (config = (Config) entry[1]).id, 2)) {
                                // When the config is locked, n is set to the whole queue size, so
                                // the removal loop drops every queued entry, including those not
                                // yet handled.
                                n = queue.size();
                                break;
                            }
                            try {
                                shortValue = config.shortValues[index];
                                intValue = config.intValues[index];
                                rowFlag = config.rowFlags[index];
                                offset = config.offsets[index];
                                boolean wide;
                                // isWide picks the view origin and whether the raw width and
                                // height are expanded.
                                viewX = (wide = config.isWide()) ? config.wideX
                                        : config.narrowX;
                                viewY = wide ? config.wideY : config.narrowY;
                                viewWidth = wide ? config
                                        .expandWidth(config.rawWidth)
                                        : config.rawWidth;
                                viewHeight = wide ? config
                                        .expandHeight(config.rawHeight)
                                        : config.rawHeight;
                            } catch (Exception _ex) {
                                shortValue = -1;
                            }
                            // A key that is already stored keeps its first entry.
                            if (AppConfig.applyRecord(shortValue, intValue, rowFlag, offset, viewX,
                                    viewY, viewWidth, viewHeight)
                                    && Browser2.lookup(entry[2]) == null)
                                Browser2.store(entry[2], config.makeEntry(row,
                                        index));
                            // Once 300 ms have passed, the config is marked with bit 2 and
                            // flushed, and continue skips the last-entry check, so that entry is
                            // not flushed twice.
                            if (System.currentTimeMillis() - lastFlush >= 300L) {
                                config.flags |= 2;
                                owner.flush();
                                lastFlush = System.currentTimeMillis();
                                continue;
                            }
                            // The last entry of the batch always gets a flush unless the timed one
                            // just ran.
                            if (n == queue.size() - 1) {
                                config.flags |= 2;
                                owner.flush();
                            }
                        } catch (Throwable _ex) {
                        }
                    }
                    // Only the entries that the batch went through are removed; one queued since
                    // stays for the next batch.
                    while (n-- > 0) {
                        // n is the number of entries passed, so that many are removed from the
                        // front.
                        queue.removeElementAt(0);
                    }
                }
            } catch (Throwable _ex) {
            }
        }
    }

    public static void staticSuperCleaningRoutine() {
    }

    /**
     * Repeats the static initialisation's class-load call.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("d");
    }

    static {
        CalraRel.classLoaded("d");
    }
}
