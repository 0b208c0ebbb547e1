/*
 * Binds the cbeProcessing element. Its two optional child elements, averageFrequency and window,
 * are nested static classes, and its two attributes are a string and an integer count. The empty
 * propOrder leaves the children unordered, so they may appear in either order in the XML. Each
 * nested class has a required algorithm string plus one integer setting.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "cbeProcessing")
public class CbeProcessing {

    // Null when the child element is absent, and omitted on output while null.
    protected CbeProcessing.AverageFrequency averageFrequency;
    protected CbeProcessing.Window window;
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String integrationStyle;
    @XmlAttribute
    protected Integer nSpectralWindowChannels;

    public CbeProcessing.AverageFrequency getAverageFrequency() {
        return averageFrequency;
    }

    public void setAverageFrequency(CbeProcessing.AverageFrequency value) {
        this.averageFrequency = value;
    }

    public CbeProcessing.Window getWindow() {
        return window;
    }

    public void setWindow(CbeProcessing.Window value) {
        this.window = value;
    }

    public String getIntegrationStyle() {
        return integrationStyle;
    }

    public void setIntegrationStyle(String value) {
        this.integrationStyle = value;
    }

    public Integer getNSpectralWindowChannels() {
        return nSpectralWindowChannels;
    }

    public void setNSpectralWindowChannels(Integer value) {
        this.nSpectralWindowChannels = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AverageFrequency {

        @XmlAttribute(required = true)
        protected String algorithm;
        @XmlAttribute(required = true)
        protected int span;

        public String getAlgorithm() {
            return algorithm;
        }

        public void setAlgorithm(String value) {
            this.algorithm = value;
        }

        public int getSpan() {
            return span;
        }

        public void setSpan(int value) {
            this.span = value;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Window {

        @XmlAttribute(required = true)
        protected String algorithm;
        @XmlAttribute
        protected Integer width;

        public String getAlgorithm() {
            return algorithm;
        }

        public void setAlgorithm(String value) {
            this.algorithm = value;
        }

        /**
         * Returns null when no width attribute was given; no default is substituted.
         */
        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer value) {
            this.width = value;
        }

    }

}
