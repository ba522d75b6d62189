/*
 * Hands each thread an int id from a shared counter, assigned on that thread's first get.
 */
package com.teltevio.clientindexer.lucene5.indexer;

/**
 * Per-thread id used to validate ownership of indexation transactions
 */
class IndexTransactionID {
    private static int nextId = 0;
    private static ThreadLocal<Integer> id =
            new ThreadLocal<Integer>() {
                @Override protected synchronized Integer initialValue() {
                    return nextId++;
                }
            };

    public static int get() {
        return id.get();
    }

    /**
     * After reset, the thread's next get takes a fresh counter value, so an id recorded before no
     * longer matches.
     */
    public static void reset() {
        id.remove();
    }
}
