package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

/**
 * The type of a host or widarHost element. No code here builds or reads a host, so no type value
 * is named yet; the attribute binds as null.
 */
@XmlEnum
public enum HostType {
}
