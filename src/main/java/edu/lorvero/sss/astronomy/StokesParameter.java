package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.SortedSet;
import java.util.TreeSet;

public enum StokesParameter
{
    I, Q, U, V,
    RR, RL, LR, LL, 
    YY, YX, XY, XX, 
    RX, RY, LX, LY, 
    XR, XL, YR, YL,
    PP, PQ, QP, QQ,
    RCIRCULAR, LCIRCULAR, LINEAR,
    PTOTAL, PLINEAR,
    PFTOTAL, PFLINEAR,
    PANGLE;
    
    // ---------------------------------------------------------------------
    // Stokes Parameter Utilities
    // ---------------------------------------------------------------------
    
    /** Provides the default Stokes Parameter.
     *  @return the default
     */
    public static StokesParameter getDefault() { return StokesParameter.I; }
    
    /** Presented with enumeration name, will return related enumeration object. If enumerated does not exist a
     *  null is returned.
     *  @param enumToString is the text representation of an enumeration element
     *  @return the matching enumeration element, or null
     */
    public static StokesParameter fromString(final String enumToString)
    {
        StokesParameter returnVal = EnumerationUtility.getSharedInstance().enumFromString(StokesParameter.class, enumToString);
        return returnVal;
    }
    
    /**
     * @param first first polarization type; may be null
     * @param second second polarization type; may be null
     * @return Sorted set of Stokes parameters; can be empty
     */
    public static SortedSet<StokesParameter> getStokesFor(PolarizationType first, 
            PolarizationType second)
    {
        // TreeSet orders the values by enum declaration, so results always come out in the order
        // listed above, for example RR, RL, LR, LL.
        SortedSet<StokesParameter> result = new TreeSet<StokesParameter>();
        
        String name1 = (first == null) ? null : first.name();
        String name2 = (second == null) ? null : second.name();
        // A single given type is paired with itself, so only its self-product can result. Both
        // null leaves the set empty.
        if (name1 != null && name2 == null) {
            name2 = name1;
        } else if (name1 == null && name2 != null) {
            name1 = name2;
        }
        
        // we've got 0, 1, or 2 polarization components
        
        if (name1 != null) {
            addParamToSet(result, name1, name2);
        }
        
        return result;
    }
    
    /**
     * Builds the four products of two names by plain concatenation; for names R and L this gives
     * RR, RL, LR and LL. A product with no matching constant is skipped, and products repeated
     * because the names are equal collapse in the set.
     */
    private static void addParamToSet(SortedSet<StokesParameter> s, 
                                      String name1, String name2)
    {
        // p1p1, p1p2, p2p1, p2p2
        
        StokesParameter sp = StokesParameter.fromString(name1+name1);
        if (sp != null) {
            s.add(sp);
        }
        
        sp = StokesParameter.fromString(name1+name2);
        if (sp != null) {
            s.add(sp);
        }
        
        sp = StokesParameter.fromString(name2+name1);
        if (sp != null) {
            s.add(sp);
        }
        
        sp = StokesParameter.fromString(name2+name2);
        if (sp != null) {
            s.add(sp);
        }
    }
}
