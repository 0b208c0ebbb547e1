package edu.lorvero.sss.model.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a selections of receivers that will satisfy a
 * continuum science specification. Each instances contains a list of
 * ReceiverBands for that science specification, as well as fraction information
 * about how well the selection covers the original science specification.
 */
public class ReceiverSelection {
	private List<ReceiverBand> receivers;
	private ResourceSpecification originalSpecifications;
	private ResourceSpecification modifiedSpecifications;

	/*
	 * Cached result of the bandwidth coverage calculation; a negative value
	 * means it has not been calculated yet.
	 */
	private transient double fractionalCoverage = -1;

	// ----- Creation -------------------------------------------------

	ReceiverSelection(List<ReceiverBand> selections,
			ResourceSpecification original, ResourceSpecification modified) {
		// Both specifications are cloned here and again in each getter. A null original or
		// modified throws NullPointerException.
		originalSpecifications = original.clone();
		modifiedSpecifications = modified.clone();
		receivers = new ArrayList<ReceiverBand>();
		// A null selection list gives an empty receiver list. Otherwise the list is copied, so
		// later changes to the caller's list do not show here.
		if (selections != null) {
			receivers.addAll(selections);
		}
	}

	// ---------------------------------------------------------------

	/**
	 * This method returns a list of ReceiverBands that will satisfy this
	 * selection's scientific specifications.
	 * 
	 * @return A List of ReceiverBands.
	 */
	public List<ReceiverBand> getReceivers() {
		// Each call returns a new list. Adding to it or removing from it leaves this selection
		// unchanged, but the ReceiverBand objects are shared.
		return new ArrayList<ReceiverBand>(receivers);
	}

	/**
	 * This method returns a copy of the original ResourceSpecification this
	 * selection was created with.
	 * 
	 * @return A ResourceSpecification object.
	 */
	public ResourceSpecification getOriginalSpecifications() {
		return originalSpecifications.clone();
	}

	/**
	 * This method returns a copy of the modified ResourceSpecification, i.e.
	 * the part of the original specification that the selected receivers
	 * are able to cover.
	 * 
	 * @return A ResourceSpecification object.
	 */
	public ResourceSpecification getModifiedSpecifications() {
		return modifiedSpecifications.clone();
	}

	/**
	 * Returns, as a fraction, the amount of the original specification's
	 * bandwidth that is covered by the modified specification.
	 * 
	 * @return the covered fraction. The value is calculated once and
	 * remembered for subsequent calls.
	 */
	public double getFractionalBandwidthCoverage() {
		// Any negative value means not yet computed. The ratio is worked out on the first call and
		// reused after that.
		if (fractionalCoverage < 0) {
			calculateFractionalBandwidthCoverage();
		}
		return fractionalCoverage;
	}

	private void calculateFractionalBandwidthCoverage() {
		// Covered amount of the modified spectrum divided by that of the original. For example, 2
		// GHz covered out of an original 8 GHz gives 0.25.
		fractionalCoverage = modifiedSpecifications.getSpectrum()
				.getAmountCovered()
				.dividedBy(originalSpecifications.getSpectrum().getAmountCovered()).doubleValue();
	}

}
