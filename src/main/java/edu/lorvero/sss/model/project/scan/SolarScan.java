/*
 * Models a scan that is flagged for solar observing and carries an integer code for the solar
 * hardware configuration. The code is set to a default by the constructor, written as an XML
 * element, and included in the summary string, the clone, equality and the hash.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.Validator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType( propOrder = { "solarHardwareCfg" } )
public class SolarScan extends Scan
{
    public SolarScan()
    {
        super();
        super.setSolarObserving( true );
        solarHardwareCfg = getDefaultHardwareCfg();
    }

    static public int getDefaultHardwareCfg()
    {
        // The value 1 is the `solarCfgID` of `QUIET_SUN` in `SolarHardwareConfigurations`, and
        // `fromInt(1)` maps it back to that constant.
        return 1;
    }

    public int getSolarHardwareCfg()
    {
        return solarHardwareCfg;
    }

    @XmlElement
    public void setSolarHardwareCfg(int solarHardwareCfg)
    {
        this.solarHardwareCfg = solarHardwareCfg;
    }

    @Override
    @XmlTransient
    public Validator getValidator()
    {
        return new SolarScanValidator();
    }

    @Override
    public String toSummaryString()
    {
        StringBuilder inProgress = new StringBuilder( super.toSummaryString() );
        inProgress.append( ", solarHwCfg=" ).append( solarHardwareCfg );
        return inProgress.toString();
    }

    @Override
    public SolarScan clone()
    {
        SolarScan copy = null;

        try
        {
            copy = ( SolarScan ) super.clone();
            copy.setSolarHardwareCfg( solarHardwareCfg );
        }
        catch( Exception ex )
        {
            throw new RuntimeException( ex );
        }
        return copy;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) {
            return true;
        }
        // A plain `Scan` or any non-`SolarScan` is never equal to this object, whatever its `Scan`
        // fields hold.
        if( !( o instanceof SolarScan ) ) {
            return false;
        }
        if( !super.equals( o ) ) {
            return false;
        }
        SolarScan solarScan = ( SolarScan ) o;
        return getSolarHardwareCfg() == solarScan.getSolarHardwareCfg();
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The hash uses the same field as `equals`. For example, a super hash of 10 with
        // configuration 2 gives 372.
        result = 37 * result + getSolarHardwareCfg();
        return result;
    }

    private int solarHardwareCfg;
}
