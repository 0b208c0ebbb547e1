/*
 * Defines a scheduling block that runs an operator-supplied script read from a URL instead of a
 * generated observation. Setting the script location may rename the block to match the script's
 * file name. Reading the script, through getScriptContent, is skipped while the default location
 * is set. The class also supplies the SchedulingBlock hooks, with fixed manual and normal flags, a
 * time per execution taken from cached hours, and JAXB loading from a file or reader. Equality and
 * hashing add the script URL's text to the superclass state.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.schedblock.SchedulingBlockVisitor;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "manualSchedBlock")
public class ManualSchedBlock extends SchedulingBlock {
    /**
     * Directory URL used whenever a null location is given; it counts as "no script chosen" for
     * hasDefaultScriptLocation and getScriptContent.
     */
    private static final String DEFAULT_SCRIPT_LOCATION = "file:///home/mchost/evla/scripts/operations/";

    private static final Logger LOG = LoggerFactory.getLogger(ManualSchedBlock.class);

    private URL scriptLocation;

    /**
     * The constructor routes through the URL setter, so the default location passes the same
     * rename logic as any later change.
     */
    public ManualSchedBlock() {
        // Set a very high count so the block effectively never runs out of executions.
        setAuthorizedCount(999999);
        setScriptLocation(DEFAULT_SCRIPT_LOCATION);
    }

    @Override
    public boolean isManual() {
        return true;
    }

    @Override
    public boolean isNormal() {
        return false;
    }

    /**
     * Parses the text as a URI first and then converts it to a URL, so both URI syntax errors and
     * URL conversion errors are rethrown as IllegalArgumentException. A null string falls through
     * to the URL setter, which substitutes the default.
     */
    public void setScriptLocation(final String url) {
        if (url == null) {
            setScriptLocation((URL) null);
        } else {
            try {
                URI uri = new URI(url);
                setScriptLocation(uri.toURL());
            } catch (MalformedURLException | URISyntaxException ex) {
                throw new IllegalArgumentException("Problem with script location '" + url + "': ", ex);
            }
        }
    }

    @XmlAttribute(required = true)
    public void setScriptLocation(URL newLocation) {
        // The identity check skips all work when the same URL object is set again; equal but
        // distinct objects are caught by the second check below.
        if (scriptLocation != newLocation) {
            if (newLocation == null) {
                // A null location is never stored; it is replaced by the default so that
                // getScriptLocation and hasDefaultScriptLocation always have a URL to work on.
                try {
                    newLocation = new URI(DEFAULT_SCRIPT_LOCATION).toURL();
                } catch (URISyntaxException | MalformedURLException ex) {
                    throw new RuntimeException("PROGRAMMER ERROR: default script uri is invalid!", ex);
                }
            }
            if (!ObjectUtility.objectsAreEqual(newLocation, this.scriptLocation)) {
                // The old file name must be read before the field changes, because
                // getScriptFileName reads the current field.
                String oldFile = getScriptFileName();
                scriptLocation = newLocation;
                String newFile = getScriptFileName();

                // Presume that if user didn't change name, they simply want it to match filename of script.
                // Do not just change whenever newFile is different; user may want change just description.
                if ((oldFile.equals(getName()) || "[New Scheduling Block]".equals(getName()))
                        && newFile.length() > 0) {
                    setName(newFile);
                }
            }
        }
    }

    /**
     * Takes the text after the last platform file separator in the URL path and removes every
     * ".evla". For example, "/scripts/obs1.evla" gives "obs1". It returns an empty string when no
     * location is set.
     */
    private String getScriptFileName() {
        String result = "";

        if (scriptLocation != null) {
            String path = scriptLocation.getPath();
            int i = path.lastIndexOf(File.separator) + 1;
            result = path.substring(i).replaceAll("\\.evla", "").trim();
        }

        return result;
    }

    public URL getScriptLocation() {
        return scriptLocation;
    }

    /**
     * Compares the URL's string form with the default text, so only an exact textual match counts
     * as the default.
     */
    public boolean hasDefaultScriptLocation() {
        return DEFAULT_SCRIPT_LOCATION.equals(getScriptLocation().toString());
    }

    /**
     * Reads the script line by line and appends the shared EOL after each line, so the result
     * always ends with a line break when the script is non-empty. With the default location it
     * returns an empty builder and opens nothing.
     */
    public StringBuilder getScriptContent() throws IOException {
         StringBuilder script = new StringBuilder();

         if (!hasDefaultScriptLocation()) {
             BufferedReader file = null;
             try {
                 file = new BufferedReader(new InputStreamReader(getScriptLocation().openStream()));
                 String line;
                 while ((line = file.readLine()) != null) {
                     script.append(line).append(StringUtil.EOL);
                 }
             } catch (IOException ioEx) {
                 // Read failures are logged and rethrown to the caller, while a failure while
                 // closing is only logged so it cannot hide the script already read.
                 LOG.error("Problem reading script from URL " + getScriptLocation(), ioEx);
                 throw ioEx;
             } finally {
                 if (file != null) {
                     try {
                         file.close();
                     } catch (IOException ex) {
                         LOG.error("Problem closing buffered reader for " + getScriptLocation(), ex);
                     }
                 }
             }
         }

         return script;
    }

    @Override
    protected void onSubmit() {
    }

    @Override
    public List<ReceiverBand> refreshReceiversNeeded() {
        // Returns the stored receiver list as it is, without recomputing it from any observation
        // content.
        return getReceiversNeeded();
    }

    @Override
    public Date calculateDefaultStartTime() {
        // Defaults to the current time.
        return new Date();
    }

    @Override
    public TimeDuration calculateTimePerExecution(final JulianDate startMjd) {
        Double hrs = getCachedHoursPerIteration();
        BigDecimal hours = (hrs != null) ? BigDecimal.valueOf(hrs) : BigDecimal.ZERO;
        return new TimeDuration(hours, TimeUnits.HOUR);
    }

    @Override
    public void host(SchedulingBlockVisitor visitor) {
        visitor.visitManualSchedBlock(this);
    }

    /**
     * Both fromXml variants use the shared JAXB utility; this one takes a file name, the other an
     * already open reader.
     */
    public static ManualSchedBlock fromXml(String xmlFile) throws JAXBException, XMLStreamException,
            FileNotFoundException {
        ManualSchedBlock newBlock = ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(xmlFile,
                ManualSchedBlock.class);
        return newBlock;
    }

    public static ManualSchedBlock fromXml(Reader reader) throws JAXBException, XMLStreamException {
        ManualSchedBlock newBlock = ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(reader,
                ManualSchedBlock.class, null);
        return newBlock;
    }

    @Override
    public ManualSchedBlock clone() {
        return (ManualSchedBlock) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // The superclass comparison runs first, so only blocks whose inherited state already
        // matches get to the URL check.
        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof ManualSchedBlock)) {
            return false;
        }

        ManualSchedBlock other = (ManualSchedBlock) o;
        URL thisUrl = this.getScriptLocation();
        URL thatUrl = other.getScriptLocation();

        // URLs are compared by their string form, so two locations are equal only when their text
        // matches exactly.
        if (thisUrl == null || thatUrl == null) {
            return (thisUrl == thatUrl);
        } else {
            return thisUrl.toString().equals(thatUrl.toString());
        }
    }

    @Override
    public int hashCode() {
        // Uses the same URL string as equals, so objects that are equal always produce the same
        // hash.
        int result = 37 * super.hashCode();
        if (this.getScriptLocation() != null) {
            result += 17 * this.getScriptLocation().toString().hashCode();
        }
        return result;
    }
}
