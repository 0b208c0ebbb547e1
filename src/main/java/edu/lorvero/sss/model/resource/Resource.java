package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.catalog.NameableCatalogItem;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.UserAccountable;
import edu.lorvero.sss.model.ValueEquality;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaElectronics;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Resource is the computerized representation of a telescope, it's electronics,
 * and scientific specifications.
 * 
 */
@XmlRootElement
@XmlType(propOrder = { "createdBy", "createdOn", "lastUpdatedBy",
		"lastUpdatedOn", "xmlUserDefinedValues", "notes",
		"scienceSpecification", "telescopeType",
		"antennaElectronics",
		"xmlBackendList", })
public class Resource 
implements NameableCatalogItem<Resource>, Identifiable, Validatable, 
ValueEquality<Resource>, XmlSerializable {

	private static final Logger LOG =
			LoggerFactory.getLogger(Resource.class);

	// Name given by the no-argument constructor. NO_NAME is used when the named constructor
	// receives a null or empty name.
	private static final String INIT_NAME = "[New Resource]";
	private static final String NO_NAME = "[Unnamed Resource]";

	private Long id;
	private String name;
	@XmlAttribute(required = true)
	@XmlID
	String xmlId;
	private Long createdBy;
	private Date createdOn;
	private Long lastUpdatedBy;
	private Date lastUpdatedOn;
	private ResourceSpecification scienceSpecification;
	private TelescopeType telescope;
	private AntennaElectronics antennaElectronics;
	private List<TelescopeBackend> backends;
	private List<String> notes;
	private SortedMap<String, String> userDefinedValues;

	private Long rowVersion = null;

	// --- Constructor ----------------------------------------------
	/**
	 * Create a new resource for the default telescope, and initialize
	 * the name to '[New Resource]'.
	 */
	public Resource() {
		setUserDefinedValues(null);
		initialize();
	}

	public Resource(String name) {
		this();
		// setName ignores null and empty names, so the substitution has to happen here. Otherwise
		// INIT_NAME from this() would stay.
		setName((name == null || name.isEmpty() ? NO_NAME : name));
	}

	private void initialize() {
		LOG.debug("Creating new Resource.");
		// A fresh random xmlId is made on every initialize, including reset, so that XML IDs stay
		// unique when marshalling.
		xmlId = "resource-" + UUID.randomUUID().toString();
		setId(null);
		setName(INIT_NAME);
		setNotes(null);
		setCreatedBy(null);
		setLastUpdatedBy(null);
		Date now = new Date();
		setCreatedOn(now);
		setLastUpdatedOn(now);
		setScienceSpecification(null);
		// The list must exist before changeTelescope, which reads and filters it.
		backends = new ArrayList<>();
		antennaElectronics = null;
		// On construction the telescope is still null, so the new type is always set. The
		// electronics are also null, so only the empty backend list is filtered and the
		// electronics are left to be created lazily.
		changeTelescope(TelescopeType.getDefault());
	}
	/**
	 * Reset this object to its just-created state, including an new
	 * xmlId (to ensure uniqueness on XML marshalling).
	 */
	public void reset() {
		initialize();
		getBackendList().clear();
		getNotes().clear();
		// initialize does not touch user-defined values, so they are cleared here. rowVersion and
		// the fetch flags are left as they are.
		getUserDefinedValues().clear();
	}
	// --------------------------------------------------------------------------
	void setId(Long id) {
		// A null id is stored as Identifiable.UNIDENTIFIED.
		this.id = (id == null ? Identifiable.UNIDENTIFIED : id);
	}

	@XmlAttribute
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void clearId() {
		setId(null);
		// Identity is cleared for this resource, its science specification and each backend. The
		// antenna electronics are not touched.
		rowVersion = null;

		// Clear the IDs of the child items as well.
		getScienceSpecification().clearId();
		for (TelescopeBackend backend : getBackendList()) {
			backend.clearId();
		}
	}

	// ----------------------------------------------------------------------------------
	@XmlAttribute(required = true)
	@Override
	public void setName(String newName) {
		// A null or empty name is ignored and the previous name kept. An illegal name throws, and
		// the name stays unchanged.
		if (newName != null && !newName.isEmpty()) {
			ModelUtility mu = ModelUtility.getSharedInstance();
			if (!mu.isLegalName(newName)) {
				throw mu.illegalNameException(newName);
			}
			
			name = newName;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	// -------------------------------------------------------------------------------
	@Override
	public Validator getValidator() {
		return new ResourceValidator();
	}

	// -------------------------------------------------------------------------------
	/**
	 * Set the user id of the user who created this object.
	 * 
	 * @param id
	 */
	public void setCreatedBy(Long id) {
		// A null user id is stored as UserAccountable.NULL_USER_ID. setLastUpdatedBy does the
		// same.
		createdBy = (id == null ? UserAccountable.NULL_USER_ID : id);
	}

	/**
	 * Set the date on which this object was created.
	 * 
	 * @param d
	 */
	public void setCreatedOn(Date d) {
		// A null date is ignored. The Date is kept as given, not copied, so later changes by the
		// caller show here.
		if (d != null) {
			createdOn = d;
		}
	}

	/**
	 * Set the user id of the user who last updated this object.
	 * 
	 * @param id
	 */
	public void setLastUpdatedBy(Long id) {
		lastUpdatedBy = (id == null ? UserAccountable.NULL_USER_ID : id);
	}

	/**
	 * Set the date when this object was last updated.
	 * 
	 * @param d
	 */
	public void setLastUpdatedOn(Date d) {
		if (d != null) {
			lastUpdatedOn = d;
		}
	}

	/**
	 * Return the user id of the user who created this object.
	 * 
	 * @return the creator's user id
	 */
	public Long getCreatedBy() {
		return createdBy;
	}

	/**
	 * Return the date when this object was created.
	 * 
	 * @return the creation date
	 */
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * Return the user id of the user who last updated this object.
	 * 
	 * @return the last updater's user id
	 */
	public Long getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * Return the date when this object was last updated.
	 * 
	 * @return the last update date
	 */
	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	// ----- Science specifications -----------------------------------
	public void setScienceSpecification(ResourceSpecification newSpec) {
		// Never null: a null argument becomes a new empty ResourceSpecification.
		scienceSpecification = (newSpec == null
				? new ResourceSpecification()
				: newSpec);
	}

	public ResourceSpecification getScienceSpecification() {
		return scienceSpecification;
	}

	/**
	 * Return true if any of the science specifications are set.
	 * 
	 * @return true if any science specification is present
	 */
	public boolean hasScienceSpecification() {
		ResourceSpecification ss = getScienceSpecification();
		return
				ss.getSkyFrequencySpecs().size() > 0
				|| ss.getSpectralLineSpecs().size() > 0
				|| ss.getPulsarSpecs().size() > 0;
	}

	/**
	 * Return true if any WIDAR subband has a frequency averaging value below 64.
	 * 
	 * @return true if frequency averaging is used
	 */
	public boolean isFrequencyAveraged() {
		// getBackend creates a WIDAR backend if none exists, and throws IllegalArgumentException
		// if the telescope does not support WIDAR. Only the first three characters of each
		// averaging value are parsed, e.g. "16 ..." gives 16. The value therefore needs at least
		// three characters, starting with an integer.
		boolean hasFrequencyAveraging = ((EvlaWidarConfiguration) this.getBackend(CorrelatorName.WIDAR)).
				getWidarBasebands().stream().
				flatMap(bb -> Arrays.stream(bb.getWidarSubbands())).
				filter(sb -> sb.getFrequencyAveraging() != null).
				filter(sb -> Integer.valueOf(sb.getFrequencyAveraging().substring(0,3).trim()) < 64).count() > 0;

		return hasFrequencyAveraging;
	}
	// ---------------------------------------------------------------

	/**
	 * get/set functions for telescope.
	 */

	@XmlElement(name = "telescope")
	private TelescopeType getTelescopeType() {
		return telescope;
	}

	private void setTelescopeType(TelescopeType newType) {
		telescope = newType;
		
	}

	@XmlTransient
	public void setTelescope(TelescopeType newTelescope) {
		if (newTelescope == null) {
			newTelescope = TelescopeType.getDefault();
		}

		changeTelescope(newTelescope);
	}

	private void changeTelescope(TelescopeType newTelescope) {
		// If the telescope is unchanged nothing is replaced, but the backends are still reindexed
		// below.
		if ( ! newTelescope.equals(getTelescopeType())) {
			setTelescopeType(newTelescope);
			List<CorrelatorName> validBackends = newTelescope.getBackendTypes();

			/* Remove all the connected items that are not valid with the
			 * new telescope. */
			List<TelescopeBackend> backendList = getBackendList();
			// The loop walks a copy because backendList is modified inside it.
			List<TelescopeBackend> oldBackends = new ArrayList<TelescopeBackend>(backendList);

			if (antennaElectronics == null) {
				// No electronics yet; just remove any backends that are
				// not valid for the new telescope.

				for (TelescopeBackend tbe : oldBackends) {
					if ( ! validBackends.contains(tbe.getName())) {
						backendList.remove(tbe);
					}
				}
			} else {
				/* Replace the old electronics with new ones for this telescope
				 * and reconnect the remaining valid backends to them. */
				runConnectBackendsToAntElec = false;
				setAntennaElectronics(newTelescope.makeElectronics());
				AntennaElectronics antElec = getAntennaElectronics();
				for (TelescopeBackend tbe : oldBackends) {
					if (validBackends.contains(tbe.getName())) {
						tbe.setSignalSource(antElec);
					} else {
						backendList.remove(tbe);
					}
				}
			}
		}
		// Reindexing keeps correlator indexes contiguous after any removals.
		reindexBackends();
	}

	public TelescopeType getTelescope() {
		return getTelescopeType();
	}

	/**
	 * get/set Functions for AntennaElectronics
	 */

	public AntennaElectronics getAntennaElectronics() {
		ensureNonNullAntElec();
		return antennaElectronics;
	}

	private void ensureNonNullAntElec() {
		if (antennaElectronics == null) {
			// Lazily creates electronics for the current telescope and attaches every existing
			// backend to them.
			antennaElectronics = getTelescopeType().makeElectronics();
			for (TelescopeBackend backend : getBackendList()) {
				backend.setSignalSource(antennaElectronics);
			}
		}
	}

	/**
	 * Return the requested telescope backend, creating it if necessary.
	 * That creation is possible only if the requested backend would be
	 * valid for the currently set telescope.
	 * 
	 * @param backendType
	 * @return the backend of the given type
	 */
	public TelescopeBackend getBackend(CorrelatorName backendType) {
		for (TelescopeBackend currBackend : getBackendList()) {
			if (currBackend.getName().equals(backendType)) {
				return currBackend;
			}
		}

		/* They are asking for a backend that we don't have. We can create it,
		 * but only if this type of backend is legal for this object's telescope. */
		if (!getTelescopeType().getBackendTypes().contains(backendType)) {
			// Nothing is created or added when the telescope does not support the requested type.
			throw new IllegalArgumentException("Backend type " + backendType
					+ " is not supported by this resource's telescope (" + getTelescopeType() + ").");
		}

		/* Create a backend for the asked-for type, add it to the list
		 * and reindex the backends. */
		CorrelatorConfiguration newBackend = CorrelatorConfiguration.makeFor(backendType, getAntennaElectronics());
		getBackendList().add(newBackend);
		reindexBackends();
		return newBackend;
	}

	/**
	 * Return a copy of the list of telescope backends for this resource.
	 * 
	 * @return a new list of the backends
	 */
	public List<TelescopeBackend> getBackends() {
		// Makes sure the electronics exist, and are wired to the backends, before the backends are
		// exposed.
		ensureNonNullAntElec();
		// The list is a copy, but the backend objects are shared.
		return new ArrayList<TelescopeBackend>(getBackendList());
	}

	/**
	 * Remove the requested backend, if this resource has it.
	 * 
	 * @param backendType
	 * @return the removed backend, or null if there was none
	 */
	public TelescopeBackend removeBackend(CorrelatorName backendType) {
		TelescopeBackend unwanted = null;

		for (TelescopeBackend backend : getBackendList()) {
			if (backend.getName().equals(backendType)) {
				unwanted = backend;
				break;
			}
		}
		if (unwanted != null) {
			getBackendList().remove(unwanted);
		}
		// Remaining correlators are renumbered; removing index 1 from 0, 1, 2 leaves 0, 1.
		reindexBackends();
		return unwanted;
	}

	/**
	 * Remove all backend electronics from this object.
	 * 
	 * @return the removed backends
	 */
	public List<TelescopeBackend> removeBackends() {
		List<TelescopeBackend> unwanted = new ArrayList<TelescopeBackend>(getBackendList());
		getBackendList().clear();
		return unwanted;
	}

	/**
	 * Indicate if the AntennaElectronics and list of BackEndElectronics
	 * have been set appropriately during JAXB loading.
	 * 
	 * This class needs the AntennaElectronics and BackendElectronics linked
	 * but cannot guarantee the order in which the XML serialized information
	 * will be pulled. It needs to get the list of backend electronics and
	 * set each of those electronics' AntennaElectronics value before it can
	 * assume the object is in a valid state.
	 * 
	 * This establishes the link from one pointing to the other without revealing
	 * the existance of the linking function to public users.
	 */
	private boolean fetchedAntennaElec = false;
	private boolean fetchedBackends = false;

	@XmlElementRefs({
		@XmlElementRef(type=EvlaAntennaElectronics.class)
	})
	private void setAntennaElectronics(AntennaElectronics newElec) {
		LOG.debug("Setting antenna electronics.  newElec="
				+ (newElec == null ? "NULL" : newElec));
		antennaElectronics = newElec;
		// Whichever of this setter and the backend-list setter runs second triggers the
		// connection.
		fetchedAntennaElec = true;
		if (fetchedBackends) {
			connectBackendsToAntElec();
		}
	}

	private void setBackendList(List<TelescopeBackend> replacementList) {
		// The given list itself becomes the internal list, so the caller's later changes to it
		// show here.
		backends = replacementList;
		fetchedBackends = true;
		if (fetchedAntennaElec) {
			connectBackendsToAntElec();
		}
		reindexBackends();
	}
	
	private List<TelescopeBackend> getBackendList() {
		// Returns the internal list itself, not a copy.
		return backends;
	}

	@XmlElementWrapper(name = "backendElectronics")
	@XmlElementRefs({
		@XmlElementRef(type=EvlaWidarConfiguration.class),
		@XmlElementRef(type=VlaConfiguration.class)
	})
	private void setXmlBackendList(TelescopeBackend[] replacementList) {
		// Refills the existing list instead of replacing it, so the reference returned by
		// getBackendList stays valid.
		getBackendList().clear();
		getBackendList().addAll(Arrays.asList(replacementList));
		fetchedBackends = true;
		if (fetchedAntennaElec) {
			connectBackendsToAntElec();
		}
		reindexBackends();
	}
	
	private TelescopeBackend[] getXmlBackendList() {
		List<TelescopeBackend> beList = getBackendList();
		return beList.toArray(new TelescopeBackend[beList.size()]);
	}

	private boolean runConnectBackendsToAntElec = true;

	private void connectBackendsToAntElec() {
		if (runConnectBackendsToAntElec) {
			LOG.debug("Both ant elec & backends have been fetched.");
			// If backends arrive without electronics, electronics are made for the current
			// telescope, or for the default one when none is set.
			if (antennaElectronics == null) {
				LOG.warn("antennaElectronics is NULL in connectBackendsToAntElec().");
				TelescopeType tt = (getTelescopeType() == null
						? TelescopeType.getDefault() : getTelescopeType());
				antennaElectronics = tt.makeElectronics();
			}
			for (TelescopeBackend backend : getBackendList()) {
				backend.setSignalSource(antennaElectronics);
			}

			// Connection runs at most once per object; later calls do nothing.
			runConnectBackendsToAntElec = false;
		}
	}

	// ----- Notes ----------------------------------------------------
	@XmlElementWrapper
	@XmlElement(name = "note")
	public List<String> getNotes() {
		// The internal list is returned, so changes by the caller modify the notes directly.
		// getUserDefinedValues behaves the same way.
		return notes;
	}

	private void setNotes(List<String> replacementList) {
		notes = (replacementList == null ? new ArrayList<String>()
				: replacementList);
	}

	// ------ Functions for UserDefinedValues ----------------
	public SortedMap<String, String> getUserDefinedValues() {
		return userDefinedValues;
	}

	private void setUserDefinedValues(SortedMap<String, String> replacements) {
		userDefinedValues = (replacements == null
				? new TreeMap<String, String>() : replacements);
	}

	@XmlElementWrapper(name = "userDefinedValues")
	@XmlElement(name = "userDefinedValue")
	private KeyValue.StringString[] getXmlUserDefinedValues() {
		return KeyValue.StringString.mapToArray(getUserDefinedValues());
	}

	private void setXmlUserDefinedValues(KeyValue.StringString[] yyy) {
		// Entries are written into the existing map rather than replacing it.
		KeyValue.StringString.arrayToMap(yyy, getUserDefinedValues());
	}

	// ----- Serialization --------------------------------------------
	@Override
	public String toXml() throws XmlSerializationException {
		try {
			return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
		} catch (JAXBException ex) {
			throw new XmlSerializationException(ex);
		}
	}

	public void writeAsXmlTo(Writer writer)
			throws JAXBException {
		ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
	}

	// ---------------------------------------------------------------
	public static Resource fromXml(String xmlFile)
			throws JAXBException, XMLStreamException, FileNotFoundException {
		Resource r = ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(xmlFile, Resource.class);
		// Fields are filled in through setters during unmarshalling, so backends are notified and
		// reindexed only once loading is complete.
		return r.initAfterMadeFromXml();
	}

	public static Resource fromXml(Reader reader)
			throws JAXBException, XMLStreamException {
		Resource r = ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(reader, Resource.class, null);
		return r.initAfterMadeFromXml();
	}

	// ---------------------------------------------------------------
	Resource initAfterMadeFromXml() {
		for (TelescopeBackend tb : getBackendList()) {
			tb.notifyCreatedFromXml();
		}
		reindexBackends();
		return this;
	}
	// ---------------------------------------------------------------

	@Override
	public Resource cloneItem() {
		Resource clone;

		try {
			// super.clone shares every reference, so each mutable field is replaced below. The
			// fetch flags, name and telescope are carried over unchanged. Any failure is rethrown
			// unchecked.
			clone = (Resource) super.clone();

			clone.setId(null);
			clone.rowVersion = null;
			// The clone gets a new xmlId so that it never shares an XML ID with the source.
			clone.xmlId = "resource-" + UUID.randomUUID().toString();
			Date now = new Date();
			clone.setCreatedOn(now);
			clone.setLastUpdatedOn(now);

			// Notes
			clone.setNotes(new ArrayList<String>(getNotes()));

			// User defined values.
			clone.setUserDefinedValues(new TreeMap<String, String>(getUserDefinedValues()));

			// Science specs.
			clone.setScienceSpecification(getScienceSpecification().clone());

			// Antenna Electronics and the backends.
			clone.antennaElectronics = getAntennaElectronics().clone();
			// A new list is needed because the shallow copy still points at the source's list.
			clone.backends = new ArrayList<>();
			for (TelescopeBackend backend : getBackendList()) {
				TelescopeBackend beClone = backend.cloneBackend();
				// Each backend clone is attached to the clone's electronics, not to the source's.
				beClone.setSignalSource(clone.antennaElectronics);
				clone.backends.add(beClone);
			}
			clone.reindexBackends();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return clone;
	}
	
	/**
	 * Delegates to cloneItem().
	 */
	@Override public Object clone() {
		return cloneItem();
	}

	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		}
		if(o == null) {
			return false;
		}
		// Only an exact class match can be equal; subclass instances never are.
		if( ! o.getClass().equals(this.getClass())) {
			return false;
		}

		return  valueEquals((Resource) o);
	}

	@Override
	public boolean valueEquals(Resource other) {
		// Compares name, telescope, electronics, science specification and backends in list order.
		// Ids, dates, notes and user values are ignored. A null argument throws, and either side
		// may lazily create electronics.
		if (! other.getName().equals(this.getName())) {
			return false;
		}
		if ( ! other.getTelescope().equals(this.getTelescope())) {
			return false;
		}
		if ( ! other.getAntennaElectronics().equals(this.getAntennaElectronics())) {
			return false;
		}
		if ( ! other.getScienceSpecification().equals(this.getScienceSpecification())) {
			return false;
		}
		if ( ! other.getBackendList().equals(this.getBackendList())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Uses the same fields as valueEquals, so equal resources hash alike.
		result = 37 * result + getName().hashCode();
		result = 37 * result + getTelescopeType().hashCode();
		result = 37 * result + getAntennaElectronics().hashCode();
		result = 37 * result + getBackendList().hashCode();
		result = 37 * result + getScienceSpecification().hashCode();
		return result;

	}

	// ---------------------------------------------------------------

	private void reindexBackends() {
		// Only CorrelatorConfiguration entries get an index, counted in list order. For example,
		// correlator, other, correlator gives 0, none, 1.
		int i = 0;
		for (TelescopeBackend cc : getBackendList()) {
			if (cc instanceof CorrelatorConfiguration) {
				((CorrelatorConfiguration) cc).setIdx(i++);
			}
		}
	}
}
