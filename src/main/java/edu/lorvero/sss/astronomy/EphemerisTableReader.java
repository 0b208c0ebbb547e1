package edu.lorvero.sss.astronomy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads ephemeris tables from a named file or a stream. Each source has two forms: one builds a
 * new table, the other fills a table supplied by the caller, which must be a
 * SettableEphemerisTable. Readers looked up by name in EphemerisTableReaderFactory are built
 * through their no-argument constructor.
 */
public interface EphemerisTableReader {
	
	/**
	 * Reads an ephemeris table from the file with the given file
	 * name into a new ephemeris table and returns it.
	 * 
	 * @param filename The name of the file to be read.
	 * @return The loaded ephemeris table.
	 * @throws IOException if the file reference is invalid or there is a problem reading it.
	 */
	EphemerisTable read(String filename) throws IOException;
	
	/**
	 * Reads and ephemeris table from the file with the given file name
	 * into a given ephemeris table and returns it.  The updatable table must
	 * implement a @{see SettableEphemerisTable} other a runtime exception will
	 * be thrown.  If the table you wish to update does not implement that interface
	 * Use the other read method that creates a new EphemerisTable.
	 * 
	 * @param filename The name of the file to be read.
	 * @param updatable The updatable Ephemeris table.
	 * @return The loaded Ephemeris table.
	 * @throws IOException
	 */
	EphemerisTable read(String filename, EphemerisTable updatable) throws IOException;
	
	/**
	 * Reads an ephemeris table from the given stream into a new 
	 * ephemeris table and returns it.
	 * 
	 * @param input The stream to be read.
	 * @return The loaded ephemeris table.
	 * @throws IOException if there was an IO error on the stream.
	 */
	EphemerisTable read(InputStream input) throws IOException;
	
	/**
	 * Reads and ephemeris table from the given stream into 
	 * a given {@code EphemerisTable} and returns it.  The updatable table must
	 * implement a @{see SettableEphemerisTable} other a runtime exception will
	 * be thrown.  If the table you wish to update does not implement that interface
	 * Use the other read method that creates a new EphemerisTable.
	 * 
	 * @param input The stream to be read.
	 * @param updatable The updatable Ephemeris table.
	 * @return The loaded Ephemeris table.
	 * @throws IOException if there was an IO error on the stream.
	 */
	EphemerisTable read(InputStream input, EphemerisTable updatable) throws IOException;

}
