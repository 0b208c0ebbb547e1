package edu.lorvero.sss.astronomy.sesame;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Named schema type of the pm (proper motion) element. Child order on output is v, e, q, r,
 * pmRA, epmRA, pmDE, epmDE. Motions are in mas/yr.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pmVector", propOrder = {
        "v",
        "e",
        "q",
        "r",
        "pmRA",
        "epmRA",
        "pmDE",
        "epmDE"
})
public class PmVector {

    // v is the total proper motion and e its error; like q and r they stay null when absent.
    protected BigDecimal v;
    protected BigDecimal e;
    // CollapsedStringAdapter trims q and collapses runs of whitespace inside it to one space; r is
    // kept as written.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String q;
    protected String r;
    // The motion in right ascension and in declination are the required children.
    @XmlElement(required = true)
    protected BigDecimal pmRA;
    protected BigDecimal epmRA;
    @XmlElement(required = true)
    protected BigDecimal pmDE;
    protected BigDecimal epmDE;

    // JAXB needs this no-argument constructor. Marking an element required affects only the
    // schema; when the element is missing, the field is left null.
    public PmVector() {
    }

}
