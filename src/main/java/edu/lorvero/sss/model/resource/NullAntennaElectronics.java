/*
 * Stands in for antenna electronics that have no hardware behind them. Every signal, switch,
 * oscillator, digitizer and tuning query answers with a new empty collection or a fixed value, and
 * configuration and tuning calls return true or do nothing. Its only state is a telescope, the set
 * of receiver bands last configured, a manual-tuning flag and a list of execution listeners.
 * Tuning calls run execute(), which notifies the listeners with an "execute" event and returns no
 * signals. The telescope and bands feed getConfiguration, getActiveFrontEnds, equals and hashCode,
 * so two instances match when they name the same telescope and bands.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Digitizer;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.electronics.SignalTransferSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.validation.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
class NullAntennaElectronics implements AntennaElectronics {

	// Properties
	//
	private TelescopeType    telescope;
	/**
	 * Holds the receiver bands last configured. Because it is a set, a band given twice is kept
	 * once, and each configureFor call replaces the whole content.
	 */
	private Set<ReceiverBand> receivers = new HashSet<ReceiverBand>();

	/**
	 * Listeners are called in insertion order on each execute(). A listener added twice is called
	 * twice, and a remove call drops one occurrence.
	 */
	private List<ActionListener> execListeners = new ArrayList<ActionListener>();
	/**
	 * True only after tuneManually() or configureFrom(); any configureFor, tuneTo or retune call
	 * clears it.
	 */
	private boolean manuallyTuned;

	// Construction
	//
	NullAntennaElectronics()
	{
	   // Delegates with no telescope, which setTelescope turns into OTHER.
	   this(null);
	}

	NullAntennaElectronics(TelescopeType telescope)
	{
	   setTelescope(telescope);
	}

	/**
	 * Keeps telescope non-null, which equals and hashCode depend on. It then selects the first
	 * band the telescope's receiver set yields, if there is one, which discards earlier bands and
	 * resets manuallyTuned.
	 */
	private void setTelescope(TelescopeType scope)
	{
	   if (scope == null) {
	      telescope = TelescopeType.OTHER;
	   }
	   else {
	      telescope = scope;
	   }

	   Set<ReceiverBand> teleRcvrs = telescope.getReceivers();
	   // A telescope with no receivers leaves the current band set untouched.
	   if (teleRcvrs.size() > 0) {
	      configureFor(teleRcvrs.iterator().next());
	   }
	}

	// Methods

	public Collection<DigitalSignal> execute() {
		// Listeners run before the empty signal list is built, so an exception from a listener
		// skips the remaining listeners and the return.
		notifyExecutionListeners();
		return getSignals();
	}

	public Collection<DigitalSignal> getSignals() {
		return new ArrayList<DigitalSignal>();
	}

	public List<String> getSignalPairNames() {
		return new ArrayList<String>();
	}

	public List<SortedSet<String>> getAllowableSignalPairNames() {
		return new ArrayList<SortedSet<String>>();
	}

	public List<List<DigitalSignal>> getSignalPairs() {
		return new ArrayList<List<DigitalSignal>>();
	}

	private void notifyExecutionListeners() {
		ActionEvent event = new ActionEvent(this,
												ActionEvent.ACTION_PERFORMED,
												"execute");
		for (ActionListener listener : execListeners) {
			listener.actionPerformed(event);
		}
	}

	public void addExecutionListener(ActionListener newListener) {
		execListeners.add(newListener);
	}

	public void removeExecutionListener(ActionListener formerListener) {
		execListeners.remove(formerListener);
	}

	public List<ActionListener> getExecutionListeners() {
		// Returns a copy, so callers can't change through it who gets notified.
		return new ArrayList<ActionListener>(execListeners);
	}

	public boolean configureFor(ReceiverBand band) {
	   // Clearing first makes this a replace, not a merge: configuring band B after band A leaves
	   // only B.
	   receivers.clear();
	   receivers.add(band);
	   manuallyTuned = false;

	   return true;
	}

	public boolean configureFor(Set<ReceiverBand> bands) {
	   receivers.clear();
	   receivers.addAll(bands);
	   manuallyTuned = false;

	   return true;
	}

	/**
	 * Accepts any request without changing state.
	 */
	public boolean configureToProduce(Collection<DigitalSignal> signals) {

	   return true;
	}

	/**
	 * Reports the current time on every call, since no tuning is tracked.
	 */
	public Date getTimeOfMostRecentAutoTuning() {

		// who knows?
		return new Date();
	}

	public void tuneTo(Date time, TuningSpecification... specifications) {
	   manuallyTuned = false;
	   // The specifications and time are ignored; the call only clears the flag and fires the
	   // execute listeners.
	   execute();
	}

	@Override
	public void tuneTo(Collection<TuningSpecification> specifications,
			           Date time)
	{
	   manuallyTuned = false;
	   execute();
	}

	public void retune() {
	   manuallyTuned = false;
	}

   @Override
   public void tuneManually()
   {
      manuallyTuned = true;
   }

   @Override
   public boolean configureFrom(AntennaElectronicsConfiguration configuration)
   {
      // The telescope is set first because setTelescope preselects one band; configureFor then
      // replaces that band with the configuration's bands.
      setTelescope(configuration.getTelescope());

      configureFor(configuration.getBands());
      // Must follow configureFor, which clears the flag; in the reverse order a loaded
      // configuration would report as auto-tuned.
      manuallyTuned = true;

      return true;
   }

   @Override
   public AntennaElectronicsConfiguration getConfiguration() {
      AntennaElectronicsConfiguration config =
         new AntennaElectronicsConfiguration(telescope);

      // Bands are added into the configuration's own collection, so later configureFor calls don't
      // change a configuration already returned.
      config.getBands().addAll(receivers);

      return config;
   }

   @Override
   public SortedMap<String, LocalOscillator> getLocalOscillators() {
      return new TreeMap<String, LocalOscillator>();
   }

   @Override
   public SortedMap<String, SignalSwitch> getSwitches() {
      return new TreeMap<String, SignalSwitch>();
   }

   @Override
   public SortedMap<String, SignalTransferSwitch> getTransferSwitches() {
      return new TreeMap<String, SignalTransferSwitch>();
   }

   @Override
   public SortedMap<String, Digitizer> getDigitizers() {
      return new TreeMap<String, Digitizer>();
   }


   @Override
   public void submitTuningPlan(Map<ReceiverBand, Map<String, Frequency>> plans)
   {
      // Do nothing
   }

   @Override
   public void submitTuningPlan(ReceiverBand band, Map<String, Frequency> plan)
   {
      // Do nothing
   }

   @Override
   public TuningSpecification getTuningSpec(String specName)
   {
      return null;
   }

   @Override
   public List<TuningSpecification> getTuningSpecs()
   {
      return new ArrayList<TuningSpecification>();
   }

   @Override
   public boolean wasManuallyTuned()
   {
      return manuallyTuned;
   }

   @Override
   public SortedSet<ReceiverBand> getActiveReceivers() {
      // Returns a sorted copy of the band set, so changing it leaves this object unchanged.
      return new TreeSet<ReceiverBand>(receivers);
   }

   /**
    * A single shared set holding only UNSPECIFIED. Each front end gets its own copy, so none can
    * alter the others.
    */
   private static final Set<PolarizationType> polarizations =
      new TreeSet<PolarizationType>();

   static {
      polarizations.add(PolarizationType.UNSPECIFIED);
   }

   @Override
   public List<AntennaFrontEnd> getActiveFrontEnds() {
      List<AntennaFrontEnd> frontEnds = new ArrayList<AntennaFrontEnd>();

      // Builds one front end per configured band, e.g. two bands give two front ends, each with
      // polarization UNSPECIFIED.
      for (ReceiverBand rb : receivers) {
         frontEnds.add(
            new AntennaFrontEnd(rb, new TreeSet<PolarizationType>(polarizations))
         );
      }

      return frontEnds;
   }

   @Override
   public List<String> getConfigurationProblems() {
      return new ArrayList<String>();
   }

   @Override
   public Frequency getLowestCenterFrequency(String tuningSpecName)
   {
      // Together with the three methods below, gives a range from 0 to 1 yottahertz whatever spec
      // name is passed, including a name that matches no spec.
      return new Frequency("0.0");
   }

   @Override
   public Frequency getHighestCenterFrequency(String tuningSpecName)
   {
      return new Frequency("1.0", FrequencyUnits.YOTTAHERTZ);
   }

   @Override
   public Frequency getLowestFrequency(String tuningSpecName)
   {
      return new Frequency("0.0");
   }

   @Override
   public Frequency getHighestFrequency(String tuningSpecName)
   {
      return new Frequency("1.0", FrequencyUnits.YOTTAHERTZ);
   }

   @Override
   public Validator getValidator()
   {
      return null;
   }

   // Cloneable
   //
   @Override
   public NullAntennaElectronics clone() {
		NullAntennaElectronics clone = null;
		try {
		   clone = (NullAntennaElectronics) super.clone();
		   // super.clone() shares the collections, so fresh copies keep a clone's band changes and
		   // listener registrations from reaching this object.
		   clone.receivers = new HashSet<ReceiverBand>(receivers);
		   clone.execListeners = new ArrayList<ActionListener>(execListeners);

		   return clone;
		} catch (Exception ex) {
			// Any failure from super.clone() is rethrown unchecked, so callers need not catch it.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean equals(Object o) {
		// See if we're testing ourselves.
		if (o == this) {
			return true;
		}

		// See if other is null.
		if (o == null) {
			return false;
		}

		// See if we are different classes.
		if (!o.getClass().equals(getClass())) {
			return false;
		}

		// See if the other AntennaElectronics has the same configuration.
		NullAntennaElectronics other = (NullAntennaElectronics) o;

		// Listeners and the manual-tuning flag are left out, so a manually tuned instance equals
		// an auto-tuned one with the same telescope and bands. telescope is never null after
		// construction.
		return other.telescope.equals(telescope)
			   && other.receivers.equals(receivers);
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Uses the same two fields as equals, so equal objects get equal hash codes.
		result = 37 * result + telescope.hashCode();
		result = 37 * result + receivers.hashCode();

		return result;
	}
}
