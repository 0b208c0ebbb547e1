package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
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
 *         &lt;element ref="{}modelCff" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="bbId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="numCff" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sbId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "modelCff" })
@XmlRootElement(name = "sbDelayModel", namespace = "")
public class SbDelayModel {
	// required = true only marks the schema; an empty list still marshals as zero modelCff
	// elements without error.
	@XmlElement(namespace = "", required = true)
	protected List<ModelCff> modelCff;
	// The required attributes are primitive ints, so a freshly built object carries 0 for each
	// until set, and 0 is marshalled rather than omitted.
	@XmlAttribute(name = "bbId", required = true)
	protected int bbId;
	// numCff is stored independently; nothing here ties it to the size of the modelCff list, so
	// callers keep the two in step.
	@XmlAttribute(name = "numCff", required = true)
	protected int numCff;
	@XmlAttribute(name = "sbId", required = true)
	protected int sbId;

	/**
	 * Gets the value of the modelCff property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the modelCff property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getModelCff().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ModelCff }
	 * 
	 * 
	 */
	public List<ModelCff> getModelCff() {
		// Lazily created on first access, so the getter never returns null and the returned list
		// is live.
		if (this.modelCff == null) {
			this.modelCff = new ArrayList<ModelCff>();
		}
		return this.modelCff;
	}

	/**
	 * Gets the value of the bbId property.
	 * 
	 */
	public int getBbId() {
		return this.bbId;
	}

	/**
	 * Sets the value of the bbId property.
	 * 
	 */
	public void setBbId(int value) {
		this.bbId = value;
	}

	/**
	 * Gets the value of the numCff property.
	 * 
	 */
	public int getNumCff() {
		// Returns the stored attribute only, not getModelCff().size().
		return this.numCff;
	}

	/**
	 * Sets the value of the numCff property.
	 * 
	 */
	public void setNumCff(int value) {
		this.numCff = value;
	}

	/**
	 * Gets the value of the sbId property.
	 * 
	 */
	public int getSbId() {
		return this.sbId;
	}

	/**
	 * Sets the value of the sbId property.
	 * 
	 */
	public void setSbId(int value) {
		this.sbId = value;
	}

}
