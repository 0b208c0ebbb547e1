/*
 * Gives catalog writers one abstract entry point, write(SourceCatalog, Writer), and routes file,
 * plain-stream and compressed-stream targets into it. Subclasses set writeWasSuccessful and add to
 * the shared error list. A failure to open the target is recorded here with line number 0 and
 * returned as false.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.util.FileCompressionFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class AbstractSourceCatalogWriter implements
		SourceCatalogWriter {

	/* Protected member variables for concrete classes. */
	protected boolean writeWasSuccessful;
	/**
	 * Kept for the writer's lifetime; nothing here clears it, so errors from earlier writes stay
	 * listed.
	 */
	protected List<ParseError> errors = new ArrayList<ParseError>();
	
	public AbstractSourceCatalogWriter() {
		this.writeWasSuccessful = false;
	}
	
	/**
	 * Writes the catalog to a character stream.
	 */
	@Override
	public abstract boolean write(SourceCatalog cat, Writer out);

	@Override
	public boolean write(SourceCatalog cat, String fileName) {
		try {
			// On success the subclass result is returned directly, and only a failure to create
			// the file reaches the code below.
			return write(cat, new FileWriter(new File(fileName)));
		} catch (IOException ioe) {
			putError(0, ioe.getMessage());
		}

		// Records the failed open, so getSuccess agrees with the false return.
		this.writeWasSuccessful = false;
		return false;
	}

	@Override
	public boolean write(SourceCatalog cat, OutputStream out) {
		return write(cat, out, FileCompressionFormat.UNCOMPRESSED);
	}

	@Override
	public boolean write(SourceCatalog cat, OutputStream out,
			FileCompressionFormat format) {
		
		OutputStream wrappedOut = out;
		// A null format writes uncompressed output.
		if (format != null) {
			switch (format) {
			case ZIP:
				try {
					wrappedOut = new ZipOutputStream(out);
					((ZipOutputStream) wrappedOut).putNextEntry(new ZipEntry(
							"catalog"));
				} catch (IOException ioe) {
					putError(0, ioe.getMessage());
					return false;
				}
				break;
			case GZ:
				try {
					wrappedOut = new GZIPOutputStream(out);
				} catch (IOException ioe) {
					putError(0, ioe.getMessage());
					return false;
				}
				break;
			default:
				break;
			}
		}

		// This method neither flushes nor closes the wrapper, and ZIP or GZIP data are complete
		// only once the stream is finished or closed.
		return write(cat, new OutputStreamWriter(wrappedOut));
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
		return errors.get(index).toString();
	}

	@Override
	public int getErrorCount() {
		return errors.size();
	}

	@Override
	public boolean getSuccess() {
		return writeWasSuccessful;
	}

	protected void putError(String message) {
		// Writer errors carry no line number, so 0 is used.
		errors.add(new ParseError(0, message));
	}

	protected void putError(int lineNum, String message) {
		errors.add(new ParseError(lineNum, message));
	}

}
