/*
 * Runs PstSourceCatalogReader.main end to end through files in the working directory. The test
 * writes a three-source text catalog and captures what main prints to standard output. It then
 * parses the XML file main wrote back into a SourceCatalog and checks the names, groups and
 * validation.
 */
package edu.lorvero.sss.model.source.parser;

import static org.junit.Assert.*;

import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class PstSourceCatalogReaderTest
{
   /**
    * Main reads source_test.txt in the working directory (the project root, where the model
    * schemas are found), writes test_xml_output.xml there and prints the validation failures.
    */
   @Test public void mainWritesCatalogAsXml () throws Exception
   {
      File in = new File("source_test.txt"), out = new File("test_xml_output.xml");
      // Stops rather than overwrite an existing file of that name.
      assertFalse("source_test.txt is in the way", in.exists());
      PrintStream stdout = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      try
      {
         // The first line, starting with "*", gives the catalog name, and the third source repeats
         // the second's position under a long name.
         Files.write(in.toPath(), ("*Sample\n# name; groups; system; epoch; longitude; latitude;"
            + " frame; convention; velocity; calibrator;\n"
            + "3C286; flux cal; EQUATORIAL; J2000; 13:31:08.288; +30:30:32.96; ; ; ; Y;\n"
            + "NGC4258; targets; EQUATORIAL; J2000; 12:18:57.5; +47:18:14; LSRK; RADIO; 448; ;\n"
            + "NGC4258 in Canes Venatici; targets; EQUATORIAL; J2000; 12:18:57.5; +47:18:14; ; ; ; ;\n")
            .getBytes(StandardCharsets.UTF_8));
         // Standard output is swapped for a UTF-8 buffer so main's printing can be read back; it
         // is restored right after main, and again in finally in case main throws.
         System.setOut(new PrintStream(printed, true, "UTF-8"));
         PstSourceCatalogReader.main(new String[0]);
         System.setOut(stdout);

         // \R splits on any line break, whichever one the platform writes.
         String lines[] = printed.toString("UTF-8").split("\\R");
         assertEquals("Read was flawless? => true", lines[0]);
         // The failures print as severity and message.
         assertTrue(lines[lines.length - 1], lines[lines.length - 1].startsWith(
            "[WARNING: The name of source 'NGC4258 in Canes Venatici' is longer than the 14 characters"));
         SourceCatalog catalog = SourceCatalog.fromXml(new FileReader(out));
         assertEquals("Sample", catalog.getName());
         // Index 1 is the second source in the file, so the read order is kept.
         assertEquals("NGC4258", catalog.getSources().get(1).getName());
         assertEquals("targets", catalog.getGroupsThatContain(catalog.getSources().get(1)).get(0).getName());

         // A bad name after the long one is still an error.
         catalog.addItem(new Source(" NGC4258"));
         // The first failure returned is the ERROR for the leading space, even though the
         // long-name warning comes from a source earlier in the catalog.
         assertEquals(FailureSeverity.ERROR, catalog.getValidator()
            .validate(catalog, ValidationPurpose.CERTIFY_READY_TO_USE).get(0).getSeverity());
      }
      finally
      {
         System.setOut(stdout);
         // Both files are removed even when an assertion fails.
         in.delete();
         out.delete();
      }
   }
}
