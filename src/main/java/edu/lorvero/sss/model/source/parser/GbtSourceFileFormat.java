package edu.lorvero.sss.model.source.parser;

/**
 * Used to specify the type of (GBT) file format for arranging source coordinate data.  Each format used in the
 * GBT traditional source catalog needs a {@link GbtSourceReader} implementation that is capable of using
 * this mechanism to provide an instance of itself.
 *
 */
enum GbtSourceFileFormat
{
   /**
    * Each constant names the reader class built for that FORMAT value, matched by constant name.
    */
   SPHERICAL (GbtSphericalReader.class), EPHEMERIS(GbtEphemerisReader.class), NNTL(GbtNntleReader.class),
   CONIC(GbtConicalReader.class);
   
   private Class<? extends GbtSourceReader> sourceReader;
   
   GbtSourceFileFormat(Class<? extends GbtSourceReader> reader)
   { sourceReader = reader; }
   
   GbtSourceReader createSourceReader()
   {
      // Uses the no-argument constructor and gives null if the reader cannot be instantiated.
      try { return sourceReader.newInstance(); }
      catch (Exception ex) { return null; }
   }
   
}
