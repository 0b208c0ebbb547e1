package edu.lorvero.evla.widar.blbpStatus;

import java.util.Properties;

/**
 * Clients of this interface can obtain information about WIDAR BLBP pairs,
 * including their current status.  The implementation should draw its
 * information from some external source (e.g., an XML file).
 * 
 */
public interface BlbpStatusProvider {

    /**
     * Updates the provider's internal representation of BlBP status data by
     * attempting to read from the current data source.
     * 
     * @return true if successful, false otherwise
     */
    public boolean refresh();
    
    /**
     * Name of the last successful source, or the name given at construction.
     */
    public String getDataSource();
    
    /**
     * Updates the provider's internal representation of BlBP status data by
     * attempting to read from the source represented by the given URL.
     * 
     * @param dataSourceName in general, this is the location of a file to use
     *     for determining BlBP status - it is null, then the provider's default
     *     file is used
     *
     * @return true if successful, false otherwise
     */
    public boolean setDataSource(String dataSourceName);
    
    /**
     * Indicates if the specified BlBP is good.
     * 
     * @param quadNumber 1 through 4
     * @param blbpNumber 0 through 15
     * 
     * @return true if the specified BlBP is good
     */
    public boolean isGood(int quadNumber, int blbpNumber);
    
    /**
     * Indicates if the specified BlBP is bad.
     * 
     * @param quadNumber 1 through 4
     * @param blbpNumber 0 through 15
     * 
     * @return true if the specified BlBP is bad
     */
    public boolean isBad(int quadNumber, int blbpNumber);

    /**
     * Return a count of for a given BLBP quality.
     * 
     * @param quality one of the possible BLBP qualities
     * 
     * @return a non-negative count
     */
    public int countBlbps(BlbpQuality quality);

    /**
     * Return a count of for a given BLBP quality in a specific quadrant.
     * 
     * @param quality one of the possible BLBP qualities
     * @param quadNumber 1 through 4
     * 
     * @return a non-negative count
     */
    public int countBlbpsInQuad(BlbpQuality quality, int quadNumber);

    /**
     * Return a count of for a given BLBP quality in a specific pair through all
     * quadrants.
     * 
     * @param quality one of the possible BLBP qualities
     * @param blbpNumber 0 through 15
     * 
     * @return a non-negative count
     */
    public int countBlbpsAcrossQuads(BlbpQuality quality, int blbpNumber);

    /**
     * Provides the quality for a given BLBP.
     * 
     * @param quadNumber 1 through 4
     * @param blbpNumber 0 through 15
     * 
     * @return one of the possible BLBP qualities
     */
    public BlbpQuality getQuality(int quadNumber, int blbpNumber);

    /**
     * Provides all bad blbps as a properties object, with one property per
     * quadrant.  The key is the quadrant number, preceded by the String
     * "quad".  The value associated with each key is a comma separated list
     * of bad blbp numbers in that quadrant.  If there are no bad blbps one
     * finds the empty string as the value.
     * @return a property object as described
     */
    public Properties getBadBlbps();
    
}
