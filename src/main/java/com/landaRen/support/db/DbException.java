package com.landaRen.support.db;

/**
 * A failure of the database layer, carrying the SQLite error as its cause.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
