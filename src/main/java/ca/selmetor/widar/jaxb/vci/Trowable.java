package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * information about an {@link Throwable} object
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}type"/>
 *         &lt;element ref="{}message"/>
 *         &lt;element ref="{}stackTrace" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}trowable" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "type",
    "message",
    "stackTrace",
    "trowable"
})
@XmlRootElement(name = "trowable")
public class Trowable {

    // type and message are required elements. They marshal before stackTrace and trowable,
    // following propOrder.
    @XmlElement(required = true)
    protected String type;
    @XmlElement(required = true)
    protected String message;
    // Each stackTrace entry is written as its own stackTrace element, one per list item, in list
    // order.
    protected List<String> stackTrace;
    // trowable nests instances of the same type, so a chain of causes forms a tree. Marshalling
    // recurses through it, so a cyclic reference would not terminate.
    protected List<Trowable> trowable;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the stackTrace property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stackTrace property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getStackTrace().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     * @return
     *     The value of the stackTrace property.
     */
    public List<String> getStackTrace() {
        // The list is created lazily, so this getter never returns null. An empty list writes no
        // stackTrace elements.
        if (stackTrace == null) {
            stackTrace = new ArrayList<String>();
        }
        return stackTrace;
    }

    /**
     * Gets the value of the trowable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trowable property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTrowable().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Trowable }
     * 
     * 
     * @return
     *     The value of the trowable property.
     */
    public List<Trowable> getTrowable() {
        // This lazily created list holds nested Trowable children. Adding this object to its own
        // list would create a cycle.
        if (trowable == null) {
            trowable = new ArrayList<Trowable>();
        }
        return trowable;
    }

}
