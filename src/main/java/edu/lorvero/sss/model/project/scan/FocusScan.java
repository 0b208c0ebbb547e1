package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Reference focusing scan: the subreflector is stepped through a list of focus offsets, dwelling
 * for a time at each. It starts with no offsets.
 */
@XmlRootElement
public class FocusScan extends Scan {

    private List<FocusOffset> offsets;

    // JAXB needs a no-argument constructor; other callers use Scan.createFor.
    FocusScan() {
        offsets = new ArrayList<FocusOffset>();
    }

    /**
     * The live list, so callers add and remove offsets on it directly.
     */
    @XmlElementWrapper
    @XmlElement(name = "focusOffset")
    public List<FocusOffset> getOffsets() {
        return offsets;
    }

    @Override
    public String toSummaryString() {
        StringBuilder buff = new StringBuilder(super.toSummaryString());
        buff.append(", offsetCnt=").append(offsets.size());
        return buff.toString();
    }

    @Override
    @XmlTransient
    public Validator getValidator() {
        return new SimpleScanValidator();
    }

    /**
     * Offsets are deep-copied, so the clone's list and its entries are independent.
     */
    @Override
    public FocusScan clone() {
        FocusScan clone = null;
        try {
            // A new list replaces whatever reference super.clone left, so adding or removing
            // offsets on one scan never affects the other.
            clone = (FocusScan) super.clone();
            clone.offsets = new ArrayList<FocusOffset>();
            for (FocusOffset fo : this.offsets) {
                clone.offsets.add(fo.clone());
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The cast below relies on super.equals returning false for null and for objects of
        // another class.
        if (!super.equals(o)) {
            return false;
        }
        FocusScan other = (FocusScan) o;
        // List equality is ordered, so the same offsets in another order make the scans unequal;
        // hashCode is ordered too.
        return other.offsets.equals(this.offsets);
    }

    @Override
    public int hashCode() {
        int result = 37 * super.hashCode();
        result = 37 * result + offsets.hashCode();
        return result;
    }
}
