/*
 * Extends the file-based provider. After each fetch it rewrites the node statuses and caps each
 * node's NIC list at nicCountMax, a limit that callers can change between fetches.
 */
package edu.lorvero.evla.widar.cbeStatus.provider;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;

/**
 * This class takes a status providers results and sets all 'status' to 'GOOD'
 */
public class CbeStatusProviderAllGood extends CbeStatusProviderFile {

    /**
     * Stays -1 until setNicCountMax is called, and is passed to each node unchanged.
     */
    private int nicCountMax = -1;
    
    public CbeStatusProviderAllGood() {
        super();
    }
    
    public CbeStatusProviderAllGood(String fileName) {
        super(fileName);
    }
    
    @Override
    public Cbe fetch() {
        // The parent can return its cached object when the file has not changed, so these changes
        // are made to that shared instance and carry over into later fetches.
        Cbe cbe = super.fetch();
        setAllNodesGood(cbe);
        truncateNics(cbe);
        return cbe;
    }

    public void setNicCountMax(int count) {
        nicCountMax = count;
    }
    
    private void setAllNodesGood(Cbe cbe) {
        cbe.getNodes().forEach(node -> {
            node.setStatus(CbeStatus.GOOD);
        });
    }
    
    private void truncateNics(Cbe cbe) {
        cbe.getNodes().forEach(node -> {
            node.truncateNics(nicCountMax);
        });
    }
}
