/*
 * Names two backend kinds: correlator and spectrometer.
 */
package edu.lorvero.sss.model.resource;

public enum BackendType {
    
    CORRELATOR, 
    SPECTROMETER;
}
