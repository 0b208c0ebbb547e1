package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A moving position given piecewise: a set of {@link PolynomialPosition}s, each of which covers
 * its own valid time. The coordinates at a time come from the polynomial whose valid time holds
 * it, and the table as a whole is valid from the earliest start to the latest end.
 */
@XmlRootElement
public class PolynomialPositionTable extends AbsSkyPos {

    // PolynomialPosition orders by valid time first, so the set runs from earliest to latest.
    private SortedSet<PolynomialPosition> positions = new TreeSet<PolynomialPosition>();

    public PolynomialPositionTable() {
        super();
    }

    @Override
    public SkyPositionType getType() {
        return SkyPositionType.POLYNOMIAL_TABLE;
    }

    /**
     * @return the number of polynomials in this table.
     */
    public int size() {
        return positions.size();
    }

    /**
     * A table moves when it has more than one polynomial or its one polynomial moves.
     */
    @Override
    public boolean isMoving() {
        // An empty table does not move.
        return (positions.size() > 1)
                || ((positions.size() == 1) && positions.first().isMoving());
    }

    /**
     * From the earliest start to the latest end of the polynomials' valid times; with no
     * polynomials the interval has zero length.
     */
    @Override
    public TimeInterval getValidTime() {
        TimeInterval result = new TimeInterval();
        if (positions.isEmpty()) {
            result.set(result.getStart(), result.getStart());
        } else {
            Date start = null;
            Date end = null;
            for (PolynomialPosition p : positions) {
                TimeInterval valid = p.getValidTime();
                // Every polynomial is checked, so the result does not depend on how the set orders
                // ends.
                if ((start == null) || valid.getStart().before(start)) {
                    start = valid.getStart();
                }
                if ((end == null) || valid.getEnd().after(end)) {
                    end = valid.getEnd();
                }
            }
            // The interval spans any gaps between polynomials, so a time inside it may still have
            // no polynomial and make the getters throw.
            result.set(start, end);
        }
        return result;
    }

    /**
     * Returns the polynomial valid at the time, the first one when valid times overlap.
     *
     * @throws IllegalArgumentException if no polynomial is valid at the time.
     */
    private PolynomialPosition positionFor(Date time) {
        // Runs in set order, earliest first, so with overlaps the earliest polynomial wins.
        for (PolynomialPosition p : positions) {
            if (p.isValidFor(time)) {
                return p;
            }
        }
        throw new IllegalArgumentException("The requested time of " + time
                + " is not in the valid range of any polynomial of this table.");
    }

    @Override
    public Longitude getLongitude(Date time) {
        // Throws IllegalArgumentException for a time outside every polynomial's valid time.
        return positionFor(time).getLongitude(time);
    }

    @Override
    public Latitude getLatitude(Date time) {
        return positionFor(time).getLatitude(time);
    }

    @Override
    public Distance getDistance(Date time) {
        return positionFor(time).getDistance(time);
    }

    //
    // Methods for JAXB
    //

    /**
     * The polynomials, earliest first, for writing as XML.
     */
    @XmlElement(name = "polynomialPosition")
    protected PolynomialPosition[] getPositionsArray() {
        // A new array each call; changing it does not change the table, though its polynomials are
        // the held ones.
        return positions.toArray(new PolynomialPosition[positions.size()]);
    }

    /**
     * Called by the unmarshaller; replaces the polynomials held.
     */
    protected void setPositionsArray(PolynomialPosition[] replacements) {
        // Cleared first so the unmarshalled polynomials replace, not join, any held before.
        positions.clear();
        for (PolynomialPosition p : replacements) {
            // A polynomial that compares equal to one already held is kept only once by the set.
            positions.add(p);
        }
    }

    @Override
    public PolynomialPositionTable clonePosition() {
        return (PolynomialPositionTable) clone();
    }

    @Override
    public PolynomialPositionTable cloneSkyPosition() {
        return (PolynomialPositionTable) clone();
    }

    @Override
    public Object clone() {
        PolynomialPositionTable clone = (PolynomialPositionTable) super.clone();
        // A new set of cloned polynomials, so the clone and the original change apart.
        clone.positions = new TreeSet<PolynomialPosition>();
        for (PolynomialPosition p : positions) {
            clone.positions.add(p.clonePosition());
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        // The cast is covered by super.equals, which demands the same class.
        return ((PolynomialPositionTable) o).positions.equals(positions);
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, so equal tables hash alike.
        return 37 * super.hashCode() + positions.hashCode();
    }
}
