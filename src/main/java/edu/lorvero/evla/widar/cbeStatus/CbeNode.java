/*
 * Models one node as a JAXB bean: a name attribute, a GOOD or BAD status attribute and a wrapped
 * list of network interface cards. A new node has an empty name, GOOD status and an empty card
 * list. equals and hashCode compare only the name and the card list, so two nodes that differ only
 * in status are equal. truncateNics trims the card list in place, and getNics and setNics share
 * the list with the caller.
 */
package edu.lorvero.evla.widar.cbeStatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "cbeNode")
public class CbeNode {
    
    private String name = "";
    /**
     * A node counts as good until a status is set.
     */
    private CbeStatus status = CbeStatus.GOOD;
    private List<CbeNic> nics = new ArrayList<>();

    /**
     * @return the name
     */
    @XmlAttribute
    public String getName() {
        return name;
    }
    
    
    public CbeNic getNic(int nicNum) {
        // The index counts from zero; an index outside the list throws IndexOutOfBoundsException
        // from List.get.
        return nics.get(nicNum);
    }
    
    public int getNicCount() {
        return nics.size();
    }

    /**
     * @return the nics
     */
    @XmlElementWrapper(name="nics")
    @XmlElement(name="cbeNic")
    public List<CbeNic> getNics() {
        // The live list is returned, so changes a caller makes go straight into this node.
        return nics;
    }

    /**
     * @param cbeNics the nics to set
     */
    public void setNics(List<CbeNic> cbeNics) {
        // The given list is stored by reference, so later changes to it by the caller show up
        // here.
        nics = cbeNics;
    }

    /**
     * @return the status
     */
    @XmlAttribute
    public CbeStatus getStatus() {
        return status;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(CbeStatus status) {
        this.status = status;
    }
    
    /**
     * Clears nics after nicCount
     * @param nicCount the network interface card count when cleared.
     */
    public void truncateNics(int nicCount) {
        // A count of zero or less leaves the list as it is, so this can never empty it. With 5
        // cards and nicCount 2, the loop removes indexes 4, 3 and 2 and keeps 0 and 1. Going from
        // the end keeps the lower indexes valid, and a count at or above the size removes nothing.
        if( nicCount > 0 ) {
            int count = nics.size();
            for ( int j = count-1; j>=nicCount; j-- ) {
                nics.remove(j);
            }
        }

    }
    
    @Override
    public int hashCode() {
        final int MULT = 37;
        int result = 17;
        result = MULT * result + (name == null ? 0 : name.hashCode());
        // The list hash comes from each card's hash, which covers only card name and IP address.
        result = MULT * result + (nics == null ? 0 : nics.hashCode());
        return result;
    }
    
    @Override
    public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }
        boolean equalObs = false;
        if ( o instanceof CbeNode) {
            CbeNode other = (CbeNode) o;
            equalObs = (name == null ? other.getName() == null : name.equals(other.getName()));
            if ( equalObs ) {
                // List.equals compares cards in order, so the same cards in a different order are
                // not equal.
                equalObs = (nics == null ? other.getNics() == null : nics.equals(other.getNics()));
            }
        }
        return equalObs;
    }
    
    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("Nic Name:");
        build.append(name);
        build.append("Status: ");
        build.append(status);
        build.append("\n");
        build.append("Nics:");
        // Each card's text ends with a newline, so the cards print one block after another.
        nics.stream().forEach( n -> build.append(n.toString()) );
        return build.toString();
    }
    
}
