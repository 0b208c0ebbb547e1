package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.IOException;
import java.io.Reader;

/**
 * This class is used to parse text that adheres to the conventions of the
 * traditional Green Bank Telescope (GBT) source catalog files.  Instances of
 * this class can be reused by setting a new Reader to process.<BR>
 * <BR>
 * To use, pass a Reader and SourceCatalog as arguments to a call to
 * {@link #read(Reader, SourceCatalog) read}.  If the return value is false, follow
 * up with calls to {@link #getErrors() getErrors} and/or
 * {@link #getError(int) getError}.<BR>
 * <BR>
 * Parsed sources are added to the destination catalog; a new catalog is used
 * if the destination is null.
 */
public class GbtSourceCatalogReader extends AbstractSourceCatalogReader
{
   
   private GbtSourceHeaderReader headerReader = new GbtSourceHeaderReader();
   
   /**
    * Clears the success flag, chooses the destination catalog and rebinds the header reader, so
    * one instance can read one input after another.
    */
   private void reset(Reader in, SourceCatalog destination)
   {
      readWasSuccessful = false;
      catalog           = (destination == null) ? new SourceCatalog() : destination;
      errors.clear();
      headerReader.reset(in);
   }
   
   public boolean read(Reader in, SourceCatalog destination)
   {
      reset(in, destination);
      if (headerReader.verifyCatalogType())
      {
         GbtSourceReader sourceReader = headerReader.createSourceReader();
         // Each pass yields at most one source. A FORMAT line can make the current reader hand
         // over to a reader for another format, so the returned reader replaces the old one.
         while (!headerReader.done)
         {
            sourceReader = sourceReader.read(headerReader);
            if (sourceReader.source != null)
            {
               if (sourceInfoOrigin != null)
                  sourceReader.source.setOriginOfInformation(sourceInfoOrigin);
               
               catalog.addItem(sourceReader.source);
            }
         }
      }
      else
         putError(headerReader.dataReader.getLineNumber(), "This catalog is not a GBT source catalog.");
      
      // The Reader is closed whether or not the catalog type was accepted.
      try { in.close(); }
      catch (IOException ioe) { putError(0, "Error closing Reader: " + ioe.getMessage()); }
      
      // Only errors held by the header reader decide the result. An error from closing is listed
      // by getErrors but does not by itself make this return false.
      readWasSuccessful = headerReader.getErrorCount() == 0;
      return readWasSuccessful;
   }
   
   public StringBuilder getErrors()
   { return headerReader.getErrors().append(super.getErrors()); }
   
   public String getError(int index)
   { 
      String error;
      // Header errors come first, then inherited ones. For example, with 3 header errors, index 4
      // is inherited error 1.
      int headerErrCount = headerReader.getErrorCount();
      if (index < headerErrCount)
         error = headerReader.getError(index);
      else
      {
         try { error = super.getError(index - headerErrCount); }
         catch (IndexOutOfBoundsException ex)
         { throw new IndexOutOfBoundsException("Index " + index + " is not valid it must be >= 0 and < " + getErrorCount()); }
      }
      return error;
   }
   
   public int getErrorCount()
   { return headerReader.getErrorCount() + super.getErrorCount(); }
   
}
