/*
 * Binds productPacking with one required algorithm attribute of type MaxMinPackType. The getter
 * returns null when it was never set, since no default is applied.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "productPacking")
public class ProductPacking {

    @XmlAttribute(required = true)
    protected MaxMinPackType algorithm;


    public MaxMinPackType getAlgorithm() {
        return algorithm;
    }


    public void setAlgorithm(MaxMinPackType value) {
        this.algorithm = value;
    }

}
