package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceGroup;
import edu.lorvero.sss.model.source.SourceVelocity;
import edu.lorvero.sss.model.source.Subsource;
import edu.lorvero.sss.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.List;

/**
 * This class knows how to write an SSS Source Catalog as ASCII text
 * in the PST source catalog format.<br>
 * <br>
 * Each source is written as one line of ';'-terminated fields:<br>
 * source name; groups; coordinate system; epoch; longitude; latitude;
 * velocity frame; velocity convention; velocity; calibrator flag;<br>
 * <br>
 * The group field is a list of group names, each followed by a comma.<br>
 * <br>
 * Equatorial positions are written in sexagesimal form using ':';
 * other coordinate systems are written in degrees.<br>
 * <br>
 * The velocity is written in units of z for the redshift convention and
 * in km/s otherwise. Velocity fields are left blank if the source has no
 * velocity.<br>
 * <br>
 * The calibrator flag is written only if it is Y, N, TRUE or FALSE
 * (not case-sensitive).
 */
public class PstSourceCatalogWriter extends AbstractSourceCatalogWriter {

    /**
     * Writes every source, then always closes out. Returns false if any source was skipped or any
     * error occurred. An IOException stops the remaining sources.
     */
    public boolean write(SourceCatalog catalog, Writer out) {
        boolean success = true;
        errors.clear();
        
        try {
            for (Source source : catalog.getSources())
                success &= write(source, catalog, out);
        } catch (RepositoryException re) {
            putError("Problem fetching sources from catalog.  Exception msg: " + re.getMessage());
            success = false;
        } catch (IOException ioe) {
            putError("Problem writing source information.  Exception msg: " + ioe.getMessage());
            success = false;
        }
        
        try {
            out.close();
        } catch (IOException ioe) {
            putError(0, "Error closing Writer: " + ioe.getMessage());
            success = false;
        }
        
        return success;
    }
    
    private static final StringUtil SU = StringUtil.getInstance();
    
    /**
     * Writes one line per source. The position check comes before any output, so a rejected source
     * leaves no partial line.
     */
    private boolean write(Source source, SourceCatalog catalog, Writer out)
        throws IOException {

        Subsource ss = source.getCentralSubsource();
        
        SkyPosition pos = ss.getPosition();
        if (!pos.isValidForCurrentTime()) {
            putError("The position information for source '" +
                    source.getName() +
                    " is not valid for the current time and will not be part " +
                    "of the export. This can happen when the position " +
                    "information is time sensitive, as is the case, for " +
                    "example, with ephemeris tables.");
            return false;
        }
        
        out.write(source.getName());        
        out.write(";");
        
        // Each group is written as a space, its name and a comma, so groups A and B give " A,
        // B,;". A source with no groups gets an empty field.
        for (SourceGroup sg : catalog.getGroupsThatContain(source)) {
            out.write(' ');
            out.write(sg.getName());
            out.write(",");
        }        
        out.write(";");

        CelestialCoordinateSystem coordSys = pos.getCoordinateSystem();
        
        out.write(' ');
        out.write(coordSys.toString());
        out.write(";");

        out.write(' ');
        out.write(pos.getEpoch().toString());
        out.write(";");

        out.write(' ');
        Longitude lon = pos.getLongitude();
        // Only equatorial positions use the sexagesimal ':' form.
        if (coordSys.equals(CelestialCoordinateSystem.EQUATORIAL))
            out.write(lon.toString(":"));
        else // non-equatorial systems are written in degrees
            out.write(SU.formatNoScientificNotation(lon.toUnits(ArcUnits.DEGREE)));
        out.write(";");

        out.write(' ');
        Latitude lat = pos.getLatitude();
        if (coordSys.equals(CelestialCoordinateSystem.EQUATORIAL))
            out.write(lat.toString(":"));
        else // non-equatorial systems are written in degrees
            out.write(SU.formatNoScientificNotation(lat.toUnits(ArcUnits.DEGREE)));
        out.write(";");
        
        List<SourceVelocity> svs = source.getCentralSubsource().getVelocities();
        // Only the first velocity is written. With no velocity, the frame, convention and velocity
        // fields stay blank.
        SourceVelocity sv = svs.size() > 0 ? svs.get(0) : null;

        out.write(' ');
        if (sv != null)
            out.write(sv.getRestFrame().toString());
        out.write(";");

        out.write(' ');
        if (sv != null)
            out.write(sv.getConvention().toString());
        out.write(";");

        out.write(' ');
        if (sv != null) {
            BigDecimal velocity;
            
            // Redshift is written as z and every other convention as km/s. A reader needs the
            // convention field to know the unit.
            if (sv.getConvention().equals(VelocityConvention.REDSHIFT))
                velocity = sv.getRadialVelocity().toUnits(LinearVelocityUnits.Z);
            else
                velocity = sv.getRadialVelocity().toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
            
            out.write(SU.formatNoScientificNotation(velocity));
        }
        out.write(";");
                
        out.write(' ');
        String s = source.getUserDefinedValues().get("pst.calibratorFlag");
        if (s != null) {
            // The flag is checked in upper case but written as stored. "yes" is dropped, and
            // "true" is kept as "true".
            String u = s.toUpperCase();
            boolean valid = (u.equals("Y") || u.equals("TRUE") || u.equals("N") || u.equals("FALSE"));
            if (!valid)
                s = null;
        }
        // A missing or rejected flag still writes a space, so every line keeps the same field
        // count.
        out.write(s != null ? s : " ");
        out.write(";");
        
        out.write(StringUtil.EOL);
        
        return true;
    }

}
