/*
 * Binds the cmLogging element: an optional LogLevelType level and eight optional YesNoType
 * switches. Unlike the flags in CmFlushCmibQueues, none of these getters applies a default. Each
 * returns null when its attribute was absent, and callers decide what a missing setting means.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "cmLogging")
public class CmLogging {

    @XmlAttribute
    protected LogLevelType level;
    @XmlAttribute
    protected YesNoType logBlbMessages;
    @XmlAttribute
    protected YesNoType logCbeMessages;
    @XmlAttribute
    protected YesNoType logCrmMessages;
    @XmlAttribute
    protected YesNoType logStbMessages;
    @XmlAttribute
    protected YesNoType logToFile;
    @XmlAttribute
    protected YesNoType logVciMessages;
    @XmlAttribute
    protected YesNoType logXAlerts;
    @XmlAttribute
    protected YesNoType logXbbMessages;

    /**
     * Returns the raw field, which can be null.
     */
    public LogLevelType getLevel() {
        return level;
    }

    public void setLevel(LogLevelType value) {
        this.level = value;
    }

    public YesNoType getLogBlbMessages() {
        return logBlbMessages;
    }

    public void setLogBlbMessages(YesNoType value) {
        this.logBlbMessages = value;
    }

    public YesNoType getLogCbeMessages() {
        return logCbeMessages;
    }

    public void setLogCbeMessages(YesNoType value) {
        this.logCbeMessages = value;
    }

    public YesNoType getLogCrmMessages() {
        return logCrmMessages;
    }

    public void setLogCrmMessages(YesNoType value) {
        this.logCrmMessages = value;
    }

    public YesNoType getLogStbMessages() {
        return logStbMessages;
    }

    public void setLogStbMessages(YesNoType value) {
        this.logStbMessages = value;
    }

    /**
     * Can be null, so calling a method on the result without a check throws NullPointerException.
     */
    public YesNoType getLogToFile() {
        return logToFile;
    }

    public void setLogToFile(YesNoType value) {
        this.logToFile = value;
    }

    public YesNoType getLogVciMessages() {
        return logVciMessages;
    }

    public void setLogVciMessages(YesNoType value) {
        this.logVciMessages = value;
    }

    public YesNoType getLogXAlerts() {
        return logXAlerts;
    }

    public void setLogXAlerts(YesNoType value) {
        this.logXAlerts = value;
    }

    public YesNoType getLogXbbMessages() {
        return logXbbMessages;
    }

    /**
     * Last setter; like the others it accepts null, which removes the attribute from output.
     */
    public void setLogXbbMessages(YesNoType value) {
        this.logXbbMessages = value;
    }

}
