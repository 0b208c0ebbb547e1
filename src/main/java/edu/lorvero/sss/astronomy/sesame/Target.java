/*
 * Maps one Target element. It holds a Name child, the Target's own INFO and ERROR text lines, and
 * the Resolver elements that answered for this target. The collections are created on first access
 * by their getters, so an absent child gives an empty list rather than null.
 */
package edu.lorvero.sss.astronomy.sesame;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * propOrder fixes the output order to name, then every INFO, then every ERROR, then every
 * Resolver, whatever order the lists were filled in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "name",
        "info",
        "error",
        "resolver"
})
@XmlRootElement(name = "Target")
public class Target {

    @XmlElement(required = true)
    protected Name name;

    // The INFO and ERROR lists hold bare strings, one entry for each repeated element.
    @XmlElement(name = "INFO", required = true)
    protected List<String> info;

    @XmlElement(name = "ERROR", required = true)
    protected List<String> error;

    @XmlElement(name = "Resolver", required = true)
    protected List<Resolver> resolver;

    // This option belongs to the Target element and is independent of the option attribute on its
    // Name child.
    @XmlAttribute
    protected String option;

    public Target() {
    }

    public Name getName() {
        return name;
    }

    public void setName(Name value) {
        this.name = value;
    }

    public List<String> getINFO() {
        if (info == null) {
            info = new ArrayList<String>();
        }
        return info;
    }

    public List<String> getERROR() {
        if (error == null) {
            error = new ArrayList<String>();
        }
        return error;
    }

    public List<Resolver> getResolver() {
        if (resolver == null) {
            resolver = new ArrayList<Resolver>();
        }
        return resolver;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String value) {
        this.option = value;
    }

    // Name maps an element that has text content plus an attribute. @XmlValue puts the element's
    // text in value, and option holds the attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class Name {

        @XmlValue
        protected String value;

        @XmlAttribute
        protected String option;

        public Name() {
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String value) {
            this.option = value;
        }

    }

}
