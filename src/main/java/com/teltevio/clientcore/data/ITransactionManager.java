package com.teltevio.clientcore.data;

/**
 * Implemented by the host application over its database.
 */
public interface ITransactionManager {

    /**
     * A database session, closed when the work done in it is over.
     */
    interface DBTransaction extends AutoCloseable {
    }

    /**
     * AutoCloseable, so a caller can hold the session in try-with-resources; HostExample's close
     * does nothing.
     */
    DBTransaction openAutoCommitSession() throws Exception;
}
