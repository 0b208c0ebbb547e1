package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPositionName;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.ValueEquality;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

/**
 * Conceptually, a source is a collection of subsources, along with metadata
 * that apply to the whole collection. Each subsource has a position and a
 * collection of attributes including shape and brightness.
 *
 * A single-subsource source can be used to model a source with simple structure.
 */
@XmlRootElement
@XmlType(propOrder = {
    "originOfInformation", "aliases", "xmlUserDefinedValues", "imageLinks",
    "historicalRecords", "parFileContents", "links", "subsources"
})
public class Source extends SourceCatalogEntryAbs implements ValueEquality<Source>, Validatable {
	// Empty string rather than null, so getOriginOfInformation never returns null.
	private static final String NO_ORIGIN = "";
	public static final String CENTER_POSITION_NAME = "CENTER";

    /**
     * The XML ID attribute.
     * It is an auto-generated UUID by default - it must be unique,
     * per the XML requirements.
     */
	@XmlAttribute(required = true)
    @XmlID
	String xmlId;

	private List<Subsource> subsources;
	private String originOfInformation;
	private SortedMap<String, String> userDefinedValues;
	private List<SourceImageLink> imageLinks;
	private List<String> historicalRecords;
	private List<URL> links;
	private List<String> aliases;
    private String parFileContents;

	// --------------------- CONSTRUCTORS --------------------
    /**
     * Constructs an empty source.
     *
     * This source will have a single subsource named "CENTER".
     */
    public Source() {
        // Each setter turns null into a fresh empty collection, so every getter returns a
        // non-null, modifiable collection from here on.
        setSubsources(null);
        setAliases(null);
        setUserDefinedValues(null);
        setImageLinks(null);
        setHistoricalRecords(null);
        setLinks(null);
        // Must run before the CENTER subsource is added; reset reuses it but does not add one
        // back.
        initialize();

        // Gives every new source exactly one subsource, which equals and hashCode require.
        getSubsources().add(new Subsource(CENTER_POSITION_NAME));
    }

    public Source(String name) {
        this();
        setName(name);
    }

	private void initialize() {
		// Null makes setXmlId generate a fresh "source-" prefixed UUID.
		setXmlId(null);
		setOriginOfInformation(NO_ORIGIN);
		setParFileContents("");
	}

	// --------------------- GETTER / SETTER METHODS ---------------------
	@Override
	public void reset() {
		super.reset();    // Let super remove references to stuff here
		getAliases().clear();
		// Leaves the source with no subsources, so getCentralSubsource returns null and equals or
		// hashCode will throw until one is added.
		getSubsources().clear();
		getUserDefinedValues().clear();
		getImageLinks().clear();
		getHistoricalRecords().clear();
		getLinks().clear();
		// Restores a new xmlId, an empty origin and empty par contents.
		initialize();    // "Re-construct" as needed
	}

	/**
	 * Creates a source based upon a Solar System Body found in the
	 * SolarSystemBodyPositionName enum.
	 *
	 * @param name the SolarSystemBodyPositionName of the body
	 * @return the newly (fully) constructed Source that represents the body
	 */
	public static Source makeSolarSystemBody(SolarSystemBodyPositionName name) {
		// The source takes the body's name and its central subsource gets the body's position.
		Source s = new Source(name.getName());
		SolarSystemBodyPosition p = new SolarSystemBodyPosition(name);
        s.getCentralSubsource().setPosition(p);
		return s;
	}

    private void setXmlId(String newId) {
        // XmlID values must be unique in a document, hence the random UUID when none is given.
        this.xmlId = (newId == null ? "source-" + UUID.randomUUID().toString() : newId);
    }

	/**
	 * A Source is not a collection, so this method simply returns
	 * this (Source) object.
	 *
	 * @param pointInTime the specific date and time of interest
	 * @return this object
	 */
	@Override
	public Source get(Date pointInTime) {
		return this;
	}

	public boolean isMoving() {
		return getCentralSubsource().isMoving();
	}

	@Override
	public boolean isCollection() {
		return false;
	}

	@Override
	public void clearId() {
		super.clearId();

		for (Subsource ss : getSubsources()) {
			ss.clearId();
		}
	}

	@Override
	public Validator getValidator() {
		return new SourceValidator();
	}

    /**
	 * Returns the map of user-defined values for this source.
     *
	 * @return the SortedMap that contains user-defined values for this source
     */
	public SortedMap<String, String> getUserDefinedValues() {
		return this.userDefinedValues;
	}

	// Private so the map instance is only swapped in by the constructor and clone; callers edit it
	// through the getter.
	private void setUserDefinedValues(SortedMap<String, String> replacements) {
		this.userDefinedValues = (replacements == null ? new TreeMap<String, String>() : replacements);
	}

	// Used for JAXB to get and set any user-defined key-value mappings
	@XmlElementWrapper(name = "userDefinedValues")
	@XmlElement(name = "userDefinedValue")
	private KeyValue.StringString[] getXmlUserDefinedValues() {
		return KeyValue.StringString.mapToArray(getUserDefinedValues());
	}

	private void setXmlUserDefinedValues(KeyValue.StringString[] values) {
		// Fills the existing map rather than replacing it; entries already present and absent from
		// the array remain.
		KeyValue.StringString.arrayToMap(values, getUserDefinedValues());
	}

    /**
     * Creates a key value for this particular telescope configuration
     * and receiver band User-Defined Value (represented as a String)
     * that represents the VLA Calibrator Quality value.
     *
     * @param band the ReceiverBand
     * @param cfg the TelescopeConfiguration
     * @return the VLA Calibrator Quality UDV key
     */
    public static String makeUdvKeyVlaCalibQuality(ReceiverBand band, TelescopeConfiguration cfg) {
        return makeUdvKeyVlaCalibQuality(band.getDisplayName(), cfg.getCode());
    }

    /**
     * Creates a key String for this particular telescope configuration
     * and receiver band User-Defined Value (represented as a String)
     * that represents the VLA Calibrator Quality value.
     *
     * @param bandCode the display name of the ReceiverBand
     * @param teleCfgCode the TelescopeConfiguration code
     * @return the VLA Calibrator Quality UDV key
     */
    public static String makeUdvKeyVlaCalibQuality(String bandCode, String teleCfgCode) {
        // Example: bandCode "Ku" with teleCfgCode "A" gives "Quality.U-band.A-cfg".
        if ("Ku".equals(bandCode)) {
            bandCode = "U"; // Ku band is keyed as U
        }

        final StringBuilder buff = new StringBuilder("Quality.");
        buff.append(bandCode).append("-band.");
        buff.append(teleCfgCode).append("-cfg");
        return buff.toString();
    }

    public static String makeUdvKeyVlaUvMax(ReceiverBand band) {
        return makeUdvKeyVlaUvMax(band.getDisplayName());
    }

    public static String makeUdvKeyVlaUvMax(String bandCode) {
        if ("Ku".equals(bandCode)) {
            bandCode = "U"; // Ku band is keyed as U
        }

        // Example: "Ku" gives "UV max, U band".
        return "UV max, " + bandCode + " band";
    }

    public static String makeUdvKeyVlaUvMin(ReceiverBand band) {
        return makeUdvKeyVlaUvMin(band.getDisplayName());
    }

    public static String makeUdvKeyVlaUvMin(String bandCode) {
        if ("Ku".equals(bandCode)) {
            bandCode = "U"; // Ku band is keyed as U
        }

        // Example: "Ku" gives "UV min, U band".
        return "UV min, " + bandCode + " band";
    }

	public void setOriginOfInformation(String origin) {
		originOfInformation = (origin == null ? NO_ORIGIN : origin);
	}

	public String getOriginOfInformation() {
		return originOfInformation;
	}

    /**
     * Gets the alias names
     *
     * @return the list of aliases
     */
	@XmlElement(name = "alias")
	public List<String> getAliases() {
		return aliases;
	}

	private void setAliases(List<String> replacements) {
		this.aliases = (replacements == null ? new ArrayList<String>() : replacements);
	}

	// Null is ignored, so the contents stay non-null and equals and hashCode see a consistent
	// value.
	public void setParFileContents(String parContents) {
		if (parContents != null) {
			parFileContents = parContents;
		}
	}

	public String getParFileContents() {
		return parFileContents;
	}

    /**
     * Provides the list of SourceImageLink objects that enable access
     * to images associated with this source.
     *
     * @return the non-null list of image links to images
     *             associated with this source.
     */
	@XmlElementWrapper
	@XmlElement(name = "imageLink")
	public List<SourceImageLink> getImageLinks() {
		return this.imageLinks;
	}

	private void setImageLinks(List<SourceImageLink> replacements) {
		this.imageLinks = (replacements == null ? new ArrayList<SourceImageLink>() : replacements);
	}

    /**
     * Provides the list of historical records regarding this source.
     *
     * @return the non-null list of History Records
     *          associated with this source.
     */
    @XmlElementWrapper
    @XmlElement(name = "historicalRecord")
    public List<String> getHistoricalRecords() {
        return this.historicalRecords;
    }

	private void setHistoricalRecords(List<String> replacements) {
		this.historicalRecords = (replacements == null ? new ArrayList<String>() : replacements);
	}

    /**
     * Provides the list of links associated with this source.
     *
     * @return the non-null list of links associated with
     *          this source.
     */
    @XmlElementWrapper
    @XmlElement(name = "link")
    public List<URL> getLinks() {
        return this.links;
    }

	private void setLinks(List<URL> replacements) {
		this.links = (replacements == null ? new ArrayList<URL>() : replacements);
	}

	private void setSubsources(List<Subsource> replacements) {
		this.subsources = (replacements == null ? new ArrayList<Subsource>() : replacements);
	}

    /**
     * Provides the list of subsources comprising this source.
     *
     * By convention, one subsource is named "CENTER" - this is
     * the center position of the source.
     *
     * @return the non-null list of subsources
     */
    @XmlElementWrapper
	@XmlElement(name = "subsource")
	public List<Subsource> getSubsources() {
		return this.subsources;
	}

	/**
	 * Gets the central (CENTER) subsource from this source object.
	 *
	 * Will return the first subsource named CENTER, ignoring case.
	 * If none are found among the subsources, then the first
	 * subsource is returned.
	 * null will only be returned if this source has no subsources.
     *
     * See {@link #getSubsources()} for related discussion.
	 *
	 * @return the central subsource if this source
     *          has one, or null if this source lacks subsources.
	 */
	public Subsource getCentralSubsource() {
		final List<Subsource> ssSet = getSubsources();

		// Not reachable through the constructors, but reset leaves the list empty.
		if (ssSet == null || ssSet.size() < 1) {
			return null;    // Defensive
		}

		Subsource central = null;

		for (Subsource ss : ssSet) {
			// Keeps the first subsource as the fallback in case none is named CENTER.
			if (central == null) {
				// At minimum, grab any arbitrary subsource
				central = ss;
			}

			// A subsource with a null name would throw here.
			if (ss.getName().equalsIgnoreCase(CENTER_POSITION_NAME)) {
				central = ss;
				break;
			}
		}
		return central;
	}

    /**
     * Gets the center position of this source.
     *
     * If the source contains more than one subsource, the first subsource
     * that is named "CENTER" (ignoring case) is used as the position.
     *
     * @return the SkyPosition of the most "central" source
     *              (by the "CENTER" name designation).
     */
    public SkyPosition getPosition() {
        // Throws NullPointerException when there are no subsources, because getCentralSubsource
        // then returns null.
        return getCentralSubsource().getPosition();
    }

	public LinearVelocity calcVelocityRelativeTo(EarthPosition observer,
            Date dateTime) throws CoordinateConversionException {
        return getCentralSubsource().calcVelocityRelativeTo(observer, dateTime);
    }

	public Frequency calcShiftedFrequency(Frequency restFreq, EarthPosition observer,
            Date dateTime) throws CoordinateConversionException {
        return getCentralSubsource().calcShiftedFrequency(
                restFreq, observer, dateTime
        );
    }

	@Override
	public String toString() {
		try {
            // Falls back to a short summary if XML serialization fails, so toString never throws.
            return toXml();
		} catch (Exception ex) {
			final StringBuilder buff = new StringBuilder();
			buff.append("name=").append(getName());
			buff.append(", id=").append(getId());
			buff.append(", subsources=").append(getSubsources().size());
			return buff.toString();
		}
	}

    /**
     * A convenience method to construct a Source object from the specified
     * XML file.
     *
     * This method is really nothing but a short-hand method that wraps
     * the utility method for constructing from XML.
     *
     * @param xmlFile the file path to the XML file
     * @return the fully constructed Source object
     * @throws JAXBException if a JAXB error occurs
     * @throws XMLStreamException if an XML stream error occurs
     * @throws FileNotFoundException if the specified file cannot be found
     */
    public static Source fromXml(String xmlFile)
            throws JAXBException, XMLStreamException, FileNotFoundException {
        return ModelUtility.getSharedInstance()
                           .getJaxbUtility()
                           .xmlFileToObject(xmlFile, Source.class);
    }

    /**
     * A convenience method to construct a Source object from the specified
     * Reader containing XML.
     *
     * @param reader the Reader with the source XML
     * @return the fully constructed Source object
     * @throws JAXBException if a JAXB error occurs
     * @throws XMLStreamException if an XML stream error occurs
     */
    public static Source fromXml(Reader reader) throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance()
                           .getJaxbUtility()
                           .readObjectAsXmlFrom(reader, Source.class, null);
    }

    @Override
	public Source cloneItem() {
		return (Source)clone();
	}

	@Override
	public Object clone() {
		Source clone = null;
		try {
			// super.clone copies references only; every collection below is replaced so the clone
			// shares no mutable list or map with this source.
			clone = (Source) super.clone();

            // Per XML requirements for an XMLID, an ID cannot be copied to a clone - it must be unique
			clone.setXmlId(null);

            // -- Clone Collection objects/fields --
			clone.setAliases(new ArrayList<>(getAliases()));
			clone.setHistoricalRecords(new ArrayList<>(getHistoricalRecords()));
			clone.setUserDefinedValues(new TreeMap<>(getUserDefinedValues()));

			List<URL> clonedLinks = new ArrayList<>();
			for (URL link : getLinks()) {
				// Rebuilt from the string form; a MalformedURLException is wrapped below as a
				// RuntimeException.
				clonedLinks.add(new URL(link.toString()));
			}
			clone.setLinks(clonedLinks);

			List<SourceImageLink> clonedImageLinks = new ArrayList<>();
			for (SourceImageLink link : getImageLinks()) {
				clonedImageLinks.add(link.clone());
			}
			clone.setImageLinks(clonedImageLinks);

			List<Subsource> clonedSubsources = new ArrayList<>();
			for (Subsource ss : getSubsources()) {
				// Subsources are cloned one by one so changing a clone's position does not affect
				// this source.
				clonedSubsources.add(ss.cloneSource());
			}
			clone.setSubsources(clonedSubsources);

			clone.setParFileContents(getParFileContents());
		} catch (Exception ex) {
			// Can happen if any of the calls to new URL(link.toString()) fail
			throw new RuntimeException(ex);
		}
		return clone;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		// The cast below depends on super.equals returning false for anything that is not a
		// Source.
		if (!super.equals(o)) { return false; }
		return valueEquals((Source)o);
	}

	@Override
	public boolean valueEquals(Source other) {
		// Only the central subsource is compared, which is sound only with exactly one subsource,
		// so other counts throw rather than give a partial answer.
		assertSingleSubsource(this, other);
			boolean valueEquals = ObjectUtility.objectsAreEqual(this.getParFileContents(),
                                        other.getParFileContents());
			if (valueEquals) {
                valueEquals = ObjectUtility.objectsAreEqual(this.getCentralSubsource(),
                                    other.getCentralSubsource());
			}
		return valueEquals;
	}

	@Override
	public int hashCode() {
		// Same single-subsource rule as valueEquals, keeping hashCode consistent with equals.
		assertSingleSubsource(this);
		int hash = super.hashCode();

		if (this.parFileContents != null) {
			hash = hash * 37 + this.parFileContents.hashCode();
		}

		hash = hash * 37 + this.getCentralSubsource().hashCode();
		return hash;
	}

	private void assertSingleSubsource(Source ...sources) {
		for (Source s : sources) {
			// Null arguments are skipped; equals already rejects a null other through
			// super.equals.
			if (s == null) { continue; }

			if (s.getSubsources().size() != 1){
				throw new IllegalStateException(String.format(
					"Sources with zero or multiple subsources are not fully supported yet! (id=%d)", s.getId()));
			}
		}
	}
}
