package edu.lorvero.sss.util;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Gets version information from this application's manifest file so that it can be displayed for reference.
 * The data that is retrieved is taken from the manifest file that is in META-INF/MANIFEST.MF.
 */
public class VersionInfo {
    
    /**
     * Shared string value for all unknown strings.
     */
    private static final String UNKNOWN_STRING = "unknown";
    
    /**
     * Shared date value for all unknown dates.
     */
    private static final Date UNKNOWN_DATE = new Date(0);

    /**
     * Shared int value for all unknown ints.
     */
    private static final int UNKNOWN_INT = -1;
    
    /**
     * The singleton instance.
     */
    private static VersionInfo SINGLETON = null;
        
    /**
     * Provides the singleton VersionInfo.
     * 
     * @return The singleton VersionInfo.
     */
    public static VersionInfo getInstance() {
        // Lazy creation without synchronization, like StringUtil.
        if (SINGLETON == null) {
            SINGLETON = new VersionInfo();
        }
        
        return SINGLETON;
    }
    
    private String title = UNKNOWN_STRING;
    
    private String version = UNKNOWN_STRING;
    
    private int buildNumber = UNKNOWN_INT;
    
    private Date buildDate = UNKNOWN_DATE;
    
    private String builder = UNKNOWN_STRING;

    private String profile = UNKNOWN_STRING;
    
    /**
     * The constructor reads the meta manifest file and populates this with the contents.
     */
    private VersionInfo() {
        
        // Timestamps must look like "2020-01-31 12:00:00 UTC"; any other form makes parse throw.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        
        try {
            InputStream is = VersionInfo.class.getResourceAsStream("/META-INF/MANIFEST.MF");
            
            // Without a manifest every field keeps its unknown default.
            if (is != null) {
                Manifest manifest = new Manifest();
                manifest.read(is);
                
                Attributes attributes = manifest.getMainAttributes();
                // A missing attribute sets the field to null, replacing the "unknown" default.
                title = attributes.getValue("Implementation-Title");
                version = attributes.getValue("Implementation-Version");
                if (attributes.getValue("Implementation-Build") != null) {
                    // Missing build number or timestamp keeps the -1 or epoch default instead of
                    // null.
                    buildNumber = Integer.parseInt(attributes.getValue("Implementation-Build"));
                }
                
                if (attributes.getValue("Implementation-Timestamp") != null) {
                    buildDate = sdf.parse(attributes.getValue("Implementation-Timestamp"));
                }
                
                builder = attributes.getValue("Built-By");
                
                profile = attributes.getValue("Implementation-Profile");
            }
            
        }
        catch (Exception ex) {
            // A parse failure leaves fields read so far set and the rest at their defaults.
            ex.printStackTrace();
        }
    }
    
    public Date getBuildDate() {
        return buildDate;
    }
    
    public String getBuilder() {
        return builder;
    }
    
    public int getBuildNumber() {
        return buildNumber;
    }
    
    public String getProfile() {
        return profile;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        
        result.append(String.format("%12s: %s\n", "Title", title));
        result.append(String.format("%12s: %s\n", "Version", version));
        result.append(String.format("%12s: %s\n", "Build Number", buildNumber));
        result.append(String.format("%12s: %s\n", "Build Date", buildDate));
        result.append(String.format("%12s: %s\n", "Builder", builder));
        result.append(String.format("%12s: %s\n", "Profile", profile));
        
        return result.toString();
    }

}
