/*
 * Records the settings of one scan step: three flags (stationary, holography and solar) and a
 * sorted set of Doppler intent strings. clearState resets the flags and the set. reset rewrites
 * only the flags and leaves the intents alone, so a caller that wants an empty set must also call
 * resetDopplerIntents or clearState.
 */
package edu.lorvero.sss.model.script;

import java.util.SortedSet;
import java.util.TreeSet;

public class StateScanStep {

    private boolean stationary;

    private boolean holography;

    private boolean solar;

    /**
     * TreeSet keeps the intents in natural String order and drops duplicates.
     */
    private final SortedSet<String> DOPPLER_INTENTS = new TreeSet<>();

    public StateScanStep(){
        init();
    }

    void clearState(){
        this.holography = false;
        this.stationary = false;
        this.solar = false;
        this.DOPPLER_INTENTS.clear();
    }

    private void init(){
        clearState();
    }

    void reset(boolean holo, boolean stat, boolean sol){
        this.holography = holo;
        this.stationary = stat;
        this.solar = sol;
    }

    boolean isHolography(){
        return holography;
    }

    boolean isStationary(){
        return stationary;
    }

    public boolean isSolar() {
        return solar;
    }

    void addDopplerIntent(String intent){
        DOPPLER_INTENTS.add(intent);
    }

    /**
     * Returns the live set, so any change the caller makes alters this step's state.
     */
    SortedSet<String> getDopplerIntents(){
        return DOPPLER_INTENTS;
    }

    boolean isDopplerIntentEmpty(){
        return DOPPLER_INTENTS.isEmpty();
    }

    /**
     * A null argument just leaves the set empty.
     */
    void resetDopplerIntents(SortedSet<String> newIntents){
        DOPPLER_INTENTS.clear();
        if (newIntents != null){
            DOPPLER_INTENTS.addAll(newIntents);
        }
    }
}
