package edu.lorvero.sss.model;

import java.io.LineNumberReader;

/**
 * A client of ParsingHelper. Clients must provide a LineNumberReader from which the helper reads lines,
 * and the latest file version they support.
 */
public interface ParsingHelperClient
{
    /**
     * @return The most recent file version known to the client.
     */
    public int getVersionLatest();
    
    /**
     * @return The line number reader being used by the client.
     */
    public LineNumberReader getLineNumberReader();
}
