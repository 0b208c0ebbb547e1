/*
 * Holds a pulsar observation's settings: a configuration choice, a constant period, a par-file
 * flag, and observing or phase-binning sub-settings. The configuration is kept as its display text
 * and is parsed back through PulsarConfiguration.fromString on each read. Choosing OBSERVING or
 * PHASE_BINNING creates the matching sub-object if it is absent. Bin-width lookups map a width to
 * correlator packing types and a per-subband count. Instances can be cloned without their
 * identity, compared by configuration, period and flag, and written to XML with JAXB.
 */
package edu.lorvero.sss.model.resource;

import ca.selmetor.widar.jaxb.vci.MaxMinPackType;
import ca.selmetor.widar.jaxb.vci.StationPackType;

import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.StringUtil;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.log4j.Logger;

@XmlRootElement
public class Pulsar implements Cloneable {

    private static final Logger LOG = Logger.getLogger(Pulsar.class);
    // Properties
    private Long                 id;
    private Long                 rowVersion = null;
    /**
     * Holds the display text of a PulsarConfiguration, not the constant name;
     * getPulsarConfiguration turns it back into the enum.
     */
    private String pulsarConfiguration;
    private double constPeriod;
    private boolean parFile;
    /**
     * Both sub-objects stay null until setPulsarConfiguration selects their configuration or a
     * setter supplies one.
     */
    private PulsarObserving pulsarObserving;
    private PulsarPhaseBinning pulsarPhaseBinning;

    public Pulsar() {
        id = Identifiable.UNIDENTIFIED;
        // The default is NONE, so neither sub-object is created here.
        pulsarConfiguration = PulsarConfiguration.getDefault().toString();
        constPeriod = 0.1;
        parFile = true;    // Pulsar with par file
        pulsarObserving = null;
        pulsarPhaseBinning = null;
    }

    // Methods
    void clearId() {
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }

    public PulsarConfiguration getPulsarConfiguration() {
        PulsarConfiguration config = PulsarConfiguration.fromString(pulsarConfiguration);

        return config;
    }

    public PulsarObserving getPulsarObserving() {
        return pulsarObserving;
    }

    public PulsarPhaseBinning getPulsarPhaseBinning() {
        return pulsarPhaseBinning;
    }

    public void setPulsarObserving(PulsarObserving pulsarObserving) {
        this.pulsarObserving = pulsarObserving;
    }

    public void setPulsarPhaseBinning(PulsarPhaseBinning binning) {
        this.pulsarPhaseBinning = binning;
    }

    public boolean isBinningEnabled() {
        boolean binningEnabled = false;
        PulsarConfiguration config = getPulsarConfiguration();
        // True only when the stored text parses to PHASE_BINNING. Text that matches no
        // configuration parses to NONE and gives false.
        if (config == PulsarConfiguration.PHASE_BINNING) {
            binningEnabled = true;
        }
        return binningEnabled;
    }

    public boolean isObservingEnabled() {
        boolean observingEnabled = false;
        PulsarConfiguration config = getPulsarConfiguration();
        if (config == PulsarConfiguration.OBSERVING) {
            observingEnabled = true;
        }
        return observingEnabled;
    }

    public void setConstPeriod(double period) {
        this.constPeriod = period;
    }

    public double getConstPeriod() {
        return this.constPeriod;
    }

    public void setParFile(boolean parFile) {
        this.parFile = parFile;
    }

    public boolean isParFile() {
        return this.parFile;
    }

    /**
     * A null argument is ignored and the old choice stays. Switching configuration never discards
     * a sub-object: going from OBSERVING to PHASE_BINNING keeps the observing settings and adds
     * binning settings.
     */
    public void setPulsarConfiguration(PulsarConfiguration config) {
        if (config != null) {
            pulsarConfiguration = config.toString();
            if (config == PulsarConfiguration.OBSERVING) {
                if (pulsarObserving == null) {
                    pulsarObserving = new PulsarObserving();
                }
            } else if (config == PulsarConfiguration.PHASE_BINNING) {
                if (pulsarPhaseBinning == null) {
                    pulsarPhaseBinning = new PulsarPhaseBinning();
                }
            }
        }
    }

    @XmlTransient
    public void setUseParFile(String val) {
        boolean parFiled = false;
        // val must not be null. Any text other than "true" in some letter case, such as "yes",
        // sets the flag to false.
        if ("true".equals(val.toLowerCase()))
            parFiled = true;

        setParFile(parFiled);
    }

    public String getUseParFile() {
        // Gives "true" or "false", which setUseParFile reads back to the same value.
        return Boolean.toString(parFile);
    }

    // Correlator packing settings chosen by bin width
    public StationPackType getStationPackingFor(double binWidth) {
        // Widths in (5.0e-05, 1.0e-04] pack two per row and column, and widths in [1.25e-05,
        // 2.5e-05] use minimum packing. Every other width keeps maximum packing, including those
        // in (2.5e-05, 5.0e-05]. For example, 7.5e-05 gives TWO_PER_ROW_COLUMN.
        StationPackType statPack = StationPackType.MAX_PACK;
        if ((binWidth > 5.0e-05) && (binWidth <= 1.0e-04)) {
            statPack = StationPackType.TWO_PER_ROW_COLUMN;
        } else if ((binWidth >= 1.25e-05) && (binWidth <= 2.5e-05)) {
            statPack = StationPackType.MIN_PACK;
        }
        return statPack;
    }

    public MaxMinPackType getProductPackingFor(double binWidth) {
        // Minimum product packing applies to (1.0e-04, 2.0e-04] and (2.5e-05, 5.0e-05], and every
        // other width gives maximum packing. For example, 3.0e-05 gives MIN_PACK while 7.5e-05
        // gives MAX_PACK.
        MaxMinPackType prodPack = MaxMinPackType.MAX_PACK;
        if ((binWidth > 1.0e-04) && (binWidth <= 2.0e-04)) {
            prodPack = MaxMinPackType.MIN_PACK;
        } else if ((binWidth > 2.5e-05) && (binWidth <= 5.0e-05)) {
            prodPack = MaxMinPackType.MIN_PACK;
        }

        return prodPack;
    }

    public int getBlbpPerSubband(double binWidth) {
        // Zero is returned for widths below 1.25e-05 and for zero, negative or NaN widths, since
        // every comparison below fails for them.
        int blbpPerSubband = 0;   // un-configurable
        // Each halving of the width band doubles the count: above 2.0e-04 gives 1, down to
        // [1.25e-05, 2.5e-05], which gives 16. For example, 3.0e-05 falls in (2.5e-05, 5.0e-05]
        // and gives 8.
        if (binWidth > 2.0e-04) {
            blbpPerSubband = 1;
        } else if ((binWidth > 1.0e-04) && (binWidth <= 2.0e-04)) {
            blbpPerSubband = 2;
        } else if ((binWidth > 5.0e-05) && (binWidth <= 1.0e-04)) {
            blbpPerSubband = 4;
        } else if ((binWidth > 2.5e-05) && (binWidth <= 5.0e-05)) {
            blbpPerSubband = 8;
        } else if ((binWidth >= 1.25e-05) && (binWidth <= 2.5e-05)) {
            blbpPerSubband = 16;
        }

        return blbpPerSubband;
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();

        final String EOL = StringUtil.EOL;
        buff.append("Pulsar Configuration:").append(getPulsarConfiguration()).append(EOL);
        buff.append("Par File from Source Catalogue: ").append(isParFile()).append(EOL);
        buff.append("Constant Period:     ").append(getConstPeriod()).append(EOL);

        return buff.toString();
    }

    // Cloneable
    public Pulsar clone()
            throws CloneNotSupportedException {

        // The observing and binning objects are copied; the calls below only fill them when absent.
        Pulsar clone = (Pulsar) super.clone();
        // The copy starts unidentified with no row version, as a new instance from the constructor
        // does.
        clone.id = Identifiable.UNIDENTIFIED;
        clone.rowVersion = null;
        if (pulsarObserving != null)
            clone.pulsarObserving = pulsarObserving.clone();
        if (pulsarPhaseBinning != null)
            clone.pulsarPhaseBinning = pulsarPhaseBinning.clone();

        clone.setPulsarConfiguration(this.getPulsarConfiguration());   // Just to init the sub-objs
        clone.setConstPeriod(this.getConstPeriod());
        clone.setParFile(this.isParFile());

        return clone;
    }

    public boolean equals(Object o) {
        // See if we're testing ourselves
        if (o == this) {
            return true;
        }

        // See if other is null.
        if (o == null) {
            return false;
        }

        // See if we are different classes.
        if (!o.getClass().equals(getClass())) {
            return false;
        }

        // Compare configuration, period and par-file flag.
        Pulsar other = (Pulsar) o;
        boolean equalFields = false;

        // Sub-objects and id are left out, so two pulsars with different observing settings still
        // compare equal. Period uses ==, so a NaN period matches only through the identity check
        // above.
        if ((this.getPulsarConfiguration() == other.getPulsarConfiguration())
                && (this.constPeriod == other.constPeriod)
                && (this.parFile == other.parFile)) {
            equalFields = true;
        }

        return equalFields;
    }

    public int hashCode() {
        int result = 17;
        // Hashes the stored text rather than the parsed enum that equals compares. The two agree
        // while the text comes from setPulsarConfiguration.
        result = 37 * result + pulsarConfiguration.hashCode();
        result = 37 * result + Double.valueOf(constPeriod).hashCode();
        result = 37 * result + Boolean.valueOf(parFile).hashCode();

        return result;
    }

    //print to xml
    public String toXML() {
        String result = null;
        try {
            StringWriter sw = new StringWriter();

            // A new JAXB context is built on every call.
            JAXBContext jaxbContext = JAXBContext.newInstance(Pulsar.class);

            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            jaxbMarshaller.marshal(this, sw);

            result = sw.toString();
        } catch (JAXBException ex) {
            // On failure the warning is logged and null is returned, so callers must handle a null
            // result.
            LOG.warn("Could not write object to xml: " + ex.getMessage());
        }

        return result;
    }

}	// end class Pulsar
