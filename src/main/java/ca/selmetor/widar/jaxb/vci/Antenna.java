package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The antenna of a stationHw. No code here reads or sets its content, so it binds as an empty
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "antenna")
public class Antenna {
}
