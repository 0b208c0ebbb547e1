/*
 * Binds the cmMonitorControl XML root element to a plain JAXB bean. It has eleven optional child
 * elements and nine attributes. JAXB fills and reads the protected fields directly, and the
 * accessors only copy references in and out. A null field means the element or attribute is
 * absent, and no getter here substitutes a default. Sub-elements are written in the fixed order
 * given by propOrder, whatever order the setters were called in.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB bypasses the getters and setters, so any logic added to an accessor is
 * skipped during marshalling and unmarshalling. The propOrder list must name every sub-element
 * field. If a new field is left out of it, creating the JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "queryCfgStatus",
    "cfgQueue",
    "actQueue",
    "ctrlQueue",
    "cbeOutputQueue",
    "cmLogging",
    "vciReporting",
    "cmAlerts",
    "cmDeleteSubarray",
    "cmFlushCmibQueues",
    "ifdDefault"
})
@XmlRootElement(name = "cmMonitorControl")
public class CmMonitorControl {

// ---------------------------------- fields ----------------------------------

    // ---- Sub-elements ----------------------------------------

    protected QueryCfgStatus queryCfgStatus;
    // Fields without annotations still map to child elements because of FIELD access, with the
    // element name equal to the field name. Each one stays null when its element is missing from
    // the input.
    protected CfgQueue cfgQueue;
    protected ActQueue actQueue;
    protected CtrlQueue ctrlQueue;
    protected CbeOutputQueue cbeOutputQueue;
    protected CmLogging cmLogging;
    protected VciReporting vciReporting;
    protected CmAlerts cmAlerts;
    protected CmDeleteSubarray cmDeleteSubarray;
    protected CmFlushCmibQueues cmFlushCmibQueues;
    protected IfdDefault ifdDefault;

    // ---- Attributes ------------------------------------------

    @XmlAttribute
    protected YesNoType crmQuery;
    // This attribute is a plain String, unlike its YesNoType neighbours, so any text is accepted
    // as is and never checked against an enum.
    @XmlAttribute
    protected String enableAllComponents;
    // YesNoType attributes are converted through that enum's XML mapping. An absent attribute
    // leaves null rather than a "no" value.
    @XmlAttribute
    protected YesNoType query;
    @XmlAttribute
    protected YesNoType sendConfigToBLBs;
    @XmlAttribute
    protected YesNoType sendConfigToCBE;
    @XmlAttribute
    protected YesNoType sendConfigToSTBs;
    @XmlAttribute
    protected YesNoType sendConfigToXBBs;
    @XmlAttribute
    protected YesNoType sendQueryToCRM;
    @XmlAttribute
    protected YesNoType vciSchemaValidation;

// ---------------------------------- Accessors -------------------------------

    public QueryCfgStatus getQueryCfgStatus() {
        // Returns null when the queryCfgStatus element was absent, so callers must null-check
        // before reading its contents.
        return queryCfgStatus;
    }

    public void setQueryCfgStatus(QueryCfgStatus value) {
        this.queryCfgStatus = value;
    }

    public CfgQueue getCfgQueue() {
        return cfgQueue;
    }

    public void setCfgQueue(CfgQueue value) {
        this.cfgQueue = value;
    }

    public ActQueue getActQueue() {
        return actQueue;
    }

    public void setActQueue(ActQueue value) {
        this.actQueue = value;
    }

    public CtrlQueue getCtrlQueue() {
        return ctrlQueue;
    }

    public void setCtrlQueue(CtrlQueue value) {
        this.ctrlQueue = value;
    }

    public CbeOutputQueue getCbeOutputQueue() {
        return cbeOutputQueue;
    }

    public void setCbeOutputQueue(CbeOutputQueue value) {
        this.cbeOutputQueue = value;
    }

    public CmLogging getCmLogging() {
        return cmLogging;
    }

    public void setCmLogging(CmLogging value) {
        this.cmLogging = value;
    }

    public VciReporting getVciReporting() {
        return vciReporting;
    }

    public void setVciReporting(VciReporting value) {
        this.vciReporting = value;
    }

    public CmAlerts getCmAlerts() {
        return cmAlerts;
    }

    public void setCmAlerts(CmAlerts value) {
        this.cmAlerts = value;
    }

    public CmDeleteSubarray getCmDeleteSubarray() {
        return cmDeleteSubarray;
    }

    public void setCmDeleteSubarray(CmDeleteSubarray value) {
        this.cmDeleteSubarray = value;
    }

    public CmFlushCmibQueues getCmFlushCmibQueues() {
        return cmFlushCmibQueues;
    }

    public void setCmFlushCmibQueues(CmFlushCmibQueues value) {
        this.cmFlushCmibQueues = value;
    }

    public IfdDefault getIfdDefault() {
        return ifdDefault;
    }

    public void setIfdDefault(IfdDefault value) {
        this.ifdDefault = value;
    }

    // No default is applied here. An absent crmQuery attribute yields null, which callers must not
    // treat as either yes or no without checking.
    public YesNoType getCrmQuery() {
        return crmQuery;
    }

    public void setCrmQuery(YesNoType value) {
        this.crmQuery = value;
    }

    // Returns the raw attribute text, or null when the attribute is absent. There is no parsing or
    // validation.
    public String getEnableAllComponents() {
        return enableAllComponents;
    }

    public void setEnableAllComponents(String value) {
        this.enableAllComponents = value;
    }

    public YesNoType getQuery() {
        return query;
    }

    public void setQuery(YesNoType value) {
        this.query = value;
    }

    public YesNoType getSendConfigToBLBs() {
        return sendConfigToBLBs;
    }

    public void setSendConfigToBLBs(YesNoType value) {
        this.sendConfigToBLBs = value;
    }

    public YesNoType getSendConfigToCBE() {
        return sendConfigToCBE;
    }

    public void setSendConfigToCBE(YesNoType value) {
        this.sendConfigToCBE = value;
    }

    public YesNoType getSendConfigToSTBs() {
        return sendConfigToSTBs;
    }

    public void setSendConfigToSTBs(YesNoType value) {
        this.sendConfigToSTBs = value;
    }

    public YesNoType getSendConfigToXBBs() {
        return sendConfigToXBBs;
    }

    public void setSendConfigToXBBs(YesNoType value) {
        this.sendConfigToXBBs = value;
    }

    public YesNoType getSendQueryToCRM() {
        return sendQueryToCRM;
    }

    public void setSendQueryToCRM(YesNoType value) {
        this.sendQueryToCRM = value;
    }

    public YesNoType getVciSchemaValidation() {
        return vciSchemaValidation;
    }

    public void setVciSchemaValidation(YesNoType value) {
        this.vciSchemaValidation = value;
    }

} // END public class CmMonitorControl
