package edu.lorvero.sss.model.resource.evla;

/**
 * The North arm. In a hybrid configuration such as BnA it is the arm that stands in the larger
 * configuration, named after the hybrid mark, so that sources in the south keep round beams.
 */
public class EvlaAntennaArrayArmNorth extends EvlaAntennaArrayArm {

    EvlaAntennaArrayArmNorth(EvlaAntennaArray owner) {
        super("North", owner);
    }

    /**
     * The letter after the hybrid mark of a code such as "BnA", or the whole code if it is not a
     * hybrid.
     */
    @Override
    String getArmConfiguration(String code) {
        // Only the first occurrence of the mark counts, and everything after it is returned,
        // whether it is one letter or more.
        int hybrid = code.indexOf(HYBRID_MARK);
        return (hybrid < 0) ? code : code.substring(hybrid + HYBRID_MARK.length());
    }
}
