/*
 * Records that a looking antenna is shadowed by a shadowing antenna by a given distance, with both
 * named by antenna or pad id. It converts between that radial shadow length and the percentage of
 * a circular dish that is blocked. The forward formula is 100·(θ − sin θ)/π, where θ is the chord
 * angle; the reverse direction solves for θ by bisection. Larger shadows sort first.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaArray;

public class AntennaShadow implements Comparable<AntennaShadow> {
    
    private AntennaSpecifier idType;
    private String lookingAntenna;
    private String shadowingAntenna;
    private Distance shadowSize;

    //
    // constructor
    //
    
    public AntennaShadow(AntennaSpecifier antennasOrPads, Distance sizeOfShadow, 
                         String idOfLooking, String idOfShadowing) {
        
        idType = antennasOrPads;
        lookingAntenna = idOfLooking;
        shadowingAntenna = idOfShadowing;
        shadowSize = sizeOfShadow;
    }
    
    //
    // get info
    //
    
    public AntennaSpecifier getIdType() {
        return idType;
    }
    
    public boolean idsAreForPads() {
        return idType.equals(AntennaSpecifier.PAD_ID);
    }
    
    public boolean idsAreForAntennas() {
        return idType.equals(AntennaSpecifier.ANTENNA_ID);
    }
    
    public String getLookingAntenna() {
        return lookingAntenna;
    }
    
    public String getShadowingAntenna() {
        return shadowingAntenna;
    }
    
    public Distance getSizeOfShadow() {
        return shadowSize.clone();
    }
    
    //
    // convert between size and percentage
    //
    
    // EVLA implementation only
    public double calculatePercentage() {
        // Uses the EVLA dish radius.
        return calculatePercentage(EvlaAntennaArray.getAntennaRadius());
    }
    
    public double calculatePercentage(Distance radiusOfDishes) {
       
        double                       percentage = 0;
        
        // A shadow or radius that is zero or negative gives 0 percent.
        if(shadowSize.isPositive() && radiusOfDishes.isPositive()) {
            percentage = calculatePercentageShadowed(
                radiusOfDishes.toUnits(DistanceUnits.METER).doubleValue(),
                shadowSize.toUnits(DistanceUnits.METER).doubleValue()
                );
        }
        
        return percentage;
    }
    
    public static double calculatePercentageShadowed(double dishRadius, double radialShadowLength) {
       
        double                       percentage = 0;
        
        if((dishRadius >= 0) && (radialShadowLength >= 0)) {
            
            // A shadow of at least one diameter covers the dish, and the formula also reaches 100
            // at exactly that length.
            if(radialShadowLength < (2 * dishRadius)) {
    
                // With r = 12.5 and a length of 12.5, this gives 6.25, so θ = 2·acos(0.5) ≈ 2.094
                // and θ − sin θ ≈ 1.228; dividing by π gives about 39.1 percent.
                double            centerToChord = dishRadius - (radialShadowLength / 2);
                double            chordAngle = 2 * Math.acos(centerToChord / dishRadius);
                double            rSquared = dishRadius * dishRadius;
                double            dishArea = Math.PI * rSquared;
                double            doubledChordArea = rSquared * (chordAngle - Math.sin(chordAngle));
                
                percentage = 100 * (doubledChordArea / dishArea);
            }
            
            else {
                percentage = 100;
            }
        }
            
        return percentage;
    }
    
    public static double calculateShadowMeters(double shadowedPercentage) {
        // Converts a percentage back to meters using the EVLA dish radius.
        return calculateShadowLength(EvlaAntennaArray.getAntennaRadius()
            .toUnits(DistanceUnits.METER).doubleValue(), shadowedPercentage);
    }
        
    public static double calculateShadowLength(double dishRadius, double shadowedPercentage) {
       
        double                       shadowLength;
        
        // Percentages outside 0 to 100 are clamped to no shadow or a full diameter.
        if(shadowedPercentage <= 0) {
            shadowLength = 0;
        }
        
        else if(shadowedPercentage >= 100) {
            shadowLength = 2 * dishRadius;
        }
        
        else {    
            // invert the percentage formula by solving for the chord angle
            double               chordAngle = thetaMinusSinThetaEquals(
                                                 (shadowedPercentage / 100) * Math.PI);
            
            // This reverses the forward formula: about 39.1 percent gives θ ≈ 2.094 and a distance
            // of 6.25 for r = 12.5, so the length is 2·(12.5 − 6.25) = 12.5.
            double               distToChord = dishRadius * Math.cos(chordAngle / 2);
            
            shadowLength = 2 * (dishRadius - distToChord);
        }
            
        return shadowLength;
    }

    // bisection search for the angle whose (angle - sin(angle)) equals the given value
    private static double thetaMinusSinThetaEquals(double answer) {
        
        final double               epsilon = 1.0e-10;
        
        double                       currAngle = 0;
        double                       minAngle = 0;
        double                       maxAngle = Math.PI;
        int                          i = 0;
        
        while(++i < 100) {
            
            currAngle = (minAngle + maxAngle) / 2;
            
            double                   sine = Math.sin(currAngle);
            double                   calc = currAngle - sine;
            double                   delta = calc - answer;
            
            if(Math.abs(delta) < epsilon)
                break;
            
            if(delta < 0)
                minAngle = currAngle;
            else
                maxAngle = currAngle;
        }
        
        return currAngle;
    }
    
    //
    // Comparable interface
    //
    
    public int compareTo(AntennaShadow other) {
        // first compare shadow size highest to lowest...
        int                c = other.shadowSize.compareTo(shadowSize);
        if(c != 0)
            return c;
        // next compare name of looking antenna...
        c = lookingAntenna.compareTo(other.lookingAntenna);
        if(c != 0)
            return c;
        // finally compare name of shadowing antenna
        return shadowingAntenna.compareTo(other.shadowingAntenna);
    }
}
