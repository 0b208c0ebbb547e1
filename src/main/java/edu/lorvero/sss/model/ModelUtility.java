package edu.lorvero.sss.model;

import edu.lorvero.sss.SssUtility;
import edu.lorvero.sss.util.JaxbUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates some common operations done on the Scheduling Support System models.
 */
public class ModelUtility
{
    private static final Logger LOG = LoggerFactory.getLogger(ModelUtility.class);
    /**
     * Built during class initialisation; a missing properties file or a bad schema URL only logs a
     * warning and never stops the class from loading.
     */
    private static final ModelUtility SHARED_INST = new ModelUtility();

    private final Properties properties = new Properties();
    private final JaxbUtility jaxbUtility = new JaxbUtility();
    /**
     * Both flags start false and are set only by the loaders. They let the static getters and
     * getJaxbUtility retry a load that failed.
     */
    private boolean successfulPropertiesLoad = false;
    private boolean successfulJaxbConfiguration = false;

    /**
     * Loads the properties file, which is expected to be in the same directory as this class,
     * and configures the JAXB utility.
     */
    public ModelUtility()
    {
        loadPropertiesFile();
        configureJaxbUtility();
    }

    /**
     * Loads the SSS modelUtility.properties file.
     */
    private void loadPropertiesFile()
    {
        // The resource is looked up relative to this class's package. The stream is not closed
        // here.
        InputStream file = ModelUtility.class.getResourceAsStream("modelUtility.properties"); 

        if (file == null)
        {
            successfulPropertiesLoad = false;
            LOG.warn("Problem finding file 'modelUtility.properties'.");
            return;
        }

        try
        {
            properties.load(file);
            successfulPropertiesLoad = true;
        }
        catch (IOException ex)
        {
            successfulPropertiesLoad = false;
            LOG.warn("Problem finding file 'modelUtility.properties'.", ex);
        }
    }

    /**
     * Performs whatever configuration is needed on JaxbUtility for use with SSS.
     */
    private void configureJaxbUtility()
    {
        final String defaultSchemaUrl = "https://e2e.lorvero.edu/schemas/sss-model/1.00.00/";
        // When the properties file did not load, the built-in schema URL is used instead.
        String schemaUrl = properties.getProperty("schemaLocation", defaultSchemaUrl);

        try
        {
            jaxbUtility.setBaseUrlForSchemaFiles(new URL(schemaUrl));
            // JAXB counts as fully configured only if the properties also loaded. Otherwise
            // getJaxbUtility repeats the configuration on a later call.
            successfulJaxbConfiguration = successfulPropertiesLoad;
        }
        catch (MalformedURLException ex)
        {
            successfulJaxbConfiguration = false;
            LOG.warn("Could not make model schema URL from text '" + schemaUrl + "'.", ex);
        }
    }

    /**
     * @return The shared ModelUtility instance.
     */
    public static ModelUtility getSharedInstance()
    {
        return SHARED_INST;
    }

    /**
     * @return The SSS data models version, or "unknown" if it is not available.
     */
    public static String getVersion()
    {
        // Retries a failed load on every call, so a properties file that appears later will still
        // be picked up.
        if (SHARED_INST.successfulPropertiesLoad == false)
        {
            SHARED_INST.loadPropertiesFile();
        }

        return SHARED_INST.properties.getProperty("sss.data-models.version", "unknown");
    }

    /**
     * @return The version of the WIDAR schema, or "unknown" if it is not available.
     */
    public static String getWidarVersion()
    {
        if (SHARED_INST.successfulPropertiesLoad == false)
        {
            SHARED_INST.loadPropertiesFile();
        }

        return SHARED_INST.properties.getProperty("nrao.widar-schema.version", "unknown");
    }

    /**
     * @return The version number for the WIDAR VCI protocol, or "unknown" if it is not available.
     */
    public static String getVciProtocolVersion()
    {
        if (SHARED_INST.successfulPropertiesLoad == false)
        {
            SHARED_INST.loadPropertiesFile();
        }

        return SHARED_INST.properties.getProperty("vci.protocol.version", "unknown");
    }

    /**
     * @return The version of the SSS library being used.
     */
    public static String getSssUtilVersion()
    {
        return SssUtility.getVersion();
    }

    public JaxbUtility getJaxbUtility()
    {
        // The properties are reloaded before configuring, so a schemaLocation that now loads
        // replaces the default URL.
        if (successfulJaxbConfiguration == false)
        {
            if (successfulPropertiesLoad == false)
            {
                loadPropertiesFile();
            }

            configureJaxbUtility();
        }

        return jaxbUtility;
    }

    /**
     * Letters, digits, space and # _ = ( ) [ ] / . - + * only. The trailing * makes the empty
     * string legal.
     */
    private static final String LEGAL_NAME_REGEX =
        "[a-zA-Z0-9 #_=()\\[\\]/\\.\\-\\+\\*]*";

    /**
     * @param name The name against which this will compare the regular expression {@value #LEGAL_NAME_REGEX}.
     * @return True if name matches the regular expression and False otherwise.
     */
    public boolean isLegalName(String name)
    {
        // Throws NullPointerException on a null name.
        return name.matches(LEGAL_NAME_REGEX);
    }

    /**
     * @param name The name to validate
     * @return The list of illegal characters (possibly empty but never null) in the name.
     */
    public List<String> getIllegalNameCharacters(String name)
    {
        ArrayList<String> illegal = new ArrayList<String>();

        if (isLegalName(name) == false)
        {
            // Walks the name backwards and inserts at index 0, so the list keeps the original
            // order and repeated characters appear once per occurrence.
            for (int i = name.length() - 1; i >= 0; --i)
            {
                String charString = name.substring(i, i + 1);

                if (isLegalName(charString) == false)
                {
                    illegal.add(0, charString);
                }
            }
        }

        return illegal;
    }

    /**
     * @param name The name to validate
     * @return An IllegalArgumentException with an appropriate message if name contains illegal characters. 
     * Otherwise, null.
     */
    public IllegalArgumentException illegalNameException(String name)
    {
        List<String> badChars = getIllegalNameCharacters(name);

        if (badChars.isEmpty())
        {
            return null;
        }

        StringBuilder msg = new StringBuilder("The following illegal characters were found in \"");

        msg.append(name).append("\":");

        for (String badChar : badChars)
        {
            msg.append(" '").append(badChar).append("'");
        }

        return new IllegalArgumentException(msg.toString());
    }
}
