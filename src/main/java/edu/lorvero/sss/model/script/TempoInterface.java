package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.JulianDate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Optional;

/** 
 *  Interface to the tempo service
 */
public interface TempoInterface {
    
    /** Converts the date to a Modified Julian Date string. */
    static String getMJDDate(Date d) {
        
        JulianDate jDate = new JulianDate( d );
        // The MJD offset: MJD = JD - 2400000.5. For example, JD 2451545.0 gives MJD 51544.5.
        final double MJD_CONVERT = 2400000.5;
        // The result is not reassigned, so the subtraction must change jDate in place to affect
        // the returned string.
        jDate.subtract( new BigDecimal( MJD_CONVERT ) );
        String mjdStr = jDate.toString();
        return mjdStr;
    }

    /**
     * Returns empty when no polyco could be produced.
     */
    Optional<String> getPolyCo(final String parFileContents, final String mjdStr);

}
