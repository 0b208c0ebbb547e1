package edu.lorvero.sss.xml;

/**
 * Thrown when an object cannot be converted into its serialized XML form.
 */
public class XmlSerializationException extends Exception
{

    /**
     * A fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message is that of the cause, which carries the detail.
     * 
     * @param cause the failure met while serializing
     */
    public XmlSerializationException(Throwable cause)
    {
        // The cause is kept, so its stack trace shows where serializing failed.
        super(cause);
    }

} // end class XmlSerializationException
