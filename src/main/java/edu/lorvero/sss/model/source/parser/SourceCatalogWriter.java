package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.util.FileCompressionFormat;

import java.io.OutputStream;
import java.io.Writer;

/**
 * The source catalog writer is a simple interface for catalog writer
 * implementations.
 */
public interface SourceCatalogWriter {

    /**
     * Writes the specified source catalog to the specified file.
     *
     * @param catalog The catalog to write out.
     *
     * @param outputPath The path to a file to be overwritten
     * containing the catalog data.
     *
     * @return false if an error occurs; else true.
     */
    public boolean write(SourceCatalog catalog, String outputPath);

    /**
     * Writes the specified source catalog to a text writer.
     *
     * @param catalog The catalog to write out.
     * @param writer The destination of the catalog text.
     *
     * @return false if an error occurs; else true.
     */
    public boolean write(SourceCatalog catalog, Writer writer);

    /**
     * Writes the specified catalog to an output stream.
     *
     * @param catalog The source catalog to write.
     * 
     * @param outputStream The output stream to write to.
     *
     * @return false if an error occurs; else true.
     */
    public boolean write(SourceCatalog catalog, OutputStream outputStream);

    /**
     * Writes the specified catalog to an output stream using the given
     * compression format.
     *
     * @param catalog The source catalog to write.
     * 
     * @param outputStream The output stream to write to.
     * 
     * @param fcf The compression format to apply to the output.
     * 
     * @return false if an error occurs; else true.
     */
    public boolean write(SourceCatalog catalog, OutputStream outputStream, FileCompressionFormat fcf);

    /**
     * @return True if the writing succeeded; else, false.
     */
    public boolean getSuccess();

    /**
     * Allows access to any error messages that may have accumulated
     * during the writing process.
     *
     * @return A StringBuilder object holding the error messages.
     */
    public StringBuilder getErrors();

    /**
     * Retrieves an error message associated with a given index.
     *
     * @param i Error index to access; valid range is 0 to 1 less
     * than result of getErrorCount();
     * 
     * @return The simple error message associated with index.
     */
    public String getError(int i);

    /**
     * Retrieves the total number of errors that were accumulated
     * during writing.
     *
     * @return The number of errors.
     */
    public int getErrorCount();
}
