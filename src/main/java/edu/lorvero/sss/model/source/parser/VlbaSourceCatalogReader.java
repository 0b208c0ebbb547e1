package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * This class knows how to read an SSS Source Catalog from a VLBA *flat* sources file, one source
 * per line in the fixed columns that {@link VlbaSourceReader} knows. Blank lines and lines
 * starting with '#' are skipped.
 * <p>
 * A line with errors still yields a source, filled as far as possible; its errors are listed and
 * make the read return false.
 * </p>
 */
public class VlbaSourceCatalogReader extends AbstractSourceCatalogReader {

    /**
     * One reader serves every line of every read, so its source and errors describe only the
     * latest line.
     */
    private VlbaSourceReader sourceReader = new VlbaSourceReader();

    private LineNumberReader dataReader;

    /**
     * Prepares the state for one read; a null destination gets a new catalog.
     */
    private void reset(Reader in, SourceCatalog destination) {
        dataReader = new LineNumberReader(in);
        catalog = (destination == null) ? new SourceCatalog() : destination;
        readWasSuccessful = false;
        errors.clear();
    }

    @Override
    public boolean read(Reader in, SourceCatalog destination) {
        reset(in, destination);

        String line = getNextLine();
        while (line != null) {
            if (sourceReader.textCouldBeData(line)) {
                // After readLine, getLineNumber is the number of this line, counted from 1, and
                // errors are reported against it.
                boolean goodLine = sourceReader.read(line, dataReader.getLineNumber(), histRecPrefix);

                // The reader makes a new Source for every line, so it can go into the catalog
                // as it is.
                Source source = sourceReader.source;
                if (sourceInfoOrigin != null) {
                    source.setOriginOfInformation(sourceInfoOrigin);
                }

                if (!goodLine) {
                    // Errors are taken only from a bad line. The source is still added below,
                    // filled as far as it could be.
                    errors.addAll(sourceReader.errors);
                }

                catalog.addItem(source);
            }

            line = getNextLine();
        }

        try {
            // This closes the Reader that the caller passed in.
            dataReader.close();
        } catch (IOException ioe) {
            putError(0, "Error closing Reader: " + ioe.getMessage());
        }

        // Success means no line and no I/O step recorded an error, even though every data line
        // became a source.
        readWasSuccessful = getErrorCount() == 0;
        return readWasSuccessful;
    }

    /**
     * Returns null at end of input. Each IOException is recorded and the read is retried, up to
     * 100 times.
     */
    private String getNextLine() {
        int attempt = 0;
        while (++attempt <= 100) {
            try {
                return dataReader.readLine();
            } catch (IOException ex) {
                putError(dataReader.getLineNumber(), "I/O Exception: " + ex.getMessage());
            }
        }

        throw new RuntimeException("Failed " + attempt + " times while attempting to read a line.");
    }
}
