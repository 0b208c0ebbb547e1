package edu.lorvero.sss.util;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * A class to facilitate the use of the JAXB API for reading/writing persistent
 * POJOs to XML strings on disk.  This class caches <CODE>JAXBContext</CODE>s
 * for constant (expensive) reuse.
 */
public class JaxbUtility
{
	/*================================== class data =================================*/
	
    // The logger to use in this module.
    private static final Logger log = LoggerFactory.getLogger(JaxbUtility.class);
    
    /**
     * Resolved once per class load; every instance starts from this base URL unless
     * setBaseUrlForSchemaFiles replaces it.
     */
    private static final String DEFAULT_BASE_URL;
    static
    {
        String url;
        try
        {
            Properties props   = new Properties();
            // If the properties file is missing, this yields null, load throws, and the catch
            // below falls back to the built-in default URL.
            InputStream  file  = JaxbUtility.class.getResourceAsStream("jaxbUtility.properties");
            props.load(file);
            url = props.getProperty("schemaLocation", "https://xsd-files.example/");
        }
        catch (Exception ex)
        {
            // Any failure to read the properties, not just a missing key, ends up with the same
            // default as the getProperty fallback.
            url = "https://xsd-files.example/";
        }
        DEFAULT_BASE_URL = url;
    }
	
	/**
	 * The cache of <CODE>JAXBContext</CODE> objects for reuse across all instances.
	 */
	private static final Map<Class<?>,JAXBContext> CONTEXT_CACHE = Collections.synchronizedMap(new WeakHashMap<Class<?>, JAXBContext>());	
	
	
	/*================================= static methods ==============================*/

    public static JaxbUtility getSharedInstance()
    {
        return sharedInstance;
    }
    
    /**
     * Built during class initialization, so it picks up DEFAULT_BASE_URL as resolved above.
     */
    private static final JaxbUtility sharedInstance = new JaxbUtility();
    

    /*=============================== instance data =================================*/

    // The factory used to parse XML schema files.
    private SchemaFactory schemaFactory;
    
    // The base URL from which to read XML schema files (if different from the default value).
    private URL schemaBaseUrl;
    
    // Whether or not to try to find a default schema when trying to load XML for an object.
    // If this is set to <CODE>false</CODE> and no schema is given when reading from or writing
    // to XML files, schema validation will not be performed.
    private boolean lookForDefaultSchema     = true;
    
    // Whether or not reading/writing should fail (with an exception) if no default schema is
    // available for a Java class when trying to load XML for the class.
    private boolean failIfDefaultSchemaNotFound = true;
    
    // Whether or not to cache <Class,Schema> pairs.
    private boolean allowSchemaCaching = true;
    
    // Cache for <Class,Schema> pairs.
    private Map<Class<?>, Schema> schemaCache = Collections.synchronizedMap(new WeakHashMap<Class<?>, Schema>());

    
    /*================================= constructor =================================*/
    
    /**
     * The default, no-argument constructor.
     */
    public JaxbUtility()
    {
        // A SchemaFactory is not thread-safe, so getSchema parses under a lock on this instance.
        schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try
        {
            schemaBaseUrl = new URL(DEFAULT_BASE_URL);
        }
        catch (MalformedURLException ex)
        {
            // A malformed default leaves the base null, which makes getSchema look schemas up as
            // class resources relative to the requested class.
            schemaBaseUrl = null;
        }
    }
    
    
    /*=========================== Schema Caching Methods ============================*/
    
    /**
     * Removes (clears) all schemas currently in the cache.
     */
    public void clearSchemaCache()
    {
        schemaCache.clear();
    }
    
    /**
     * Removes from the cache the {@link Schema} for a given class, if it is present.
     * 
     * @param cachedClass the {@link Class} whose schema is to be removed from the cache;
     *                    may be null
     */
    public void clearSchemaCacheFor(Class<?> cachedClass)
    {
        schemaCache.remove(cachedClass);
    }
    
    /**
     * Sets whether or not to allow schema caching.  If {@code allow} is {@code false},
     * all schemas in the cache will be removed.
     * 
     * @param allow a boolean indicating whether or not to allow schema caching.
     */
    public void allowSchemaCaching(boolean allow)
    {
        allowSchemaCaching = allow;
        // Clearing here means schemas cached before caching was turned off are not served later.
        if (!allowSchemaCaching) { clearSchemaCache(); }
    }
    
    /**
     * Sets whether or not to look for a default schema for a {@link Class} given during
     * XML reading/writing, if no explicit schema is given for the {@link Class}.
     * 
     * @param look whether or not to search for a default schema for a {@link Class},
     *             based on the {@link Class}'s package names.
     */
    public void setLookForDefaultSchema(boolean look)
    {
        lookForDefaultSchema = look;
    }
    
    /**
     * Sets whether or not to fail during XML reading/writing on an object, if it is required to
     * find a default schema (see {@link #setLookForDefaultSchema(boolean)}) but none is found.
     * 
     * @param fail whether or not to fail (with an exception) if a default schema  for a class
     *             cannot be found during a read/write operation.
     */
    public void setFailIfDefaultSchemaNotFound(boolean fail)
    {
        failIfDefaultSchemaNotFound = fail;
    }
    
    /**
     * @param baseUrl the {@link URL} from which to read XML schema files.
     *                Setting this to {@code null} results in resources being loaded
     *                from the CLASSPATH, which is probably not what you want.
     */
    public void setBaseUrlForSchemaFiles(URL baseUrl)
    {
        schemaBaseUrl = baseUrl;
    }

    /**
     * @return {@code schemaBaseUrl}, the {@link URL} from which to read XML schema files.
     */
    public URL getBaseUrlForSchemaFiles()
    {
        return schemaBaseUrl;
    }

    /**
     * Returns the schema (XSD) which is expected to contain the XML
     * representation for an object of {@code Class c}.
     * <p>
     * This method first assumes that the XSD file which will define the element
     * &lt;{@code c.getSimpleName()}&gt; is &lt;{@code c.getSimpleName()}&gt;.xsd.
     * Failing that, it looks for a file named after the last component of the
     * class's package name and keeps looking backward through the package
     * components until it runs out or finds a schema file. If no schema file
     * can be found, this method returns {@code null} and logs a warning.
     * 
     * @param c the {@link Class} for which to fetch an XML schema
     * @return a schema that is expected to define &lt;c.getSimpleName()&gt;;
     *         if none can be found, then {@code null} is returned
     */
    public Schema getSchemaFor(Class<?> c) throws JAXBException
    {
        if (c == null) { return null; }
        
        // Check the cache first.
        Schema schema = schemaCache.get(c);
        // Only non-null schemas are cached, so a class with no schema is searched again on every
        // call.
        if (schema != null) { return schema; }
        
        // Assume name matches top class name, first
        String fileName = c.getSimpleName() + ".xsd";
        try
        {
            // Any other exception, such as a SAXException from a broken XSD, aborts the lookup
            // instead of falling back to package names.
            schema = getSchema(fileName, c);
        }
        catch (FileNotFoundException ex1)
        {
            // Reached only when <SimpleName>.xsd does not exist; the package-name walk then takes
            // over.
            schema = getSchemaFor(c.getPackage().getName(), c);
        }
        catch (Exception ex2)
        {
            throw new JAXBException(ex2);
        }
        
        // Update the cache
        if (allowSchemaCaching && schema != null)
        {
            schemaCache.put(c, schema);
        }
        
        return schema;
    }
    
    /**
     * Returns the {@link Schema} file in use for a given full (dotted) package name.
     * 
     * @param packageName a full (dotted) package name, e.g. {@code "edu.lorvero.sss.persistence"}
     * @return the first (i.e. most detailed) XSD file which could be found for the given package
     * @throws JAXBException if the parse of an XSD file causes an exception
     */
    private Schema getSchemaFor(String packageName, Class<?> c) throws JAXBException
    {
        Schema   schema;
        // For "edu.lorvero.sss.persistence" this tries persistence.xsd, then sss.xsd, lorvero.xsd
        // and edu.xsd, stopping at the first that exists.
        String[] pkgComponent = packageName.split("\\.");
        schema = null;
        for (int i = pkgComponent.length - 1; i >= 0; i--)
        {
            String fileName = pkgComponent[i] + ".xsd";
            try
            {
                schema = getSchema(fileName, c);
                break;
            }
            catch (FileNotFoundException exA)
            {
                // The warning is logged only after the outermost component fails, so a single
                // lookup logs at most once.
                if (i == 0) { log.warn("Could find no schema for class " + c.getName()); }
            }
            catch (Exception exB)
            {
                // A file that exists but fails to parse stops the walk; broader package names are
                // not tried.
                throw new JAXBException(exB);
            }
        }
        return schema;
    }
    
    /**
     * Reads an XML schema file (typically, an .xsd file) from a relative {@link URL}
     * and returns the corresponding {@link Schema}.
     * 
     * @param relativeUrl a {@link URL}, relative to the value of {@link #schemaBaseUrl},
     *                    which references an XML schema file.
     * @param c           a class to use as a relative base, when the base {@link URL}
     *                    {@link #schemaBaseUrl} is {@code null} 
     * @return the {@link Schema} which was read from {@code relativeUrl} relative to
     *         {@link #getBaseUrlForSchemaFiles()}&sol;{@code relativeUrl}
     * @throws FileNotFoundException if no file at the requested location can be found
     * @throws SAXException  if any other, more detailed error occurs during the parsing of {@code relativeUrl}
     */
    public Schema getSchema(String relativeUrl, Class<?> c) throws FileNotFoundException, SAXException
    {
        // Assemble an absolute URL from base and relative parts
        URL schemaUrl = null;
        try
        {
            // With no base URL, the name resolves relative to c's package on the classpath;
            // getResource may return null, which fails in the next line and is reported as not
            // found.
            schemaUrl = (schemaBaseUrl == null) ?
                        c.getResource(relativeUrl) :
                        new URL(schemaBaseUrl, relativeUrl);
            log.debug("Looking for XML schema: " + schemaUrl.toString());
            // Fetching the content is only an existence check; every failure here, whatever its
            // cause, becomes a FileNotFoundException so callers can move on to the next candidate
            // name.
            schemaUrl.openConnection().getContent();
        }
        catch (Exception ex1)
        {
            throw new FileNotFoundException("Could not find schema file " +
                                            ((schemaBaseUrl == null) ? "CLASSPATH:" : schemaBaseUrl.toExternalForm()) +
                                            relativeUrl);
        }
        log.debug("  Reading XML schema: " + ((schemaUrl == null) ? "NULL" : schemaUrl.toString())); 
        
        // Parse the schema file and return it
        Schema schema;
        // Serializes use of the shared, non-thread-safe factory across threads calling the same
        // instance.
        synchronized (schemaFactory)
        {
            schema = schemaFactory.newSchema(schemaUrl);
        }
        return schema;
    }


    /*============================ Object-to-XML Methods ============================*/

	/**
	 * Writes an object to a writer in XML format.
	 * 
	 * @param writer a writer to which to send XML for {@code o}
	 * @param o      an object to write
	 * @param schema a {@link Schema} to validate {@code o}'s XML representation against
	 * @throws JAXBException if anything goes wrong during the XML writing
	 */
	public void writeObjectAsXmlTo(Writer writer, Object o, Schema schema) throws JAXBException
	{
	    // A null writer or object writes nothing and raises no error, so objectToXmlString(null)
	    // returns an empty string.
	    if ((writer == null) || (o == null)) { return; }
	    log.debug("Write XML for class " + o.getClass().getName() + " to writer.");
	
	    // A schema passed in by the caller always wins; the default lookup runs only when none is
	    // given.
	    if ((schema == null) && lookForDefaultSchema)
	    {
	        schema = getSchemaFor(o.getClass());
	        // With failIfDefaultSchemaNotFound off, a missing default schema means the object is
	        // written without validation.
	        if ((schema == null) && failIfDefaultSchemaNotFound)
	            throw new JAXBException(schemaNotFoundMessage(o.getClass()));
	    }
	    
        // Write the file
        Marshaller xmlConverter = createAndConfigureMarshaller(getContext(o.getClass()), schema);
        xmlConverter.marshal(o, writer);
	}
	
	
	/*============================ XML-to-Object Methods ============================*/

	/**
	 * Reads an object from a reader which is expected to contain an XML-formatted
	 * representation of the object.
	 * 
	 * @param reader a reader from which to read XML for an object
	 * @param c      the class to read
	 * @return an unmarshalled object of Class c
	 * @throws JAXBException if anything goes wrong during the XML reading
	 */
	public <T> T readObjectAsXmlFrom(Reader reader, Class<T> c, Schema schema) throws JAXBException, XMLStreamException
	{
	    // Null input returns null rather than throwing.
	    if ((reader == null) || (c == null)) { return null; }
	    log.debug("Read XML for class " + c.getName() + " from reader.");
	
        if ((schema == null) && lookForDefaultSchema)
        {
            schema = getSchemaFor(c);
            if ((schema == null) && failIfDefaultSchemaNotFound)
                throw new JAXBException(schemaNotFoundMessage(c));
        }
        
	    // Read in the file, without resolving external entities.
	    Unmarshaller xmlInterpreter = createAndConfigureUnmarshaller(getContext(c), schema);
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Must be set before createXMLStreamReader, since the factory's properties apply only to
		// readers it creates afterwards.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
	    // Unmarshalling by declared type means the root element name does not have to match c; the
	    // reader is not closed here and remains the caller's to close.
	    T result = xmlInterpreter.unmarshal(xmlReader, c).getValue();
	    return result;
	}
	
	public <T> T readObjectAsXmlFrom(InputStream stream, Class<T> c, Schema schema) throws JAXBException, XMLStreamException
	{
	    // Same contract as the Reader overload; the stream is left open for the caller.
	    if ((stream == null) || (c == null)) { return null; }
	    log.debug("Read XML for class " + c.getName() + " from stream.");
	
		if ((schema == null) && lookForDefaultSchema)
		{
	        schema = getSchemaFor(c);
	        if ((schema == null) && failIfDefaultSchemaNotFound)
	            throw new JAXBException(schemaNotFoundMessage(c));
	    }
	    
	    // Read in the file, without resolving external entities.
	    Unmarshaller xmlInterpreter = createAndConfigureUnmarshaller(getContext(c), schema);
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Must be set before the stream reader is created, as in the Reader overload.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(stream);
	    T result = xmlInterpreter.unmarshal(xmlReader, c).getValue();
	    return result;
	}


	/*========================= Object/XML Stream Methods ===========================*/
	
	/**
     * Returns a String message indicating that a default schema file could not be found
     * for desired class.
     * 
     * @param c the class for which a default schema has been sought, without success
     * @return the message housed in a String
     */
    private String schemaNotFoundMessage(Class<?> c)
    {
        return "Could not find a default schema file for " + c;
    }

    
    /*======================= Helper (Caching-Related) Methods ======================*/
    
	/**
	 * This method sees to it that the requested {@code JAXBContext} is returned.
	 * It caches and reuses the context for improved efficiency.
	 */
	private JAXBContext getContext(Class<?> c) throws JAXBException
	{
		// Get and put are separate steps, so concurrent first calls for one class may each build a
		// context; the later put replaces the earlier.
		JAXBContext jaxb = CONTEXT_CACHE.get(c);
		
		if (jaxb == null)
		{
			// A context is created for this one class only, so types reachable only through
			// subclasses must be known to JAXB from c.
			jaxb = JAXBContext.newInstance(c);
			CONTEXT_CACHE.put(c, jaxb);
		}
		return jaxb;
	}
	
	
	/*============================= Public Interface ================================*/
	
    /**
     * Writes a persistent object to an XML string.
     * 
     * @param o      the object to write
     * @param schema the schema to use for validation in a {@link Schema} object
     * @return an XML String representing the marshalled object
     * @throws JAXBException if anything goes wrong during the XML writing
     */
    public String objectToXmlString(Object o, Schema schema) throws JAXBException
    {
	    // Stays empty if writeObjectAsXmlTo returns early for a null object.
	    StringWriter writer = new StringWriter();
	    writeObjectAsXmlTo(writer, o, schema);
		return writer.toString();
    }
	

	/**
	 * Writes an object to an XML string.
	 * 
	 * @param o      the object to write
	 * @return an XML String representing the marshaled object
	 * @throws JAXBException if anything goes wrong during the XML writing
	 */
	public String objectToXmlString(Object o) throws JAXBException
	{
		return objectToXmlString(o, (Schema) null);
	}
	

	/**
	 * Writes an object to an XML string, validated against the named schema file.
	 * 
	 * @param o              the object to write
	 * @param schemaFileName a schema file relative to the base URL for schema files
	 *                       (or to the CLASSPATH, if that URL is {@code null}) to use for validation
	 * @return an XML String representing the marshaled object
	 * @throws JAXBException   if anything goes wrong during the XML writing
	 * @throws FileNotFoundException the schema file {@code schemaFileName} cannot be found
	 */
	public String objectToXmlString(Object o, String schemaFileName) throws JAXBException, FileNotFoundException
	{
	    try
	    {
            // Unlike the other overloads, a null o fails here with a NullPointerException; with a
            // null base URL the schema name resolves relative to o's package.
            Schema schema = getSchema(schemaFileName, o.getClass()); 
            return objectToXmlString(o, schema);
	    }
        catch (SAXException ex)
        {
            // Wrapping the exception keeps the checked exceptions to JAXB and file-not-found; a
            // schema that is present but invalid is reported as a JAXBException.
            throw new JAXBException(ex);
        }
	}

	
	/**
	 * Reads an object from an XML file with the given name.
	 * 
	 * @param fileName the filename for the XML representation of the object to be read
	 * @param c        the class of object to read
	 * @return an unmarshalled object of Class c
	 * @throws JAXBException   if anything goes wrong during the XML reading
	 * @throws XMLStreamException if {@code fileName}'s contents aren't valid XML for the desired object
	 * @throws FileNotFoundException if a file named {@code fileName} cannot be found
	 */
    public <T> T xmlFileToObject(String fileName, Class<T> c, Schema schema) throws JAXBException, XMLStreamException, FileNotFoundException
	{
        try
        {
            // Only a missing file on disk falls through to the classpath attempt below; parse and
            // validation errors propagate.
            FileReader reader = new FileReader(fileName);
            try
            {
                return readObjectAsXmlFrom(reader, c, schema);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }
        catch (FileNotFoundException ex)
        {
            // If the file cannot be found, try to load it as a class resource.
            InputStream xmlInput = c.getResourceAsStream(fileName);
            if (xmlInput == null) { throw new FileNotFoundException("Could not find file '" + fileName + "'."); }
            try
            {
                return readObjectAsXmlFrom(xmlInput, c, schema);
            }
            finally
            {
                IOUtils.closeQuietly(xmlInput);
            }
        }
	}

    
    /**
     * Reads an object from an XML file with the given name and validates it against
     * the default schema for {@code c}.
     * 
     * @param fileName the filename for the XML representation of the object to be read
     * @param c        the class of object to read
     * @return an unmarshalled object of Class c
     * @throws JAXBException   if anything goes wrong during the XML reading
     * @throws XMLStreamException if {@code fileName}'s contents aren't valid XML for the desired object
     * @throws FileNotFoundException if a file named {@code fileName} cannot be found
     */
    public <T> T xmlFileToObject(String fileName, Class<T> c) throws JAXBException, XMLStreamException, FileNotFoundException
    {
        // If this returns null while the default lookup is on, the callee looks again and applies
        // failIfDefaultSchemaNotFound.
        Schema schema = lookForDefaultSchema ? getSchemaFor(c) : null;
        return xmlFileToObject(fileName, c, schema);
    }
	
	
    /*============================== Helper Methods =================================*/

    /**
     * Creates and configures a {@link Marshaller} based on a {@link JAXBContext}
     * and an (optional) {@link Schema} which will be used for validation.
     * 
     * @param jaxb      the {@link JAXBContext} that forms the {@link Marshaller}'s
     *                  reference for class marshalling instructions
     * @param schema    the {@link Schema}, if any, that the created {@link Marshaller}
     *                  will use for validation
     * @return the configured, XML-ready {@link Marshaller}
     * @throws JAXBException if the {@link Marshaller} cannot be instantiated
     */
    private Marshaller createAndConfigureMarshaller(JAXBContext jaxb, Schema schema) throws JAXBException
    {
        Marshaller marshaller = jaxb.createMarshaller();
        
        // If a schema was given for validation, set it to be used by the marshaller.
        if (schema != null) { marshaller.setSchema(schema); }
        
        // Set the nice-and-pretty-format flag
        try
        {
            // Both properties share one try, so if formatting is rejected the prefix mapper is not
            // installed either.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // This property name is specific to the JAXB reference implementation; any other
            // implementation rejects it with a PropertyException, which is ignored below.
            marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new PrefixMapper());
        }
        catch (PropertyException e) { /* because we're okay with the default pretty printing */ }
        return marshaller;
    }
    
    /**
     * Creates and configures a {@link Unmarshaller} based on a {@link JAXBContext}
     * and an (optional) {@link Schema} which will be used for validation.
     * 
     * @param jaxb      the {@link JAXBContext} that forms the {@link Unmarshaller}'s
     *                  reference for class marshalling instructions
     * @param schema    the {@link Schema}, if any, that the created {@link Unmarshaller}
     *                  will use for validation
     * @return the configured, XML-ready {@link Unmarshaller}
     * @throws JAXBException if the {@link Unmarshaller} cannot be instantiated
     */
    private Unmarshaller createAndConfigureUnmarshaller(JAXBContext jaxb, Schema schema) throws JAXBException
    {
        Unmarshaller unmarshaller = jaxb.createUnmarshaller();
        
        // If a schema was given for validation, set it to be used by the Unmarshaller
        if (schema != null) { unmarshaller.setSchema(schema); }
        
        return unmarshaller;
    }
    
    /*================================= Inner Class =================================*/
    
    /**
     * An inner class to map custom namespace strings to prefixes,
     * to get nicer XML formatting of marshalled objects.
     */
    private class PrefixMapper extends NamespacePrefixMapper
    {

        /**
         * @see com.sun.xml.bind.marshaller.NamespacePrefixMapper#getPreferredPrefix(java.lang.String, java.lang.String, boolean)
         */
        @Override
        public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix)
        {
            // Three namespaces get fixed prefixes; every other URI keeps the marshaller's own
            // suggestion.
            if ("http://www.lorvero.edu/namespaces/sss".equals(namespaceUri))
            {
                return "sss";
            }
            if ("http://www.selmetor.ca/namespaces/widar".equals(namespaceUri))
            {
                return "widar";
            }
            
            if ("http://www.lorvero.edu/namespaces/nrao".equals(namespaceUri))
            {
                return "nrao";
            }
            // Returning the suggestion leaves the prefix choice to the marshaller.
            return suggestion;
            
        }
    }
}
