/*
 * Holds the text of a TEMPO par file, either read from a file or set directly. It checks that text
 * by asking TEMPO for a polyco at the current date. The contents start as an empty string and no
 * setter accepts null, so the field stays non-null. Equality, hashing and cloning depend only on
 * this text.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.model.script.TempoInterface;
import edu.lorvero.sss.model.script.TempoShellImpl;
import edu.lorvero.sss.util.ObjectUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Encapsulates a TEMPO par (parameter) file.
 */
public class ParFileTempo implements Cloneable {
    private static final Logger LOG = Logger.getLogger(ParFileTempo.class);

    private String parFileContents = null;

    public ParFileTempo() {
        this.parFileContents = "";
    }

    public boolean isEmpty() {
        boolean empty = true;
        // Whitespace-only contents count as empty, because the text is trimmed before its length
        // is checked.
        if (this.parFileContents != null && this.parFileContents.trim().length() > 0) {
            empty = false;
        }
        return empty;
    }

    /**
     * Determines whether a par file is valid.  A valid par file produces a polyco file.
     *
     * @return true if this par file is valid
     */
    public boolean isValid() {
        boolean validPar = true;

        if (this.isEmpty()) {
            validPar = false;
        } else {
            // Each call creates a new shell-based TEMPO interface and converts the current time to
            // an MJD string for the polyco request. No result is cached.
            TempoInterface temp = new TempoShellImpl();
            Date now = new Date();
            String mjdStr = TempoInterface.getMJDDate(now);

            Optional<String> polyCo = temp.getPolyCo(this.parFileContents, mjdStr);
            if (!polyCo.isPresent()) {
                validPar = false;
            }
        }
        return validPar;
    }

    public String getParFileContents() {
        return parFileContents;
    }

    public void setParFile(File file) {
        if (file != null) {
            try {
                // Reads the whole file as bytes and decodes them with the platform default
                // charset.
                this.parFileContents = new String(Files.readAllBytes(file.toPath()));
            } catch(IOException ioe) {
                // When the read fails, the previous contents are kept and only warnings are
                // logged.
                LOG.warn("Exception reading par file: " + ioe.getMessage());
                LOG.warn("Location=" + file.toPath());
            }
        }
    }

    public void setParFileContents(String contents) {
        if (contents != null) {
            this.parFileContents = contents;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ParFileTempo clone = (ParFileTempo) super.clone();

        // super.clone already copies the string reference, so this assigns the same immutable
        // text.
        clone.setParFileContents(this.parFileContents);
        return clone;
    }

    @Override
    public boolean equals(Object other) {
        boolean equalObjs = false;

        if (other instanceof ParFileTempo) {
            final ParFileTempo otherTempo = (ParFileTempo) other;
            equalObjs = ObjectUtility.objectsAreEqual(this.getParFileContents(), otherTempo.getParFileContents());
        }
        return equalObjs;
    }

    @Override
    public int hashCode() {
        int hash = 17;

        if (this.parFileContents != null) {
            // Empty contents hash to 0, so the result is 17 * 37 + 0 = 629.
            hash = hash * 37 + this.parFileContents.hashCode();
        }
        return hash;
    }
}
