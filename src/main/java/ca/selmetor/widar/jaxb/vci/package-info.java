/**
 * Puts every element mapped in this package into one XML namespace and qualifies local elements.
 */
@XmlSchema(namespace = "http://www.selmetor.ca/namespaces/widar", elementFormDefault = XmlNsForm.QUALIFIED)
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
