/*
 * Turns each whitespace-separated data line of a SPHERICAL-format catalog into fields of the
 * current Source, with the column layout taken from the header's HEAD text. readSourceData
 * rebuilds the heading list only when that text changes, splits the line, records a
 * "HEADING=value;" history string and hands each token to the matching Column constant's parse.
 * Headings that match no constant are stored as user-defined values. Afterwards each recognized
 * column checks itself against the header's coordinate system and the other columns present, and
 * every problem is logged through the shared header reader.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.model.source.SourceVelocity;
import edu.lorvero.sss.model.source.Subsource;

import java.util.ArrayList;
import java.util.List;

class GbtSphericalReader extends GbtSourceReader
{
   
   /**
    * Used when the HEAD text is null or blank after trimming, which gives a three-column layout.
    */
   private static final String DEFAULT_COLUMN_HEADINGS = "NAME  RA  DEC";
   
   /**
    * Passed with every velocity token to LinearVelocity, including the zero fallback.
    */
   private static final LinearVelocityUnits DEFAULT_VELOCITY_UNITS = LinearVelocityUnits.KILOMETERS_PER_SECOND;
   
   
   /**
    * Upper-cased headings in file order; entry c pairs with token c of a data line, and duplicates
    * stay in the list.
    */
   private List<String> columnHeadings;
   /**
    * The raw HEAD text that built columnHeadings; starting empty means the first call, or any
    * later HEAD change, forces a rebuild.
    */
   private String previousColumnHeadings = "";
   
   GbtSourceFileFormat getFormat()
   { return GbtSourceFileFormat.SPHERICAL; }
   
   boolean readSourceData(String dataLine)
   {
      // The null check also covers the first line, when headerReader.columnHeadings is still ""
      // and so equals previousColumnHeadings.
      if (!previousColumnHeadings.equals(headerReader.columnHeadings) ||
            (columnHeadings == null) || (columnHeadings.size() == 0))
      {
         constructColumns(headerReader.columnHeadings);
         previousColumnHeadings = headerReader.columnHeadings;
      }
      boolean success = true;
      String[] tokens = dataLine.split(COLUMN_SEPARATOR);
      
      // A count mismatch is reported but the line is still parsed over the shorter of the two
      // lists; with 3 headings and 4 tokens, the first 3 tokens are used and false is returned.
      if (columnHeadings.size() != tokens.length)
      {
         headerReader.putError("A line with " + columnHeadings.size() +
               " columns.", dataLine);
         success = false;
      }
      
      StringBuilder histRec = new StringBuilder();
      List<Column> usedColumns = new ArrayList<Column>();

      for (int c = 0; c < columnHeadings.size() && c < tokens.length; c++)
      {
         Column column = null;
         try
         {
            // Appended before the heading is looked up, so unrecognized columns also appear; e.g.
            // "NAME=X1;RA=1:00:00;DEC=2:00:00;".
            histRec.append(columnHeadings.get(c)).append('=').append(tokens[c]).append(';');
            // An IllegalArgumentException from valueOf puts the raw value in the user-defined
            // values; one from parse is reported as an error. A column whose parse threw is
            // already in usedColumns.
            column = Column.valueOf(columnHeadings.get(c));
            usedColumns.add(column);
            column.parse(this, tokens[c]);
         }
         catch (IllegalArgumentException ex)
         {
            // A non-null column means valueOf succeeded and the parse step threw.
            if (column != null)
            {
               headerReader.putError("Value '" + tokens[c] + "' in column " +
                     columnHeadings.get(c) + " could not be interpreted.", dataLine);
               success = false;
            }
            else
               // Unrecognized columns are kept as user-defined values.
               source.getUserDefinedValues().put(columnHeadings.get(c), tokens[c]);
         }
      }
      // The history string is kept even when the line produced errors.
      source.getHistoricalRecords().add(histRec.toString());
      
      // Runs on usedColumns, so a column with a failed parse is still validated.
      if (!validateColumns(usedColumns))
         success = false;
      return success;
   }
   
   private void constructColumns(String headingText)
   {
      // Both null and blank heading text fall back to DEFAULT_COLUMN_HEADINGS.
      if (headingText == null) headingText = DEFAULT_COLUMN_HEADINGS;
      
      headingText = headingText.trim();
      if (headingText.length() == 0)
         headingText = DEFAULT_COLUMN_HEADINGS;
      
      columnHeadings = new ArrayList<String>();
      
      String[] headings = headingText.split(COLUMN_SEPARATOR);
      
      for (int c = 0; c < headings.length; ++c)
      {
         String newHeading = headings[c].trim().toUpperCase();
         // A duplicate is warned about but still added, so both columns parse in turn and the
         // later token overwrites the earlier one.
         if (columnHeadings.contains(newHeading))
            headerReader.putError("Found duplicate entries for column " + headings[c] +
            ". Only data from the last such column will be saved.");
         columnHeadings.add(newHeading);
         
         try
         {
            Column newColumn = Column.valueOf(newHeading);
            // HA and RESTFREQ are known but only warned about; their parse does nothing.
            if (!newColumn.supported)
               headerReader.putError("Recognized column '" + headings[c] + "' found on line " +
                     headerReader.dataReader.getLineNumber() + " is not supported and will be ignored.");
         }
         catch (IllegalArgumentException ex)
         { headerReader.putError("Unrecognized column '" + headings[c] + "' found on line " +
               headerReader.dataReader.getLineNumber() + " will be treated as a user-defined value."); }
      }
   }
   
   /**
    * The &= makes every column run validate and report its own errors instead of stopping at the
    * first failure.
    */
   private boolean validateColumns(List<Column> columns)
   {
      boolean valid = true;
      for (Column c : columns)
         valid &= c.validate(headerReader, columns);
      return valid;
   }
   
   /**
    * Each constant's parse writes into reader.source; only the coordinate columns override
    * validate.
    */
   private enum Column
   {
      NAME(true)
      {
         void parse(GbtSourceReader reader, String text)
         { reader.source.setName(text); }
      },
      RA(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            // Each coordinate column sets the coordinate system itself, so the order of columns on
            // a line does not matter; only RA and DEC also copy the header epoch.
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.EQUATORIAL);
            skyPos.setEpoch(reader.headerReader.epoch);
            skyPos.getLongitude().set(text);
         }
         
         // RA needs DEC, rejects any horizontal or galactic column, and requires the header system
         // to be EQUATORIAL (the default, or COORDMODE J2000 or B1950).
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, DEC, new Column[] {AZ, EL, GLAT, GLON}, CelestialCoordinateSystem.EQUATORIAL); }
      },
      // Hour angle is recognized but not supported.
      HA(false),
      DEC(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.EQUATORIAL);
            skyPos.setEpoch(reader.headerReader.epoch);
            skyPos.getLatitude().set(text);
         }
         
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, RA, new Column[] {AZ, EL, GLAT, GLON}, CelestialCoordinateSystem.EQUATORIAL); }
      },
      /**
       * AZ and EL form a pair and need HORIZONTAL, which only COORDMODE AZEL sets.
       */
      AZ(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.HORIZONTAL);
            skyPos.getLongitude().set(text);
         }
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, EL, new Column[] {RA, DEC, GLAT, GLON}, CelestialCoordinateSystem.HORIZONTAL); }
      },
      EL(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.HORIZONTAL);
            skyPos.getLatitude().set(text);
         }
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, AZ, new Column[] {RA, DEC, GLAT, GLON}, CelestialCoordinateSystem.HORIZONTAL); }
      },
      /**
       * GLON and GLAT form a pair and need GALACTIC, which only COORDMODE GALACTIC sets.
       */
      GLON(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.GALACTIC);
            skyPos.getLongitude().set(text);
         }
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, GLAT, new Column[] {RA, DEC, AZ, EL}, CelestialCoordinateSystem.GALACTIC); }
      },
      GLAT(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            SimpleSkyPosition skyPos = (SimpleSkyPosition)reader.source.getCentralSubsource().getPosition();
            skyPos.setCoordinateSystem(CelestialCoordinateSystem.GALACTIC);
            skyPos.getLatitude().set(text);
         }
         boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
         { return super.validate(reader, columns, GLON, new Column[] {RA, DEC, AZ, EL}, CelestialCoordinateSystem.GALACTIC); }
      },
      /**
       * A line holding both VEL and VELOCITY adds two velocity entries.
       */
      VEL(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            // VEL is treated as equivalent to VELOCITY.
            Column.VELOCITY.parse(reader, text);
         }
      },
      VELOCITY(true)
      {
         void parse(GbtSourceReader reader, String text)
         {
            // The velocity, stamped with the header's convention and frame, is added before its
            // value is parsed, so a bad token still leaves an entry.
            Subsource subsource = reader.source.getCentralSubsource();
            SourceVelocity velocity = new SourceVelocity();
            velocity.setConvention(reader.headerReader.velocityConvention);
            velocity.setRestFrame(reader.headerReader.velocityFrame);
            subsource.getVelocities().add(velocity);
            LinearVelocity radialVel = null;
            try
            { radialVel = new LinearVelocity(text, DEFAULT_VELOCITY_UNITS); }
            catch (Exception ex)
            {
               reader.headerReader.putError("Velocity value of '" + text + "' found on line " +
                     reader.headerReader.dataReader.getLineNumber() + " could not be interpreted as a velocity value. " +
                     " A velocity of zero will be used.");
               // Falls back to zero so the entry already added has a radial velocity.
               radialVel = new LinearVelocity("0.0", DEFAULT_VELOCITY_UNITS);
            }
            velocity.setRadialVelocity(radialVel);
         }
      },
      RESTFREQ(false);
      
      private boolean supported;
      
      Column(boolean supported)
      { this.supported = supported; }
      
      /**
       * Default for columns without their own parse, such as HA and RESTFREQ.
       */
      void parse(GbtSourceReader reader, String text)
      { return; }
      
      /**
       * Default for columns that have no pairing rules.
       */
      boolean validate(GbtSourceHeaderReader reader, List<Column> columns)
      { return true; }
      
      /**
       * Runs three independent checks and reports each failure; e.g. RA with DEC and AZ under
       * EQUATORIAL gives a single error, about AZ.
       */
      boolean validate(GbtSourceHeaderReader reader, List<Column> neighbors, Column requiredNeighbor, Column[] illegalNeighbors, CelestialCoordinateSystem requiredSystem)
      {
         boolean valid = true;
         // reader.coordSystem comes from the most recent supported COORDMODE, or EQUATORIAL by
         // default.
         if (!reader.coordSystem.equals(requiredSystem))
         {
            reader.putError(name() + " is not a valid column for the current COORDMODE.");
            valid = false;
         }
         if (!neighbors.contains(requiredNeighbor))
         {
            reader.putError("Column " + name() + " was found but partner column " + requiredNeighbor + " was not.");
            valid = false;
         }
         for (Column bad : illegalNeighbors)
            if (neighbors.contains(bad))
            {
               reader.putError("Column " + bad + " should not be present when using " + name());
               valid = false;
            }
         return valid;
      }
   }
   
}
