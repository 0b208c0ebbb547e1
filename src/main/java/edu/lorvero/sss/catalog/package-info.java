/**
 * Puts this package's JAXB mappings in the project namespace, with namespace-qualified elements.
 */
@XmlSchema(namespace = "http://www.lorvero.edu/namespaces/sss", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.sss.catalog;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
