/*
 * Checked exception declared by every UserProvider method. Its four constructors mirror
 * Exception's, so a provider can wrap an underlying cause with or without a message.
 */
package edu.lorvero.user;

/**
 * This is the root exception for all <code>UserProvider</code> implementations.
 */
public class UserProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserProviderException() {
        super();
    }

    public UserProviderException(String message) {
        super(message);
    }

    public UserProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserProviderException(Throwable cause) {
        super(cause);
    }
}
