/**
 * Places this package's JAXB-mapped XML elements in one namespace, with element names
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.lorvero.edu/namespaces/sss", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.sss.math;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
