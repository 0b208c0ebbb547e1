package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "station"
})
@XmlRootElement(name = "listOfStations")
public class ListOfStations {

    // No setter exists; JAXB and callers fill this list through getStation, which creates it
    // lazily.
    protected List<Station> station;
    @XmlAttribute
    protected StationListActionType action;

    /**
     * Gets the value of the station property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the station property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Station }
     * 
     * 
     */
    public List<Station> getStation() {
        // The list is created on first access, so a getter call on an empty object never returns
        // null, and the returned list is live.
        if (station == null) {
            station = new ArrayList<>();
        }
        return this.station;
    }

    /**
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link StationListActionType }
     *     
     */
    public StationListActionType getAction() {
        // A missing action reads as ADD while the field stays null, so the attribute is not
        // written back on marshalling.
        if (action == null) {
            return StationListActionType.ADD;
        } else {
            return action;
        }
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link StationListActionType }
     *     
     */
    public void setAction(StationListActionType value) {
        this.action = value;
    }

}
