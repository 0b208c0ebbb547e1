/*
 * Lists three observing modes: continuum, spectral line and pulsar.
 */
package edu.lorvero.sss.model.resource;

public enum ObservingMode {
	CONTINUUM,
	SPECTRAL_LINE,
	PULSAR
}
