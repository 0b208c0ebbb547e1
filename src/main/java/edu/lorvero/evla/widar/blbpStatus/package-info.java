/**
 * Puts this package's XML elements in the widar namespace, with qualified names.
 */
@XmlSchema(namespace = "http://www.selmetor.ca/namespaces/widar", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.lorvero.evla.widar.blbpStatus;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
