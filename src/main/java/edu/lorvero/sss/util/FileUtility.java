package edu.lorvero.sss.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers only; the class cannot be instantiated.
 */
public class FileUtility
{
    
   /**
    * Hidden CTOR
    */
   private FileUtility( )
   {
   }

   /**
    * Creates a temporary directory.
    * 
    * @param prefix
    *           The prefix.
    *           See File#createTempFile(String, String)
    * @param suffix
    *           The suffix.
    *           See File#createTempFile(String, String)
    * @return The temporary directory.
    * @throws IOException If an I/O error occurs.
    */
   public static File createTempDirectory( String prefix, String suffix )
      throws IOException
   {
      File tmp;
      try
      {
         tmp = File.createTempFile( prefix, suffix );
      }
      catch ( IOException ex )
      {
         throw new IOException( "Unable to create temporary file!", ex );
      }
      // A temp file is made only to reserve a unique name; it is deleted so a directory can be
      // made at that path.
      if ( !tmp.delete( ) )
      {
         throw new IOException(
            String.format(
               "Unable to delete temporary file at path '%s'",
               tmp.getAbsolutePath( )
            )
         );
      }
      if ( !tmp.mkdir( ) )
      {
         throw new IOException(
            String.format(
               "Unable to create temporary directory at path '%s'",
               tmp.getAbsolutePath( )
            )
         );
      }
      return tmp;
   }

   /**
    * Delete a directory and all of its children.
    * 
    * @param directory
    *           The directory to delete.
    * @return True if the directory and children were deleted.
    */
   public static boolean deleteDirectory( File directory )
   {
      // Delete each child, even if it is not empty (recursion for directories)
      if ( directory.isDirectory( ) )
      {
         // Recursion visits children first because a directory must be empty before delete
         // succeeds.
         String[] children = directory.list( );
         for ( int i = 0; i < children.length; i++ )
         {
            boolean success = deleteDirectory( new File( directory, children[i] ) );
            // Stops at the first failure, so some children may already be gone.
            if ( !success )
            {
               // Failure just return
               return false;
            }
         }
      }
      // The empty directory is removed.
      return directory.delete( );
   }

   /**
    * Copies everything from the input stream to the output stream; neither is closed.
    */
   public static void copyInputOutput( InputStream in, OutputStream out )
      throws IOException
   {
      // Reads in 4096-byte blocks until read returns -1 at end of stream.
      byte[ ] buffer = new byte[4096];
      int bytesRead;
      while ( ( bytesRead = in.read( buffer ) ) != -1 )
      {
         out.write( buffer, 0, bytesRead );
      }
   }

   public static File zipDirectory( File directory )
      throws IOException
   {
      // The archive is written to a new temp file that the caller owns and must delete.
      File result = File.createTempFile( "temp", ".zip" );
      ZipOutputStream out = new ZipOutputStream( new FileOutputStream( result ) );
      try
      {
         makeZipEntryAt( directory, out, "" );
      }
      finally
      {
         // Closing finishes the zip; without it the archive would be incomplete.
         out.close( );
      }
      return result;

   }

   private static ZipEntry makeZipEntryAt( File dirent, ZipOutputStream out, String folder )
      throws IOException
   {
      if ( dirent.isFile( ) )
      {
         // File entries carry their folder path so the tree structure is kept inside the archive.
         ZipEntry entry = new ZipEntry( folder + dirent.getName( ) );
         out.putNextEntry( entry );
         copyFileToZip( dirent, out );
         return entry;
      }
      else
      {
         // A trailing "/" marks a directory entry in zip format; the top directory itself becomes
         // the first folder.
         String newDirectory = folder + dirent.getName() + "/";
         ZipEntry entry = new ZipEntry( newDirectory );
         out.putNextEntry( entry );
         for ( File f : dirent.listFiles( ) )
         {
            makeZipEntryAt( f, out, newDirectory );
         }
         return entry;
      }
   }

   private static void copyFileToZip( File dirent, ZipOutputStream out )
      throws IOException
   {
      FileInputStream in = new FileInputStream( dirent );
      try
      {
         copyInputOutput( in, out );
      }
      finally
      {
         in.close( );
      }
   }

}
