/*
 * Loads the blbpStatus.properties resource into a shared table on first use and returns its status
 * URL, backup URL and schema URL entries, plus an XML Schema built from the schema URL. Each
 * getter first loads the table if it is empty, so a missing or empty file is tried again on every
 * call. A key that is absent is logged and returned as null. The built schema is cached once it
 * succeeds, while a failed build is logged, returns null and is tried again on the next call.
 * Callers in the package reach the one instance through INSTANCE.
 */
package edu.lorvero.evla.widar.blbpStatus;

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
class PackageProperties {
    private static final Logger LOG = Logger.getLogger(PackageProperties.class);
    /**
     * The name has no leading slash, so getResourceAsStream looks for it in this class's package
     * directory.
     */
    private static final String PROP_FILE_NAME = "blbpStatus.properties";
    // Singleton implementation.
    static final PackageProperties INSTANCE = new PackageProperties();

    /**
     * Filled on demand; an empty table is the signal that a load is still needed.
     */
    private Properties properties;
    /**
     * Stays null until a schema has been built without error.
     */
    private Schema schema;

    private PackageProperties() {
        properties = new Properties();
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
            // Properties.load reads key=value lines as ISO 8859-1; a partial read may leave some
            // entries loaded.
            properties.load(file);
        } catch ( IOException ex ) {
            LOG.warn("Unable to find "+PROP_FILE_NAME+" via class.getResourceAsStream.  This may have a negative impact on determining the quality status of baseline board pairs", ex);
        }
    }


    String getBlbpStatusFileName() {
        // Because the check is on size, a file that is absent or holds no entries causes another
        // load attempt on each call.
        if ( properties.size() == 0 ) {
            loadProperties();
        }
        // getProperty returns null for an absent key, and that null is passed on to the caller.
        String name = properties.getProperty("blbpStatusUrl");
        if ( name == null ) {
            LOG.warn("Could not find key 'blbpStatusUrl' in file blbpStatus.properties.");
        }
        return name;
    }

    String getBlbpStatusBackupFileName() {
        if ( properties.size() == 0 ) {
            loadProperties();
        }
        String name = properties.getProperty("blbpStatusUrl.backup");
        if ( name == null ) {
            LOG.warn("Could not find key 'blbpStatusUrl.backup' in file blbpStatus.properties.");
        }
        return name;
    }

    String getBlbpSchemaFileName() {
        if ( properties.size() == 0 ) {
            loadProperties();
        }
        String name = properties.getProperty("blbpSchemaUrl");
        if ( name == null ) {
            LOG.warn("Could not find key 'blbpSchemaUrl' in file blbpStatus.properties.");
        }
        return name;
    }

    Schema getBlbpSchema() {
        if ( schema == null ) {
            // If the key is absent this is null, and the failure surfaces in the catch blocks
            // below.
            String schemaFileName = getBlbpSchemaFileName();
            try {
                URL schemaUrl = new URL(schemaFileName);
                // Fetching the content first makes an unreachable or unreadable URL fail here as
                // an IOException, before any schema parsing.
                schemaUrl.openConnection().getContent();
                SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                // newSchema reads and compiles the schema; an invalid document raises SAXException
                // and leaves the cache unset.
                schema = schemaFactory.newSchema(schemaUrl);
            } catch ( MalformedURLException ex1 ) {
                LOG.warn("Problem making Blbp Schema URL for " + schemaFileName, ex1);
            } catch ( IOException ex2 ) {
                LOG.warn("Problem opening Blbp Schema " + schemaFileName, ex2);
            } catch ( SAXException ex3 ) {
                LOG.warn("Problem parsing Blbp Schema " + schemaFileName, ex3);
            }
        }
        // Returns null after any failure above, so callers must handle a missing schema.
        return schema;
    }
}
