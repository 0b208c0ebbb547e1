/*
 * Holds a scheduling blackout: a reason, an optional detail, and a start and an end. Each end is
 * stored as a nonnegative day number plus whole seconds since sidereal midnight. Values arrive
 * through the int setters, which reject negatives, or through setStart and setEnd, which round a
 * LocalSiderealTime to whole seconds. The string getters and toString share one formatter that
 * turns a day and seconds pair into text through TimeOfDay. Identity (id and rowVersion) is kept
 * apart from content: equals and hashCode ignore it, and clone and clearId reset it.
 */
package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;

public class SchedulingBlackout implements Cloneable, Identifiable
{
    /**
     * Starts as UNIDENTIFIED and is put back to it by clearId and clone.
     */
    private Long id = Identifiable.UNIDENTIFIED;
    /**
     * Becomes null again whenever the id is cleared, so the two always reset together.
     */
    private Long rowVersion = null;
    private int dayNumberStart = 0;
    private int secondsStart;
    private int dayNumberEnd = 0;
    private int secondsEnd;
    /**
     * Never null, because the constructor sets it to the empty string and its setter rejects null;
     * equals and hashCode call methods on it without a null check.
     */
    private String blackoutReason;
    /**
     * May be null, since setDetail accepts null, so equals and hashCode guard this field.
     */
    private String detail;
    
    public SchedulingBlackout() {
        this.secondsStart = 0;
        this.secondsEnd = 0;
        this.blackoutReason = "";
        this.detail = "";
    }
    
    @Override
    @XmlAttribute
    public Long getId() {
        return this.id;
    }
    
    private void setId(Long id) {
        this.id = id;
    }
    
    @Override
    public void clearId() {
        this.id = Identifiable.UNIDENTIFIED;
        this.rowVersion = null;
    }
    
    public String getBlackoutReason() {
        return this.blackoutReason;
    }
    
    public String getDetail() {
        return this.detail;
    }
    
    public int getDayNumberEnd() {
        return this.dayNumberEnd;
    }
    
    public int getDayNumberStart() {
        return this.dayNumberStart;
    }
    
    public String getEndAsString() {
        return this.getTimeAsString(this.dayNumberEnd, this.secondsEnd);
    }
    
    public int getSecondsEnd() {
        return this.secondsEnd;
    }
    
    public int getSecondsStart() {
        return this.secondsStart;
    }
    
    public String getStartAsString() {
        final String startStr = this.getTimeAsString(this.dayNumberStart, this.secondsStart);
        return startStr;
    }
    
    /**
     * Writes the day number and a space, then turns the seconds into a text such as 3600s. That
     * text is parsed as a TimeOfDay against the sidereal day length and printed with toString(0,
     * 0). For day 2 and 3600 seconds, the result begins with 2 and a space.
     */
    private String getTimeAsString(final int day, final int secs) {
        final StringBuilder build = new StringBuilder();
        build.append(day);
        build.append(" ");
        final String timeStr = secs + "s";
        final TimeOfDay timeOfDay = TimeOfDay.parse(timeStr, TimeOfDay.SIDEREAL_DAY_LENGTH);
        build.append(timeOfDay.toString(0, 0));
        return build.toString();
    }
    
    /**
     * The empty string is accepted; only null is refused.
     */
    public void setBlackoutReason(final String reasonStr) {
        if (reasonStr == null) {
            throw new IllegalArgumentException("A scheduling blackout must have a reason.");
        }
        this.blackoutReason = reasonStr;
    }
    
    public void setDetail(final String detail) {
        this.detail = detail;
    }
    
    public void setDayNumberEnd(final int dayNumber) {
        if (dayNumber < 0) {
            throw new IllegalArgumentException("A end day number must be nonnegative.");
        }
        this.dayNumberEnd = dayNumber;
    }
    
    public void setDayNumberStart(final int dayNumber) {
        if (dayNumber < 0) {
            throw new IllegalArgumentException("A start day number must be nonnegative.");
        }
        this.dayNumberStart = dayNumber;
    }
    
    /**
     * Rounds to zero decimal places before taking the seconds since midnight, so the stored int
     * holds whole seconds; unlike setSecondsEnd, it runs no nonnegative check.
     */
    public void setEnd(final LocalSiderealTime end) {
        this.dayNumberEnd = end.getDayNumber();
        this.secondsEnd = end.roundSeconds(0).toTimeOfDay().getTimeSinceMidnight().convertTo(TimeUnits.SECOND).getValue().intValue();
    }
    
    public void setSecondsEnd(final int secs) {
        if (secs < 0) {
            throw new IllegalArgumentException("End number os seconds since midnight must be nonnegative");
        }
        this.secondsEnd = secs;
    }
    
    public void setSecondsStart(final int secs) {
        if (secs < 0) {
            throw new IllegalArgumentException("Start number of seconds since midnight must be nonnegative");
        }
        this.secondsStart = secs;
    }
    
    /**
     * Uses the same rounding as setEnd, applied to the start fields.
     */
    public void setStart(final LocalSiderealTime start) {
        this.dayNumberStart = start.getDayNumber();
        this.secondsStart = start.roundSeconds(0).toTimeOfDay().getTimeSinceMidnight().convertTo(TimeUnits.SECOND).getValue().intValue();
    }
    
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("Reason: ").append(this.blackoutReason).append(", ");
        b.append("Start: ").append(this.getTimeAsString(this.dayNumberStart, this.secondsStart)).append(", ");
        b.append("End: ").append(this.getTimeAsString(this.dayNumberEnd, this.secondsEnd)).append(", ");
        // The detail is appended only when it holds non-blank text; otherwise the string ends with
        // the separator after End.
        if (this.detail != null && this.detail.trim().length() > 0) {
            b.append("Detail: ").append(this.detail);
        }
        return b.toString();
    }
    
    @Override
    public SchedulingBlackout clone() throws CloneNotSupportedException {
        // super.clone copies every field, and the setter calls that follow run the reason and
        // nonnegative checks again on the copied values.
        final SchedulingBlackout clone = (SchedulingBlackout)super.clone();
        clone.setBlackoutReason(this.getBlackoutReason());
        clone.setDayNumberEnd(this.getDayNumberEnd());
        clone.setDayNumberStart(this.getDayNumberStart());
        clone.setSecondsStart(this.getSecondsStart());
        clone.setSecondsEnd(this.getSecondsEnd());
        clone.setDetail(this.detail);
        // The copy is a new, unsaved blackout and must not share the original's identity.
        clone.id = Identifiable.UNIDENTIFIED;
        clone.rowVersion = null;
        return clone;
    }
    
    @Override
    public int hashCode() {
        // Mixes the same content fields that equals compares, leaving out id and rowVersion, so
        // equal blackouts hash alike whatever their identity.
        int result = 17;
        final int MULT = 37;
        result = 37 * result + this.blackoutReason.hashCode();
        result = 37 * result + this.dayNumberStart;
        result = 37 * result + this.dayNumberEnd;
        result = 37 * result + this.secondsStart;
        result = 37 * result + this.secondsEnd;
        final int detailNum = (this.detail == null) ? 0 : this.detail.hashCode();
        result = 37 * result + detailNum;
        return result;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof SchedulingBlackout)) {
            return false;
        }
        boolean equalObjs = false;
        final SchedulingBlackout otherBlackout = (SchedulingBlackout)other;
        // All four time fields, the reason and the detail (the detail compared through
        // ObjectUtility) must match; id and rowVersion are not compared.
        if (this.dayNumberStart == otherBlackout.getDayNumberStart() && this.dayNumberEnd == otherBlackout.getDayNumberEnd() && this.secondsStart == otherBlackout.getSecondsStart() && this.secondsEnd == otherBlackout.getSecondsEnd() && this.blackoutReason.equals(otherBlackout.getBlackoutReason()) && ObjectUtility.objectsAreEqual(this.detail, otherBlackout.getDetail())) {
            equalObjs = true;
        }
        return equalObjs;
    }
}
