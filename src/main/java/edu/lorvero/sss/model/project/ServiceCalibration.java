/*
 * Describes one calibration requested alongside a scheduling block, bound to XML by JAXB: type and
 * timing as attributes, the allowable separation as a child element. The constructor and every
 * setter replace a missing value with the same default, so the methods that read the fields do not
 * check for null. Copies made by clone share type and timing but get their own separation
 * duration, and equals and hashCode both cover all three fields.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A calibration that the observatory is asked to make for a scheduling block: the kind of
 * calibration, when it is made and how far from the block it may be made.
 */
public class ServiceCalibration implements Cloneable {

    @XmlAttribute(required = true)
    private ScanIntent type;

    @XmlAttribute(required = true)
    private ServiceCalibrationTiming timing;

    @XmlElement(required = true)
    private TimeDuration allowableSeparation;

    public ServiceCalibration() {
        type = ScanIntent.getDefault();
        timing = ServiceCalibrationTiming.BEFORE;
        allowableSeparation = new TimeDuration();
    }

    public void setType(ScanIntent newType) {
        // A null argument falls back to the constructor's default instead of being stored.
        type = (newType == null) ? ScanIntent.getDefault() : newType;
    }

    public void setTiming(ServiceCalibrationTiming newTiming) {
        timing = (newTiming == null) ? ServiceCalibrationTiming.BEFORE : newTiming;
    }

    /**
     * @param separation the longest time allowed between the calibration and the block
     */
    public void setAllowableSeparation(TimeDuration separation) {
        allowableSeparation = (separation == null) ? new TimeDuration() : separation;
    }

    @Override
    public ServiceCalibration clone() {
        try {
            ServiceCalibration clone = (ServiceCalibration) super.clone();
            // super.clone copies only references; without this line the clone and the original
            // would share one duration object.
            clone.allowableSeparation = allowableSeparation.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparing exact classes, rather than using instanceof, keeps any subclass instance
        // unequal to a plain one.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        ServiceCalibration other = (ServiceCalibration) o;
        return other.type.equals(type) && other.timing.equals(timing) &&
               ObjectUtility.objectsAreEqual(other.allowableSeparation, allowableSeparation);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + type.hashCode();
        result = 37 * result + timing.hashCode();
        result = 37 * result + allowableSeparation.hashCode();
        return result;
    }
}
