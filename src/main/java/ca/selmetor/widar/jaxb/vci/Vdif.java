/*
 * Maps the vdif XML element to a JAXB bean: a list of nested BlbPair elements plus attributes for
 * two output streams, A and B, each with destination address, MAC, port, packet delay and thread,
 * along with shared settings for gain control, epoch, frame size, bit count, requantization gain,
 * station id and per-stream enable flags. JAXB reads and writes the fields directly because the
 * access type is FIELD, so the getter defaults reach only Java callers and never change what is
 * marshalled back out. Every attribute except stationId is optional and stays null when absent.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "blbPair"
})
@XmlRootElement(name = "vdif")
public class Vdif {

    // JAXB fills this from the nested elements in propOrder order; there is no setter, so callers
    // change it through the list that getBlbpPair returns.
    protected List<BlbPair> blbPair;
    @XmlAttribute
    protected String aDestIP;
    @XmlAttribute
    protected String aDestMAC;
    @XmlAttribute
    protected String aDestPort;
    @XmlAttribute
    protected Integer aPacketDelay;
    @XmlAttribute
    protected Integer aThread;
    @XmlAttribute
    protected Boolean agcEnabled;
    @XmlAttribute
    protected Float agcRms;
    @XmlAttribute
    protected String bDestIP;
    @XmlAttribute
    protected String bDestMAC;
    @XmlAttribute
    protected String bDestPort;
    @XmlAttribute
    protected Integer bPacketDelay;
    @XmlAttribute
    protected Integer bThread;
    @XmlAttribute
    protected Integer epoch;
    @XmlAttribute
    protected Integer epochOffset;
    @XmlAttribute
    protected Integer frameSize;
    @XmlAttribute
    protected Integer numBits;
    @XmlAttribute
    protected Integer requantGain;
    // A primitive int, so it reads 0 until it is set or unmarshalled rather than null, even though
    // the attribute is marked required.
    @XmlAttribute(required = true)
    protected int stationId;
    @XmlAttribute
    protected Boolean vdifEnableA;
    @XmlAttribute
    protected Boolean vdifEnableB;
    
    // Creates the list on the first call and returns the live field, so elements added to the
    // result become part of this object and are marshalled with it.
    public List<BlbPair> getBlbPair() {
        if (blbPair == null) {
            blbPair = new ArrayList<BlbPair>();
        }
        return this.blbPair;
    }
    
    // Falls back to a fixed default address when the attribute is absent; the field itself stays
    // null, so a re-marshalled element still omits the attribute.
    public String getADestIP() {
        if (aDestIP == null) {
            return "192.168.0.21";
        } else {
            return aDestIP;
        }
    }
    
    // Passing null restores the default that getADestIP reports.
    public void setADestIP(String value) {
        this.aDestIP = value;
    }
    
    // Same fallback pattern as getADestIP, here with a fixed default MAC string.
    public String getADestMAC() {
        if (aDestMAC == null) {
            return "12:34:56:78:90:00";
        } else {
            return aDestMAC;
        }
    }
    
    public void setADestMAC(String value) {
        this.aDestMAC = value;
    }
    
    // The port is kept as a string, and a fixed default is returned when it is absent.
    public String getADestPort() {
        if (aDestPort == null) {
            return "12002";
        } else {
            return aDestPort;
        }
    }
    
    public void setADestPort(String value) {
        this.aDestPort = value;
    }
    
    public Integer getAPacketDelay() {
        return aPacketDelay;
    }
    
    public void setAPacketDelay(Integer value) {
        this.aPacketDelay = value;
    }
    
    public Integer getAThread() {
        return aThread;
    }
    
    public void setAThread(Integer value) {
        this.aThread = value;
    }
    
    // Returns the wrapper Boolean, so an absent attribute gives null rather than false, and
    // unboxing the result directly would throw NullPointerException.
    public Boolean isAgcEnabled() {
        return agcEnabled;
    }
    
    public void setAgcEnabled(Boolean value) {
        this.agcEnabled = value;
    }
    
    public Float getAgcRms() {
        return agcRms;
    }
    
    public void setAgcRms(Float value) {
        this.agcRms = value;
    }
    
    // Unlike the A-side address getters, the B-side ones have no default and return null when the
    // attribute is absent.
    public String getBDestIP() {
        return bDestIP;
    }
    
    public void setBDestIP(String value) {
        this.bDestIP = value;
    }
    
    public String getBDestMAC() {
        return bDestMAC;
    }
    
    public void setBDestMAC(String value) {
        this.bDestMAC = value;
    }
    
    public String getBDestPort() {
        return bDestPort;
    }
    
    public void setBDestPort(String value) {
        this.bDestPort = value;
    }
    
    public Integer getBPacketDelay() {
        return bPacketDelay;
    }
    
    public void setBPacketDelay(Integer value) {
        this.bPacketDelay = value;
    }
    
    public Integer getBThread() {
        return bThread;
    }
    
    public void setBThread(Integer value) {
        this.bThread = value;
    }
    
    public Integer getEpoch() {
        return epoch;
    }
    
    public void setEpoch(Integer value) {
        this.epoch = value;
    }
    
    public Integer getEpochOffset() {
        return epochOffset;
    }
    
    public void setEpochOffset(Integer value) {
        this.epochOffset = value;
    }
    
    public Integer getFrameSize() {
        return frameSize;
    }
    
    public void setFrameSize(Integer value) {
        this.frameSize = value;
    }
    
    // Unboxes to int and returns 2 when the attribute is absent, so callers never see null; an
    // element without numBits reports 2, one with numBits="8" reports 8.
    public int getNumBits() {
        if (numBits == null) {
            return 2;
        } else {
            return numBits;
        }
    }
    
    // Setting null makes getNumBits fall back to 2 again.
    public void setNumBits(Integer value) {
        this.numBits = value;
    }
    
    public Integer getRequantGain() {
        return requantGain;
    }
    
    public void setRequantGain(Integer value) {
        this.requantGain = value;
    }
    
    public int getStationId() {
        return stationId;
    }
    
    public void setStationId(int value) {
        this.stationId = value;
    }
    
    public Boolean isVdifEnableA() {
        return vdifEnableA;
    }
    
    public void setVdifEnableA(Boolean value) {
        this.vdifEnableA = value;
    }
    
    public Boolean isVdifEnableB() {
        return vdifEnableB;
    }
    
    public void setVdifEnableB(Boolean value) {
        this.vdifEnableB = value;
    }
    
}
