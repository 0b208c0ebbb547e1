package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.util.FileCompressionFormat;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The source catalog reader is a simple interface for catalog reader
 * implementations.
 */
public interface SourceCatalogReader {

    /**
     * Reads in a source catalog from the given path.
     *
     * @param catalogPath The path to a file whose contents comprise a
     * catalog.
     *
     * @return false if an error occurs; else true.
     *
     * @throws FileNotFoundException when the file cannot be found.
     */
    public boolean read(String catalogPath) throws FileNotFoundException;

    /**
     * Reads in a catalog to IMPORT INTO the specified target catalog
     * from the referenced file.
     *
     * @param catalogPath The path to a file whose contents comprise a
     * catalog.
     * 
     * @param importInto The catalog into which all the data should be
     * imported.
     *
     * @return false if an error occurs; else true.
     *
     * @throws FileNotFoundException when the file cannot be found.
     */
    public boolean read(String catalogPath, SourceCatalog importInto) throws FileNotFoundException;

    /**
     * Reads in a catalog from the given reader.  As the reader may be
     * from a source file, database, or any other location that may be
     * described by a CharacterStream, the path and/or URI is not
     * specified.  Caution should be used as to whether or not the
     * reader already compresses the stream.  If it does, do not apply
     * a compression algorithm specification (just use the read with
     * two parameters rather than three or four parameters).
     *
     * @param reader Provides access to text identifying a catalog.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(Reader reader);

    /**
     * Reads the source(s) in from the given reader.  As the reader
     * may be from a source file, database, or any other location
     * that may be described by a CharacterStream, the path and/or URI
     * is not specified.  This method IMPORTS INTO the specified
     * SourceCatalog.  Caution should be
     * used as to whether or not the reader already compresses the
     * stream.  If it does, do not apply a compression algorithm
     * specification (just use the read with two parameters rather
     * than three or four parameters).
     *
     * @param reader Provides access to text source or catalog information.
     * @param importInto The catalog into which all the data should be
     * imported.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(Reader reader, SourceCatalog importInto);

    /**
     * Reads an source catalog in from the stream.  As the stream may
     * be from a source file, database, or any other location that may
     * be described by a some data source, the path and/or URI is not
     * specified.  Caution should be used as to whether or not the
     * stream already compresses its data.  If it does, do not apply a
     * compression algorithm specification (just use the read with two
     * parameters rather than three or four parameters).
     *
     * @param stream Provides access to the catalog data.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(InputStream stream);

    /**
     * Imports the source(s) contained in the referenced stream into
     * the target catalog specified.
     *
     * @param stream Provides access to the source data.
     *
     * @param importInto The catalog into which to import all the
     * sources parsed from the stream.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(InputStream stream, SourceCatalog importInto);

    /**
     * Reads the source(s) in from the stream.  The path/URI of the
     * referenced data is not specified as we are interested in the
     * stream rather than the source's original location.  If the
     * source is compressed, the parameter "fcf" should be used to
     * specify the compression algorithm.
     *
     * @param stream The source of the source catalog information. 
     *
     * @param fcf The compression algorithm, if we should decompress
     * the file using one of the specified algorithms.  FCF.NONE is
     * allowed.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(InputStream stream, FileCompressionFormat fcf);

    /**
     * Reads data from the given stream into the target SourceCatalog
     * specified.
     *
     * @param stream The data stream from which source information or
     * an entire catalog is accessed.
     *
     * @param importInto The catalog into which sources gathered from
     * the file should be imported.
     *
     * @param fcf The compression algorithm, if we should decompress
     * the file using one of the specified algorithms.  FCF.NONE is
     * allowed.
     *
     * @return false if an error occurs; else true.
     */
    public boolean read(InputStream stream, SourceCatalog importInto, FileCompressionFormat fcf);
    
    /**
     * Gives the catalog read on the most recent call to a read...(...)
     * method.
     */
    public SourceCatalog getCatalog();

    /**
     * Specifies whether or not the import described by the source
     * catalog reader succeeded.
     */
    public boolean getSuccess();

    /**
     * Lists the errors that occurred during data import.  The string
     * is empty if no errors occurred.  Its length may be used
     * programmatically to check for errors.
     *
     * @return A StringBuilder object holding all of the reader's
     * various error messages.
     */
    public StringBuilder getErrors();

    /**
     * Retrieves an error message associated with a given index.
     *
     * @param index Error index to access; valid range is 0 to 1 less
     * than result of getErrorCount();
     * 
     * @return The simple error message associated with index.
     */
    public String getError(int index);

    /**
     * Retrieves the total number of errors that were accumulated
     * during data import.
     *
     * @return The number of errors.
     */
    public int getErrorCount();

    /**
     * Specifies the origin of the source information within the
     * catalog.
     */
    public void setOriginOfSourceInformation(String o);

    /**
     * Defines a prefix to account for source history items that
     * should be result in a creation event of appropriate type.
     */
    public void setPrefixForHistoricalRecords(String prefix);
}
