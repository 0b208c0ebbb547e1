package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

/**
 * The action of a stationHw element. No code here builds or reads a stationHw, so no action value
 * is named yet; the attribute binds as null.
 */
@XmlEnum
public enum StationHwActionType {
}
