package edu.lorvero.sss.astronomy;

/**
 * Maps a short reader name to an EphemerisTableReader. Every call builds a new reader; only the
 * factory itself is shared.
 */
public class EphemerisTableReaderFactory {
	
	private static final EphemerisTableReaderFactory SHARED_FACTORY = new EphemerisTableReaderFactory();
	
	/**
	 * Returns the shared instance of this factory for general use.
	 * 
	 * @return the shared instance.
	 */
	public static EphemerisTableReaderFactory getSharedInstance() {
		return SHARED_FACTORY;
	}
	
	/**
	 * Returns a new EphemerisTableReader with the given name.
	 * The name may be upper case or lower case, the first letter
	 * will be changed to uppercase and "EphemerisTableReader"
	 * is appended to the name, then Class.forName() is called
	 * to try to instantiate the appropriate class.
	 * 
	 * @param readerName The name of the reader to be instantiated.
	 * @return the new reader instance.
	 * @throws IllegalArgumentException if there is a problem instantiating a reader with the given class name.
	 */
	public EphemerisTableReader getNewReader(String readerName) throws IllegalArgumentException {
		EphemerisTableReader reader = null;
		
		// JPL and ASE are matched ignoring case before any class lookup. A null name throws
		// NullPointerException here.
		if (readerName.equalsIgnoreCase("JPL")) {
			reader = new JplEphemerisTableReader();
		} else if (readerName.equalsIgnoreCase("ASE")) {
			reader = new JplSolarEphemerisTableReader();
		} else {
			// Example: "FOO" or "foo" becomes "FooEphemerisTableReader". An empty name fails in
			// setCharAt, outside the try, so it throws StringIndexOutOfBoundsException, not
			// IllegalArgumentException.
			StringBuilder buff = new StringBuilder(readerName.toLowerCase());
			buff.setCharAt(0, Character.toUpperCase(buff.charAt(0)));
			buff.append("EphemerisTableReader");
		
			try {
				// blindly assume that the reader has a default constructor.
				Class<?> readerClass = Class.forName(EphemerisTableReader.class.getPackage().getName() + "." + buff.toString());
				reader = (EphemerisTableReader)readerClass.newInstance();
			} catch (Exception ex) {
				throw new IllegalArgumentException("Could not make reader for name '" + readerName + "'.", ex);
			}
		}
		
		return reader;
	}

}
