/*
 * Supplies shared plumbing for catalog readers. Every file, stream and compressed-stream overload
 * ends in the abstract read(Reader, SourceCatalog), which concrete parsers implement. Those
 * subclasses fill the protected catalog, set readWasSuccessful and record problems through
 * putError, and this class exposes the results through its getters. Errors build up in one list
 * over the reader's lifetime, since nothing here clears it.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.util.FileCompressionFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public abstract class AbstractSourceCatalogReader implements SourceCatalogReader {

	/* Define members to be accessed by concrete classes. */
	protected SourceCatalog catalog;
	/**
	 * Starts false and is never set true here, so getSuccess reports false until a subclass read
	 * sets it.
	 */
	protected boolean readWasSuccessful;
	protected List<ParseError> errors = new ArrayList<ParseError>();
	
	protected String sourceInfoOrigin;
	/**
	 * Never null: the constructor and the setter store an empty string instead.
	 */
	protected String histRecPrefix;
	
	/* Constructor. */
	public AbstractSourceCatalogReader() {
		this.readWasSuccessful = false;
		this.sourceInfoOrigin = null;
		this.histRecPrefix = "";
	}

	/* Interface methods. */
	@Override
	public boolean read(String fileName) throws FileNotFoundException {
		// Overloads without a destination pass null, and the subclass decides what a null
		// destination means.
		return read(fileName, null);
	}

	@Override
	public boolean read(String fileName, SourceCatalog destination)
			throws FileNotFoundException {

		// FileReader decodes with the platform default charset, and a missing file throws before
		// any parsing starts.
		return read(new FileReader(new File(fileName)), destination);
	}

	@Override
	public boolean read(Reader in) {
		return read(in, null);
	}

	@Override
	public abstract boolean read(Reader in, SourceCatalog destination);

	@Override
	public boolean read(InputStream in) {
		return read(in, null, FileCompressionFormat.UNCOMPRESSED);
	}

	@Override
	public boolean read(InputStream in, SourceCatalog destination) {
		return read(in, destination, FileCompressionFormat.UNCOMPRESSED);
	}

	@Override
	public boolean read(InputStream in, FileCompressionFormat format) {
		return read(in, null, format);
	}

	@Override
	public boolean read(InputStream in, SourceCatalog destination,
			FileCompressionFormat format) {
		
		InputStream wrappedIn = in;
		// A null format is read as uncompressed, the same as UNCOMPRESSED.
		if (format != null) {
			switch (format) {
			case ZIP:
				try {
					wrappedIn = new ZipInputStream(in);
					((ZipInputStream) wrappedIn).getNextEntry();
				} catch (IOException ioe) {
					// Stream-level errors have no line, so 0 is recorded and the subclass read is
					// never called.
					putError(0, "Error reading catalog. Invalid ZIP format.");
					return false;
				}
				break;
			case GZ:
				try {
					wrappedIn = new GZIPInputStream(in);
				} catch (IOException ioe) {
					putError(0, "Error reading catalog. Invalid GZIP format.");
					return false;
				}
				break;
			default:
				break;
			}
		}

		// The stream is wrapped but not closed here; InputStreamReader decodes with the platform
		// default charset.
		boolean success = read(new InputStreamReader(wrappedIn), destination);

		return success;
	}

	@Override
	public StringBuilder getErrors() {
		StringBuilder errorMsg = new StringBuilder();

		for (ParseError error : errors) {
			error.appendTo(errorMsg);
		}

		return errorMsg;
	}

	@Override
	public String getError(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getErrorCount() - 1.
		return errors.get(index).toString();
	}

	@Override
	public int getErrorCount() {
		return errors.size();
	}

	@Override
	public SourceCatalog getCatalog() {
		// Creates an empty catalog on the first call when no read has supplied one, so the result
		// is never null.
		if (catalog == null) {
			catalog = new SourceCatalog();
		}

		return catalog;
	}

	@Override
	public boolean getSuccess() {
		return readWasSuccessful;
	}

	@Override
	public void setOriginOfSourceInformation(String origin) {
		this.sourceInfoOrigin = origin;
	}

	public String getOriginOfSourceInformation() {
		return sourceInfoOrigin;
	}

	@Override
	public void setPrefixForHistoricalRecords(String prefix) {
		this.histRecPrefix = prefix == null ? "" : prefix;
	}

	public String getPrefixForHistoricalRecords() {
		return histRecPrefix;
	}

	protected void putError(int lineNum, String message) {
		errors.add(new ParseError(lineNum, message));
	}
}
