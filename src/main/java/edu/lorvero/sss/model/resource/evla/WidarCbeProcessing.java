/*
 * Holds WIDAR CBE processing settings: an optional average frequency, an optional window, a
 * spectral window channel count and an integration style. It converts them to the VCI
 * CbeProcessing type. Equality and hashing use those four values and ignore the database id. copy
 * deep-copies the two nested objects and rebuilds the style from its string form.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.CbeProcessing;

import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Correlator Back-End (CBE) processing parameters for the EVLA
 * WIDAR correlator.
 */
@XmlRootElement(name="widarCbeProcessing")
public class WidarCbeProcessing
    implements Identifiable
{
    /** Database identifier */
    private Long id;
    private WidarCbeProcessingAverageFrequency averageFrequency;
    private WidarCbeProcessingWindow window = null;
    private int nSpectralWindowChannels;
    private WidarIntegrationStyle integrationStyle;

    /**
     * Defaults to no averaging, one spectral window channel and INTEGRATE_FIRST; the window starts
     * null from its initializer.
     */
    public WidarCbeProcessing()
    {
        this.averageFrequency = null;
        this.nSpectralWindowChannels = 1;
        this.integrationStyle = WidarIntegrationStyle.INTEGRATE_FIRST;
    }

    @Override
	public Long getId () 
    {
		return id;
	}

	private void setId (Long id) 
	{
		this.id = id;
	}

	@Override
	public void clearId( )
    {
		// Marks the object as not yet persisted by resetting the id to the UNIDENTIFIED marker.
		id = Identifiable.UNIDENTIFIED;
    }

    public void setAverageFrequency( WidarCbeProcessingAverageFrequency avgFreq )
    {
        averageFrequency = avgFreq;
    }

    public WidarCbeProcessingAverageFrequency getAverageFrequency()
    {
    	return averageFrequency;
    }
	
    public void setWindow(WidarCbeProcessingWindow win)
    {
        window = win;
    }

    public WidarCbeProcessingWindow getWindow()
    {
        return window;
    }
    
    @XmlAttribute
    public void setNSpectralWindowChannels( int count )
    {
        nSpectralWindowChannels = count;
    }

    public int getNSpectralWindowChannels()
    {
        return nSpectralWindowChannels;
    }

    @XmlAttribute
    public void setIntegrationStyle( String style )
    {
        // The style crosses the XML boundary as a string: fromString parses it here, and the
        // getter returns toString, so the two round-trip.
        integrationStyle = WidarIntegrationStyle.fromString( style );
    }

    public String getIntegrationStyle()
    {
        return integrationStyle.toString();
    }

    /*****************************************************************************
     * From Object.
     ****************************************************************************/
    @Override
	public int hashCode( )
    {
        // Combines the same four fields that equals compares, so equal objects hash alike.
        final int MULT = 37;
        int result = 17;
        result = MULT * result + ObjectUtility.hashCode( averageFrequency );
        result = MULT * result + ObjectUtility.hashCode( integrationStyle );
        result = MULT * result + nSpectralWindowChannels;
        result = MULT * result + ObjectUtility.hashCode( window );
        return result;
    }

    @Override
    public boolean equals( Object o )
    {
        if (o == this)
            return true;

        boolean equalObs = false;
        if (o instanceof WidarCbeProcessing)
        {
            WidarCbeProcessing other = (WidarCbeProcessing) o;
            // integrationStyle is read from the field directly, since the getter returns a string
            // rather than the enum.
            if ((ObjectUtility.objectsAreEqual(averageFrequency, other.getAverageFrequency())) &&
                (ObjectUtility.objectsAreEqual(integrationStyle, other.integrationStyle)) &&
                (nSpectralWindowChannels == other.getNSpectralWindowChannels()) &&
                (ObjectUtility.objectsAreEqual(window, other.getWindow())))
                equalObs = true;
        }
        return equalObs;
    }
    
   public WidarCbeProcessing copy(){
	   
	   // The new instance starts from the constructor defaults, so a null average frequency or
	   // window in the source stays null in the copy.
	   WidarCbeProcessing other = new WidarCbeProcessing();
	   
	   if(this.averageFrequency!=null){
	   WidarCbeProcessingAverageFrequency otherFreq = this.averageFrequency.copy();
	   other.setAverageFrequency(otherFreq);
	   }
	   
	   other.setIntegrationStyle(this.getIntegrationStyle());
	   other.setNSpectralWindowChannels(this.getNSpectralWindowChannels());
	   
	   if(this.window!=null){
		   WidarCbeProcessingWindow otherWin = this.window.copy();
		   other.setWindow(otherWin);
	   }
	   
	   return other;
   }

    public CbeProcessing toVci( int spectralChannelCount )
    {
        CbeProcessing proc = null;
        // Returns null when no style is set. The channel count is written only when it is at least
        // 1, and the average frequency is converted using both the caller's spectral channel count
        // and this object's window channel count.
        if (integrationStyle != null)
        {
            proc = new CbeProcessing();
            if (integrationStyle != null)
                proc.setIntegrationStyle( integrationStyle.toString() );
            if (nSpectralWindowChannels >= 1)
                proc.setNSpectralWindowChannels( nSpectralWindowChannels );
            if (averageFrequency != null)
            {
                CbeProcessing.AverageFrequency avgFreq = 
                    averageFrequency.toVci( spectralChannelCount,
                                            nSpectralWindowChannels );
                proc.setAverageFrequency( avgFreq );
            }
            if (window != null)
            	proc.setWindow( window.toVci() );
        }
        return proc;
    }

}
