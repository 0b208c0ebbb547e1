package edu.lorvero.sss.model.resource;

/** Marker interface for groups of correlator resources */
public interface CorrelatorResourceGroup {
}
