/*
 * Binds the cc element: child lists of Pp and BlbPair elements, then an optional
 * blbProdIntegration child, plus three optional attributes. The propOrder fixes that child order
 * on output. The lists are created on first access and have no setters. The agcEnabled getter
 * reports true when the attribute is missing.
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
    "pp",
    "blbPair",
    "blbProdIntegration"
})
@XmlRootElement(name = "cc")
public class Cc {

    // Both lists stay null until they are read through their getters or filled by unmarshalling.
    protected List<Pp> pp;
    protected List<BlbPair> blbPair;
    // A single optional child; null when absent.
    protected BlbProdIntegration blbProdIntegration;
    @XmlAttribute
    protected Integer requantGain;
    @XmlAttribute
    protected Boolean agcEnabled;
    @XmlAttribute
    protected Float agcRms;

    // Returns the field itself, never null; entries are added through it.
    public List<Pp> getPp() {
        if (pp == null) {
            pp = new ArrayList<Pp>();
        }
        return this.pp;
    }

    public List<BlbPair> getBlbPair() {
        if (blbPair == null) {
            blbPair = new ArrayList<BlbPair>();
        }
        return this.blbPair;
    }

    public BlbProdIntegration getBlbProdIntegration() {
        return blbProdIntegration;
    }

    public void setBlbProdIntegration(BlbProdIntegration value) {
        this.blbProdIntegration = value;
    }

    public Integer getRequantGain() {
        return requantGain;
    }

    public void setRequantGain(Integer value) {
        this.requantGain = value;
    }

    // Defaults to true, so an element without agcEnabled reads as enabled and only an explicit
    // false disables it. Setting null restores that default and omits the attribute.
    public boolean isAgcEnabled() {
        if (agcEnabled == null) {
            return true;
        } else {
            return agcEnabled;
        }
    }

    public void setAgcEnabled(Boolean value) {
        this.agcEnabled = value;
    }

    // No default is applied; null when absent.
    public Float getAgcRms() {
        return agcRms;
    }

    public void setAgcRms(Float value) {
        this.agcRms = value;
    }

}
