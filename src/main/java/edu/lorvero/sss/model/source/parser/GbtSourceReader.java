package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.Source;

abstract class GbtSourceReader implements SourceReader
{
   
   static final String COLUMN_SEPARATOR = "\\s+";
   
   Source source;
   GbtSourceHeaderReader headerReader;
   private boolean readWasSuccessful;
   
   /**
    * implementation can just reference one finalized enum return statement.
    */
   abstract GbtSourceFileFormat getFormat();
   
   /**
    * Parses the given data line into the current source and returns whether parsing succeeded.
    */
   abstract boolean readSourceData(String dataLine);
   
   /**
    * Reads one data line into a new source. If the headers switched the format, a new reader for
    * that format does the work and is returned, so the caller must keep the returned reader.
    */
   GbtSourceReader read(GbtSourceHeaderReader hdrRdr)
   {
      source      = null;
      headerReader = hdrRdr;
      readWasSuccessful = false;
      
      String dataLine = headerReader.consumeHeaderLinesAndFindNextDataLine();
      // Must follow consuming the headers, since a FORMAT line among them may change the format.
      if (!headerReader.format.equals(getFormat()))
         // Hand the work over to a newly created reader for the file format indicated in the header.
         return headerReader.format.createSourceReader().read(headerReader);
      // At end of input, source stays null and the caller adds nothing.
      if (lineLooksLikeData(dataLine))
      {
         source = new Source(headerReader.sourceName);
         readWasSuccessful = readSourceData(dataLine);
      }
      return this;
   }
   
   private boolean lineLooksLikeData(String line)
   {
      if (line == null)
         return false;
      else if (line.contains(GbtSourceHeaderReader.KEYWORD_SEPARATOR))
      {
         // Additional safe guard: header lines should already have been consumed.
         headerReader.putError("A line without symbol '" + GbtSourceHeaderReader.KEYWORD_SEPARATOR + "'.", line);
         return false;
      }
      else
         return true;
   }
   
   /**
    * Creates an unnamed Source if no data line was parsed.
    */
   Source getSource()
   {
      if (source == null)
         source = new Source();
      return source;
   }
   
   boolean getSuccess()
   { return readWasSuccessful; }
   
}
