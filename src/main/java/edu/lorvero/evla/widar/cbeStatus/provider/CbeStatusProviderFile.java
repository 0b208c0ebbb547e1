/*
 * Loads a Cbe description from an XML file checked against the package schema. When the primary
 * file gives no result, it tries a backup file and then a copy bundled on the classpath. The last
 * successfully parsed description is cached along with its file's modification time, so an
 * unchanged file is not parsed again. writeToFile saves a description as XML to the primary name.
 */
package edu.lorvero.evla.widar.cbeStatus.provider;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.PackageProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class CbeStatusProviderFile implements CbeStatusProvider {
    private static final Logger LOG = Logger.getLogger(CbeStatusProviderFile.class);

    /**
     * Created on the first parse and then shared by every instance.
     */
    private static JAXBContext jaxb = null;

    private final String fileName;
    /**
     * Together with lastModified, this is a single cache entry shared by every name passed to
     * fetchFromFile, not one entry per file.
     */
    private Cbe lastCbe;
    private FileTime lastModified;
   
    public CbeStatusProviderFile() {
        this.fileName = PackageProperties.getInstance().getCbeStatusFileName();
    }

    public CbeStatusProviderFile(String fileName) {
        this.fileName = fileName;
    }
    
    @Override 
    public Cbe fetch() {
        // Fallback order: primary file, then the backup name from the package properties, then the
        // classpath resource.
        Cbe cbe = fetchFromFile(fileName);
        if(cbe == null) {
            String backupFileName = PackageProperties.getInstance().getCbeStatusFileNameBackup();
            LOG.info("Using backup file: " + backupFileName + " did not work " + fileName);
            cbe = fetchFromFile(backupFileName);
            if(cbe == null) {
                LOG.info("Using local file " + " did not work " + backupFileName);
                // This is the last resort; if this resource also fails to parse, fetch returns
                // null.
                BufferedReader buff = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("edu/lorvero/evla/widar/cbeStatus/cbeStatusReport.xml")));
                cbe = fromXml(buff);
            }
        }
        return cbe;
   }
    
    public Cbe fetchFromFile(String name) {
        Cbe cbe = null;
        // A null or blank name returns null without logging anything.
        if((name != null) && (!name.trim().isEmpty())) {
            Path path = Paths.get(name);
            if(Files.exists(path)) {
                try {
                    FileTime modified = Files.getLastModifiedTime(path);
                    // If the file is not newer than the last successful parse, the cached object
                    // is returned. For example, a file time equal to the stored time gives a cache
                    // hit, and a later time causes a re-parse.
                    if((lastModified != null) && (modified.compareTo(lastModified) <= 0)) {
                        cbe = lastCbe;
                    } else {
                        try (FileReader reader = new FileReader(name)) {
                            // Only a successful parse updates the cache, so a file that fails to
                            // parse is read again on every call.
                            cbe = fromXml(reader);
                            if(cbe != null) {
                                lastModified = modified;
                                lastCbe = cbe;
                            }
                        } catch (IOException ex) {
                            LOG.warn("Problem generating cbe from file: " + ex.getMessage());
                            LOG.warn("File: " + path.getFileName());
                            LOG.warn("Name: " + name);
                        }
                    }
                } catch(IOException ioe) {
                    // This is reached only when the modification time cannot be read; the method
                    // then returns null.
                    LOG.warn("Could not get last modified for file " + path.toAbsolutePath());
                }                
            } else {
                LOG.warn("File did not exist: " + path.toAbsolutePath());
            }
        } 
        return cbe;
    }
   
    public void writeToFile(Cbe cbe) {
        writeToFile(cbe, fileName);
    }
    
    /**
     * A null description or a blank name is only logged. Otherwise FileWriter replaces the file's
     * previous contents.
     */
    private void writeToFile (Cbe cbe, String fileName) {
        if(cbe != null) {
            if((fileName != null) && (!fileName.trim().isEmpty())) {
                try (FileWriter writer = new FileWriter(fileName)) {
                    String xmlStr = cbe.toXML();
                    writer.write(xmlStr);
                    writer.flush(); //push buffered characters to the file
                    LOG.info("Successfully wrote file " + fileName);
                } catch(IOException ex) {
                    LOG.warn("Problem updating cbe nodes in file " + fileName + " message: " + ex.getMessage());
                }
            } else {
                LOG.warn("Could not write to file: " + fileName);
            }
        } else {
            LOG.warn("Could not write an empty CBE to file " + fileName);
        }
    }
    
    private Cbe fromXml(Reader reader) {
        Cbe cbe = null;
        XMLStreamReader xmlReader = null;
        try {
            if(jaxb == null) {
                jaxb = JAXBContext.newInstance(Cbe.class);
            }
            
            Unmarshaller xmlInterpreter = jaxb.createUnmarshaller();
            // With the schema set, a document that breaks the schema fails to unmarshal, and the
            // method returns null.
            xmlInterpreter.setSchema(PackageProperties.getInstance().getCbeStatusSchema());
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Turns off external entity resolution on the stream reader used for parsing.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlReader = factory.createXMLStreamReader(reader);
            // The target type is given explicitly, so the result is wrapped in a JAXBElement and
            // read with getValue.
            JAXBElement<Cbe> element = xmlInterpreter.unmarshal(xmlReader, Cbe.class);

            cbe = element.getValue();
        } catch (JAXBException | XMLStreamException ex) {
            LOG.info("Problem converting XML to Cbe Status object: " + ex);
        } finally {
            // Only the stream reader is closed here; the Reader passed in remains the caller's to
            // close.
            if(xmlReader != null) {
                try {
                    xmlReader.close();
                } catch(XMLStreamException xse) {
                    
                }
            }
        }
        // Returns null whenever any JAXB or StAX error occurs; the error is logged at info level.
        return cbe;
    }
 }
