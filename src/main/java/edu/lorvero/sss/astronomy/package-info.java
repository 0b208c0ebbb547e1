/**
 * Places this package's XML-bound types in this namespace with qualified elements.
 */
@XmlSchema(namespace = "http://www.lorvero.edu/namespaces/sss", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.sss.astronomy;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
