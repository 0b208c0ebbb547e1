package edu.lorvero.sss.model.resource.vla;

/** Enumeration of the IF codes, named by their letters.  See CorrelatorMode, which uses these
 * codes to describe various polarization/correlation modes.
 */
public enum IFCode {
    /**
     * The IF letters used in the correlation descriptions of CorrelatorMode.
     */
    A, B, C, D
}
