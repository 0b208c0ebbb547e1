/*
 * Maps the veqr type, which Resolver uses for its Vel, mag and z children. It has a required
 * decimal v, optional e, q and r child elements written in that order, and a band attribute.
 */
package edu.lorvero.sss.astronomy.sesame;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "veqr", propOrder = {
        "v",
        "e",
        "q",
        "r"
})
public class Veqr {

    // v is the only child element marked required. e, q and r have no annotation, so field access
    // maps them to optional elements named after the fields.
    @XmlElement(required = true)
    protected BigDecimal v;
    protected BigDecimal e;
    // Only q and band collapse whitespace when read. r keeps its text exactly as written.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String q;
    protected String r;
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String band;

    public Veqr() {
    }

    public BigDecimal getV() {
        return v;
    }

    public void setV(BigDecimal value) {
        this.v = value;
    }

    public BigDecimal getE() {
        return e;
    }

    public void setE(BigDecimal value) {
        this.e = value;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String value) {
        this.q = value;
    }

    public String getR() {
        return r;
    }

    public void setR(String value) {
        this.r = value;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String value) {
        this.band = value;
    }

}
