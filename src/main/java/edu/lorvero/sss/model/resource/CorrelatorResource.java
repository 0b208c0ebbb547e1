package edu.lorvero.sss.model.resource;

/** Marker interface for correlator resources */
public interface CorrelatorResource {
}
