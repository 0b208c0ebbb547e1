package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>
 * Java class for stbSourceType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="stbSourceType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="FORM"/>
 *     &lt;enumeration value="DelayModuleTestVector"/>
 *     &lt;enumeration value="TestPatternGenerator"/>
 *     &lt;enumeration value="VSI"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum StbSourceType {

	FORM("FORM"), @XmlEnumValue("DelayModuleTestVector")
	DELAY_MODULE_TEST_VECTOR("DelayModuleTestVector"), @XmlEnumValue("TestPatternGenerator")
	TEST_PATTERN_GENERATOR("TestPatternGenerator"), VSI("VSI");
	private final String value;

	StbSourceType(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Matching is case-sensitive; null input throws NullPointerException from v.toString().
	 */
	public static StbSourceType fromValue(String v) {
		for (StbSourceType c : StbSourceType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v.toString());
	}

}
