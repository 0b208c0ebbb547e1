/*
 * Binds a blbPair element that carries only attributes: three primitive ints, a nullable Integer
 * ifd and an optional ifdRandom flag. Getters and setters are plain field accessors with no
 * defaults or checks.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "blbPair")
public class BlbPair {

    @XmlAttribute(required = true)
    protected int firstBlbPair;
    @XmlAttribute
    protected Integer ifd;
    @XmlAttribute
    protected YesNoType ifdRandom;
    @XmlAttribute(required = true)
    protected int numBlbPairs;
    @XmlAttribute(required = true)
    protected int quadrant;

    public int getFirstBlbPair() {
        return firstBlbPair;
    }

    public void setFirstBlbPair(int value) {
        this.firstBlbPair = value;
    }

    public Integer getIfd() {
        return ifd;
    }

    public void setIfd(Integer value) {
        this.ifd = value;
    }

    public YesNoType getIfdRandom() {
        return ifdRandom;
    }

    public void setIfdRandom(YesNoType value) {
        this.ifdRandom = value;
    }

    public int getNumBlbPairs() {
        return numBlbPairs;
    }

    public void setNumBlbPairs(int value) {
        this.numBlbPairs = value;
    }

    public int getQuadrant() {
        return quadrant;
    }

    /**
     * No range check is made; any int, including a negative one, is stored and marshalled as
     * given.
     */
    public void setQuadrant(int value) {
        this.quadrant = value;
    }

}
