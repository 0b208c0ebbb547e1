package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for misc-info complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="misc-info">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}gender" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}aips-number" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}graduation-year" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}user-type" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}web-site" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}user-note" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
    { "gender", "aipsNumber", "graduationYear", "userType", "webSite", "userNote" })
@XmlRootElement(name = "misc-info", namespace = "http://www.lorvero.edu/namespaces/nrao")
public class MiscInfo
{

    // gender is a collapsed token, so surrounding whitespace is dropped on unmarshal.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String gender;
    // aips-number is kept as a string, with no numeric parsing or range check.
    @XmlElement(name = "aips-number", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected String aipsNumber;
    // gYear means the calendar holds only a year, so other date fields are left undefined.
    @XmlElement(name = "graduation-year", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar graduationYear;
    // user-type elements map to TypeOfUser in document order.
    @XmlElement(name = "user-type", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected List<TypeOfUser> userType;
    @XmlElement(name = "web-site", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected String webSite;
    // Notes come as a list of nested UserNote objects in document order.
    @XmlElement(name = "user-note", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected List<MiscInfo.UserNote> userNote;

    /**
     * Gets the value of the gender property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getGender()
    {
        return gender;
    }

    /**
     * Sets the value of the gender property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setGender(String value)
    {
        this.gender = value;
    }

    /**
     * Gets the value of the aipsNumber property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getAipsNumber()
    {
        return aipsNumber;
    }

    /**
     * Sets the value of the aipsNumber property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setAipsNumber(String value)
    {
        this.aipsNumber = value;
    }

    /**
     * Gets the value of the graduationYear property.
     * 
     * <p>
     * Possible object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getGraduationYear()
    {
        return graduationYear;
    }

    /**
     * Sets the value of the graduationYear property.
     * 
     * <p>
     * Allowed object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public void setGraduationYear(XMLGregorianCalendar value)
    {
        this.graduationYear = value;
    }

    /**
     * Gets the value of the userType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUserType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TypeOfUser }
     * 
     * 
     */
    public List<TypeOfUser> getUserType()
    {
        // Lazy creation means reading this list from a fresh object leaves it empty, not null.
        if (userType == null)
        {
            userType = new ArrayList<TypeOfUser>();
        }
        return this.userType;
    }

    /**
     * Gets the value of the webSite property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getWebSite()
    {
        return webSite;
    }

    /**
     * Sets the value of the webSite property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setWebSite(String value)
    {
        this.webSite = value;
    }

    /**
     * Gets the value of the userNote property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userNote property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUserNote().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MiscInfo.UserNote }
     * 
     * 
     */
    public List<MiscInfo.UserNote> getUserNote()
    {
        // The live list is returned, so adding a note here is enough to include it on marshal.
        if (userNote == null)
        {
            userNote = new ArrayList<MiscInfo.UserNote>();
        }
        return this.userNote;
    }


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
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}note-text"/>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}updated-on"/>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}updated-by"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
        { "noteText", "updatedOn", "updatedBy" })
    public static class UserNote
    {

        @XmlElement(name = "note-text", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        protected String noteText;
        // Unlike the dateTime stamp in AccountInfo, a note stores a plain date with no time of
        // day.
        @XmlElement(name = "updated-on", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        @XmlSchemaType(name = "date")
        protected XMLGregorianCalendar updatedOn;
        // All three note fields are required by the schema, and updated-by is
        // whitespace-collapsed.
        @XmlElement(name = "updated-by", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String updatedBy;

        /**
         * Gets the value of the noteText property.
         * 
         * <p>
         * Possible object is
         * {@link String }
         * 
         */
        public String getNoteText()
        {
            return noteText;
        }

        /**
         * Sets the value of the noteText property.
         * 
         * <p>
         * Allowed object is
         * {@link String }
         * 
         */
        public void setNoteText(String value)
        {
            this.noteText = value;
        }

        /**
         * Gets the value of the updatedOn property.
         * 
         * <p>
         * Possible object is
         * {@link XMLGregorianCalendar }
         * 
         */
        public XMLGregorianCalendar getUpdatedOn()
        {
            return updatedOn;
        }

        /**
         * Sets the value of the updatedOn property.
         * 
         * <p>
         * Allowed object is
         * {@link XMLGregorianCalendar }
         * 
         */
        public void setUpdatedOn(XMLGregorianCalendar value)
        {
            this.updatedOn = value;
        }

        /**
         * Gets the value of the updatedBy property.
         * 
         * <p>
         * Possible object is
         * {@link String }
         * 
         */
        public String getUpdatedBy()
        {
            return updatedBy;
        }

        /**
         * Sets the value of the updatedBy property.
         * 
         * <p>
         * Allowed object is
         * {@link String }
         * 
         */
        public void setUpdatedBy(String value)
        {
            this.updatedBy = value;
        }

    }

}
