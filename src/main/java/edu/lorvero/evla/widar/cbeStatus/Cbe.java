package edu.lorvero.evla.widar.cbeStatus;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * A bean representation of the cbe nodes.
 *
 */
@XmlRootElement(name = "cbe")
public class Cbe {
    private static final Logger LOG = Logger.getLogger(Cbe.class);
    
    private List<CbeNode> nodes = new ArrayList<>();
    
    /**
     * Get the "good" node holding the specified network interface card.
     * @param nicNum the number of the network interface card, counted over all "good" nodes.
     * @return the specified node.
     */
    public CbeNode getNode(int nicNum) {
        CbeNode node = null;
        if ( nicNum >= 0 ) {
            int total = 0;
            for (int i = 0; i<nodes.size(); i++ ) {
                CbeNode currNode = nodes.get(i);
                if ( currNode.getStatus() == CbeStatus.GOOD ) {
                    total += currNode.getNicCount();
                    // Strictly greater, because nicNum is zero based while total is a running
                    // count.
                    if ( total > nicNum ) {
                        node = currNode;
                        break;
                    }
                }
            }
        }
        return node;
    }

    /**
     * Get the specified node.
     * @param nodeName the name of the node to return.
     * @return the specified node.
     */
    public CbeNode getNode(String nodeName) {
        CbeNode node = null;
        if ( nodeName != null ) {
            // If several nodes share a name, any one of them may be returned.
            Optional<CbeNode> result = nodes.stream().filter(n -> nodeName.equals(n.getName())).findAny();
            if ( result.isPresent())
                node = result.get();
        }
        return node;
    }
    /**
     * Get the count of all nodes.
     * @return the count of all nodes.
     */
    public int getNodeCount() {
        return nodes.size();
    }
    
    /**
     * Get the count of nodes with the specified status.
     * @param status the specified status.
     * @return the count of nodes with the specified status.
     */
    public long getNodeCount( CbeStatus status ) {
        return nodes.stream().filter(n -> n.getStatus() == status).count();
    }
    
    /**
     * Get the count of all "good" subbands.
     * @return the count of all "good" subbands.
     */
    public int getSubbandCount() {
        // Each GOOD node contributes half its NIC count, rounded down; 3 NICs give 1 subband.
        int count = nodes
                .stream()
                .filter(n -> n.getStatus() == CbeStatus.GOOD)
                .mapToInt(n -> n.getNicCount()/2)
                .sum();
        return count;
    }


    
    /**
     * @return the list of cbe nodes.
     */
    @XmlElementWrapper(name="nodes")
    @XmlElement(name="cbeNode")
    public List<CbeNode> getNodes() {
        return nodes;
    }

    /**
     * Sets the list of cbe nodes.
     * @param cbeNodes the list of cbe nodes to set.
     */
    public void setNodes(List<CbeNode> cbeNodes) {
        // The given list is stored as is, so later changes by the caller show here.
        nodes = cbeNodes;
    }

    public String toXML() {
        String result = null;
        try {
            StringWriter sw = new StringWriter();
            // A new JAXB context is built on every call; returns null and logs if marshalling
            // fails.
            JAXBContext jaxbContext = JAXBContext.newInstance(Cbe.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            jaxbMarshaller.marshal(this, sw);
            result = sw.toString();
        } catch ( JAXBException ex ) {
            LOG.warn("Could not write object to xml: " + ex.getMessage());
        }
        return result;
    }
}
