package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlEnum;

/**
 * The polarization products of a subband: FULL is all four, DUAL the two parallel hands, and
 * the others a single product named as its Stokes parameter.
 */
@XmlEnum
public enum PolarizationProduct {

    /**
     * Without XmlEnumValue, each constant's name is its XML text, so renaming one changes the XML
     * it accepts.
     */
    FULL,
    DUAL,
    LL,
    RR;
}
