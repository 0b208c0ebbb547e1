package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Builds Sources filled with random test data. All random choices come from one Random seeded in
 * the constructor, so a seed replays the same sources.
 */
public class SourceBuilder
{
    private Random random;

    /**
     * Constructor which takes a long seed for the Random.
     */
    public SourceBuilder( long randomSeed )
    {
        this.random = new Random( randomSeed );
    }

    /**
     * Creates a source with the given name whose central subsource sits at a random J2000
     * equatorial position that the VLA can see: RA in [0, 360) and Dec in [-40, 90) degrees,
     * each rounded to 5 decimal places.
     *
     * @param name the name of the new source; an empty name leaves the default name
     * @return the new source
     */
    public Source makeSource( String name )
    {
        Source source = new Source( name );

        SimpleSkyPosition position = new SimpleSkyPosition( CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000 );
        // nextDouble gives a value in [0, 1), so the right ascension falls in [0, 360).
        BigDecimal degrees = BigDecimal.valueOf( 360.0 * this.random.nextDouble() );
        position.setLongitude( new Longitude( degrees ).round(5) );
        // 130 times [0, 1), minus 40, gives [-40, 90). For example, a draw of 0.5 gives 25.0
        // degrees. This draw must stay after the right ascension draw; swapping them changes the
        // sources a seed produces.
        degrees = BigDecimal.valueOf( 130.0 * this.random.nextDouble() - 40.0 );
        position.setLatitude( new Latitude( degrees ).round(5) );
        source.getCentralSubsource().setPosition( position );

        return source;
    }
}
