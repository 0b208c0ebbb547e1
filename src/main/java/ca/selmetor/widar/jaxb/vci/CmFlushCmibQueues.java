/*
 * Binds the cmFlushCmibQueues element, made of seventeen yes/no attributes: all, b101 through b108
 * and s001 through s008. Each getter turns a missing attribute into YesNoType.NO, so callers
 * always receive a non-null value. The fields themselves stay null and keep the absent attributes
 * out of the marshalled output. Setters store the value as given, including null.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "cmFlushCmibQueues")
public class CmFlushCmibQueues {

    @XmlAttribute
    protected YesNoType all;
    @XmlAttribute
    protected YesNoType b101;
    @XmlAttribute
    protected YesNoType b102;
    @XmlAttribute
    protected YesNoType b103;
    @XmlAttribute
    protected YesNoType b104;
    @XmlAttribute
    protected YesNoType b105;
    @XmlAttribute
    protected YesNoType b106;
    @XmlAttribute
    protected YesNoType b107;
    @XmlAttribute
    protected YesNoType b108;
    @XmlAttribute
    protected YesNoType s001;
    @XmlAttribute
    protected YesNoType s002;
    @XmlAttribute
    protected YesNoType s003;
    @XmlAttribute
    protected YesNoType s004;
    @XmlAttribute
    protected YesNoType s005;
    @XmlAttribute
    protected YesNoType s006;
    @XmlAttribute
    protected YesNoType s007;
    @XmlAttribute
    protected YesNoType s008;

    /**
     * For example, an element with only b103 set makes getAll return NO while getB103 returns the
     * parsed value.
     */
    public YesNoType getAll() {
        if (all == null) {
            return YesNoType.NO;
        } else {
            return all;
        }
    }

    /**
     * Passing null does not make the getter return null: getAll reports NO again, and the
     * attribute is dropped from output.
     */
    public void setAll(YesNoType value) {
        this.all = value;
    }

    /**
     * Reading never writes the default back into the field, so a later marshal still omits b101 if
     * it was never set.
     */
    public YesNoType getB101() {
        if (b101 == null) {
            return YesNoType.NO;
        } else {
            return b101;
        }
    }

    public void setB101(YesNoType value) {
        this.b101 = value;
    }

    public YesNoType getB102() {
        if (b102 == null) {
            return YesNoType.NO;
        } else {
            return b102;
        }
    }

    public void setB102(YesNoType value) {
        this.b102 = value;
    }

    public YesNoType getB103() {
        if (b103 == null) {
            return YesNoType.NO;
        } else {
            return b103;
        }
    }

    public void setB103(YesNoType value) {
        this.b103 = value;
    }

    public YesNoType getB104() {
        if (b104 == null) {
            return YesNoType.NO;
        } else {
            return b104;
        }
    }

    public void setB104(YesNoType value) {
        this.b104 = value;
    }

    public YesNoType getB105() {
        if (b105 == null) {
            return YesNoType.NO;
        } else {
            return b105;
        }
    }

    public void setB105(YesNoType value) {
        this.b105 = value;
    }

    public YesNoType getB106() {
        if (b106 == null) {
            return YesNoType.NO;
        } else {
            return b106;
        }
    }

    public void setB106(YesNoType value) {
        this.b106 = value;
    }

    public YesNoType getB107() {
        if (b107 == null) {
            return YesNoType.NO;
        } else {
            return b107;
        }
    }

    public void setB107(YesNoType value) {
        this.b107 = value;
    }

    /**
     * Last of the b getters; like the rest, it falls back to NO when b108 is null.
     */
    public YesNoType getB108() {
        if (b108 == null) {
            return YesNoType.NO;
        } else {
            return b108;
        }
    }

    public void setB108(YesNoType value) {
        this.b108 = value;
    }

    /**
     * Uses the same NO fallback; the getters for s002 through s008 below repeat it for their own
     * fields.
     */
    public YesNoType getS001() {
        if (s001 == null) {
            return YesNoType.NO;
        } else {
            return s001;
        }
    }

    public void setS001(YesNoType value) {
        this.s001 = value;
    }

    public YesNoType getS002() {
        if (s002 == null) {
            return YesNoType.NO;
        } else {
            return s002;
        }
    }

    public void setS002(YesNoType value) {
        this.s002 = value;
    }

    public YesNoType getS003() {
        if (s003 == null) {
            return YesNoType.NO;
        } else {
            return s003;
        }
    }

    public void setS003(YesNoType value) {
        this.s003 = value;
    }

    public YesNoType getS004() {
        if (s004 == null) {
            return YesNoType.NO;
        } else {
            return s004;
        }
    }

    public void setS004(YesNoType value) {
        this.s004 = value;
    }

    public YesNoType getS005() {
        if (s005 == null) {
            return YesNoType.NO;
        } else {
            return s005;
        }
    }

    public void setS005(YesNoType value) {
        this.s005 = value;
    }

    public YesNoType getS006() {
        if (s006 == null) {
            return YesNoType.NO;
        } else {
            return s006;
        }
    }

    public void setS006(YesNoType value) {
        this.s006 = value;
    }

    public YesNoType getS007() {
        if (s007 == null) {
            return YesNoType.NO;
        } else {
            return s007;
        }
    }

    public void setS007(YesNoType value) {
        this.s007 = value;
    }

    /**
     * Last of the seventeen getters; like every other getter here, it never returns null.
     */
    public YesNoType getS008() {
        if (s008 == null) {
            return YesNoType.NO;
        } else {
            return s008;
        }
    }

    /**
     * Stores the value unchecked: any YesNoType constant, or null, is accepted.
     */
    public void setS008(YesNoType value) {
        this.s008 = value;
    }

}
