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
 * Provides Hardware configuration of a station. Used to add, change or remove
 * configuration of a station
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
 *         &lt;element ref="{}baseBandHw" maxOccurs="unbounded"/>
 *         &lt;element ref="{}antenna" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="action" use="required" type="{}StationHwActionType" />
 *       &lt;attribute name="activationId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="mappingOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="msgId" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "baseBandHw", "antenna" })
@XmlRootElement(name = "stationHw")
public class StationHw {
	// Lists and optional children are null until set, accessed or unmarshalled.
	protected List<BaseBandHw> baseBandHw;
	protected Antenna antenna;
	// action and activationId are required by the schema but stored as references, so either can
	// still be null on a hand-built object, and JAXB does not reject that when marshalling unless
	// schema validation is switched on.
	@XmlAttribute(name = "action", required = true)
	protected StationHwActionType action;
	@XmlAttribute(name = "activationId", required = true)
	protected String activationId;
	// mappingOrder and msgId are optional Integers; null means the attribute was absent.
	@XmlAttribute(name = "mappingOrder")
	protected Integer mappingOrder;
	@XmlAttribute(name = "msgId")
	protected Integer msgId;
	@XmlAttribute(name = "name")
	protected String name;
	// sid is a primitive int, so it always marshals, as 0 when never set.
	@XmlAttribute(name = "sid", required = true)
	protected int sid;
	// Maps an xs:dateTime attribute; the calendar is kept as given, including any timezone it
	// carries.
	@XmlAttribute(name = "timeStamp")
	protected XMLGregorianCalendar timeStamp;

	/**
	 * Gets the value of the baseBandHw property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the baseBandHw property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBaseBandHw().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BaseBandHw }
	 * 
	 * 
	 */
	public List<BaseBandHw> getBaseBandHw() {
		// Created on first access so the getter never returns null; changes made through the
		// returned list are changes to this object.
		if (this.baseBandHw == null) {
			this.baseBandHw = new ArrayList<BaseBandHw>();
		}
		return this.baseBandHw;
	}

	/**
	 * Gets the value of the antenna property.
	 * 
	 * @return possible object is {@link Antenna }
	 * 
	 */
	public Antenna getAntenna() {
		// Null when the optional antenna element is absent.
		return this.antenna;
	}

	/**
	 * Sets the value of the antenna property.
	 * 
	 * @param value
	 *            allowed object is {@link Antenna }
	 * 
	 */
	public void setAntenna(Antenna value) {
		this.antenna = value;
	}

	/**
	 * Gets the value of the action property.
	 * 
	 * @return possible object is {@link StationHwActionType }
	 * 
	 */
	public StationHwActionType getAction() {
		return this.action;
	}

	/**
	 * Sets the value of the action property.
	 * 
	 * @param value
	 *            allowed object is {@link StationHwActionType }
	 * 
	 */
	public void setAction(StationHwActionType value) {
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
	 * Gets the value of the msgId property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMsgId() {
		return this.msgId;
	}

	/**
	 * Sets the value of the msgId property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMsgId(Integer value) {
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
	 * Gets the value of the sid property.
	 * 
	 */
	public int getSid() {
		// Cannot distinguish an unset sid from sid 0.
		return this.sid;
	}

	/**
	 * Sets the value of the sid property.
	 * 
	 */
	public void setSid(int value) {
		this.sid = value;
	}

	/**
	 * Gets the value of the timeStamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTimeStamp() {
		// Null when no timeStamp attribute was present.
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
