package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>
 * Java class for stationPackType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stationPackType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="onePerRowColumn"/>
 *     &lt;enumeration value="twoPerRowColumn"/>
 *     &lt;enumeration value="fourPerRowColumn"/>
 *     &lt;enumeration value="maxPack"/>
 *     &lt;enumeration value="midPack"/>
 *     &lt;enumeration value="minPack"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum StationPackType {

	@XmlEnumValue("onePerRowColumn")
	ONE_PER_ROW_COLUMN("onePerRowColumn"), @XmlEnumValue("twoPerRowColumn")
	TWO_PER_ROW_COLUMN("twoPerRowColumn"), @XmlEnumValue("fourPerRowColumn")
	FOUR_PER_ROW_COLUMN("fourPerRowColumn"), @XmlEnumValue("maxPack")
	MAX_PACK("maxPack"), @XmlEnumValue("midPack")
	MID_PACK("midPack"), @XmlEnumValue("minPack")
	MIN_PACK("minPack");
	private final String value;

	StationPackType(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Matching is exact and case-sensitive; "MaxPack", for example, throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static StationPackType fromValue(String v) {
		for (StationPackType c : StationPackType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v.toString());
	}

}
