package edu.lorvero.sss.util;

/**
 * AlterationStatus is an Enumeration of whether an item was generated automatically,
 * altered afterwards, or created manually.
 */

public enum AlterationStatus
{
	AUTO_GENERATED_AND_UNALTERED,
	AUTO_GENERATED_THEN_ALTERED,
	MANUALLY_CREATED,
	UNKNOWN;

	/**
	 * EnumerationUtility finds this by reflection and uses it when no properties file gives a
	 * default.
	 */
	public static AlterationStatus getDefault()
	{
		return AUTO_GENERATED_AND_UNALTERED;
	}

	@Override
	public String toString()
	{
		// Produces "Auto Generated And Unaltered"; fromString accepts that form or the constant
		// name.
		return EnumerationUtility.getSharedInstance().enumToString(this);
	}
	
    public static AlterationStatus fromString(String text)
    {
    	return EnumerationUtility.getSharedInstance().enumFromString(AlterationStatus.class, text);
    }	
}
