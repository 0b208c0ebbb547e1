/*
 * Loads the cbeStatus.properties resource into a table on first use and returns its status file,
 * backup status file and schema URL entries, plus an XML Schema built from the schema URL. Callers
 * get the one shared object from getInstance. Each getter loads the table when it is empty, so a
 * missing or empty file is read again on every call. A key that is absent is logged and returned
 * as null. The schema is cached after it is first built; a failure is logged, returns null and is
 * tried again on the next call.
 */
package edu.lorvero.evla.widar.cbeStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Provides access to the properties table.
 *
 */
public class PackageProperties {
    private static final Logger LOG = Logger.getLogger(PackageProperties.class);
    /**
     * With no leading slash, getResourceAsStream resolves this name in this class's package
     * directory.
     */
    private static final String PROP_FILE_NAME = "cbeStatus.properties";
    // Singleton implementation.
    private static final PackageProperties INSTANCE = new PackageProperties();

    /**
     * The reference never changes; only its contents are filled by a load.
     */
    private final Properties properties;
    /**
     * Stays null until a schema has been built without error.
     */
    private Schema schema;

    private PackageProperties() {
        properties = new Properties();
    }
    
    public static PackageProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the table of properties from the property file.
     */
    private void loadProperties() {
        // A missing resource yields a null stream, which is logged and leaves the table empty.
        InputStream file = PackageProperties.class.getResourceAsStream(PROP_FILE_NAME);
        if ( file == null ) {
            LOG.warn("Unable to find "+PROP_FILE_NAME+" via class.getResourceAsStream.  This may have a negative impact on determining the quality status of baseline board pairs");
            return;
        }
        try {
            properties.load(file);
            // properties.get returns null for an absent key, so this line logs "null" instead of
            // failing.
            LOG.info("status file="+properties.get("cbeStatusFile"));
        } catch ( IOException ex ) {
            LOG.warn("Unable to find "+PROP_FILE_NAME+" via class.getResourceAsStream.  This may have a negative impact on determining the quality status of baseline board pairs", ex);
        }
    }


    public String getCbeStatusFileName() {
        // A table left empty by a failed load sends each later call back through loadProperties.
        if ( properties.isEmpty() ) {
            loadProperties();
        }
        // null is returned when the key is absent, so callers must check for it.
        String name = properties.getProperty("cbeStatusFile");
        if ( name == null ) {
            LOG.warn("Could not find key 'cbeStatusFile' in file cbeStatus.properties.");
        }
        return name;
    }

    public String getCbeStatusFileNameBackup() {
        if ( properties.isEmpty() ) {
            loadProperties();
        }
        String name = properties.getProperty("cbeStatusFile.backup");
        if ( name == null ) {
            LOG.warn("Could not find key 'cbeStatusFile.backup' in file cbeStatus.properties.");
        }
        return name;
    }

    public String getCbeStatusSchemaFileName() {
        if ( properties.isEmpty() ) {
            loadProperties();
        }
        String name = properties.getProperty("cbeStatusSchemaUrl");
        if ( name == null ) {
            LOG.warn("Could not find key 'cbeStatusSchemaUrl' in file cbeStatus.properties.");
        }
        return name;
    }

    public Schema getCbeStatusSchema() {
        if ( schema == null ) {
            // A null name from an absent key surfaces as one of the caught failures below.
            String schemaFileName = getCbeStatusSchemaFileName();
            try {
                URL schemaUrl = new URL(schemaFileName);
                // Fetching the content first makes an unreachable URL fail as an IOException
                // before any parsing.
                schemaUrl.openConnection().getContent();
                SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                // newSchema compiles the schema; an invalid document raises SAXException and
                // leaves the cache unset.
                schema = schemaFactory.newSchema(schemaUrl);
            } catch ( MalformedURLException ex1 ) {
                LOG.warn("Problem making Cbe Status Schema URL for " + schemaFileName, ex1);
            } catch ( IOException ex2 ) {
                LOG.warn("Problem opening Cbe Status Schema " + schemaFileName, ex2);
            } catch ( SAXException ex3 ) {
                LOG.warn("Problem parsing Cbe Status Schema " + schemaFileName, ex3);
            }
        }
        // Returns null after any failure, so callers must handle the case where no schema is
        // available.
        return schema;
    }
}
