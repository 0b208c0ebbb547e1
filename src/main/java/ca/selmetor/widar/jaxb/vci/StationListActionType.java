package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>
 * Java class for stationListActionType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stationListActionType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="add"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum StationListActionType {

	/**
	 * The only constant; any other attribute value fails to bind.
	 */
	@XmlEnumValue("add")
	ADD("add");
	private final String value;

	StationListActionType(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * An unknown string throws IllegalArgumentException, and null throws NullPointerException from
	 * v.toString().
	 */
	public static StationListActionType fromValue(String v) {
		for (StationListActionType c : StationListActionType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v.toString());
	}

}
