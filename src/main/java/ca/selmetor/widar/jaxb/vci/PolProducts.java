/*
 * Binds the polProducts element. It holds two repeatable child lists (pp and blbPair), five
 * optional single children and an autoCorrMode attribute. Because access is by field, the
 * unannotated fields are still mapped as child elements, written in the order given by propOrder.
 * Lists are created on first access and returned live. Single children read as null when absent,
 * and autoCorrMode reads as OFF.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "pp",
        "blbProdIntegration",
        "blbPair",
        "stationPacking",
        "productPacking",
        "autoCorrSubset",
        "cbeProcessing"
})
@XmlRootElement(name = "polProducts")
public class PolProducts {

    // Unannotated lists and objects map to child elements of the same name; a null single child is
    // left out on marshalling.
    protected List<Pp> pp;
    protected BlbProdIntegration blbProdIntegration;
    protected List<BlbPair> blbPair;
    protected StationPacking stationPacking;
    protected ProductPacking productPacking;
    protected AutoCorrSubset autoCorrSubset;
    protected CbeProcessing cbeProcessing;
    @XmlAttribute
    protected OnOffType autoCorrMode;


    // Returns the live list, created on first call; add pp entries to it directly, since there is
    // no setter.
    public List<Pp> getPp() {
        if (pp == null) {
            pp = new ArrayList<Pp>();
        }
        return this.pp;
    }


    public BlbProdIntegration getBlbProdIntegration() {
        return blbProdIntegration;
    }


    public void setBlbProdIntegration(BlbProdIntegration value) {
        this.blbProdIntegration = value;
    }


    // Same lazy, live-list rule as getPp.
    public List<BlbPair> getBlbPair() {
        if (blbPair == null) {
            blbPair = new ArrayList<BlbPair>();
        }
        return this.blbPair;
    }


    public StationPacking getStationPacking() {
        return stationPacking;
    }


    public void setStationPacking(StationPacking value) {
        this.stationPacking = value;
    }


    public ProductPacking getProductPacking() {
        return productPacking;
    }


    public void setProductPacking(ProductPacking value) {
        this.productPacking = value;
    }


    public AutoCorrSubset getAutoCorrSubset() {
        return autoCorrSubset;
    }


    public void setAutoCorrSubset(AutoCorrSubset value) {
        this.autoCorrSubset = value;
    }


    public CbeProcessing getCbeProcessing() {
        return cbeProcessing;
    }


    public void setCbeProcessing(CbeProcessing value) {
        this.cbeProcessing = value;
    }


    // Never returns null: a missing autoCorrMode reads as OFF, and setting null brings that
    // default back.
    public OnOffType getAutoCorrMode() {
        if (autoCorrMode == null) {
            return OnOffType.OFF;
        } else {
            return autoCorrMode;
        }
    }


    public void setAutoCorrMode(OnOffType value) {
        this.autoCorrMode = value;
    }

}
