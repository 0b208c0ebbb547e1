package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.util.StringUtil;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will be responsible for interpreting lines of the source catalog file that generally begin with
 * a key word and an equals sign (e.g. "FORMAT = SPHERICAL").  It consumes those lines and records the resulting
 * configuration for use by a GbtSourceReader.<BR>
 * <BR>
 * This class is structured so as to be reusable once {@link #reset(Reader) reset}.
 *
 */
class GbtSourceHeaderReader
{
   
   /**
    * The character uses as an in line delimiter of a comment in the source catalog files.
    */
   static final String COMMENT_DELIMITER = "#";
   
   /**
    * The character used to separate keywords from values.
    */
   static final String KEYWORD_SEPARATOR = "=";
   
   /**
    * Needed by String.split to pack any accidental white space to around % = % for some % not containing a =.
    */
   static final String KEYWORD_SEPARATOR_REGEX = "\\s*" + KEYWORD_SEPARATOR + "\\s*";
   
   // Data we need to record...
   String sourceName;
   CelestialCoordinateSystem coordSystem;
   Epoch epoch;
   VelocityConvention velocityConvention;
   VelocityFrame velocityFrame;
   String columnHeadings;
   LineNumberReader dataReader;
   List<ParseError> errors = new ArrayList<ParseError>();
   /**
    * Set only when readLine reports end of input; the catalog read loop stops on it.
    */
   boolean done;
   GbtSourceFileFormat format;
   
   GbtSourceHeaderReader()
   { reset(); }
   
   /**
    * If rerun fresh data must be updated with the reset(Reader) call.
    */
   private void reset()
   {
      // set up a default values that should hopefully restrict errors to just unparsable values.
      format           = GbtSourceFileFormat.SPHERICAL;
      columnHeadings   = "";
      sourceName       = "Unspecified";
      coordSystem      = CelestialCoordinateSystem.EQUATORIAL;
      epoch            = Epoch.J2000;
      velocityConvention = VelocityConvention.OPTICAL;
      velocityFrame    = VelocityFrame.BARYCENTRIC;
      dataReader       = null;
      done             = false;
      errors.clear();
   }
   
   /**
    * Use this in preparation for reading a new catalog.
    */
   void reset(Reader in)
   {
      // The no-argument reset sets dataReader to null, so the new LineNumberReader must be made
      // after it.
      reset();
      dataReader = new LineNumberReader(in);
   }
   
   /**
    * Return the appropriate GbtSourceReader instance based on the value assigned to the catalog file format.
    */
   GbtSourceReader createSourceReader()
   { return format.createSourceReader(); }
   
   /**
    * Consumes header lines, applying their settings, and returns the next data line, or null at the end of input.
    */
   String consumeHeaderLinesAndFindNextDataLine()
   {
      // Every line containing '=' is applied as a header. The first line without one is returned,
      // and null is returned only at end of input.
      boolean found     = false;
      String line       = null;
      while (!found)
      {
         line = getNextActiveLine();
         if (line == null)
            found = true;
         else if (line.contains(KEYWORD_SEPARATOR))
            updateState(line);
         else
            found = true;
      }
      return line;
   }
   
   String getNextActiveLine()
   {
      String line = null;
      do
      {
         try
         {
            line = dataReader.readLine();
            if (line == null)
            {
               done = true;
               return line; // breaks out of loop by finding the end of the file.
            }
            // Everything from the first '#' on is dropped before trimming, so a line holding only
            // a comment counts as blank and is skipped.
            int commentIndex = line.indexOf(COMMENT_DELIMITER);
            if (commentIndex >= 0)
               line = line.substring(0, commentIndex);
            line = line.trim();
         }
         catch (IOException ex)
         { putError("Unexpected I/O error.  JDK message = " + ex.getMessage()); }
      }
      while (line.length() == 0);
      return line; // breaks out of loop by having found a non-whitespace character in the string.
   }
   
   private void updateState(String keyValueLine)
   {
      // Spaces around '=' are removed. "NAME = X" gives two tokens, but "NAME=" gives one because
      // split drops trailing empty strings, and a value containing another '=' gives three; both
      // are reported.
      String[] tokens = keyValueLine.split(KEYWORD_SEPARATOR_REGEX);
      if (tokens.length != 2)
         putError("keyword=value", keyValueLine);
      else
      {
         try
         {
            // Keywords are upper-cased first, so they are case-insensitive. An unknown keyword
            // makes valueOf throw, and the line is reported and skipped.
            GbtHeaderKeyWord keyword = GbtHeaderKeyWord.valueOf(tokens[0].trim().toUpperCase());
            keyword.updateValue(this, tokens[1]);
         }
         catch (IllegalArgumentException ex)
         { putError("Unrecognized keyword '" + tokens[0] + "' found on line " + dataReader.getLineNumber() + " will be ignored."); }
      }
   }
   
   /**
    * Each constant applies one header keyword to the reader, and keywords are matched by constant
    * name. Unsupported keywords are still listed so that they are reported rather than called
    * unrecognized.
    */
   private enum GbtHeaderKeyWord
   {
      FORMAT
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         {
            // A bad FORMAT keeps the previous format, so later data lines are read with it.
            try { reader.format = GbtSourceFileFormat.valueOf(value.trim().toUpperCase()); }
            catch (IllegalArgumentException ex)
            { reader.putError("Unrecognized FORMAT '" + value + "' found on line " + reader.dataReader.getLineNumber() + " will be ignored."); }
         }
      },
      HEAD
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         { reader.columnHeadings = value.trim(); }
      },
      NAME
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         { reader.sourceName = value; }
      },
      COORDMODE
      {
         @Override
         void updateValue(GbtSourceHeaderReader reader, String value)
         {
            CoordMode mode = null;
            try
            {
               mode = CoordMode.valueOf(value.trim().toUpperCase());
               // Unsupported modes only produce an error. A supported mode leaves the current
               // coordinate system or epoch unchanged when it has none of its own.
               if (mode.supported)
               {
                  if (mode.coordSystem != null)
                     reader.coordSystem = mode.coordSystem;
                  if (mode.epoch != null)
                     reader.epoch = mode.epoch;
               }
               else
                  reader.putError("Recognized COORDMODE '" + mode + "' found on line " + reader.dataReader.getLineNumber() + " is not supported and will be ignored.");
            }
            catch (IllegalArgumentException ex)
            { reader.putError("Unrecognized COORDMODE '" + value + "' found on line " + reader.dataReader.getLineNumber() + " will be ignored."); }
         }
      },
      EQUINOX
      {
         @Override
         void updateValue(GbtSourceHeaderReader reader, String value)
         { reader.putError("Recognized keyword 'EQUINOX' found on line " + reader.dataReader.getLineNumber() + " is not supported and will be ignored."); }
      },
      VELDEF
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         {
            // The value must be two parts joined by '-'. For example, "vrad-lsr" gives RADIO and
            // LSR_KINEMATIC.
            String[] tokens = value.trim().toUpperCase().split("-");
            if (tokens.length != 2)
               reader.putError("VELDEF value of 'convention-referenceFrame'", value);
            else
            {
               // collect and apply the two half of the velocity definition.
               try { reader.velocityConvention = VelDef.valueOf(tokens[0]).value; }
               catch (IllegalArgumentException ex)
               { reader.putError("Unrecognized velocity definition '" + tokens[0] + "' found in VELDEF value of '" + value + "' on line " + reader.dataReader.getLineNumber() + " will be ignored."); }
               
               // The two halves are applied separately, so a bad frame still keeps a valid
               // convention.
               try { reader.velocityFrame = RefFrame.valueOf(tokens[1]).value; }
               catch (IllegalArgumentException ex)
               { reader.putError("Unrecognized reference frame '" + tokens[1] + "' found in VELDEF value of '" + value + "' on line " + reader.dataReader.getLineNumber() + " will be ignored."); }
            }
         }
      },
      USERADVEL
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         {
            ; // The value is ignored.
         }
      },
      FILE
      {
         void updateValue(GbtSourceHeaderReader reader, String value)
         { reader.putError("Recognized keyword 'FILE' found on line " + reader.dataReader.getLineNumber() + " is not supported and will be ignored."); }
      };
      
      abstract void updateValue(GbtSourceHeaderReader reader, String value);
   }
   
   /**
    * Lists all recognized COORDMODE values; those marked false are rejected with an error.
    */
   private enum CoordMode
   {
      J2000(true, Epoch.J2000, CelestialCoordinateSystem.EQUATORIAL),
      B1950(true, Epoch.B1950, CelestialCoordinateSystem.EQUATORIAL),
      JMEAN(false, null, null),
      GAPPT(false, null, null),
      GALACTIC(true, null, CelestialCoordinateSystem.GALACTIC),
      HADEC(false, null, null),
      AZEL(true, null, CelestialCoordinateSystem.HORIZONTAL),
      ENCODER(false, null, null);
      
      boolean supported;
      Epoch epoch;
      CelestialCoordinateSystem coordSystem;
      
      CoordMode(boolean supported, Epoch e, CelestialCoordinateSystem ccs)
      {
         this.supported = supported;
         this.epoch     = e;
         this.coordSystem = ccs;
      }
   }
   
   private enum VelDef
   {
      VELO(VelocityConvention.RELATIVISTIC),
      VRAD(VelocityConvention.RADIO),
      VOPT(VelocityConvention.OPTICAL),
      ZOPT(VelocityConvention.REDSHIFT);
      
      VelocityConvention value;
      
      VelDef(VelocityConvention vc)
      { value = vc; }
   }
   
   private enum RefFrame
   {
      TOP(VelocityFrame.TOPOCENTRIC),
      GEO(VelocityFrame.GEOCENTRIC),
      BAR(VelocityFrame.BARYCENTRIC),
      HEL(VelocityFrame.HELIOCENTRIC),
      LSR(VelocityFrame.LSR_KINEMATIC),
      LSD(VelocityFrame.LSR_DYNAMIC),
      GAL(VelocityFrame.GALACTOCENTRIC),
      LGR(VelocityFrame.LOCAL_GROUP),
      COB(VelocityFrame.COSMIC_MICROWAVE_BACKGROUND);
      
      VelocityFrame value;
      
      RefFrame(VelocityFrame vf)
      { value = vf; }
      
   }
   
   /**
    * Checks whether the first active line of the input is an optional "catalogType=GBT" declaration.
    * If the line is such a declaration it is consumed, and an error is recorded if the declared type is
    * not GBT.  Otherwise the reader is reset to the position before that line so that it can be parsed
    * later; if the reader cannot be reset an error is recorded.
    * @return false if the declared catalog type is not GBT or the reader could not be reset.
    */
   boolean verifyCatalogType()
   {
      boolean success   = true;
      String headerLine = null;
      String[] headerTokens = null;
      IOException ioEx    = null;
      boolean markFailed  = false;
      // The read-ahead limit of 10000 characters covers the first active line plus any blank or
      // comment lines before it; the rewind below fails if more is read.
      try { dataReader.mark(10000); }
      catch (IOException ex)
      {
         markFailed = true;
         ioEx = ex;
      }
      headerLine = getNextActiveLine();
      if (headerLine == null)
         return success;
      headerTokens = headerLine.split(KEYWORD_SEPARATOR_REGEX);
      // This is not a catalogType line, so the reader rewinds and the line is read again later as
      // a header or data line. If mark failed, ioEx holds that exception.
      if ((headerTokens.length != 2) || !(headerTokens[0].equalsIgnoreCase("catalogType")))
      {
         boolean resetFailed = false;
         if (!markFailed)
         {
            try { dataReader.reset(); }
            catch (IOException ex)
            {
               resetFailed = true;
               ioEx = ex;
            }
         }
         if (markFailed || resetFailed)
         {
            success = false;
            putError("Did not find optional 'catalogType=GBT' line, which is fine.  However, reader could not be reset so that remainder of program could handle the consumed line '" +
                  headerLine + "'.  Try inserting 'catalogType=GBT' as the first active line in the file. " + StringUtil.EOL + "Cause of trouble, reported by java: " + ioEx.getMessage());
         }
      }
      else
      {
         // The check ignores case, so "catalogtype = gbt" is accepted.
         success = headerTokens[1].equalsIgnoreCase("GBT");
         if (!success)
            putError("GBT", headerTokens[1]);
      }
      return success;
   }
   
   /**
    * Errors take the number of the last line read, not necessarily the line that caused them.
    */
   void putError(String message)
   { errors.add(new ParseError(dataReader.getLineNumber(), message)); }
   
   void putError(String expected, String found)
   { errors.add(new ParseError(dataReader.getLineNumber(), expected, found)); }
   
   StringBuilder getErrors()
   {
      StringBuilder errorMsg = new StringBuilder();
      for (ParseError error : errors)
         error.appendTo(errorMsg);
      return errorMsg;
   }
   
   String getError(int index)
   { return errors.get(index).toString(); }
   
   int getErrorCount()
   { return errors.size(); }
   
}
