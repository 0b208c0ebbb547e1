/**
 * Gives this package's JAXB-mapped classes a default XML namespace, with qualified elements.
 */
@XmlSchema(namespace = "http://www.lorvero.edu/namespaces/sss", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.sss.html;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
