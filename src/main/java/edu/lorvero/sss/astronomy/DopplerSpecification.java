/*
 * Holds a named sky position together with a radial velocity, rest frame and velocity convention,
 * and maps them to and from XML through JAXB. The public setVelocity keeps the three velocity
 * parts all null or all non-null. JAXB instead reads and writes them as one nested "velocity"
 * element through the private DopplerVelocity holder and its getter/setter pair. When that element
 * has no convention, reading it fills one in from the velocity units. clone copies the position
 * and velocity, and equals and hashCode use the same five fields.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.util.StringUtil;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "position", "xmlVelocity" })
@XmlRootElement
public class DopplerSpecification implements Cloneable
{
	private static final String DEFAULT_NAME = "";

	private String dtName;
	private SkyPosition dtPosition;
	private LinearVelocity dtVelocity;
	private VelocityFrame dtRestFrame;
	private VelocityConvention dtVelConv;

	// Left out of XML, equals and hashCode, and reset to null in every clone.
	@XmlTransient
	private Long rowVersion = null;

	public DopplerSpecification()
	{
		setName(DEFAULT_NAME);
		setPosition(null);
		// Passing three nulls is the allowed "no velocity" state, so this call never throws.
		setVelocity(null, null, null);
	}

	public DopplerSpecification(SkyPosition sourcePosition,
			LinearVelocity sourceVelocity, VelocityFrame restFrame,
			VelocityConvention velocityConvention)
	{
		setName(DEFAULT_NAME);
		setPosition(sourcePosition);
		setVelocity(sourceVelocity, restFrame, velocityConvention);
	}

	@XmlAttribute(required = false)
	public void setName(String newName)
	{
		// A null name is stored as the empty string, so equals and hashCode can call
		// getName().equals and getName().hashCode without a null check.
		dtName = newName != null ? newName : "";
	}

	public String getName()
	{
		return dtName;
	}

	public final void setPosition(SkyPosition newPosition)
	{
		dtPosition = newPosition;
	}

	public final void setVelocity(LinearVelocity newVelocity,
			VelocityFrame newFrame, VelocityConvention newConvention)
	{
		// Mixed input, such as a velocity with a null frame, throws IllegalArgumentException and
		// leaves all three fields unchanged.
		if (    (newVelocity == null) && (newFrame == null) && (newConvention == null) ||
				(newVelocity != null) && (newFrame != null) && (newConvention != null))
		{
			dtVelocity = newVelocity;
			dtRestFrame = newFrame;
			dtVelConv = newConvention;
		} else {
			throw new IllegalArgumentException(
					"The velocity, frame, and convention must either all be null or all be non-null.");
		}
	}

	// The listed classes are the element types JAXB accepts for the position when reading and
	// writing XML.
	@XmlElementRefs({
		@XmlElementRef(type = SimpleSkyPosition.class),
		@XmlElementRef(type = EphemerisTable.class),
		@XmlElementRef(type = PolynomialPosition.class),
		@XmlElementRef(type = PolynomialPositionTable.class),
		@XmlElementRef(type = SolarSystemBodyPosition.class)
	})
	public SkyPosition getPosition()
	{
		return dtPosition;
	}

	public LinearVelocity getVelocity()
	{
		return dtVelocity;
	}

	public VelocityConvention getVelocityConvention()
	{
		return dtVelConv;
	}

	public VelocityFrame getRestFrame()
	{
		return dtRestFrame;
	}

	// JAXB marshals this holder as the velocity element: the speed is a child element, and the
	// frame and convention are required attributes.
	private static class DopplerVelocity
	{
		@XmlElement
		LinearVelocity radialVelocity;

		@XmlAttribute(required = true)
		VelocityFrame restFrame;

		@XmlAttribute(required = true)
		VelocityConvention velocityConvention;

		DopplerVelocity()
		{
		}

		DopplerVelocity(LinearVelocity v, VelocityFrame f, VelocityConvention c)
		{
			radialVelocity = v;
			restFrame = f;
			velocityConvention = c;
		}
	}

	// When there is no velocity this returns null, so JAXB writes no velocity element.
	@XmlElement(name = "velocity")
	private DopplerVelocity getXmlVelocity()
	{
		return dtVelocity == null ? null : new DopplerVelocity(dtVelocity,
				dtRestFrame, dtVelConv);
	}

	// Assigns the fields directly and skips setVelocity's all-or-none check, so an XML document
	// can leave the frame null.
	private void setXmlVelocity(DopplerVelocity dv)
	{
		dtVelocity = dv.radialVelocity;
		dtRestFrame = dv.restFrame;
		dtVelConv = dv.velocityConvention;

		// Runs only when the convention attribute is missing but a velocity is present. Z units
		// give REDSHIFT and any other unit gives RADIO, so a velocity read in a non-Z unit without
		// a convention ends up RADIO.
		if (dv.velocityConvention == null && dtVelocity != null)
		{
			LinearVelocityUnits units = dtVelocity.getUnits();
			if (units.equals(LinearVelocityUnits.Z))
			{
				// Z units imply the redshift convention
				dtVelConv = VelocityConvention.REDSHIFT;
			}
			else
			{
				// otherwise assume radio convention
				dtVelConv = VelocityConvention.RADIO;
			}
		}
	}

	//
	// Object overrides
	//

	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder();
		String EOL = StringUtil.EOL;

		buff.append("Name:       ").append(getName()).append(EOL);
		buff.append("Position:   ").append(getPosition()).append(EOL);
		buff.append("Velocity:   ").append(getVelocity()).append(EOL);
		buff.append("Frame:      ").append(getRestFrame()).append(EOL);
		buff.append("Convention: ").append(getVelocityConvention()).append(EOL);

		return buff.toString();
	}

	@Override
	public DopplerSpecification clone()
	{
		DopplerSpecification clone = null;
		try
		{
			// super.clone copies fields shallowly, so the position and velocity are then replaced
			// with their own copies and the clone shares neither of them with this object.
			clone = (DopplerSpecification) super.clone();
			clone.dtPosition = dtPosition == null ? null : dtPosition
					.cloneSkyPosition();
			clone.dtVelocity = dtVelocity == null ? null : dtVelocity.clone();
			clone.rowVersion = null;
		}
		catch (Exception ex)
		{
			// Failures are wrapped in an unchecked exception, so callers of clone need no try
			// block.
			throw new RuntimeException(ex);
		}
		return clone;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (o == null) return false;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (!o.getClass().equals(this.getClass())) return false;

		DopplerSpecification other = (DopplerSpecification) o;
		return getName().equals(other.getName())
				&& objectsAreEqual(dtRestFrame, other.dtRestFrame)
				&& objectsAreEqual(dtVelocity, other.dtVelocity)
				&& objectsAreEqual(dtVelConv, other.dtVelConv)
				&& objectsAreEqual(dtPosition, other.dtPosition)
				;
	}

	private boolean objectsAreEqual(Object thisOne, Object thatOne)
	{
		// Two nulls compare equal, and a null never equals a non-null value.
		return thisOne == null ? thatOne == null : thisOne.equals(thatOne);
	}

	@Override
	public int hashCode()
	{
		// Null fields are skipped rather than hashed. Since equals treats two nulls as equal,
		// equal objects still get equal hashes.
		int result = 17;
		result = 37 * result + getName().hashCode();
		if (dtPosition != null) result = 37 * result + dtPosition.hashCode();
		if (dtVelocity != null) result = 37 * result + dtVelocity.hashCode();
		if (dtVelConv != null) result = 37 * result + dtVelConv.hashCode();
		if (dtRestFrame != null) result = 37 * result + dtRestFrame.hashCode();
		return result;
	}
}
