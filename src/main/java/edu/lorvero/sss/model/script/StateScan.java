/*
 * Keeps scan-to-scan flags for script generation: reference-pointing availability and use, phase
 * binning, parameter files, active solar LoIFs and the previous scan's intents, plus two
 * StateScanStep objects for the previous and current scan. reset(mode) moves the current step's
 * holography, stationary and solar flags into the previous step before setting the current step
 * from the new mode, and resetDopplerIntents moves the Doppler intents the same way. clearState
 * resets the per-scan flags and both steps but keeps parFiles and usesPhaseBinning, which only
 * clearResults resets.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.scan.ScanMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;

 public class StateScan {

    private boolean refPtgResultsAvailable;
    private boolean usesPhaseBinning;

    /** KEY: name of file
        VALUE: contents of the file */
    private HashMap<String,String> parFiles;

    private boolean updatedRefPtgResultsAvailable;
    private boolean refPtgInUse;

    private final StateScanStep STEP_PREV;
    private final StateScanStep STEP_CURR;

    /** LoIF variable names of the active solar LoIFs. */
    private HashSet<String> activeSolarLOIFs;

    /** The scan intents of the previous scan. */
    private String prevScanIntents;

    public StateScan() {
        STEP_PREV = new StateScanStep();
        STEP_CURR = new StateScanStep();
        // Must run after both steps exist, because clearState calls clearState on each of them.
        init();
    }

    void addDopplerIntentCurrent( String s ) {
        STEP_CURR.addDopplerIntent( s );
    }

    /**
     * Clear reusable instance variables. */
    void clearState() {
        refPtgResultsAvailable = false;
        updatedRefPtgResultsAvailable = false;
        refPtgInUse = false;
        prevScanIntents = "";
        // A new set is assigned rather than clearing the old one, so a set a caller got from the
        // getter or passed to setActiveSolarLOIFs is left untouched.
        activeSolarLOIFs = new HashSet<>();

        STEP_PREV.clearState();
        STEP_CURR.clearState();
    }

    void clearResults() {
        usesPhaseBinning = false;
        // Clears in place; parFiles is created once in init, so callers holding the map from
        // getParFiles see it emptied.
        parFiles.clear();
    }

    HashSet<String> getActiveSolarLOIFs() {
        return activeSolarLOIFs;
    }

    /**
     * Get the Doppler intents for the CURRENT scan. */
    SortedSet<String> getDopplerIntentsCurrent() {
        return STEP_CURR.getDopplerIntents();
    }

    /**
     * Get the Doppler intents for the PREVIOUS scan. */
    SortedSet<String> getDopplerIntentsPrevious() {
        return STEP_PREV.getDopplerIntents();
    }

    Map<String,String> getParFiles() {
        return parFiles;
    }

    String getPrevScanIntents() {
        return prevScanIntents;
    }

    private void init() {
        parFiles = new HashMap<>();
        clearState();
    }

    boolean isCurrScanHolo() {
        return STEP_CURR.isHolography();
    }

    boolean isCurrScanStationary() {
        return STEP_CURR.isStationary();
    }

    boolean isCurrScanSolar() {
        return STEP_CURR.isSolar();

    }

    /** Are there no Doppler intents for the current scan? */
    boolean isDopplerIntentCurrentEmpty() {
        return STEP_CURR.isDopplerIntentEmpty();
    }

    boolean isPrevScanHolo() {
        return STEP_PREV.isHolography();
    }

    boolean isPrevScanStationary() {
        return STEP_PREV.isStationary();
    }

    boolean isPrevScanSolar() {
        return STEP_PREV.isSolar();
    }

    boolean isRefPtgInUse() {
        return refPtgInUse;
    }

    boolean isRefPtgResultsAvailable() {
        return refPtgResultsAvailable;
    }

    boolean isUpdatedRefPtgResultsAvailable() {
        return updatedRefPtgResultsAvailable;
    }

    boolean isUsesPhaseBinning() {
        return usesPhaseBinning;
    }

    void reset( ScanMode mode ) {
        // The previous step must take the current flags before the current step is overwritten;
        // for example, a holography scan followed by a stationary one leaves previous as
        // holography and current as stationary.
        STEP_PREV.reset( STEP_CURR.isHolography(), STEP_CURR.isStationary(), STEP_CURR.isSolar() );
        // Any other mode, or null, leaves all three current flags false, since equals on a
        // constant with null is false.
        STEP_CURR.reset( ScanMode.HOLOGRAPHY.equals( mode ), ScanMode.STATIONARY.equals( mode ),
                         ScanMode.SOLAR.equals( mode ) );
    }

    /** Moves the current Doppler intents to the previous step and resets the current ones. */
    void resetDopplerIntents() {
        STEP_PREV.resetDopplerIntents( STEP_CURR.getDopplerIntents() );
        // The previous step takes the current intents first, then the current step is reset with
        // null.
        STEP_CURR.resetDopplerIntents( null );
    }

    void setParFile( String fileName, String fileContents ) {
        parFiles.put( fileName, fileContents );
    }

    void setPrevScanIntents( String intent ) {
        this.prevScanIntents = intent;
    }

    void setRefPtgInUse( boolean inUse ) { this.refPtgInUse = inUse; }

    void setRefPtgResultsAvailable( boolean available ) { this.refPtgResultsAvailable = available; }

    void setUpdatedRefPtgResultsAvailable( boolean available ) {
        this.updatedRefPtgResultsAvailable = available; }

    void setUsesBinning( boolean usesBinning ) {
        // Can only turn binning on; false is ignored, so once true it stays true until
        // clearResults.
        if ( usesBinning ) {
            this.usesPhaseBinning = usesBinning;
        }
    }

    /**
     * Save off the contents of a HashSet for later use */
    void setActiveSolarLOIFs( HashSet<String> hash ) {
        // Keeps the given set itself, so later changes the caller makes to it show here.
        this.activeSolarLOIFs = hash;
    }
}
