package com.teltevio.clientcore.indexer;

/**
 * Thrown when the index cannot be written, or when a write is made outside its transaction.
 */
public class IndexationException extends Exception {

    public IndexationException(String message) {
        super(message);
    }

    /**
     * Per Exception(Throwable), the message becomes the cause's toString().
     */
    public IndexationException(Throwable cause) {
        super(cause);
    }

    public IndexationException(String message, Throwable cause) {
        super(message, cause);
    }
}
