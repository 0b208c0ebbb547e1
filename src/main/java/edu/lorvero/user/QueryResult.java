package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous type. It serves only as the query-result document
 * root.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "user"
})
@XmlRootElement(name = "query-result", namespace = "http://www.lorvero.edu/namespaces/nrao")
public class QueryResult {

    // There is no required flag, so a result with zero user elements is valid and gives an empty
    // list.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected List<UserType> user;

    /**
     * Gets the value of the user property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the user property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUser().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UserType }
     *
     * @return
     */
    public List<UserType> getUser() {
        // The list is created lazily. User.fromQuery relies on this to iterate without a null
        // check.
        if (user == null) {
            user = new ArrayList<UserType>();
        }
        return this.user;
    }

}
