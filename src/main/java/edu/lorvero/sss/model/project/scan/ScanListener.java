package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.resource.Resource;

/**
 * Receives notice when a scan's resource is replaced, or when the scan switches between its own
 * resource and the prior scan's.
 */
public interface ScanListener {

    /**
     * Notify the listener that the scan has replaced its resource.
     *
     * @param scan the scan whose resource has changed
     * @param oldres the old resource
     * @param newres the new resource
     */
    public void scanResourceReplaced( Scan scan, Resource oldres, Resource newres );

    /**
     * Notify the listener that the scan is now using the resource of its prior scan
     */
    public void scanNowUsingResourceOfPriorScan( Scan scan );

    /**
     * Notify the listener that the scan is now using its own resource for the scan
     */
    public void scanNowUsingOwnResource( Scan scan );    
}
