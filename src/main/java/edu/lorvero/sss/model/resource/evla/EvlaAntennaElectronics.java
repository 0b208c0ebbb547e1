/*
 * Models the EVLA antenna electronics as a light front object that keeps the receiver band, tuning
 * specifications, tuning time and a manual-tuning flag, and builds a heavier
 * EvlaAntennaElectronicsFull only when execution, tuning or hardware access needs it.
 * releaseMemory drops that full object; a manual configuration is cached first and reapplied when
 * the full object is next built. Static tables give per-band tuning limits, which differ for 3-bit
 * and 8-bit signals, and the four sets of output-signal pair names a tuning request may use.
 * Private getters and setters carry the state through JAXB, and configureAndTune applies it once
 * receiver, time and specs have all been read. Equality and hashing compare the configuration when
 * manually tuned, and otherwise compare receiver and specs.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Digitizer;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.electronics.SignalTransferSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.AntennaElectronicsConfiguration;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.validation.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class encapsulates the electronics package for the Expanded Very Large Array (EVLA).
 * The full electronics model is created lazily and can be released to save memory.
 */
@XmlRootElement
@XmlType(
    propOrder={"receiver", "timeOfLastTuning", "xmlTuningSpecs", "config"}
)
public class EvlaAntennaElectronics implements AntennaElectronics, EvlaTuner {
    
    // Loaded on first use in getTuningPlan from TelescopeType.EVLA and shared by all instances;
    // consulted only when no submitted plan covers the band.
    private static Map<ReceiverBand, Map<String, Frequency>> DEFAULT_TUNING_PLANS;
    
    // The single active band, EVLA_X until configureFor or the XML receiver setter changes it; it
    // is the band used by the lean-state frequency limit methods.
    private ReceiverBand currentReceiver = ReceiverBand.EVLA_X;

    // Keyed by pair name such as "A1/C1", so iteration and XML output follow name order.
    SortedMap<String, TuningSpecification> tuningSpecs = new TreeMap<String, TuningSpecification>();
    Date timeOfLastTuning = new Date();
  
    // Holds a manual configuration while no full package exists; it is consumed and cleared when
    // the full package is rebuilt.
    private AntennaElectronicsConfiguration cachedConfiguration = null;
    
    // Null while lean; every method that needs real hardware goes through
    // fetchOrMakeFullElectronics rather than reading this directly.
    private EvlaAntennaElectronicsFull refToFull = null;

    // Builds the full package on demand and configures it from the cached manual configuration
    // when there is one, otherwise for currentReceiver; an existing package is returned unchanged.
    private EvlaAntennaElectronicsFull fetchOrMakeFullElectronics() {
        if (null == refToFull) {  // need to recreate the full electronics package
            // A cached manual configuration takes precedence; otherwise the full package
            // is configured for the current receiver.
            refToFull = new EvlaAntennaElectronicsFull(this);
            if (manuallyTuned) {
                if (null != cachedConfiguration) {
                    refToFull.configureFrom(cachedConfiguration);
                    // The cache is cleared because the full package now holds this configuration,
                    // and releaseMemory will capture it again if the package is dropped.
                    cachedConfiguration = null;
                }
                else {
                    refToFull.configureFor(currentReceiver);
                }
            }
            else {
                refToFull.configureFor(currentReceiver);
            }
            // These fields are pointed at the full package's own lists, so signals and problems it
            // records are visible here and survive a later releaseMemory.
            mostRecentSignals = refToFull.mostRecentSignals;
            configurationProblems = refToFull.configurationProblems;
        }
        return refToFull;
    }
    
    private boolean haveRefToFull() {
        return (null != refToFull);
    }
    
    // Fat and lean simply report whether the full package currently exists; neither call creates
    // it.
    public boolean isFat() {
        return haveRefToFull();
    }
    
    public boolean isLean() {
        return !haveRefToFull();
    }

    /**
     * Drops the full electronics package; it is recreated on demand.
     */
    public void releaseMemory() {
        // Only a manual configuration needs saving, because an automatic one is rebuilt from
        // currentReceiver alone.
        if (manuallyTuned && haveRefToFull()) {
            cachedConfiguration = refToFull.getConfiguration();
        }
        refToFull = null;
    }
    
    // Set by configureFrom, tuneManually, a null spec map or the XML config setter; cleared only
    // when configureFor switches to a different band.
    boolean manuallyTuned = false;
    // Starts empty and is replaced by the full package's list on first build; callers always
    // receive copies.
    private Collection<DigitalSignal> mostRecentSignals = new ArrayList<DigitalSignal>();
    
    // Null until configureFor runs or the full package is built; getConfigurationProblems turns
    // null into an empty list.
    private List<String> configurationProblems = null;
    
    // Cache derived from mostRecentSignals by buildSignalPairs; set to null when the signals
    // change so the next read rebuilds it.
    private List<List<DigitalSignal>> mostRecentSignalPairs = null;

    public EvlaAntennaElectronics() {
        refToFull = null;
    }

    /**
     * Executes the electronics and returns the resulting output signals.
     *
     * The collection returned is not "live", in the sense of not being directly tied to the
     * contents or changes in this object.  Those interested in the most recent signal collection
     * can call this method again.
     * 
     * @return a collection of current output signals from the EVLA electronics package
     */
    public Collection<DigitalSignal> execute() {
        // Building the full package, if needed, happens before execution, so the first call on a
        // lean object also configures it.
        fetchOrMakeFullElectronics().execute();
        return getSignals();
    }
    
    // Invoked when the signals change; dropping the cached pairs forces buildSignalPairs to
    // regroup the new signals.
    void signalsWereUpdatedCallBack() {
        mostRecentSignalPairs = null;
    }
    
    public Collection<DigitalSignal> getSignals() {
        // A copy, so callers can modify the result without touching the shared signal list.
        return new ArrayList<DigitalSignal>(mostRecentSignals);
    }
    
    /**
     * @return Deep copy of signal pair list
     */
    public List<List<DigitalSignal>> getSignalPairs() {
        // Each inner list is new, but it holds the same DigitalSignal objects as the cache; a pair
        // may contain a null slot.
        buildSignalPairs();
        List<List<DigitalSignal>> signals = new ArrayList<List<DigitalSignal>>();
        if (null != mostRecentSignalPairs) {
            for (List<DigitalSignal> sigPair : mostRecentSignalPairs) {
                signals.add(new ArrayList<DigitalSignal>(sigPair));
            }
        }
        return signals;
    }
    
    /**
     * @return Signal pair names
     */
    public List<String> getSignalPairNames() {
        buildSignalPairs();
        List<String> names = new ArrayList<String>();
        if (null != mostRecentSignalPairs) {
            for (List<DigitalSignal> sigPair : mostRecentSignalPairs) {
                names.add(getSignalPairName(sigPair.get(0), sigPair.get(1)));
            }
        }
        return names;
    }
    
    // At least one argument must be non-null, since the last branch reads bdSignal directly; for
    // signals B1 and null the name is "B1", and for A0 and C0 it is "A0/C0".
    public static String getSignalPairName(DigitalSignal acSignal, DigitalSignal bdSignal) {
        String name;
        if (null != acSignal) {
            if (null != bdSignal) {
                name = acSignal.getName() + '/' + bdSignal.getName();
            }
            else {
                name = acSignal.getName();
            }
        }
        else {  // only the second signal is present
            name = bdSignal.getName();
        }
        return name;
    }
    
    // Each row is one output pair, A/C first and B/D second; the row order sets the order of the
    // pairs built from it.
    private static final String[][] SIGNAL_NAMES = {
        {"A0", "C0"},
        {"B0", "D0"},
        {"A1", "C1"},
        {"A2", "C2"},
        {"B1", "D1"},
        {"B2", "D2"}
        };
    
    // Groups signals by name into the SIGNAL_NAMES rows. For signals A0, C0 and B1 the result is
    // [A0, C0] then [B1, null], and rows with neither name present are skipped.
    void buildSignalPairs() {
        // Work is done only when no pairs are cached and there are signals to group, so repeated
        // calls reuse one result until signalsWereUpdatedCallBack clears it.
        if ((null == mostRecentSignalPairs  || 0 == mostRecentSignalPairs.size()) && 
            mostRecentSignals.size() > 0) {
            if (null == mostRecentSignalPairs) {
                mostRecentSignalPairs = new ArrayList<List<DigitalSignal>>();
            }
            Map<String,DigitalSignal> signalMap = new HashMap<String,DigitalSignal>();
            for (DigitalSignal sig : mostRecentSignals) {
                signalMap.put(sig.getName(), sig);
            }
            for (String[] pairNames : SIGNAL_NAMES) {
                ArrayList<DigitalSignal> sigPair = new ArrayList<DigitalSignal>();
                if (signalMap.containsKey(pairNames[0]) || signalMap.containsKey(pairNames[1])) {
                    // either signal may be missing (null), but both slots are added to the pair
                    sigPair.add(signalMap.get(pairNames[0]));
                    sigPair.add(signalMap.get(pairNames[1]));
                    mostRecentSignalPairs.add(sigPair);
                }
            }
        }
    }
    
    // Filled lazily by initAllowableSignalPairNames; each callers' copy is rebuilt from it, so the
    // shared sets are never handed out.
    private static List<SortedSet<String>> ALLOWABLE_PAIR_NAMES = null;

    public static final boolean CUSHIONED = true;
    public static final boolean UNCUSHIONED = false;
    
    // The four accepted output combinations are two 8-bit pairs, four 3-bit pairs, or one 8-bit
    // pair with two 3-bit pairs from the other side, in either arrangement.
    private static void initAllowableSignalPairNames() {
        ALLOWABLE_PAIR_NAMES = new ArrayList<SortedSet<String>>();
        TreeSet<String> pairNames = new TreeSet<String>();
        pairNames.add("A0/C0");
        pairNames.add("B0/D0");
        ALLOWABLE_PAIR_NAMES.add(pairNames);
        pairNames = new TreeSet<String>();
        pairNames.add("A1/C1");
        pairNames.add("A2/C2");
        pairNames.add("B1/D1");
        pairNames.add("B2/D2");
        ALLOWABLE_PAIR_NAMES.add(pairNames);
        pairNames = new TreeSet<String>();
        pairNames.add("A0/C0");
        pairNames.add("B1/D1");
        pairNames.add("B2/D2");
        ALLOWABLE_PAIR_NAMES.add(pairNames);
        pairNames = new TreeSet<String>();
        pairNames.add("A1/C1");
        pairNames.add("A2/C2");
        pairNames.add("B0/D0");
        ALLOWABLE_PAIR_NAMES.add(pairNames);
    }
    
    @Override
    public List<SortedSet<String>> getAllowableSignalPairNames() {
        return getAllowableSigPairNames();
    }
    
    // Returns new TreeSets so a caller that edits the result cannot change the validation table
    // used by checkTuningSpecs.
    static List<SortedSet<String>> getAllowableSigPairNames() {
        if (null == ALLOWABLE_PAIR_NAMES) {
            initAllowableSignalPairNames();
        }
        ArrayList<SortedSet<String>> vals = new ArrayList<SortedSet<String>>();
        for (SortedSet<String> valSet : ALLOWABLE_PAIR_NAMES) {
            vals.add(new TreeSet<String>(valSet));
        }
        return vals;
    }
    
    // Produces text such as "{A0/C0,B0/D0},{A1/C1,A2/C2,B1/D1,B2/D2},..." for error messages; each
    // set is non-empty, so the trailing-comma removal always has a comma to remove.
    private static String allowableSignalPairNamesToString() {
        if (null == ALLOWABLE_PAIR_NAMES) {
            initAllowableSignalPairNames();
        }
        StringBuilder buff = new StringBuilder();
        for (SortedSet<String> goodSet : ALLOWABLE_PAIR_NAMES) {
            buff.append('{');
            for (String s : goodSet) {
                buff.append(s).append(',');
            }
            // Removes the comma left after the last name in the set.
            buff.deleteCharAt(buff.length()-1);
            buff.append("},");
        }
        // Removes the comma after the final closing brace.
        buff.deleteCharAt(buff.length()-1);
        return buff.toString();
    }
    
    // Accepts the specs only when their names form exactly one allowed set. A0/C0, B1/D1 and B2/D2
    // pass against the third set, while A0/C0 given twice collapses to {A0/C0} and is rejected.
    static void checkTuningSpecs(TuningSpecification... specs) {
        if (specs.length < 2 || specs.length > 4) {
            throw new IllegalArgumentException("Must supply 2, 3, or 4 TuningSpecifications; found " + specs.length + '.');
        }
        // A set makes the check ignore argument order, but it also merges duplicate names, so a
        // duplicate makes the size miss every allowed set.
        TreeSet<String> specNames = new TreeSet<String>();
        for (TuningSpecification spec : specs) {
            specNames.add(spec.getName());
        }
        if (null == ALLOWABLE_PAIR_NAMES) {
            initAllowableSignalPairNames();
        }
        for (SortedSet<String> goodSet : ALLOWABLE_PAIR_NAMES) {
            if (specNames.equals(goodSet)) {
                return;
            }
        }
        // no allowable set of output signals matched
        StringBuilder errMsg = new StringBuilder("Found tuning specs for output signals ");
        errMsg.append('{');
        for (TuningSpecification spec : specs) {
            errMsg.append(spec.getName()).append(',');
        }
        errMsg.deleteCharAt(errMsg.length()-1);
        errMsg.append("}.  Must use one of these sets of output signals: ");
        errMsg.append(allowableSignalPairNamesToString());
        throw new IllegalArgumentException(errMsg.toString());
    }
    
    // Sends one ActionEvent with command "execute" and this object as source to each registered
    // listener, in registration order.
    void notifyExecutionListeners() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, "execute");
        for (ActionListener listener : execListeners) {
            listener.actionPerformed(event);
        }
    }
    
    private List<ActionListener> execListeners = new ArrayList<ActionListener>();   // used as a set
    
    // Null is ignored, and a listener already present by reference is not added twice, so the list
    // behaves as a set.
    public void addExecutionListener(ActionListener newListener) {
        if (null != newListener) {
            for (ActionListener al : execListeners) {
                if (newListener == al) {   // this test of references is OK
                    return;
                }
            }
            execListeners.add(newListener);
        }
    }
    
    public void removeExecutionListener(ActionListener formerListener) {
        // Removes only the first match found, scanning from the end; since add prevents
        // duplicates, at most one match exists.
        for (int i = execListeners.size()-1; i >= 0; i--) {
            if (formerListener == execListeners.get(i)) {   // this test of references is OK
                execListeners.remove(i);
                return;
            }
        }
    }
    
    public List<ActionListener> getExecutionListeners() {
        return new ArrayList<ActionListener>(execListeners);
    }

    @Override
    public boolean configureFor(ReceiverBand band) {
        // A null band, or one belonging to another telescope, fails without changing any state
        // except the problem list.
        final boolean success = (band != null) && (band.getTelescope().equals(TelescopeType.EVLA));
        // The problem list is reset on every call, and because it may be the full package's own
        // list, clearing it clears that list as well.
        if (null == configurationProblems) {
            configurationProblems = new ArrayList<String>();
        }
        else {
            configurationProblems.clear();
        }
        if (success) {
            // Asking again for the current band changes nothing, so an existing manual
            // configuration stays in effect.
            if(!band.equals(currentReceiver)) {
                currentReceiver = band;
                
                // Picking a new band discards manual tuning; a lean object picks up the band when
                // the full package is next built.
                manuallyTuned = false;
                if (haveRefToFull()) {
                    fetchOrMakeFullElectronics().configureFor(band);
                }
            }
        }
        else {
            // With a null band the message reads 'null'.
            configurationProblems.add(
                    "Reconfiguration of the EVLA antenna electronics was unsuccessful " +
                    " because receiver band '" + band + "' is not an EVLA receiver.");
        }
        return success;
    }
    
    /**
     * Takes the first band in the set and passes it to 
     * configureFor(ReceiverBand).
     */
    @Override
    public boolean configureFor(Set<ReceiverBand> bands) {
        boolean success = (null != bands) && bands.size() > 0;
        if (success) {
            // Uses whichever band the set's iterator yields first; the other bands are ignored.
            success = configureFor(bands.iterator().next());
        }
        return success;
    }
    
    // Rebuilds the spec map from the current output pairs, naming each spec as getSignalPairName
    // would and tuning it to the centre of the first present signal's proxied range.
    void createTuningSpecsFromOutputSignals() {
        buildSignalPairs();
        tuningSpecs.clear();
        if (null != mostRecentSignalPairs) {
            for (List<DigitalSignal> sigPair : mostRecentSignalPairs) {
                DigitalSignal ds0 = sigPair.get(0);
                DigitalSignal ds1 = sigPair.get(1);
                // next line deals with cases where a signal is not present (null for that signal)
                String name = (ds0 == null) ? ds1.getName() : 
                    (ds1 == null) ? ds0.getName() : ds0.getName() + '/' + ds1.getName();
                // For the pair [null, D1] the frequency comes from D1; otherwise the A or B
                // signal's range centre is used.
                Frequency skyFreq = (ds0 == null) ? 
                    ds1.getProxiedRange().getCenterFrequency() :
                    ds0.getProxiedRange().getCenterFrequency();
                tuningSpecs.put(name, new TuningSpecification(name, skyFreq));
            }
        }
    }
    
    public Date getTimeOfMostRecentAutoTuning() {
        return timeOfLastTuning;
    }

    // Varargs form used by the fixed-name tuneTo overloads, which pass a null time.
    public void tuneTo(Date time, TuningSpecification... specifications) {
        fetchOrMakeFullElectronics().tuneTo(time, specifications);
    }

    @Override
    public void tuneTo(Collection<TuningSpecification> specifications, Date time) {
        fetchOrMakeFullElectronics().tuneTo(specifications, time);
    }
    
    // Passes false to the full package's retune; the meaning of that flag lies in the full
    // package.
    public void retune() {
        fetchOrMakeFullElectronics().retune(false);
    }
    
    @Override
    public SortedMap<String, LocalOscillator> getLocalOscillators() {
        return fetchOrMakeFullElectronics().getLocalOscillators();
    }

    public SortedMap<String, SignalSwitch> getSwitches() {
        return fetchOrMakeFullElectronics().getSwitches();
    }

    public SortedMap<String, SignalTransferSwitch> getTransferSwitches() {
        return fetchOrMakeFullElectronics().getTransferSwitches();
    }

    @Override
    public SortedMap<String, Digitizer> getDigitizers() { 
        return fetchOrMakeFullElectronics().getDigitizers();
    }

    @Override
    public boolean configureFrom(AntennaElectronicsConfiguration configuration) {
        // On a lean object the configuration is only stored and applied at the next build, so
        // success here then means only that it was non-null.
        boolean success = (null != configuration);
        if (success) {
            if (haveRefToFull()) {
                success = fetchOrMakeFullElectronics().configureFrom(configuration);
            }
            else {
                cachedConfiguration = configuration;
            }
            if (success) {
                // Manual tuning is recorded only on success, so a rejected configuration leaves
                // automatic tuning in place.
                manuallyTuned = true;
            }
        }
        return success;
    }

    public AntennaElectronicsConfiguration getConfiguration() {
        return fetchOrMakeFullElectronics().getConfiguration();
    }

    // A plan submitted for the band wins over the EVLA default plan; the result is null if neither
    // has an entry.
    Map<String, Frequency> getTuningPlan(ReceiverBand band) {
        Map<String, Frequency> plan = null;
        if (null != tuningPlans) {
            plan = tuningPlans.get(band);
        }
        if (null == plan) {
            // The defaults are fetched once and then shared by every instance.
            if (null == DEFAULT_TUNING_PLANS) {
                DEFAULT_TUNING_PLANS = TelescopeType.EVLA.getTuningPlan();
            }
            plan = DEFAULT_TUNING_PLANS.get(band);
        }
        return plan;
    }
    
    private Map<ReceiverBand, Map<String, Frequency>> tuningPlans = null;
    
    @Override
    public void submitTuningPlan(Map<ReceiverBand, Map<String, Frequency>> plans) {
        if (null == tuningPlans) {
            tuningPlans = new HashMap<ReceiverBand, Map<String, Frequency>>();
        }
        // putAll replaces any earlier plan for the same band but keeps plans for other bands.
        tuningPlans.putAll(plans);
    }
    
    @Override
    public void submitTuningPlan(ReceiverBand band, Map<String, Frequency> plan) {
        if (null == tuningPlans) {
            tuningPlans = new HashMap<ReceiverBand, Map<String, Frequency>>();
        }
        tuningPlans.put(band, plan);
    }
    
    @Override
    public boolean wasManuallyTuned() {
        return manuallyTuned;
    }
    
    /**
     * @param specificationName name of the tuning specification, e.g. "A1/C1"
     * @return a copy of the named specification, or null if manually tuned or not found
     */ 
    @Override
    public TuningSpecification getTuningSpec(String specificationName) {
        TuningSpecification spec = null;
        // A manually tuned object reports no specs, since its state is held by a configuration
        // instead.
        if (!wasManuallyTuned() && null != tuningSpecs) {
            spec = tuningSpecs.get(specificationName);
            if (null != spec) {
                // A clone is returned so callers cannot alter the stored spec.
                spec = spec.clone();
            }
        }
        return spec;
    }
    
    /**
     * @return copies of the tuning specifications; empty if manually tuned
     */
    @Override
    public List<TuningSpecification> getTuningSpecs() {
        final ArrayList<TuningSpecification> copies = new ArrayList<TuningSpecification>();
        
        // Manual tuning yields an empty list, not null.
        if (!wasManuallyTuned()) {
            for (TuningSpecification spec : tuningSpecs.values()) {
                copies.add(spec.clone());
            }
        }
        
        return copies;
    }

    @Override
    public SortedSet<ReceiverBand> getActiveReceivers() {
        SortedSet<ReceiverBand> active = new TreeSet<ReceiverBand>();
        // Always exactly one band, whether or not the object was manually tuned.
        active.add(currentReceiver);
        return active;
    }
    
    public List<AntennaFrontEnd> getActiveFrontEnds() {
        return fetchOrMakeFullElectronics().getActiveFrontEnds();
    }

    @Override
    public List<String> getConfigurationProblems() {
        // A new list either way, so callers never hold the live problem list.
        if (null == configurationProblems) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(configurationProblems);
    }
    
    public int getT303ParameterForLoIfSetup() {
        return fetchOrMakeFullElectronics().getT303ParameterForLoIfSetup();
    }

    @Override
    public Frequency getLowestFrequency(String tuningSpecName) {
        return getLowestFrequency(currentReceiver, tuningSpecName);
    }

    @Override
    public Frequency getHighestFrequency(String tuningSpecName) {
        return getHighestFrequency(currentReceiver, tuningSpecName);
    }
    
    // The limit methods return clones, so moving the result inward by TUNING_LIMIT_CUSHION leaves
    // TUNING_LIMITS unchanged; with cushioning the range shrinks by 320 kHz at each end.
    public Frequency getLowestFrequency(String tuningSpecName, boolean cushioned) {
        Frequency lowest = getLowestFrequency(currentReceiver, tuningSpecName);
        if (cushioned) {
            lowest.add(TUNING_LIMIT_CUSHION);
        }
        return lowest;
    }

    public Frequency getHighestFrequency(String tuningSpecName, boolean cushioned) {
        Frequency highest = getHighestFrequency(currentReceiver, tuningSpecName);
        if (cushioned) {
            highest.subtract(TUNING_LIMIT_CUSHION);
        }
        return highest;
    }
    
    @Override
    public Frequency getLowestCenterFrequency(String tuningSpecName) {
        return getLowestCenterFrequency(currentReceiver, tuningSpecName);
    }

    @Override
    public Frequency getHighestCenterFrequency(String tuningSpecName) {
        return getHighestCenterFrequency(currentReceiver, tuningSpecName);
    }

    // Uses currentReceiver through the one-argument overload and then narrows by the cushion.
    public Frequency getLowestCenterFrequency(String tuningSpecName, boolean cushioned) {
        Frequency lowest = getLowestCenterFrequency(tuningSpecName);
        if (cushioned) {
            lowest.add(TUNING_LIMIT_CUSHION);
        }
        return lowest;
    }

    public Frequency getHighestCenterFrequency(String tuningSpecName, boolean cushioned) {
        Frequency highest = getHighestCenterFrequency(tuningSpecName);
        if (cushioned) {
            highest.subtract(TUNING_LIMIT_CUSHION);
        }
        return highest;
    }
    
    // Uncushioned edge limits for currentReceiver and the named spec.
    public FrequencyRange getTuningLimits(String tuningSpecName) {
        Frequency low = getLowestFrequency(tuningSpecName);
        Frequency high = getHighestFrequency(tuningSpecName);
        return new FrequencyRange(low, high);
    }
    
    // The band must be one of the ten keys in TUNING_LIMITS. Names ending in "0" use the 8-bit
    // high limit, so for EVLA_K "B0/D0" gives 27.856 and "B1/D1" gives 28.000.
    public static Frequency getHighestFrequency(ReceiverBand band, String tuningSpecName) {
        final Limit tuningLimit = TUNING_LIMITS.get(band);
        Frequency highest = (tuningSpecName.endsWith("0")) ? tuningLimit.high8bit : tuningLimit.high3bit; 
        return highest.clone();
    }

    public static Frequency getLowestFrequency(ReceiverBand band, String tuningSpecName, boolean cushioned) {
        Frequency lowest = getLowestFrequency(band, tuningSpecName);
        if (cushioned) {
            lowest.add(TUNING_LIMIT_CUSHION);
        }
        return lowest;
    }
    
    public static Frequency getHighestFrequency(ReceiverBand band, String tuningSpecName, boolean cushioned) {
        Frequency highest = getHighestFrequency(band, tuningSpecName);
        if (cushioned) {
            highest.subtract(TUNING_LIMIT_CUSHION);
        }
        return highest;
    }

    public static FrequencyRange getTuningLimits(ReceiverBand band, String tuningSpecName) {
        Frequency low = getLowestFrequency(band, tuningSpecName);
        Frequency high = getHighestFrequency(band, tuningSpecName);
        return new FrequencyRange(low, high);
    }

    // Gives the widest range across both quantizations; for EVLA_K the highs are 27.856 and 28.000
    // and the lows are both 16.000, so the range is 16.000 to 28.000.
    public static FrequencyRange getTuningLimits(ReceiverBand band) {
        final Limit tuningLimit = TUNING_LIMITS.get(band);
        Frequency highest = tuningLimit.high8bit;
        if (tuningLimit.high3bit.compareTo(highest) > 0) {
            highest = tuningLimit.high3bit;
        }
        Frequency lowest = tuningLimit.low8bit;
        if (tuningLimit.low3bit.compareTo(lowest) < 0) {
            lowest = tuningLimit.low3bit;
        }
        return new FrequencyRange(lowest, highest);
    }

    /**
     * Assumes the tuning spec name is in the proper form, e.g., "A1/C1".
     */
    public static Frequency getLowestFrequency(ReceiverBand band, String tuningSpecName) {
        // Chooses the 8-bit or 3-bit low limit from the trailing digit, then raises it for A/C
        // names on K, Ka and Q; for EVLA_K, "A1/C1" moves from 16.000 to 17.964.
        final Limit tuningLimit = TUNING_LIMITS.get(band);
        Frequency lowest = (tuningSpecName.endsWith("0")) ? tuningLimit.low8bit : tuningLimit.low3bit;
        if (tuningSpecName.startsWith("A")) {
            if (band == ReceiverBand.EVLA_K) {
                lowest = K_AC_LOWER_LIMIT;
            }
            else if (band == ReceiverBand.EVLA_Ka) {
                lowest = KA_AC_LOWER_LIMIT;
            }
            else if (band == ReceiverBand.EVLA_Q) {
                lowest = Q_AC_LOWER_LIMIT;
            }
        }
        return lowest.clone();
    }

    // The lowest allowed centre lies half a bandwidth above the lowest edge, using the 8-bit or
    // 3-bit bandwidth from EvlaTunerAbs as chosen by the trailing digit.
    public static Frequency getLowestCenterFrequency(ReceiverBand band, String tuningSpecName) {
        Frequency lowestEdge = getLowestFrequency(band, tuningSpecName);
        Frequency bandwidth = (tuningSpecName.endsWith("0")) ? 
            EvlaTunerAbs.BW_8_BIT : EvlaTunerAbs.BW_3_BIT; 
        // The bandwidth is cloned before halving so the shared EvlaTunerAbs constant is not
        // altered.
        Frequency halfBw = bandwidth.clone().divideBy("2.0");
        return lowestEdge.add(halfBw).normalize();
    }

    public static Frequency getHighestCenterFrequency(ReceiverBand band, String tuningSpecName) {
        Frequency highestEdge = getHighestFrequency(band, tuningSpecName);
        Frequency bandwidth = (tuningSpecName.endsWith("0")) ? 
            EvlaTunerAbs.BW_8_BIT : EvlaTunerAbs.BW_3_BIT; 
        Frequency halfBw = bandwidth.clone().divideBy("2.0");
        return highestEdge.subtract(halfBw).normalize();
    }

    // margin kept away from the tuning limits when cushioned limits are requested
    private static final Frequency TUNING_LIMIT_CUSHION = new Frequency("320.0", FrequencyUnits.KILOHERTZ);

    // Edge limits for one band, with separate values for 3-bit and 8-bit signals; Frequency is
    // built from strings with no units given.
    private static class Limit {
        Frequency low3bit;
        Frequency low8bit;
        Frequency high3bit;
        Frequency high8bit;
        Limit(String low3, String low8, String high3, String high8) {
            low3bit = new Frequency(low3);
            low8bit = new Frequency(low8);
            high3bit = new Frequency(high3);
            high8bit = new Frequency(high8);
        }
    }

    // A get for a band missing from this map returns null, and the limit methods then fail when
    // they read its fields.
    private static final Map<ReceiverBand, Limit> TUNING_LIMITS = new HashMap<ReceiverBand, Limit>();
    static {
        // Argument order is low 3-bit, low 8-bit, high 3-bit, high 8-bit; for EVLA_X the 8-bit low
        // of 7.728 sits above the 3-bit low of 7.500.
        TUNING_LIMITS.put(ReceiverBand.EVLA_4,  new Limit("0.000", "0.000", "1.152",  "1.152"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_P,  new Limit("0.000", "0.000", "1.152",  "1.152"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_L,  new Limit("0.000", "0.000", "3.000",  "3.000"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_S,  new Limit("1.000", "1.000", "6.000",  "6.000"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_C,  new Limit("2.000", "2.000", "10.000", "10.000"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_X,  new Limit("7.500", "7.728", "12.500", "12.500"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_Ku, new Limit("11.500", "11.500", "19.500", "19.500"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_K,  new Limit("16.000", "16.000", "28.000", "27.856"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_Ka, new Limit("24.660", "24.660", "41.268", "41.040"));
        TUNING_LIMITS.put(ReceiverBand.EVLA_Q,  new Limit("38.000", "38.000", "50.484", "50.256"));
    };

    // Used only for signal names starting with "A" on their bands; the cushioned forms add
    // TUNING_LIMIT_CUSHION.
    static final Frequency K_AC_LOWER_LIMIT;
    static final Frequency KA_AC_LOWER_LIMIT;
    static final Frequency Q_AC_LOWER_LIMIT;
    static final Frequency K_AC_LOWER_LIMIT_CUSHIONED;
    static final Frequency KA_AC_LOWER_LIMIT_CUSHIONED;
    static final Frequency Q_AC_LOWER_LIMIT_CUSHIONED;
    static {
        // lower limits for the A/C signals of the K, Ka and Q bands
        K_AC_LOWER_LIMIT = new Frequency("17.964");
        KA_AC_LOWER_LIMIT = new Frequency("32.000");
        Q_AC_LOWER_LIMIT = new Frequency("38.000");
        // Static initialisers run in textual order, so TUNING_LIMIT_CUSHION is already set here;
        // clone keeps the base limit from being shifted.
        K_AC_LOWER_LIMIT_CUSHIONED = K_AC_LOWER_LIMIT.clone().add(TUNING_LIMIT_CUSHION);
        KA_AC_LOWER_LIMIT_CUSHIONED = KA_AC_LOWER_LIMIT.clone().add(TUNING_LIMIT_CUSHION);
        Q_AC_LOWER_LIMIT_CUSHIONED = Q_AC_LOWER_LIMIT.clone().add(TUNING_LIMIT_CUSHION);
    }
    
    public void setQuantization(final char ifCode, final int bits) {
        fetchOrMakeFullElectronics().setQuantization(ifCode, bits);
    }

    public void setQuantization(final int ifA, final int ifB, final int ifC, final int ifD) {
        fetchOrMakeFullElectronics().setQuantization(ifA, ifB, ifC, ifD);
    }

    public void tuneManually() {
        manuallyTuned = true;
    }

    @Override
    public void tuneTo(Frequency a1c1, Frequency a2c2, Frequency b1d1, Frequency b2d2) {
        // Builds the four 3-bit specs, which form the second allowed set, with a null time.
        TuningSpecification ac1 = new TuningSpecification("A1/C1", a1c1);
        TuningSpecification ac2 = new TuningSpecification("A2/C2", a2c2);
        TuningSpecification bd1 = new TuningSpecification("B1/D1", b1d1);
        TuningSpecification bd2 = new TuningSpecification("B2/D2", b2d2);
        tuneTo(null, ac1, ac2, bd1, bd2);
    }

    @Override
    public void tuneTo(Frequency a0c0, Frequency b0d0) {
        TuningSpecification ac0 = new TuningSpecification("A0/C0", a0c0);
        TuningSpecification bd0 = new TuningSpecification("B0/D0", b0d0);
        // Builds the two 8-bit specs, which form the first allowed set.
        tuneTo(null, ac0, bd0);
    }

    @Override
    public void tuneTo(Frequency centerFreq3Bit1, Frequency centerFreq3bit2, Frequency centerFreq8Bit, boolean acIs8Bit) {
        TuningSpecification[] ts = new TuningSpecification[3];
        // When true, A/C is 8-bit and B/D carries the two 3-bit pairs, matching the third allowed
        // set; when false, the fourth set is used.
        if (acIs8Bit) {
            ts[0] = new TuningSpecification("A0/C0", centerFreq8Bit);
            ts[1] = new TuningSpecification("B1/D1", centerFreq3Bit1);
            ts[2] = new TuningSpecification("B2/D2", centerFreq3bit2);
        }
        else {
            ts[0] = new TuningSpecification("B0/D0", centerFreq8Bit);
            ts[1] = new TuningSpecification("A1/C1", centerFreq3Bit1);
            ts[2] = new TuningSpecification("A2/C2", centerFreq3bit2);
        }
        tuneTo(null, ts[0], ts[1], ts[2]);
    }

    T303 getUxConverter() {  
        return fetchOrMakeFullElectronics().getUxConverter();
    }
    
    T304 getDownConverter(char ifCode) {
        return fetchOrMakeFullElectronics().getDownConverter(ifCode);
    }
    
    /* --------------------- XML setter and getter methods ------------------------ */
    
        private boolean fetchedReceiver = false;
        // These three flags record which XML elements have been read; configureAndTune waits until
        // all are true.
        private boolean fetchedTuningTime = false;
        private boolean fetchedTuningSpecs = false;
        
        // Returns null when manually tuned, so the receiver is left out of the XML because the
        // configuration element carries the state instead.
        private ReceiverBand getReceiver() {
            return (manuallyTuned) ? null : currentReceiver;
        }
        
        @XmlElement
        private void setReceiver(ReceiverBand rb) {
            // A null receiver from XML is ignored, and its flag stays false, which keeps
            // configureAndTune from running.
            if (rb != null) {
                currentReceiver = rb;
                fetchedReceiver = true;
                configureAndTune();
            }
        }
        
        private Date getTimeOfLastTuning() {
            // Returns null when manually tuned, so no time is written for a configuration-based
            // object.
            if (manuallyTuned) {
                return null;
            }
            // An empty spec map triggers retune first, which also builds the full package.
            if (tuningSpecs.size() == 0) {
                retune();
            }
            return timeOfLastTuning;
        }

        @XmlElement
        private void setTimeOfLastTuning(Date newTime) {
            // A missing time becomes the current time, yet still counts as read for
            // configureAndTune.
            timeOfLastTuning = (newTime == null) ? new Date() : newTime;
            fetchedTuningTime = true;
        }
        
        @XmlElementWrapper(name="tuningSpecifications")
        @XmlElement(name="tuningSpecification")
        private TuningSpecification[] getXmlTuningSpecs() {
            // The array is built from the map fetched before retune; that map is the same live
            // tuningSpecs object unless the full package replaces it.
            TuningSpecification[] xmlEntries = null;
            if (!manuallyTuned) {
                SortedMap<String, TuningSpecification> tsMap = getTuningSpecifications();
                if (tsMap.size() == 0) {
                    retune();
                }
                xmlEntries = tsMap.values().toArray(new TuningSpecification[tsMap.size()]);
            }
            return xmlEntries;
        }
        
        // Replaces all stored specs with the XML entries, keyed by their names, and marks specs as
        // read.
        private void setXmlTuningSpecs(TuningSpecification[] xmlEntries) {
            tuningSpecs.clear();
            for (TuningSpecification ts : xmlEntries) {
                tuningSpecs.put(ts.getName(), ts);
            }
            fetchedTuningSpecs = true;
            configureAndTune();
        }
        
        private void setTuningSpecifications(SortedMap<String, TuningSpecification> newSpecs) {
            // Null means manual tuning and empties the stored specs; a non-null map is stored by
            // reference, not copied.
            manuallyTuned = (newSpecs == null);
            if (manuallyTuned) {
                tuningSpecs.clear();
            }
            else {
                tuningSpecs = newSpecs;
                fetchedTuningSpecs = true;
                configureAndTune();
            }
        }
        private SortedMap<String, TuningSpecification> getTuningSpecifications() {
            return (manuallyTuned) ? null : tuningSpecs;
        }
        
        // Cleared after the first complete run, so later setter calls do not reconfigure again.
        private boolean runConfigureAndTune = true;

        // runs once, after receiver, tuning time and tuning specs have all been read
        private void configureAndTune() {
            // All three pieces must be present, because tuning needs the band, the time and the
            // specs together.
            if (runConfigureAndTune && fetchedReceiver && fetchedTuningTime && fetchedTuningSpecs) {
                // A lean object only has its flag cleared; currentReceiver is applied when the
                // full package is next built.
                if (haveRefToFull()) {
                    configureFor(currentReceiver);
                    if (tuningSpecs.size() > 0) {
                        fetchOrMakeFullElectronics().tuneTo(true, timeOfLastTuning, 
                                    tuningSpecs.values().toArray(new TuningSpecification[tuningSpecs.size()]));
                    }
                }
                runConfigureAndTune = false;
            }
        }

        @Override
        public Validator getValidator() {
            // Returns a new validator each call.
            return new EvlaAntennaElectronicsValidator();
        }
        
        @XmlElement(name="configuration") 
        private void setConfig(AntennaElectronicsConfiguration cfg) {
            // A null configuration is ignored; a non-null one switches the object to manual tuning
            // if it is accepted.
            if (cfg != null) {
                configureFrom(cfg);
            }
        }
        
        // Written only for manually tuned objects, and reading it builds the full package.
        private AntennaElectronicsConfiguration getConfig() {
            return manuallyTuned ? getConfiguration() : null;
        }      
    
    @Override
    public EvlaAntennaElectronics clone() {
        EvlaAntennaElectronics clone = null;
        try {
            // The shallow copy shares every field, so each mutable field below is replaced before
            // the clone is returned.
            clone = (EvlaAntennaElectronics) super.clone();
            
            clone.tuningSpecs = new TreeMap<String, TuningSpecification>();
            for (String outputPairName : tuningSpecs.keySet()) {
                clone.tuningSpecs.put(outputPairName, tuningSpecs.get(outputPairName).clone());
            }
            
            clone.cachedConfiguration = (null == cachedConfiguration) ? null : cachedConfiguration.clone();
            
            // The clone starts lean and builds its own full package when first needed.
            clone.refToFull = null;
            
            clone.mostRecentSignals = new ArrayList<DigitalSignal>();
            for (DigitalSignal ds : mostRecentSignals) {
                clone.mostRecentSignals.add(ds.clone());
            }
            clone.mostRecentSignalPairs = null;
            
            // Listeners belong to the original and are not carried over.
            clone.execListeners = new ArrayList<ActionListener>();  // do not clone the contained listeners
            
            if (null != tuningPlans) {
                // Plans are copied into TreeMaps, and each Frequency is cloned so changes do not
                // pass between the copies.
                clone.tuningPlans = new TreeMap<ReceiverBand, Map<String, Frequency>>();
                for (ReceiverBand band : tuningPlans.keySet()) {
                    Map<String, Frequency> valueMap = new TreeMap<String, Frequency>();
                    for (String loName : tuningPlans.get(band).keySet()) {
                        valueMap.put(loName, tuningPlans.get(band).get(loName).clone());
                    }
                    clone.tuningPlans.put(band, valueMap);
                }
            }
            
            return clone;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }        
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } 
        else if (o == null) {
            return false;
        }
        else if (!o.getClass().equals(this.getClass())) {
            return false;
        }
        final EvlaAntennaElectronics other = (EvlaAntennaElectronics) o;
        boolean areEqual = false;
        // Which state is compared depends on this object's flag; the manual branch calls
        // getConfiguration, which builds full packages for both objects.
        if (manuallyTuned) {
            areEqual = other.getConfiguration().equals(this.getConfiguration());
        }
        else {
            areEqual = other.currentReceiver.equals(currentReceiver);
            if (areEqual) {
                areEqual = other.tuningSpecs.equals(tuningSpecs);
            }
        }
        return areEqual;
    }
    
    @Override
    public int hashCode() {
        // Mirrors equals: configuration hash when manually tuned, otherwise receiver and spec map,
        // each combined as 37 times the running result plus the next hash.
        int result = 17;
        if (manuallyTuned) {
            result = 37 * result + getConfiguration().hashCode();
        }
        else {
            result = 37 * result + currentReceiver.hashCode();
            result = 37 * result + tuningSpecs.hashCode();
        }
        return result;
    }
}
