package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBuilder;

import java.util.List;
import java.util.Random;

/**
 * Builds Resources filled with random test data. All random choices come from one Random seeded in
 * the constructor, so a seed replays the same resources.
 */
public class ResourceBuilder
{
    /**
     * Every random choice draws from this one generator. A seed replays the same resources only if
     * the calls come in the same order.
     */
    private Random random;

    /**
     * Constructor which takes a long seed for the Random.
     */
    public ResourceBuilder( long randomSeed )
    {
        this.random = new Random( randomSeed );
    }

    /**
     * Creates a resource with the given name for the given telescope, with the first backend
     * that telescope allows. A WIDAR backend gets a random receiver band and random basebands,
     * subbands and products; a VLA correlator keeps its defaults. A telescope with no backends
     * gets a resource with electronics only.
     *
     * @param name the name of the new resource; an empty name gives the unnamed default
     * @param telescope the telescope; null means the default telescope
     * @return the new resource
     */
    public Resource makeResource( String name, TelescopeType telescope )
    {
        Resource resource = new Resource( name );
        // A null telescope becomes the default, so the telescope is read back below rather than
        // taken from the argument.
        resource.setTelescope( telescope );

        List<CorrelatorName> backendTypes = resource.getTelescope().getBackendTypes();
        if ( ! backendTypes.isEmpty() )
        {
            // Only the first backend type is configured. The resource's other backends keep their
            // defaults.
            TelescopeBackend backend = resource.getBackend( backendTypes.get( 0 ) );

            if ( backend instanceof EvlaWidarConfiguration )
            {
                // A new WidarBuilder per resource, seeded from this builder's Random, keeps the
                // whole sequence repeatable for one seed.
                WidarBuilder widarBuilder = new WidarBuilder( this.random.nextLong() );
                widarBuilder.configure( (EvlaWidarConfiguration) backend );
            }
        }

        return resource;
    }
}
