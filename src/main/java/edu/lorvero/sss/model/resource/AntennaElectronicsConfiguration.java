/*
 * Records one electronics setup for a telescope: the receiver bands it serves, plus name-keyed
 * sorted maps of LO tunings, switch settings, transfer-switch orientations and bits per sample.
 * The maps are live fields handed out by their getters. JAXB reaches them only through private
 * array accessors, which turn each map into small attribute-only entry objects on output and
 * rebuild the map from them on input. Serialization goes through the shared JAXB utility of
 * ModelUtility. clone copies every collection, and equals and hashCode cover the telescope, the
 * bands and all four maps.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Holds sufficient information to configure an Array's (the AntennaElectronics
 * of which are actually the entities being both configured and tuned) digitizers,
 * LOs, signal switches, and transfer switches in order to support observation (or
 * in some cases, testing) using specified receivers bands.
 */
@XmlRootElement
public class AntennaElectronicsConfiguration implements Cloneable, XmlSerializable
{
    /**
     * Required in the XML, yet left null by the no-argument constructor until JAXB sets it. equals
     * and hashCode call methods on it, so it must be set before either is used.
     */
    @XmlAttribute(required=true)
    private TelescopeType telescope;
    
    
    private Set<ReceiverBand> bands = new HashSet<ReceiverBand>();
    private SortedMap<String, Frequency> loTunings = new TreeMap<String, Frequency>();
    private SortedMap<String, TextBasedSwitchSetting> switchPositions = new TreeMap<String, TextBasedSwitchSetting>();
    private SortedMap<String, String> transferSwitchPositions = new TreeMap<String, String>();
    private SortedMap<String, Integer> bitsPerSample = new TreeMap<String, Integer>();
    
//////////////////////////////////////////////////////////////////////////////////////////
    public AntennaElectronicsConfiguration(TelescopeType telescope)
    {
        this();
        this.telescope = telescope;
    }
    
    @SuppressWarnings("unused")
    private AntennaElectronicsConfiguration() {}  // for JAXB use

    public TelescopeType getTelescope() {return telescope;}
    /**
     * Returns the live set, as the map getters below do, so callers edit this configuration
     * directly.
     */
    @XmlList
    public Set<ReceiverBand> getBands() {return bands;}
    /**
     * Used by JAXB. A null argument empties the current set; otherwise the given set itself is
     * kept, not copied.
     */
    private void setBands(Set<ReceiverBand> replacementSet) 
    {
        if (replacementSet == null)
            bands.clear();
        else
            bands = replacementSet;
    }
    public SortedMap<String, Frequency> getLoTunings() {return loTunings;}
    public SortedMap<String, TextBasedSwitchSetting> getSwitchPositions() {return switchPositions;}
    public SortedMap<String, String> getTransferSwitchPositions() {return transferSwitchPositions;}
    public SortedMap<String, Integer> getBitsPerSample() {return bitsPerSample;}


    /**
     * Returns the XML as a string and wraps any JAXBException in XmlSerializationException;
     * writeAsXmlTo instead lets JAXBException through.
     */
    public String toXml() throws XmlSerializationException
    {
        try 
        {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } 
        catch (JAXBException ex) 
        {
            throw new XmlSerializationException(ex);
        }
    }
    public void writeAsXmlTo(Writer writer) throws JAXBException
    {
        ModelUtility.getSharedInstance().getJaxbUtility()
                    .writeObjectAsXmlTo(writer, this, null);
    }
    /**
     * Hands its argument to xmlFileToObject, which takes a file name. To read back XML text from
     * toXml, use fromXml(Reader), for example with a StringReader.
     */
    public static AntennaElectronicsConfiguration fromXml(String xmlFile) 
                  throws JAXBException, XMLStreamException, FileNotFoundException
    {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .xmlFileToObject(xmlFile, AntennaElectronicsConfiguration.class);
    }
    public static AntennaElectronicsConfiguration fromXml(Reader reader) 
                  throws JAXBException, XMLStreamException
    {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .readObjectAsXmlFrom(reader, AntennaElectronicsConfiguration.class, null);
    }
    
    /**
     * Walks the sorted keys, so entries come out in ascending name order; for keys T2 and T1 the
     * array holds T1 then T2.
     */
    @XmlElement(name="transferSwitch")
    private TransferSwitch[] getXmlTransferSwitch()
    {
        SortedMap<String, String> tsPosMap = getTransferSwitchPositions();
        TransferSwitch[] xmlEntries = new TransferSwitch[tsPosMap.size()];
        int i = 0;
        for (String switchName : tsPosMap.keySet())
            xmlEntries[i++] = new TransferSwitch(switchName, tsPosMap.get(switchName));
        return xmlEntries;
    }
    /**
     * Replaces the whole map from the array, which must not be null. If two entries share a name,
     * the later one wins.
     */
    private void setXmlTransferSwitch(TransferSwitch[] xmlEntries)
    {
        transferSwitchPositions.clear();
        for (TransferSwitch ts : xmlEntries)
            transferSwitchPositions.put(ts.name, ts.orientation);
    }
    /**
     * Carries one map entry as the name and orientation attributes of a transferSwitch element;
     * the no-argument constructor is there for JAXB.
     */
    private static class TransferSwitch
    {
        /**
         * Use attr="value".
         * Use @XmlAttribute (no name) for property name.
         */
        TransferSwitch() {}
        TransferSwitch(String name, String orientation)
        {
            this.name = name;
            this.orientation = orientation;
        }

        @XmlAttribute
        String orientation;
        @XmlAttribute
        String name;
    }
    
    
    /**
     * Writes the map values as they are, so each element takes its name from the setting's own
     * name field, not from the map key. setXmlSwitch re-keys by that field, so a key that differs
     * from its setting's name changes on a round trip.
     */
    @XmlElement(name="switch")
    private TextBasedSwitchSetting[] getXmlSwitch()
    {
        SortedMap<String, TextBasedSwitchSetting> switchPosMap = getSwitchPositions();
        return switchPosMap.values().toArray(new TextBasedSwitchSetting[switchPosMap.size()]);
    }
    private void setXmlSwitch(TextBasedSwitchSetting[] xmlEntries)
    {
        switchPositions.clear();
        for (TextBasedSwitchSetting s : xmlEntries)
            switchPositions.put(s.name, s);
    }
    /**
     * A public, mutable switch setting whose three fields map to XML attributes; the objects also
     * serve directly as map values.
     */
    public static class TextBasedSwitchSetting implements Cloneable
    {
        /**
         * Use attr="value".
         * Use @XmlAttribute (no name) for property name.
         */
        @SuppressWarnings("unused")
        public TextBasedSwitchSetting() {}
        public TextBasedSwitchSetting(String name, String inputPole, String outputPole)
        {
            this.name = name;
            this.inputPole = inputPole;
            this.outputPole = outputPole;
        }

        @XmlAttribute
        public String outputPole;
        @XmlAttribute
        public String inputPole;
        @XmlAttribute
        public String name;
        
        /**
         * A field-by-field copy is enough because all three fields are Strings.
         */
        public TextBasedSwitchSetting clone()
        {
            TextBasedSwitchSetting clone = null;
            try
            {
                clone = (TextBasedSwitchSetting)super.clone();
                return clone;
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Matches only objects of exactly the same class. All three fields of the other object
         * must be non-null, since equals is called on them.
         */
        public boolean equals(Object o)
        {
            if (o == this) return true;
            if (o == null) return false;
            if (!o.getClass().equals(getClass())) return false;

            TextBasedSwitchSetting other = (TextBasedSwitchSetting)o;

            return other.name.equals(name)
                   && other.inputPole.equals(inputPole)
                   && other.outputPole.equals(outputPole);
        }
        
        public int hashCode()
        {
            // Weights the pole hashes by 17 and 37, so swapping the input and output poles usually
            // changes the hash.
            return name.hashCode() + (17*inputPole.hashCode()) + (37*outputPole.hashCode());
        }
    }
    
    
    /**
     * Follows the same pattern as the transfer switches: one sampler element per map key, in
     * ascending order, with the bits per sample as an attribute.
     */
    @XmlElement(name="sampler")
    private Sampler[] getXmlSampler()
    {
        SortedMap<String, Integer> bpsMap = getBitsPerSample();
        Sampler[] xmlEntries = new Sampler[bpsMap.size()];
        int i = 0;
        for (String samplerName : bpsMap.keySet())
            xmlEntries[i++] = new Sampler(samplerName, bpsMap.get(samplerName));
        return xmlEntries;
    }
    /**
     * Clears and refills bitsPerSample. The array must not be null, and a repeated name keeps the
     * last value.
     */
    private void setXmlSampler(Sampler[] xmlEntries)
    {
        bitsPerSample.clear();
        for (Sampler s : xmlEntries)
            bitsPerSample.put(s.name, s.bitsPerSample);
    }
    private static class Sampler
    {
        /**
         * Use attr="value".
         * Use @XmlAttribute (no name) for property name.
         */
        Sampler() {}
        Sampler(String name, Integer bitsPerSample)
        {
            this.name = name;
            this.bitsPerSample = bitsPerSample;
        }

        @XmlAttribute
        Integer bitsPerSample;
        @XmlAttribute
        String name;
    }
    
    
    /**
     * Frequencies are written through toString and read back in setXmlOscillator with
     * Frequency.parse, so the two must agree for a round trip to keep the tuning.
     */
    @XmlElement(name="oscillator")
    private Oscillator[] getXmlOscillator()
    {
        SortedMap<String, Frequency> loTuningsMap = getLoTunings();
        Oscillator[] xmlEntries = new Oscillator[loTuningsMap.size()];
        int i = 0;
        for (String loName : loTuningsMap.keySet())
            xmlEntries[i++] = new Oscillator(loName, loTuningsMap.get(loName).toString());
        return xmlEntries;
    }
    private void setXmlOscillator(Oscillator[] xmlEntries)
    {
        loTunings.clear();
        for (Oscillator lo : xmlEntries)
            loTunings.put(lo.name, Frequency.parse(lo.tuning));
    }
    private static class Oscillator
    {
        /**
         * Use attr="value".
         * Use @XmlAttribute (no name) for property name.
         */
        Oscillator() {}
        Oscillator(String name, String tuning)
        {
            this.name = name;
            this.tuning = tuning;
        }

        @XmlAttribute
        String tuning;
        @XmlAttribute
        String name;        
    }
    
    
//////////////////////////////////////////////////////////////////////////////////////////

    public AntennaElectronicsConfiguration clone()
    {
        AntennaElectronicsConfiguration clone = null;
        try
        {
            // super.clone copies fields shallowly, so each collection is replaced with a new one.
            // ReceiverBand, String and Integer values are shared, while every Frequency and switch
            // setting is cloned so that the copy can be changed on its own.
            clone = (AntennaElectronicsConfiguration)super.clone();
            clone.bands = new HashSet<ReceiverBand>(bands);
            clone.transferSwitchPositions = new TreeMap<String, String>(transferSwitchPositions);
            clone.bitsPerSample = new TreeMap<String, Integer>(bitsPerSample);
            clone.loTunings = new TreeMap<String, Frequency>();
            for (String loKey : loTunings.keySet())
                clone.loTunings.put(loKey, loTunings.get(loKey).clone());
            clone.switchPositions = new TreeMap<String, TextBasedSwitchSetting>();
            for (String posKey : switchPositions.keySet())
                clone.switchPositions.put(posKey, switchPositions.get(posKey).clone());
            
            return clone;
        }
        catch (Exception ex)
        {
            // CloneNotSupportedException cannot occur because the class implements Cloneable, but
            // any exception is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }
    
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // Requires exactly the same class, then compares the telescope and every collection by
        // content, so the order in which entries were added does not matter.
        if (!o.getClass().equals(getClass())) return false;
        
        AntennaElectronicsConfiguration other = (AntennaElectronicsConfiguration)o;
        
        if (!other.telescope.equals(telescope)) return false;
        
        if (!other.bands.equals(bands)) return false;
        if (!other.loTunings.equals(loTunings)) return false;
        if (!other.switchPositions.equals(switchPositions)) return false;
        if (!other.transferSwitchPositions.equals(transferSwitchPositions)) return false;
        if (!other.bitsPerSample.equals(bitsPerSample)) return false;
        
        return true;
    }
    
    public int hashCode()
    {
        // Built from the same six fields as equals, so equal configurations hash alike. Starting
        // from 17, each step computes result = 37*result + the field's hash.
        int result = 17;
        result = 37*result + telescope.hashCode();
        result = 37*result + bands.hashCode();
        result = 37*result + loTunings.hashCode();
        result = 37*result + switchPositions.hashCode();
        result = 37*result + transferSwitchPositions.hashCode();
        result = 37*result + bitsPerSample.hashCode();
        return result;
    }

//////////////////////////////////////////////////////////////////////////////////////////
}
