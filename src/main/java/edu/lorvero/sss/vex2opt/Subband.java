package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one subband: its bandwidth in MHz, its sky center in GHz, the baseline board
 * pairs it asks for, its polarization products and, for a summed array, its VDIF thread IDs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Subband {

    // Required in the schema and primitive, so an unset value reads as 0.
    @XmlAttribute(required = true)
    protected double bwMHz;
    /**
     * The units differ. A 128 MHz bandwidth is 0.128 GHz, so scale before comparing with the
     * center.
     */
    @XmlAttribute(required = true)
    protected double centerGHz;
    // Held as null when absent; the getters then report the schema defaults.
    @XmlAttribute
    protected Integer blbps;
    /**
     * Only the four PolarizationProduct names are accepted as text here.
     */
    @XmlAttribute
    protected PolarizationProduct products;
    // Null when absent, which leaves the thread at its default.
    @XmlAttribute
    protected Integer vdifThreadA;
    @XmlAttribute
    protected Integer vdifThreadB;

    public double getBwMHz() {
        return bwMHz;
    }

    public double getCenterGHz() {
        return centerGHz;
    }

    /**
     * Absent gives one pair.
     */
    public int getBlbps() {
        if (blbps == null) {
            return 1;
        } else {
            return blbps;
        }
    }

    /**
     * Absent gives FULL, all four products.
     */
    public PolarizationProduct getProducts() {
        if (products == null) {
            return PolarizationProduct.FULL;
        } else {
            return products;
        }
    }

    /**
     * Unlike blbps and products, these stay boxed with no default, so null means the thread was
     * not given.
     */
    public Integer getVdifThreadA() {
        return vdifThreadA;
    }

    public Integer getVdifThreadB() {
        return vdifThreadB;
    }
}
