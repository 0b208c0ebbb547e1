/*
 * Lists the supported compression formats, each carrying a display label that toString returns.
 */
package edu.lorvero.sss.util;

public enum FileCompressionFormat
{
	UNCOMPRESSED( "uncompressed" ),
	ZIP( "zip (windows)" ),
	GZ( "gz" );
	
	private String displayName;
	
	private FileCompressionFormat( String name )
	{
		this.displayName = name;
	}
	
	/**
	 * Gives the label rather than the constant name, so ZIP prints as "zip (windows)".
	 */
	public String toString()
	{
		return this.displayName;
	}
	
	public static FileCompressionFormat fromString( String text )
	{
	   return
	      EnumerationUtility.getSharedInstance()
	         .enumFromString( FileCompressionFormat.class, text );
	}
}
