/*
 * Loads baseline board pair status from a name that is tried first as a local file path and then
 * as a URL, and parses either one through the base class's schema-validating reader. A null or
 * empty name switches to the primary and then the backup file name from the package properties,
 * and each of those goes through the same file-then-URL attempt. A successful parse replaces both
 * the stored data and the stored source name through update; a failed one leaves the previous data
 * in place and logs any exceptions that were recorded.
 */
package edu.lorvero.evla.widar.blbpStatus;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class BlbpStatusFileBasedProvider extends BlbpStatusProviderAbs {

    private static final Logger LOG
            = Logger.getLogger(BlbpStatusFileBasedProvider.class);
    private Exception fromUrlException;
    private Exception fromFileException;
    
    /**
     * Starts with no data, so queries answer all good, and then tries the default files; if both
     * fail, the object stays in that all-good state.
     */
    public BlbpStatusFileBasedProvider() {
        super(null);
        setDataSource(null);
    }
    
    @Override
    public final boolean setDataSource(String dataSourceName) {
        boolean success = false;
        
        if ((dataSourceName == null) || (dataSourceName.isEmpty())) {
            success = useDefaultDataSource();
        } else {
            Widar xml = fetchFromFile(dataSourceName);
            
            // A missing file and one that fails to parse both give null here, so either case falls
            // through to the URL attempt.
            if (xml == null) {
                xml = fetchFromUrl(dataSourceName);
            }
            success = (xml != null);
            
            if (success) {
                // Stores the name that actually worked, so a later refresh re-reads this exact
                // source; after a default load this is the primary or backup file name, not null.
                update(dataSourceName, xml);
            }
            else {
                logExceptions(dataSourceName);
            }
        }
        
        return success;
    }
    
    /**
     * Uses the primary file name references and, if the corresponding file
     * cannot be used, the backup file name references.
     * 
     * @return true if either default succeeds
     */
    private boolean useDefaultDataSource() {
        boolean success = setDataSource(PROPS.getBlbpStatusFileName());
        
        if (! success) {
            success = setDataSource(PROPS.getBlbpStatusBackupFileName());
        }
        
        return success;
    }
    
    private Widar fetchFromUrl(String name) {
        Widar wbq = null;
        URLConnection connection = null;
        InputStream response = null;
        InputStreamReader reader = null;
        
        try {
            URL url = new URL(name);
            connection = url.openConnection();
            // Only the connect step is bounded, at 1000 milliseconds.
            connection.setConnectTimeout(1000);
            response = connection.getInputStream();
            reader = new InputStreamReader(response);
            wbq = makeWidarFromXml(reader);
        } catch (MalformedURLException mue) {
            LOG.warn("Could not connect to database with name " + name);
        } catch (IOException ioe) {
            LOG.warn("Error using URL to connect with database.");
        } finally {
            // Close failures are ignored; the reader and the stream are closed separately, and an
            // HTTP connection is also released.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {}
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ioe) {}
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        
        return wbq;
    }
    
    private Widar fetchFromFile(String name) {
        Widar wbq = null;
        Path path = Paths.get(name);
        
        // Cleared on every attempt so that logExceptions reports only the latest file failure.
        fromFileException = null;
        
        // A path that does not exist returns null without recording an exception.
        if (Files.exists(path)) {
            FileReader reader = null;
            
            try {
                reader = new FileReader(name);
                wbq = makeWidarFromXml(reader);
            } catch (IOException ioe) {
                fromFileException = ioe;
            } finally {
                if (reader != null) {
                    try {
                         reader.close();
                    } catch (IOException ioe) {}
                }
            }
        }
        
        return wbq;
    }
    
    private void logExceptions(String name) {
        if (fromUrlException != null) {
            LOG.warn("Problem reading Widar BlBP Status file '" + name + "'.",
                     fromUrlException);
        }
        if (fromFileException != null) {
            LOG.warn("Could not find Widar BlBP Status file '" + name + "'.",
                     fromFileException);
        }
    }
    
}
