package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.model.resource.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * Turns vex2opt input, which describes EVLA resources with WIDAR setups, into {@link Resource}s.
 * The input comes as text, one resource per line, or as XML; {@link #readResources(Reader, List)}
 * reads either.
 */
public abstract class Vex2OptReader {

    /**
     * Reads vex2opt input into resources. Input whose first non-blank character is '&lt;' is read
     * as XML, anything else as text. A resource with an error is left out; the others are still
     * returned.
     *
     * @param in the input; it is read to its end
     * @param errors receives the description of every error found, if not null
     * @return the resources read without error
     * @throws IOException if the input cannot be read
     */
    public static List<Resource> readResources(Reader in, List<String> errors) throws IOException {
        // The buffering is what allows the mark and reset in looksLikeXml. From here on, the input
        // is read only through this reader.
        BufferedReader buffered = new BufferedReader(in);
        Vex2OptReader reader = looksLikeXml(buffered) ? new Vex2OptXmlReader() : new Vex2OptTextReader();

        reader.read(buffered);
        // Errors are copied only when the reader reports one. With a null list they are not passed
        // on, though the faulty resources are still left out.
        if (errors != null && reader.foundError()) {
            errors.addAll(reader.getErrors());
        }
        return reader.getResources();
    }

    /**
     * Peeks at the first non-blank character and resets the reader to where it was.
     */
    private static boolean looksLikeXml(BufferedReader in) throws IOException {
        // At most this many characters are read before the reset, so the mark stays valid. Input
        // that is empty, or that has this many leading blanks, is read as text.
        final int lookAhead = 8192;
        in.mark(lookAhead);
        int c = in.read();
        for (int n = 1; c >= 0 && Character.isWhitespace(c) && n < lookAhead; n++) {
            c = in.read();
        }
        // The reset means the chosen reader sees the input from its first character.
        in.reset();
        return c == '<';
    }

    /**
     * Reads the input, replacing what an earlier read found.
     *
     * @return true if no error was found
     */
    abstract boolean read(Reader in);

    /**
     * The version of the syntax that the last read applied.
     */
    abstract int getVersionRead();

    /**
     * A new list of the resources the last read made without error.
     */
    abstract List<Resource> getResources();

    /**
     * A new list of the errors the last read found.
     */
    abstract List<String> getErrors();

    abstract boolean foundError();
}
