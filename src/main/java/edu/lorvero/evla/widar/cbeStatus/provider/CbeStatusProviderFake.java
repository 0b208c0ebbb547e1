/*
 * Test provider built on the all-good provider. Named nodes can be given chosen statuses, which
 * are applied on top of the all-GOOD result at each fetch.
 */
package edu.lorvero.evla.widar.cbeStatus.provider;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeNode;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class to set the status of nodes for testing.
 */

public class CbeStatusProviderFake extends CbeStatusProviderAllGood {
    
    private Map<String, CbeStatus> nodeStatuses;
    
    /**
     * The implicit super() call means the default status file name from the package properties is
     * used.
     */
    public CbeStatusProviderFake() {
        init();
    }
    
    public CbeStatusProviderFake(String fileName) {
        super(fileName);
        init();
    }
    
    /**
     * Drops all overrides, so the next fetch reports every node as GOOD.
     */
    public void clear() {
        nodeStatuses = new HashMap<>();
    }
    
    private void init() {
        nodeStatuses = new HashMap<>();
    }
    
    @Override
    public Cbe fetch() {
        // The overrides run after the parent has set every node to GOOD, so only the nodes named
        // in the map differ.
        Cbe cbe = super.fetch();
        updateNodeStatus(cbe);
        return cbe;
    }

    public void setNodeStatus(String name, CbeStatus status) {
        // Setting the same name again replaces its earlier status.
        nodeStatuses.put(name, status);
    }

    private void updateNodeStatus(Cbe cbe) {
        nodeStatuses.keySet().stream().forEach((name) -> {
            // Names that match no node in the description are skipped without any error.
            CbeNode node = cbe.getNode(name);
            if(node != null) {
                node.setStatus(nodeStatuses.get(name));
            }
        });
    }
}
