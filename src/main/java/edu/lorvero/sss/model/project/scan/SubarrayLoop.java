package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaArray;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaArrayArm;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaPad;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A scan loop run by its own subset of the antennas, in parallel with the other subarray loops of
 * its scheduling block. The antennas are named by their position along an arm: "N3" is the third
 * occupied pad from the center on the North arm, whatever the configuration.
 */
@XmlRootElement
@XmlType(propOrder = { "subarrayAntennas" })
public class SubarrayLoop extends ScanLoop {

    private static final String DEFAULT_NAME = "[New Subarray]";

    /** An arm initial followed by a position number, e.g. "W12". */
    private static final Pattern POSITION_PATTERN = Pattern.compile("([NEW])(\\d{1,2})", Pattern.CASE_INSENSITIVE);

    // The LinkedHashSet keeps the given order and drops repeated names.
    private Set<String> subarrayAntennas;

    public SubarrayLoop() {
        super();
        subarrayAntennas = new LinkedHashSet<String>();
    }

    @Override
    protected String getDefaultName() {
        return DEFAULT_NAME;
    }

    @Override
    public boolean isSubarray() {
        return true;
    }

    /**
     * The live set, in the order the antennas were given.
     */
    @XmlElementWrapper
    @XmlElement(name = "antenna")
    public Set<String> getSubarrayAntennas() {
        return subarrayAntennas;
    }

    /**
     * Replaces the antennas with the given names, kept as written; a repeated name is kept once.
     */
    public void setSubarrayAntennas(List<String> antennas) {
        // The set is cleared first, so a null list leaves the subarray with no antennas.
        subarrayAntennas.clear();
        if (antennas != null) {
            subarrayAntennas.addAll(antennas);
        }
    }

    /**
     * The names of the pads the antennas of this subarray stand on in the given configuration: an
     * arm position such as "N3" becomes the third occupied pad of the North arm, counted outward,
     * e.g. N03 in D and N24 in A. A name that is not such a position, or a position past the end
     * of the arm, is returned unchanged.
     */
    public List<String> getActualAntennaPositions(TelescopeConfiguration cfg) {
        EvlaAntennaArray array = new EvlaAntennaArray();
        List<String> pads = new ArrayList<String>();

        for (String antenna : subarrayAntennas) {
            String padName = antenna;
            // The whole trimmed name must match, so "N3a" or "W123" is not a position. An
            // unmatched name is returned exactly as written, untrimmed.
            Matcher m = POSITION_PATTERN.matcher(antenna.trim());
            if (m.matches()) {
                EvlaAntennaArrayArm arm;
                // The pattern admits only N, E or W, so anything reaching the default is the West
                // arm.
                switch (Character.toUpperCase(m.group(1).charAt(0))) {
                    case 'N': arm = array.getNorthArm(); break;
                    case 'E': arm = array.getEastArm(); break;
                    default:  arm = array.getWestArm(); break;
                }
                List<EvlaAntennaPad> occupied = arm.getOccupiedPads(cfg);
                // At most two digits, so the parse cannot overflow. "n05" reads as North arm,
                // position 5.
                int position = Integer.parseInt(m.group(2));
                // Position 0, or a position past the number of occupied pads, leaves the name
                // unchanged.
                if (position >= 1 && position <= occupied.size()) {
                    // Positions count from 1, and the list counts from 0.
                    padName = occupied.get(position - 1).getName();
                }
            }
            pads.add(padName);
        }

        return pads;
    }

    // The clone gets its own copy of the antenna set, so editing one loop's antennas does not
    // change the other's.
    @Override
    protected void modifyCloneBeforeElementsAreCloned(ScanLoop partialClone) {
        ((SubarrayLoop) partialClone).subarrayAntennas = new LinkedHashSet<String>(subarrayAntennas);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        SubarrayLoop other = (SubarrayLoop) o;
        return other.subarrayAntennas.equals(this.subarrayAntennas);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Set equality ignores order, so loops listing the same antennas in different orders are
        // equal and hash alike.
        result = 37 * result + subarrayAntennas.hashCode();
        return result;
    }
}
