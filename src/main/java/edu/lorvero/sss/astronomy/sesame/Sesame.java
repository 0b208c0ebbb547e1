/*
 * Maps the root Sesame element, which holds a list of Target elements in document order.
 */
package edu.lorvero.sss.astronomy.sesame;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "target"
})
@XmlRootElement(name = "Sesame")
public class Sesame {

    @XmlElement(name = "Target", required = true)
    protected List<Target> target;

    public Sesame() {
    }

    // Returns the live list, creating it on the first call; callers add targets to it directly.
    public List<Target> getTarget() {
        if (target == null) {
            target = new ArrayList<Target>();
        }
        return target;
    }

}
