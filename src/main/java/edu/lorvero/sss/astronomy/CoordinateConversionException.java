/*
 * Checked exception for a failed coordinate conversion; it keeps the message and cause.
 */
package edu.lorvero.sss.astronomy;

public class CoordinateConversionException extends Exception
{	
	private static final long serialVersionUID = 1L;

	public CoordinateConversionException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
