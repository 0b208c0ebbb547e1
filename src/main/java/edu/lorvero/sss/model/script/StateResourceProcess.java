package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.scan.AntennaWrap;
import edu.lorvero.sss.model.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the values carried from one scan to the next: the previous wrap, over-the-top, recorder,
 * phasing and LO IF variables. The constructor and clearState give the same starting values.
 */
public class StateResourceProcess {

    /**
     * KEY: LO IF constructor and WIDAR offset, joined by ':'.
     * VALUE: the variable name of the LO IF. */
    private final Map<String, String> LO_IF_VARS = new HashMap<>();

    /**
     * The variable name of the LOIF from the previous scan. */
    private String mostRecentLoIfVar;

    /**
     * Empty after clearState, like mostRecentLoIfVar.
     */
    private String mostRecentHoloPtgLoIfVar;

    /**
     * Did the previous scan allow the telescope to go over the top? */
    private boolean previousAllowOverTop;

    /**
     * The antenna wrap of the previous scan. */
    private AntennaWrap previousWrap;

    /** true when the power status for the 10Hz switching is ON or true.
     When false,  the 10Hz switching is OFF. */
    private boolean tenHertzSwitchedPower;

    /** true when the recorder is ON, and in record status*/
    private boolean recorderOn;

    /** Global record as to the phase registration status.
     * True indicates the phases are registered. */
    private boolean phasingRegistered;

    /**
     * Keeps track of whether or not the phases are being used. When
     * a resource requires the phases to be used, this value is true. Otherwise
     * this value is false. */
    private boolean usePhasing;

    /**
     * To determine whether the current scan is set up to be 3 bit */
    private boolean currScan3Bit;

    /** Keep track of the previous resource so we can tell if the ptg calibration needs updating. */
    private Resource prevPtgResrc;

    /** Keep track of the previous T303 so we can detect changes in its value. */
    private int prevT303;


    public StateResourceProcess() {
        init();
    }

    void clearState() {
        mostRecentLoIfVar = "";

        previousAllowOverTop = false;
        // Null makes the next wrap comparison differ, so the first scan after a reset always
        // writes a wrap line.
        previousWrap = null;

        recorderOn = false;
        phasingRegistered = false;
        usePhasing = false;

        mostRecentHoloPtgLoIfVar = "";
        prevT303 = 0;
        currScan3Bit = false;

        // Starts out as true.
        tenHertzSwitchedPower = true;

        prevPtgResrc = null;

        // Reset the LO IF Variables
        LO_IF_VARS.clear();
    }

    /**
     * When other classes need to know LO_IF_VARS names. */
    Map<String, String> getLoIfVars() {
        return LO_IF_VARS;
    }

    String getMostRecentHoloPtgLoIfVar() {
        return mostRecentHoloPtgLoIfVar;
    }

    /**
     * Return the name of the variable that holds the most recent value of the LoIF. */
    String getMostRecentLoIfVar() {
        return mostRecentLoIfVar;
    }

    AntennaWrap getPreviousWrap() {
        return previousWrap;
    }

    Resource getPrevPtgResrc() {
        return prevPtgResrc;
    }

    int getPrevT303() {
        return prevT303;
    }

    private void init() {
        clearState();
    }

    boolean isCurrScan3Bit() {
        return currScan3Bit;
    }

    boolean isPhasingRegistered() {
        return phasingRegistered;
    }

    boolean isPreviousAllowOverTop() {
        return previousAllowOverTop;
    }

    /**
     * Is the recorder currently recording? */
    boolean isRecorderOn() {
        return recorderOn;
    }

    boolean isTenHertzSwitchedPower() {
        return tenHertzSwitchedPower;
    }

    /**
     * Whether or not the phases are being used. */
    boolean isUsePhasing() {
        return usePhasing;
    }

    void setCurrScanHas3Bit( boolean b ) {
        currScan3Bit = b;
    }

    void setMostRecentHoloPtgLoIfVar( String val ) {
        this.mostRecentHoloPtgLoIfVar = val;
    }

    void setMostRecentLoIfVar( String recent ) {
        this.mostRecentLoIfVar = recent;
    }

    void setPhasingIsRegistered( boolean b ) {
        this.phasingRegistered = b;
    }

    void setPreviousAllowOverTop( boolean allow ) {
        previousAllowOverTop = allow;
    }

    void setPrevPtgResrc(Resource prevPtgResrc) {
        this.prevPtgResrc = prevPtgResrc;
    }

    void setPrevT303(int previousT303) {
        this.prevT303 = previousT303;
    }

    void setPreviousWrap( AntennaWrap wrap ) {
        previousWrap = wrap;
    }

    /**
     * Sets whether the recorder is currently recording. */
    void setRecorderOn(boolean recordOn) {
        this.recorderOn = recordOn;
    }

    void setTenHertzSwitchedPower( boolean on ) {
        this.tenHertzSwitchedPower = on;
    }

    void setUsePhasing( boolean b ) {
        this.usePhasing = b;
    }

    void toScript( ScriptDirector builder, StringBuilder buff ) {
        TreeMap<String,String> constructors = new TreeMap<>();
        TreeMap<String,String> widarOffsets = new TreeMap<>();
        // We saved off the constructor arguments and widar offsets in one key. Split it apart.
        LO_IF_VARS.entrySet().stream().forEach( loifPieces -> {
            // rhs[1] must exist; a key without a colon throws ArrayIndexOutOfBoundsException. Text
            // after a second colon is dropped.
            String[] rhs = loifPieces.getKey().split ( ":" );
            // Both maps are keyed by the variable name. If two keys share one variable name, the
            // later entry wins.
            constructors.put( loifPieces.getValue(), rhs[0] );
            widarOffsets.put( loifPieces.getValue(), rhs[1] );
        });

        // Sorting gives stable output order, because a HashMap's iteration order is not defined.
        List<String> varNames = new ArrayList<>( LO_IF_VARS.values() );
        Collections.sort( varNames );

        builder.addScriptLine(buff);
        StringBuilder loifStr = new StringBuilder();
        // The entries are appended with no separator between them, so all assignments end up on
        // one line unless the constructor text carries its own line ends.
        varNames.stream().forEach(
            varName -> loifStr
                .append( "loifs" ).append( "['" ).append( varName ).append( "'] = " )
                .append( constructors.get( varName ) )
        );
        builder.addScriptLine( buff, loifStr.toString() );
        StringBuilder offStr = new StringBuilder();
        varNames.stream().forEach(
            varName -> offStr
                .append( "loifs" ).append( "['" ).append( varName ).append( "']." )
                .append( widarOffsets.get( varName ) )
        );
        builder.addScriptLine( buff, offStr.toString() );
        StringBuilder countStr = new StringBuilder();
        // Every LO IF starts with a count of 0 in loifCounts; the script must create loifCounts
        // before this line runs.
        countStr.append("for name in loifs:\n");
        countStr.append("  loifCounts[name] = 0\n");
        builder.addScriptLine( buff, countStr.toString() );
    }

}
