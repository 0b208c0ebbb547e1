/*
 * Base for receiver selectors. Each specification-taking selectReceivers overload stores a copy of
 * the request as originalSpecs plus its observing mode, reduces it to a spectrum or frequency
 * range, and passes that to the range or spectrum overload a subclass supplies. With no provider
 * set, every overload returns an empty list and leaves both fields untouched.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.util.ArrayList;
import java.util.List;

abstract class ReceiverSelectorAbs implements ReceiverSelector {
	/**
	 * The fields below hold whatever the most recent specification-based call stored; a null
	 * observingMode means a whole specification was given with no mode chosen.
	 */
	ReceiverProvider receiverProvider;
	ResourceSpecification originalSpecs;
	ObservingMode observingMode;

	public ReceiverSelectorAbs(ReceiverProvider provider) {
		receiverProvider = provider;
	}

	public ReceiverSelectorAbs() {
		this(null);
	}

	@Override
	public void setProvider(ReceiverProvider provider) {
		receiverProvider = provider;
	}

	// ----- selectReceivers() methods --------------------------------

	@Override
	public List<ReceiverSelection> selectReceivers(ResourceSpecification specs) {
		// Without a provider this empty list is the result; with one, the null is replaced by the
		// delegate's result.
		List<ReceiverSelection> selections = emptyListOrNull();
		if (receiverProvider != null) {
			// Cloned so later changes to the stored copy never reach the caller's specification.
			originalSpecs = specs.clone();
			observingMode = null;
		
			selections = selectReceivers(specs.getSpectrum());
		}
		return selections;
	}

	@Override
	public List<ReceiverSelection> selectReceivers(ObservingMode mode, ResourceSpecification specs) {
		List<ReceiverSelection> selections = emptyListOrNull();
		if (receiverProvider != null) {
			originalSpecs = specs.clone();
			observingMode = mode;
			// The mode must not be null, since switching on null throws NullPointerException.
			// Clearing the other modes' lists on the clone leaves only the chosen mode's
			// frequencies, e.g. CONTINUUM keeps only sky-frequency specs.
			switch (mode) {
				case CONTINUUM:
					originalSpecs.getSpectralLineSpecs().clear();
					originalSpecs.getPulsarSpecs().clear();
					break;
				case SPECTRAL_LINE:
					originalSpecs.getSkyFrequencySpecs().clear();
					originalSpecs.getPulsarSpecs().clear();
					break;
				case PULSAR:
					originalSpecs.getSkyFrequencySpecs().clear();
					originalSpecs.getSpectralLineSpecs().clear();
					break;
				default:
					break;
			}

			// Reads the trimmed clone, not specs, so the cleared lists stay out of the spectrum.
			selections = selectReceivers(originalSpecs.getSpectrum());
		}
		return selections;
	}

	@Override
	public List<ReceiverSelection> selectReceivers(SkyFrequencySpecification specs) {
		List<ReceiverSelection> selections = emptyListOrNull();
		if (receiverProvider != null) {
			originalSpecs = ResourceSpecification.makeFrom(specs);
			observingMode = ObservingMode.CONTINUUM;
			
			selections = selectReceivers(specs.getFrequencyRange());
		}
		return selections;
	}

	@Override
	public List<ReceiverSelection> selectReceivers(SpectralLineSpecification specs) {
		List<ReceiverSelection> selections = emptyListOrNull();
		if (receiverProvider != null) {
			originalSpecs = ResourceSpecification.makeFrom(specs);
			observingMode = ObservingMode.SPECTRAL_LINE;
			selections = selectReceivers(specs.toSkyFrequencySpecification()
					.getFrequencyRange());
		}
		return selections;
	}

	@Override
	public List<ReceiverSelection> selectReceivers(PulsarSpecification specs) {
		List<ReceiverSelection> selections = emptyListOrNull();
		if (receiverProvider != null) {
			originalSpecs = ResourceSpecification.makeFrom(specs);
			observingMode = ObservingMode.PULSAR;
			// Pulsar selection asks for a zero-width range at zero frequency.
			Frequency zeroGHz = new Frequency("0.0");
			selections = selectReceivers(new FrequencyRange(zeroGHz, zeroGHz));
		}
		return selections;
	}

	// ---------------------------------------------------------------
	/**
	 * Returns an empty list if there is no ReceiverProvider supplied,
	 * otherwise returns a null. Used to simplify the code later.
	 * @return an empty list or null
	 */
	private List<ReceiverSelection> emptyListOrNull() {
		// Null here is only a placeholder that callers overwrite whenever a provider exists.
		return receiverProvider == null ? new ArrayList<ReceiverSelection>() : null;
	}

}
