package edu.lorvero.evla.widar.cbeStatus;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a cbe network interface card i.e: eth0.
 *
 */
@XmlRootElement(name = "cbeNic")
public class CbeNic {

    private String name;
    private String ipAddress;
    private String macAddress;

    /**
     * @return the ipAddress
     */
    @XmlElement
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @return the macAddress
     */
    @XmlElement
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return the name
     */
    @XmlAttribute
    public String getName() {
        return name;
    }

    /**
     * @param address the ipAddress to set
     */
    public void setIpAddress(String address) {
        this.ipAddress = address;
    }

    /**
     * @param address the macAddress to set
     */
    public void setMacAddress(String address) {
        this.macAddress = address;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    
    /**
     * Hashes the name and IP address, the fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int MULT = 37;
        int result = 17;
        result = MULT * result + (name == null ? 0 : name.hashCode());
        result = MULT * result + (ipAddress == null ? 0 : ipAddress.hashCode());
        return result;
    }
    
    @Override
    public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }
        boolean equalObs = false;
        // Equality compares only name and IP address, null matching null; the MAC address takes no
        // part.
        if ( o instanceof CbeNic) {
            CbeNic other = (CbeNic) o;
            equalObs = (name == null ? other.getName() == null : name.equals(other.getName()));
            if ( equalObs ) {
                equalObs = (ipAddress == null ? other.getIpAddress() == null : ipAddress.equals(other.getIpAddress()));
            }
        }
        return equalObs;
    }
    
    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("Network Interface Card Name:");
        build.append(name);
        build.append("\n");
        build.append("IPAddress:");
        build.append(ipAddress);
        build.append("\n");
        build.append("MACAddress:");
        build.append(macAddress);
        build.append("\n");
        return build.toString();
    }

}
