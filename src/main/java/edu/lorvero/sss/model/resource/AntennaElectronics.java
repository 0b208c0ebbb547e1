/*
 * Declares the operations an antenna's electronics chain offers. These are: executing it to
 * produce digital signals while notifying registered ActionListeners, configuring it for one or
 * several receiver bands, and tuning it from TuningSpecification objects at a given time, by
 * retuning or by hand. Its state can be captured as an AntennaElectronicsConfiguration and
 * reapplied through configureFrom. Its local oscillators, switches, transfer switches and
 * digitizers are exposed as maps sorted by name. It is both Validatable and Cloneable, with clone
 * redeclared public and returning this interface.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Digitizer;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.electronics.SignalTransferSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.validation.Validatable;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public interface AntennaElectronics extends Cloneable, Validatable
{
    public Collection<DigitalSignal> execute();    
    public void addExecutionListener(ActionListener listener);
    public void removeExecutionListener(ActionListener listener);
    public List<ActionListener> getExecutionListeners();

	public Collection<DigitalSignal> getSignals();
	public List<List<DigitalSignal>> getSignalPairs();
	public List<String> getSignalPairNames();
	public List<SortedSet<String>> getAllowableSignalPairNames();

	
//////////////////////////////////////////////////////////////////////////////////////////////
	public boolean configureFor(ReceiverBand band);
	public boolean configureFor(Set<ReceiverBand> bands);	
    
    public Date getTimeOfMostRecentAutoTuning();
    
//////////////////////////////////////////////////////////////////////////////////////////////
	    
    public void tuneTo(Date time, TuningSpecification... specs);
    /**
     * The two tuneTo overloads take the time in opposite positions: the varargs form takes it
     * first and the collection form takes it last.
     */
    public void tuneTo(Collection<TuningSpecification> specs, Date time);
    public void retune();
    public void tuneManually();
	
//////////////////////////////////////////////////////////////////////////////////////////////

	public boolean configureFrom(AntennaElectronicsConfiguration configuration);
	
	public AntennaElectronicsConfiguration getConfiguration();
	
	public SortedMap<String, LocalOscillator> getLocalOscillators();
	public SortedMap<String, SignalSwitch> getSwitches();
	public SortedMap<String, SignalTransferSwitch> getTransferSwitches();
	public SortedMap<String, Digitizer> getDigitizers();
	
	/**
	 * A tuning plan maps names to frequencies for each receiver band; the second overload takes
	 * the plan for a single band.
	 */
	public void submitTuningPlan(Map<ReceiverBand, Map<String, Frequency>> tuningPlan);
	public void submitTuningPlan(ReceiverBand band, Map<String, Frequency> tuningPlan);

	public boolean wasManuallyTuned();
	
	/**
	 * These three are marked abstract, which changes nothing in an interface.
	 */
	public abstract TuningSpecification getTuningSpec(String name);
	public abstract List<TuningSpecification> getTuningSpecs();	
	public abstract SortedSet<ReceiverBand> getActiveReceivers();
	public List<AntennaFrontEnd> getActiveFrontEnds();

	/**
	 * Returns the problems, if any, with the current configuration.
	 */
	public List<String> getConfigurationProblems();

	public Frequency getLowestCenterFrequency(String signalName);
	public Frequency getHighestCenterFrequency(String signalName);
	public Frequency getLowestFrequency(String signalName);
	public Frequency getHighestFrequency(String signalName);
	
	public AntennaElectronics clone();

}
