package edu.lorvero.sss;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton utility class to provide access to the resources that are
 * available in the sssUtility.properties file.
 */
public class SssUtility {
    
    private static final Logger LOG = LoggerFactory.getLogger(SssUtility.class);

    /**
     * Built once when the class loads, and getVersion reads only this instance. The constructor is
     * public, so any other instance loads its own separate copy of the file.
     */
    private static SssUtility SHARED_INST = new SssUtility();

    private Properties properties;
    private boolean successfulPropertiesLoad;

    public SssUtility() {
        this.properties = new Properties();
        this.successfulPropertiesLoad = false;
        loadPropertiesFile();
    }
    
    /**
     * Reload the properties file.
     */
    private void loadPropertiesFile() {
        // The name has no leading slash, so it is looked up next to this class, in the
        // edu/lorvero/sss package of the classpath.
        InputStream file = SssUtility.class.getResourceAsStream("sssUtility.properties");
        if (file == null) {
            this.successfulPropertiesLoad = false;
            LOG.warn("Problem finding file 'sssUtility.properties'.");
            return;
        }
        try {
            this.properties.load(file);
            this.successfulPropertiesLoad = true;
        } catch (IOException ex) {
            this.successfulPropertiesLoad = false;
            LOG.warn("Problem finding file 'sssUtility.properties'.", ex);
        }
    }

    /**
     * Return the version of the sss-util module.
     *
     * @return version of the sss-util module; a bad read of the property file
     * will return 'unknown'
     */
    public static String getVersion() {
        // A failed load is retried on every call until one succeeds, so a missing file logs a
        // warning on each call.
        if (!SHARED_INST.successfulPropertiesLoad) {
            SHARED_INST.loadPropertiesFile();
        }

        return SHARED_INST.properties.getProperty("sss.util.version", "unknown");
    }
}
