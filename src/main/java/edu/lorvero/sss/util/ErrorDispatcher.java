package edu.lorvero.sss.util;

/**
 * This provides a rudimentary interface to the error dispatching system of the SSS.
 * To use, simply call the appropriate log method.  The methods are:
 *
 * 1.  error( msg )
 *
 *        Put out a severe message.  These messages should generally never occur,
 *        except in rare circumstances (cases which are logically impossible, etc).
 *
 * 2.  warn( msg )
 *
 *        Put out a warning message.  These are messages that probably shouldn't occur.
 *        However, they might be acceptable in rare circumstances.
 *
 * 3.  info( msg )
 *
 *        Put out an information message.  This should generally be used for the reporting
 *        of any "normal" (i.e. "non-exceptional") events.
 *
 * It is left up to you to provide coherent error messages with your calls.
 *
 */
public interface ErrorDispatcher
{
    /**
     * Only a message string is passed, with no exception or context, so callers must make it
     * self-explanatory.
     */
    void error(String msg);

    /**
     * For unexpected conditions that may still be acceptable.
     */
    void warn(String msg);

    void info(String msg);
}
