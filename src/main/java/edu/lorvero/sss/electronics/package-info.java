/**
 * Binds this package's JAXB types to one qualified XML namespace.
 */
@XmlSchema(namespace = "http://www.lorvero.edu/namespaces/sss", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.sss.electronics;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
