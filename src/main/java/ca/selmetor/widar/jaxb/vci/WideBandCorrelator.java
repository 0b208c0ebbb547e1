/*
 * JAXB bean for the wideBandCorrelator element, whose only content is a repeated list of wpp child
 * elements.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "wpp"
})
@XmlRootElement(name = "wideBandCorrelator")
public class WideBandCorrelator {

    protected List<Wpp> wpp;
    
    // Creates the list lazily and returns the live field; callers add Wpp entries to it directly.
    public List<Wpp> getWpp() {
        if (wpp == null) {
            wpp = new ArrayList<Wpp>();
        }
        return this.wpp;
    }
    
}
