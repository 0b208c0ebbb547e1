package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>
 * Java class for startFromType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="startFromType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="lowestStId"/>
 *     &lt;enumeration value="scndLowestStId"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum StartFromType {

	@XmlEnumValue("lowestStId")
	LOWEST_ST_ID("lowestStId"), @XmlEnumValue("scndLowestStId")
	SCND_LOWEST_ST_ID("scndLowestStId");
	private final String value;

	StartFromType(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Linear search over two constants; an unknown string throws IllegalArgumentException, and a
	 * null argument throws NullPointerException from v.toString().
	 */
	public static StartFromType fromValue(String v) {
		for (StartFromType c : StartFromType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v.toString());
	}

}
