package edu.lorvero.sss.xml;

/**
 * This interface defines the contract any type must fulfill to produce a
 * serialized form of itself as an XML string.
 */
public interface XmlSerializable
{

    /** Converts the object into a serialized XML string. */
    public String toXml() throws XmlSerializationException;

} // end interface XmlSerializable
