/*
 * The XML text equals the constant name, and fromValue() delegates to valueOf(). Constants are
 * declared from TRACE up to EMERGENCY, so their ordinals follow that order.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum LogLevelType {

    TRACE,
    DEBUG,
    INFO,
    NOTICE,
    WARNING,
    ERROR,
    CRITICAL,
    ALERT,
    EMERGENCY;

    public String value() {
        return name();
    }

    public static LogLevelType fromValue(String v) {
        return valueOf(v);
    }

}
