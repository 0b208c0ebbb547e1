package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.Writer;

/**
 * Saves a SourceCatalog in the XML format.
 */
public class XmlSourceCatalogWriter extends AbstractSourceCatalogWriter
{
    /**
     * Holds at most one error, the first failure from the write or the close, of the most recent
     * write() call.
     */
    private Exception writeError;

    /**
     * Writes a source catalog in an XML format to the supplied destination.
     *
     * @param cat Source catalog to be output.
     * @param out Where source catalog goes.
     * @return Indicator whether write was successful.
     */
    @Override
    public boolean write(SourceCatalog cat, Writer out) {
        writeError = null;
        try {
            cat.writeAsXmlTo(out);
            writeWasSuccessful = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            writeError = ex;
            writeWasSuccessful = false;
        }

        try {
            // The writer is always closed, even after a failed write.
            out.close();
        }
        catch (Exception ex) {
            // A close failure is recorded only when the write itself succeeded, so the original
            // write error is not hidden.
            if (writeError == null) {
                writeError = ex;
                writeWasSuccessful = false;
            }
        }

        return writeWasSuccessful;
    }

    @Override
    public StringBuilder getErrors() {
        StringBuilder builder = new StringBuilder("");
        if (writeError != null  &&  writeError.getMessage() != null) {
            String msg = writeError.getMessage();
            if (msg != null)
                builder.append(msg);
        }

        return builder;
    }

   /**
     * @return Message of the error encountered while writing, or an empty
     * string if there was none.
     */
    @Override
    public String getError(int index) {
        if (index != 0)
            throw new IndexOutOfBoundsException("This reader has either zero or one errors.  Use index of zero.");

        // This can return null when the stored exception has no message.
        return  writeError == null  ?  ""  :  writeError.getMessage();
     }

    /**
     * @return Number of errors encountered while writing.  If zero errors
     * exist, then write() should have returned 'true', which indicates
     * successful write.
     */
    @Override
    public int getErrorCount() {
        return  writeError == null  ?  0  :  1;
    }
}
