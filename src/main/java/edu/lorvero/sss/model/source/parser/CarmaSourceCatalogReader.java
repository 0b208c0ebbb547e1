/*
 * Reads a CARMA flux table into a SourceCatalog through a line-by-line state machine in read.
 * Comment lines are skipped until a header beginning with DATE and FREQ, the following line names
 * the sources, and dashed separator lines mark off a skipped external-info block and then bound
 * the data block. The sources line sets the character offset of every column in columnInd and
 * creates one Source per source column. Each later data row is cut at those offsets into a date, a
 * frequency and one flux per source, and each flux found becomes a point brightness on that
 * source's central subsource. Parse problems are recorded with the current line number instead of
 * being thrown, and read reports success only when none were recorded.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.model.source.BrightnessDistribution;
import edu.lorvero.sss.model.source.PointBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.Subsource;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CarmaSourceCatalogReader - Reads source catalog information from a
 * CARMA source catalog file.
 * 
 */
public class CarmaSourceCatalogReader extends AbstractSourceCatalogReader {

	private LineNumberReader dataReader;
	private State parserState = State.READING_COMMENTS;
	private int[] columnInd = null;
	private Source sources[] = null;

	/**
	 * Clears all per-read state so the same reader can be reused; a null destination gets a fresh
	 * catalog.
	 */
	private void reset(Reader in, SourceCatalog destination) {
		catalog = (destination == null) ? new SourceCatalog() : destination;
		readWasSuccessful = false;
		errors.clear();
		columnInd = null;
		parserState = State.READING_COMMENTS;
		dataReader = new LineNumberReader(in);
	}

	private enum State {
		READING_COMMENTS, READING_SRCS_LINE, READING_EXTERNAL_INFO, READING_INFO, DONE
	};

	@Override
	public boolean read(Reader in, SourceCatalog destination) {
		reset(in, destination);
		String line = getNextLine();
		while (line != null && parserState != State.DONE) {
			switch (parserState) {
			case READING_COMMENTS:
				if (line.matches("DATE\\s+FREQ.*")) {
					parserState = State.READING_SRCS_LINE;
				}
				break;
			case READING_SRCS_LINE:
				if (line.startsWith("----------------")) {
					parserState = State.READING_EXTERNAL_INFO;
				} else {
					// Found actual data, process the sources line.
					if (!processSourcesLine(line)) {
						parserState = State.DONE;
					}
				}
				break;
			case READING_EXTERNAL_INFO:
				if (line.startsWith("----------------")) {
					parserState = State.READING_INFO;
				}
				break;
			case READING_INFO:
				if (line.startsWith("----------------")) {
					parserState = State.DONE;
				} else {
					processInfo(line);
				}
				break;
			}
			line = getNextLine();
		}
		try {
			dataReader.close();
		} catch (IOException ioe) {
			putError(0, "Error closing Reader: " + ioe.getMessage());
		}
		readWasSuccessful = getErrorCount() == 0;
		return readWasSuccessful;
	}

	/**
	 * Up to 100 consecutive I/O failures are logged as errors before giving up with a
	 * RuntimeException; a null result means end of input.
	 */
	private String getNextLine() {
		int p = 0;
		while (++p <= 100) {
			try {
				return dataReader.readLine();
			} catch (IOException ex) {
				putError("I/O Exception: " + ex.getMessage());
			}
		}
		// Avoid an infinite loop - fail if a line can't be read
		// in 100 attempts.
		throw new RuntimeException("Failed " + p + " times while attempting to read a line.");
	}

	// Returns the trimmed text of column n, using the column start positions
	private String getField(int n, String line) {
		int lineLength = line.length();
		int start = 0, end = lineLength;
		// Column n spans from its own start offset to the next column's, and the last column runs
		// to end of line. For offsets 0, 9 and 18 and a 12-character line, field 1 is characters 9
		// to 12 and field 2 is empty.
		if (n <= (columnInd.length - 2)) {
			start = columnInd[n];
			end = columnInd[n + 1];
		} else if (n == (columnInd.length - 1)) {
			start = columnInd[n];
		}
		if (start >= lineLength) {
			return "";
		} else if (end > lineLength) {
			return line.substring(start).trim();
		}
		return line.substring(start, end).trim();
	}

	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

	private Date getDate(String field) {
		try {
			// Only the first eight characters are parsed, so 20070315 followed by other text still
			// yields that date; shorter fields are an error.
			if (field.length() >= 8) {
				return format.parse(field.substring(0, 8));
			}
			putError("Invalid date entry found: " + field);
		} catch (ParseException pe) {
			putError("Error parsing date string: " + pe.getMessage());
		}
		return null;
	}

	private Frequency getFrequency(String field) {
		try {
			// Remove asterisk markers from the frequency.
			field = field.replaceAll("\\*", "");
			// An entry such as 92.5* becomes 92.5 GHz before parsing.
			return Frequency.parse(field + " GHz");
		} catch (IllegalArgumentException iae) {
			putError("Error parsing Frequency: " + iae.getMessage());
		}
		return null;
	}

	private FluxDensity getFluxDensity(String field) {
		// Only the first whitespace-separated token is used; anything
		// after it is ignored.
		try {
			// A blank cell means no measurement and is not recorded as an error.
			if (field.length() <= 0) {
				return null;
			}
			field = field.split("\\s+")[0];
			return FluxDensity.parse(field);
		} catch (IllegalArgumentException iae) {
			putError("Error parsing FluxDensity: " + iae.getMessage());
		}
		return null;
	}

	private void addBrightness(int sourceNum, Date date, Frequency freq, FluxDensity fd) {
		Subsource center = sources[sourceNum].getCentralSubsource();
		PointBrightness pb = (PointBrightness) SourceBrightness.createBrightness(BrightnessDistribution.POINT);
		pb.setPolarization(StokesParameter.I);
		if (date != null) {
			TimeInterval ti = new TimeInterval();
			ti.set(date, ti.getEnd()); // Start at the date, keep the default end
			pb.setValidTime(ti);
		}
		if (freq != null) {
			pb.setValidFrequency(new FrequencyRange(freq, freq)); // One frequency specified
		}
		if (fd != null) {
			pb.setPeakFluxDensity(fd); // not necessarily a PEAK flux density
		}
		center.getBrightnesses().add(pb);
	}

	private boolean processSourcesLine(String line) {
		// '         2MASS    J2355+495  PC J2202+422      ...               BLLAC SYSTEM FOR CARMA PHASE CALIBRATION
		String[] columnHeaders = line.split("\\s+");
		if (columnHeaders.length < 3) {
			putError("There are not enough column headers");
			return false;
		}
		columnInd = new int[columnHeaders.length];
		sources = new Source[columnHeaders.length - 2]; // First two columns reserved for date and frequency
		// Keep track of where each column header begins in the line
		columnInd[0] = line.indexOf(columnHeaders[0]);
		columnInd[1] = line.indexOf(columnHeaders[1]);
		for (int i = 2; i < columnHeaders.length; i++) {
			columnInd[i] = line.indexOf(columnHeaders[i]);
			sources[i - 2] = new Source(columnHeaders[i]);
			sources[i - 2].setOriginOfInformation(sourceInfoOrigin);
			catalog.addItem(sources[i - 2]);
		}
		return true;
	}

	private boolean processInfo(String line) {
		Date date = getDate(getField(0, line));
		Frequency freq = getFrequency(getField(1, line));
		for (int n = 2; n < columnInd.length; n++) {
			FluxDensity fd = getFluxDensity(getField(n, line));
			if (fd != null) {
				// Column n belongs to sources[n - 2]; an unparsable date or frequency still yields
				// a brightness, just without that validity limit.
				addBrightness(n - 2, date, freq, fd);
			}
		}
		return true;
	}

	private void putError(String message) {
		putError(dataReader.getLineNumber(), message);
	}

}
