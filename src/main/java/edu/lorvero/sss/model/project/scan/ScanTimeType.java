/*
 * Defines the eight timing options a scan can use. Each option pairs one of four kinds (on-source
 * duration, total duration, start point or stop point) with a time system (sidereal/LST or UT) and
 * a label for display. The constructor decodes a kind code into four flags, exactly one of which
 * is true, and the query methods combine those flags. `fromString` passes parsing to the shared
 * enumeration utility, and the two subset methods copy one time system's constants out of static
 * sets.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ScanTimeType
{
    ON_SOURCE_SIDEREAL( T.ON_SOURCE, T.SIDEREAL,   "On Source (LST)"),
    DURATION_SIDEREAL ( T.TOTAL_DUR, T.SIDEREAL,   "Duration (LST)"),
    START_LST         ( T.START    , T.SIDEREAL,   "Start Time (LST)"),
    STOP_LST          ( T.STOP     , T.SIDEREAL,   "Stop Time (LST)"),

    ON_SOURCE_UT      ( T.ON_SOURCE, T.UT,          "On Source (UT)"),
    DURATION_UT       ( T.TOTAL_DUR, T.UT,          "Duration (UT)"),
    START_UT          ( T.START    , T.UT,          "Start Time (UT)"),
    STOP_UT           ( T.STOP     , T.UT,          "Stop Time (UT)");

    /**
     * New scans start as an on-source duration measured in sidereal time.
     */
    public static ScanTimeType getDefault()
    {
        return ON_SOURCE_SIDEREAL;
    }

    /**
     * On-source and total durations count as durations, and start and stop count as points in
     * time, so every constant answers true to exactly one of these two methods.
     */
    public boolean isDuration()
    {
        return isOnSource || isTotalDuration;
    }
    public boolean isPointInTime()
    {
        return isStart || isStop;
    }
    public boolean isOnSourceDuration()
    {
        return isOnSource;
    }
    public boolean isTotalDuration()
    {
        return isTotalDuration;
    }
    public boolean isStartTime()
    {
        return isStart;
    }
    public boolean isStopTime()
    {
        return isStop;
    }
    /**
     * UT is simply the negation of the sidereal flag, so every constant is in exactly one of the
     * two systems.
     */
    public boolean isUniversalTime()
    {
        return ! isSidereal;
    }
    public boolean isSiderealTime()
    {
        return isSidereal;
    }

    /**
     * Only one branch runs per constant, and it sets one kind flag true and the other three false.
     * An unknown code throws while the enum is being initialized, so the class would fail to load
     * rather than produce a half-set constant.
     */
    private ScanTimeType(int timeType, boolean isStellar, String display)
    {
        displayText    = display;
        isSidereal     = isStellar;

        switch (timeType)
        {
        case T.ON_SOURCE:
            isOnSource       = true;
            isTotalDuration  = false;
            isStart          = false;
            isStop           = false;
            break;
        case T.TOTAL_DUR:
            isTotalDuration  = true;
            isOnSource       = false;
            isStart          = false;
            isStop           = false;
            break;
        case T.START:
            isStart          = true;
            isOnSource       = false;
            isStop           = false;
            isTotalDuration  = false;
            break;
        case T.STOP:
            isStop           = true;
            isOnSource       = false;
            isStart          = false;
            isTotalDuration  = false;
            break;
        default:
            throw new RuntimeException( "PROGRAMMER ERROR: Unknown timeType of '" + timeType + "'." );
        }
    }

    @Override
    public String toString()
    {
        // The display label is returned, so lists and messages show text like "Duration (UT)"
        // instead of the constant name.
        return displayText;
    }
    public static ScanTimeType fromString(String text)
    {
        return EnumerationUtility.getSharedInstance().enumFromString(ScanTimeType.class, text);
    }
    /**
     * Each call returns a new ArrayList, so callers may add or remove entries without touching the
     * shared EnumSet. The order follows the declaration order of the constants.
     */
    public static List< ScanTimeType > siderealSubset()
    {
        return new ArrayList< ScanTimeType >( SIDEREAL_ELEMENTS );
    }
    public static List< ScanTimeType > utSubset()
    {
        return new ArrayList< ScanTimeType >( UT_ELEMENTS );
    }

    /**
     * These sets are static fields, so they are initialized after all constants exist, and the
     * constructor never reads them.
     */
    private static final EnumSet< ScanTimeType > SIDEREAL_ELEMENTS =
        EnumSet.of( ON_SOURCE_SIDEREAL, DURATION_SIDEREAL, START_LST, STOP_LST );

    private static final EnumSet< ScanTimeType > UT_ELEMENTS =
        EnumSet.of( ON_SOURCE_UT, DURATION_UT, START_UT, STOP_UT );

    /**
     * Holds the kind codes the constructor switches on and boolean aliases for the time system, so
     * the constant list above reads like a table.
     */
    private interface T
    {
        int START    = 1;
        int STOP     = 2;
        int ON_SOURCE= 3;
        int TOTAL_DUR= 4;

        boolean SIDEREAL = true;
        boolean UT       = false;
    }

    private String  displayText;
    private boolean isStart;
    private boolean isStop;
    private boolean isOnSource;
    private boolean isTotalDuration;
    private boolean isSidereal;
}
