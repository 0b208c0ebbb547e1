package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A SE-VLBA Ref message.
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
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}vciRequest"/>
 *         &lt;element ref="{}stationHw"/>
 *         &lt;element ref="{}subArray"/>
 *         &lt;element ref="{}activationTrigger"/>
 *         &lt;element ref="{}component"/>
 *         &lt;element ref="{}cmMonitorControl"/>
 *       &lt;/choice>
 *       &lt;attribute name="activationId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="activationTime" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="tag" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "vciRequest", "stationHw", "subArray",
        "activationTrigger", "component", "cmMonitorControl" })
@XmlRootElement(name = "refMessage")
public class RefMessage {
	// Each list field stays null until its getter is first called or the unmarshaller fills it, so
	// read these lists through the getters rather than the fields.
	protected List<VciRequest> vciRequest;
	protected List<StationHw> stationHw;
	protected List<SubArray> subArray;
	protected List<ActivationTrigger> activationTrigger;
	protected List<Component> component;
	protected List<CmMonitorControl> cmMonitorControl;
	// Attributes held as wrapper types stay null when absent from the XML, and a null attribute is
	// left out when marshalling.
	@XmlAttribute(name = "activationId")
	protected String activationId;
	@XmlAttribute(name = "activationTime")
	protected String activationTime;
	// id is an Integer, not an int, so an absent id reads back as null rather than 0.
	@XmlAttribute(name = "id")
	protected Integer id;
	@XmlAttribute(name = "tag")
	protected String tag;

	/**
	 * Gets the value of the vciRequest property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the vciRequest property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getVciRequest().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link VciRequest }
	 * 
	 * 
	 */
	public List<VciRequest> getVciRequest() {
		// Lazy creation means a getter never returns null; an untouched list serializes as no
		// child elements at all.
		if (this.vciRequest == null) {
			this.vciRequest = new ArrayList<VciRequest>();
		}
		// The live list is returned, so callers add to or clear it in place; no setter exists to
		// replace it.
		return this.vciRequest;
	}

	/**
	 * Gets the value of the stationHw property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the stationHw property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStationHw().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link StationHw }
	 * 
	 * 
	 */
	public List<StationHw> getStationHw() {
		// Same lazy, live-list rule as getVciRequest.
		if (this.stationHw == null) {
			this.stationHw = new ArrayList<StationHw>();
		}
		return this.stationHw;
	}

	/**
	 * Gets the value of the subArray property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the subArray property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSubArray().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SubArray }
	 * 
	 * 
	 */
	public List<SubArray> getSubArray() {
		// Same lazy, live-list rule as getVciRequest.
		if (this.subArray == null) {
			this.subArray = new ArrayList<SubArray>();
		}
		return this.subArray;
	}

	/**
	 * Gets the value of the activationTrigger property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the activationTrigger property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getActivationTrigger().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ActivationTrigger }
	 * 
	 * 
	 */
	public List<ActivationTrigger> getActivationTrigger() {
		// Same lazy, live-list rule as getVciRequest.
		if (this.activationTrigger == null) {
			this.activationTrigger = new ArrayList<ActivationTrigger>();
		}
		return this.activationTrigger;
	}

	/**
	 * Gets the value of the component property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the component property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getComponent().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Component }
	 * 
	 * 
	 */
	public List<Component> getComponent() {
		// Same lazy, live-list rule as getVciRequest.
		if (this.component == null) {
			this.component = new ArrayList<Component>();
		}
		return this.component;
	}

	/**
	 * Gets the value of the cmMonitorControl property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cmMonitorControl property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCmMonitorControl().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CmMonitorControl }
	 * 
	 * 
	 */
	public List<CmMonitorControl> getCmMonitorControl() {
		// Same lazy, live-list rule as getVciRequest.
		if (this.cmMonitorControl == null) {
			this.cmMonitorControl = new ArrayList<CmMonitorControl>();
		}
		return this.cmMonitorControl;
	}

	/**
	 * Gets the value of the activationId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getActivationId() {
		// Held as a plain string; no time or format parsing happens here, for this or for
		// activationTime.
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
	 * Gets the value of the activationTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getActivationTime() {
		return this.activationTime;
	}

	/**
	 * Sets the value of the activationTime property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setActivationTime(String value) {
		this.activationTime = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getId() {
		// May be null when the message carried no id attribute.
		return this.id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setId(Integer value) {
		this.id = value;
	}

	/**
	 * Gets the value of the tag property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTag() {
		return this.tag;
	}

	/**
	 * Sets the value of the tag property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTag(String value) {
		this.tag = value;
	}

}
