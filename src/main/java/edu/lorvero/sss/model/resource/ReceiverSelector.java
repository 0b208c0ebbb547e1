package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;

import java.util.List;

/**
 * A ReceiverSelector is an object whose responsibility is to find optimal
 * receivers and set upper limits on their receiver configuration to best satisfy
 * a ResourceSpecification object.
 */
public interface ReceiverSelector {

	/**
	 * This function sets the given ReceiverProvider as this selector's
	 * receiver provider. It will be used in any subsequent selectReceivers()
	 * calls.
	 * 
	 * @param provider
	 */
	public void setProvider(ReceiverProvider provider);

	/**
	 * This function selects the receivers that cover the spectrum of the
	 * given ResourceSpecification.
	 * 
	 * @param specs
	 * @return a list of ReceiverSelections
	 */
	public List<ReceiverSelection> selectReceivers(ResourceSpecification specs);

	/**
	 * This function selects the receivers that cover the
	 * SkyFrequencySpecification's frequency range.
	 * 
	 * @param specs
	 * @return a list of ReceiverSelections
	 */
	public List<ReceiverSelection> selectReceivers(SkyFrequencySpecification specs);

	/**
	 * This function selects the receivers that cover the
	 * SpectralLineSpecificaton's sky frequency range.
	 * 
	 * @param specs
	 * @return a list or ReceiverSelections
	 */
	public List<ReceiverSelection> selectReceivers(SpectralLineSpecification specs);

	/**
	 * This function selects the receivers for a PulsarSpecification.
	 * A frequency range of 0-0GHz is assumed for the selection.
	 * 
	 * @param specs
	 * @return a list of ReceiverSelections
	 */
	public List<ReceiverSelection> selectReceivers(PulsarSpecification specs);

	/**
	 * This function selects the receivers based on the desired paramters
	 * specified in the ResourceSpecification. The observing mode
	 * (e.g. Continuum, spectral line, or pulsar)  specified indicates
	 * which specifications to use in determining the receiver selections
	 * returned.
	 * 
	 * @param observingMode
	 * @param specs
	 * @return A list of ReceiverSelection objects.
	 */
	public List<ReceiverSelection> selectReceivers(ObservingMode observingMode,
			ResourceSpecification specs);

	/**
	 * This function selects a list of ReceiverSelection objects that will
	 * cover the
	 * given continuum frequency range.
	 * 
	 * @param range
	 * @return a List of ReceiverSelection objects
	 */
	public List<ReceiverSelection> selectReceivers(FrequencyRange range);

	/**
	 * This function selects a list of ReceiverSelection objects that
	 * will cover this given frequency spectrum.
	 * 
	 * @param spectrum
	 * @return a List of ReceiverSelection objects
	 */
	public List<ReceiverSelection> selectReceivers(FrequencySpectrum spectrum);

	/**
	 * Unlike the selectReceivers overloads, this returns a single ReceiverBand for the given range
	 * rather than a list of ReceiverSelections.
	 */
	public ReceiverBand selectBestReceiverFor(FrequencyRange freqRange);

}
