package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A SEVlba sub array element. Used to create and modify a subarray.
 * <p>
 * 
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}listOfStations" minOccurs="0"/>
 *         &lt;element ref="{}stationInputOutput" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}baseline" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}modifySummedArray" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="action" type="{}subarrayActionType" default="create" />
 *       &lt;attribute name="activationId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="configId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dtEpoch" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="mappingOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="modelErrorReportingThreshold" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="msgId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="observationTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="reConfigureCompleteBaselineBoards" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="scanId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="subarrayId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "listOfStations", "stationInputOutput",
        "baseline", "modifySummedArray" })
@XmlRootElement(name = "subArray")
public class SubArray {
	// Optional children and lists are null until set, accessed or unmarshalled.
	protected ListOfStations listOfStations;
	protected List<StationInputOutput> stationInputOutput;
	protected List<Baseline> baseline;
	protected ModifySummedArray modifySummedArray;
	// Held as null when absent; the getter then reports the schema default CREATE.
	@XmlAttribute(name = "action")
	protected SubarrayActionType action;
	// activationId and configId are required but held as references, so they can be null on an
	// object built in code.
	@XmlAttribute(name = "activationId", required = true)
	protected String activationId;
	@XmlAttribute(name = "configId", required = true)
	protected String configId;
	@XmlAttribute(name = "dtEpoch")
	protected XMLGregorianCalendar dtEpoch;
	@XmlAttribute(name = "mappingOrder")
	protected Integer mappingOrder;
	@XmlAttribute(name = "modelErrorReportingThreshold")
	protected Integer modelErrorReportingThreshold;
	// msgId is required and primitive, so it marshals as 0 when never set.
	@XmlAttribute(name = "msgId", required = true)
	protected int msgId;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "observationTime")
	protected XMLGregorianCalendar observationTime;
	// Held as a Boolean so that an absent attribute stays null; the getter maps that to false.
	@XmlAttribute(name = "reConfigureCompleteBaselineBoards")
	protected Boolean reConfigureCompleteBaselineBoards;
	@XmlAttribute(name = "scanId")
	protected String scanId;
	@XmlAttribute(name = "subarrayId")
	protected String subarrayId;
	@XmlAttribute(name = "timeStamp")
	protected XMLGregorianCalendar timeStamp;

	/**
	 * Gets the value of the listOfStations property.
	 * 
	 * @return possible object is {@link ListOfStations }
	 * 
	 */
	public ListOfStations getListOfStations() {
		return this.listOfStations;
	}

	/**
	 * Sets the value of the listOfStations property.
	 * 
	 * @param value
	 *            allowed object is {@link ListOfStations }
	 * 
	 */
	public void setListOfStations(ListOfStations value) {
		this.listOfStations = value;
	}

	/**
	 * Gets the value of the stationInputOutput property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the stationInputOutput property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStationInputOutput().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StationInputOutput }
	 * 
	 * 
	 */
	public List<StationInputOutput> getStationInputOutput() {
		// Created on first access, so the getter never returns null; callers change the live list.
		if (this.stationInputOutput == null) {
			this.stationInputOutput = new ArrayList<StationInputOutput>();
		}
		return this.stationInputOutput;
	}

	/**
	 * Gets the value of the baseline property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the baseline property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBaseline().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Baseline }
	 * 
	 * 
	 */
	public List<Baseline> getBaseline() {
		// Same lazy, live-list rule as getStationInputOutput.
		if (this.baseline == null) {
			this.baseline = new ArrayList<Baseline>();
		}
		return this.baseline;
	}

	/**
	 * Gets the value of the modifySummedArray property.
	 * 
	 * @return possible object is {@link ModifySummedArray }
	 * 
	 */
	public ModifySummedArray getModifySummedArray() {
		return this.modifySummedArray;
	}

	/**
	 * Sets the value of the modifySummedArray property.
	 * 
	 * @param value
	 *            allowed object is {@link ModifySummedArray }
	 * 
	 */
	public void setModifySummedArray(ModifySummedArray value) {
		this.modifySummedArray = value;
	}

	/**
	 * Gets the value of the action property.
	 * 
	 * @return possible object is {@link SubarrayActionType }
	 * 
	 */
	public SubarrayActionType getAction() {
		// Applies the schema default: a missing action attribute reads as CREATE, but the field
		// stays null, so re-marshalling still omits the attribute.
		if (this.action == null) {
			return SubarrayActionType.CREATE;
		} else {
			return this.action;
		}
	}

	/**
	 * Sets the value of the action property.
	 * 
	 * @param value
	 *            allowed object is {@link SubarrayActionType }
	 * 
	 */
	public void setAction(SubarrayActionType value) {
		// Passing null restores the CREATE default on read.
		this.action = value;
	}

	/**
	 * Gets the value of the activationId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getActivationId() {
		return this.activationId;
	}

	/**
	 * Sets the value of the activationId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setActivationId(String value) {
		this.activationId = value;
	}

	/**
	 * Gets the value of the configId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConfigId() {
		return this.configId;
	}

	/**
	 * Sets the value of the configId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConfigId(String value) {
		this.configId = value;
	}

	/**
	 * Gets the value of the dtEpoch property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDtEpoch() {
		return this.dtEpoch;
	}

	/**
	 * Sets the value of the dtEpoch property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDtEpoch(XMLGregorianCalendar value) {
		this.dtEpoch = value;
	}

	/**
	 * Gets the value of the mappingOrder property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMappingOrder() {
		return this.mappingOrder;
	}

	/**
	 * Sets the value of the mappingOrder property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMappingOrder(Integer value) {
		this.mappingOrder = value;
	}

	/**
	 * Gets the value of the modelErrorReportingThreshold property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getModelErrorReportingThreshold() {
		return this.modelErrorReportingThreshold;
	}

	/**
	 * Sets the value of the modelErrorReportingThreshold property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setModelErrorReportingThreshold(Integer value) {
		this.modelErrorReportingThreshold = value;
	}

	/**
	 * Gets the value of the msgId property.
	 * 
	 */
	public int getMsgId() {
		// Cannot tell an unset msgId from 0.
		return this.msgId;
	}

	/**
	 * Sets the value of the msgId property.
	 * 
	 */
	public void setMsgId(int value) {
		this.msgId = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the observationTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getObservationTime() {
		return this.observationTime;
	}

	/**
	 * Sets the value of the observationTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setObservationTime(XMLGregorianCalendar value) {
		this.observationTime = value;
	}

	/**
	 * Gets the value of the reConfigureCompleteBaselineBoards property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isReConfigureCompleteBaselineBoards() {
		// A missing attribute reads as false; the null field is kept, so the attribute is still
		// omitted on output.
		if (this.reConfigureCompleteBaselineBoards == null) {
			return false;
		} else {
			return this.reConfigureCompleteBaselineBoards;
		}
	}

	/**
	 * Sets the value of the reConfigureCompleteBaselineBoards property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setReConfigureCompleteBaselineBoards(Boolean value) {
		// Accepts null, which makes the getter return false again.
		this.reConfigureCompleteBaselineBoards = value;
	}

	/**
	 * Gets the value of the scanId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScanId() {
		return this.scanId;
	}

	/**
	 * Sets the value of the scanId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScanId(String value) {
		this.scanId = value;
	}

	/**
	 * Gets the value of the subarrayId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubarrayId() {
		return this.subarrayId;
	}

	/**
	 * Sets the value of the subarrayId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSubarrayId(String value) {
		this.subarrayId = value;
	}

	/**
	 * Gets the value of the timeStamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTimeStamp() {
		return this.timeStamp;
	}

	/**
	 * Sets the value of the timeStamp property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTimeStamp(XMLGregorianCalendar value) {
		this.timeStamp = value;
	}

}
