/*
 * Reads a PST-format source catalog line by line, turning each data line into a Source that is
 * added to a catalog and filed into groups by name. reset must run first for each read: it opens
 * the line reader, takes the catalog name from a leading '*' line, chooses the destination catalog
 * and seeds the group map from the groups that catalog already holds. Per-line parsing is
 * delegated to the shared sourceReader, whose errors are copied into this reader's error list only
 * when that line failed or repeated an earlier name.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceGroup;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class knows how to read an SSS Source Catalog from ASCII text
 * specified in the PST source catalog format.
 */
public class PstSourceCatalogReader extends AbstractSourceCatalogReader {
    private String catalogName;
    
    /**
     * One parser instance is reused for every line and keeps only the state of the last line it
     * read, so fillSource and getGroupNames must be called right after its read.
     */
    private PstSourceReader2010 sourceReader = new PstSourceReader2010();
    
    private LineNumberReader dataReader;
    
    /**
     * Names seen during the current read, used to detect a second source with the same name.
     */
    private Set<String> sourceNames;
    /**
     * Maps group name to group so each name yields one SourceGroup, whether it came from the
     * destination catalog or was created while reading.
     */
    private Map<String, SourceGroup> catalogGroups;
    
    private void reset(Reader in, SourceCatalog destination) {
        dataReader = new LineNumberReader(in);
        
        // Peek at the first line to look for a catalog name, then rewind.
        try {
            // The 500-character read-ahead limit must cover the first line; if that line is
            // longer, the later reset can fail and is recorded as an error.
            dataReader.mark(500);
        } catch (IOException ex) {
            putError(dataReader.getLineNumber(), "[reset] I/O Exception: " + ex.getMessage());
        }
        String line=getNextLine();
        try {
            // Rewinding keeps the first line from being consumed here, so the loop in read sees it
            // again and passes it through the data check.
            dataReader.reset();
        } catch (IOException ex) {
            putError(dataReader.getLineNumber(), "[reset] I/O Exception: " + ex.getMessage());
        }

        if (sourceReader.lineIsCatalogName(line))
            catalogName = line.trim().substring(1).trim();

        // A null destination means a new catalog named from the '*' line; otherwise sources are
        // appended to the given catalog and the parsed name is not applied to it.
        catalog = (destination == null ? new SourceCatalog(catalogName) : destination);
        
        catalogGroups = new HashMap<String, SourceGroup>();
        for (SourceGroup g : catalog.getGroups())
            catalogGroups.put(g.getName(), g);
        
        sourceNames = new HashSet<String>();
        
        readWasSuccessful = false;
        errors.clear();
    }
    
    public boolean read(Reader in, SourceCatalog destination) {
        reset(in, destination);

        String line = getNextLine();
        while (line != null) {
            
            if (sourceReader.textCouldBeData(line)) {
                // The Source is built and added to the catalog even when goodLine is false, so a
                // catalog can hold partly parsed sources while the recorded errors make the read
                // fail.
                boolean goodLine = sourceReader.read(line, dataReader.getLineNumber());
                
                Source source = new Source();
                sourceReader.fillSource(source);
                
                boolean repeatedName = sourceNames.contains(source.getName());
                if (repeatedName)
                    sourceReader.putError("Source name '" + source.getName() +
                                          "' was found more than once.  This is not allowed.");
                else
                    sourceNames.add(source.getName());

                // The parser clears its errors at the start of each of its reads, so copying here
                // picks up only this line's messages, including the duplicate-name one just added.
                if (!goodLine || repeatedName)
                    errors.addAll(sourceReader.errors);
                
                catalog.addItem(source);
                
                for (String groupName : sourceReader.getGroupNames()) {
                    SourceGroup group = catalogGroups.get(groupName);
                    if (group == null) {
                        group = new SourceGroup(catalog, groupName);
                        catalogGroups.put(groupName, group);
                    }
                    group.add(source);
                }
            }
            
            line = getNextLine();
        }
        
        try {
            dataReader.close();
        } catch (IOException ioe) {
            putError(0, "Error closing Reader: " + ioe.getMessage());
        }
        
        // Success means no errors were recorded anywhere in the read, including line parse errors
        // and I/O errors from reading or closing.
        readWasSuccessful = getErrorCount() == 0;
        return readWasSuccessful;
    }

    private String getNextLine() {
        int attempt = 0;
        // Each IOException is recorded and the read retried; after 100 failures attempt has
        // reached 101 when the loop exits, so the exception message reports 101.
        while (++attempt <= 100) {
            try {
                return dataReader.readLine();
            } catch (IOException ex) {
                putError(dataReader.getLineNumber(), "I/O Exception: " + ex.getMessage());
            }
        }
        
        throw new RuntimeException("Failed "+ attempt + " times while attempting to read a line.");
    }
    
    /**
     * Primarily for testing.
     */
    public static void main(String[] args) throws Exception {
        String fileName = "source_test.txt";
        FileReader input = new FileReader(fileName);

        PstSourceCatalogReader reader = new PstSourceCatalogReader();
        System.out.println("Read was flawless? => " + reader.read(input, null));
        System.out.println("Catalog.toXml:");

        reader.getCatalog().writeAsXmlTo(new PrintWriter("test_xml_output.xml"));
        System.out.println("Wrote XML to output file");

        System.out.println(reader.getCatalog().getValidator().validate(reader.getCatalog(), ValidationPurpose.CERTIFY_READY_TO_USE));
    }
}
