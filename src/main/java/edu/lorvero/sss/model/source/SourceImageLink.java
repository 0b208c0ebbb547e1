/*
 * Holds a link to an image of a source at one frequency and polarization, with free-text comments
 * and a display name used as the link text. The constructor goes through the setters, so null
 * arguments become a new Frequency, the default Stokes parameter and a default image URL, and
 * comments start empty. equals, hashCode and compareTo use only frequency, polarization and the
 * image location's string form, so comments and display name never affect identity or ordering.
 * clone gives the copy its own Frequency and URL objects.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;

import java.net.MalformedURLException;
import java.net.URL;

public class SourceImageLink
implements Cloneable, Comparable<SourceImageLink> {
    private static final String NO_NAME;  // "[image]";
    private static URL DEFAULT_IMAGE_URL;

    static {
        NO_NAME = "[image]";
        try {
            DEFAULT_IMAGE_URL = new URL("http://www.observatory.example/brokenLink.html");
        } catch (MalformedURLException ex) {
            // If the literal cannot be parsed, the default is null, and a null location then
            // passed to setImageLocation stays null.
            DEFAULT_IMAGE_URL = null;
        }
    }

    private Frequency frequency;
    private StokesParameter polarization;
    private String comments;
    private URL imageLocation;
    private String displayName;
    
    public SourceImageLink() {
        this(null,null,null);
    }

    public SourceImageLink(Frequency frequency, 
                           StokesParameter polarization,
                           URL imageLocation) {
        setFrequency(frequency);
        setPolarization(polarization);
        setImageLocation(imageLocation);
        comments = "";
        // The display name starts as the placeholder text until setDisplayName is called.
        displayName = NO_NAME;
    }

    public void setFrequency(Frequency newFrequency) {
        frequency = (newFrequency == null) ? new Frequency() : newFrequency;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setPolarization(StokesParameter newPolarization) {
        polarization = (newPolarization == null) ? StokesParameter.getDefault() : newPolarization;
    }

    public StokesParameter getPolarization() {
        return polarization;
    }

    public void setComments(String replacementComments) {
        comments = replacementComments == null ? "" : replacementComments;
    }

    public void appendComments(String additionalComments) {
        if (   additionalComments != null
            && !additionalComments.isEmpty() ) {
            // The line separator is added only between pieces, so appending "b" to "a" gives "a",
            // separator, "b", and appending to empty comments adds no separator.
            if ( !comments.isEmpty() ) {
                comments += System.getProperty("line.separator");
            }
            comments += additionalComments;
        }
    }

    public String getComments() {
        return comments;
    }

    public boolean hasComments() {
        return !comments.isEmpty();
    }

    public void setImageLocation(URL imageLocation) {
        this.imageLocation = (imageLocation == null) ? DEFAULT_IMAGE_URL : imageLocation;
    }

    public URL getImageLocation() {
        return imageLocation;
    }

    public void setDisplayName(String newName) {
        displayName = (newName == null) ? NO_NAME : newName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toHtmlAnchor() {
        StringBuilder buff = new StringBuilder("<a href=\"");
        buff.append(getImageLocation().toString()).append("\">");
        buff.append(getDisplayName()).append("</a>");

        return buff.toString();
    }

    public SourceImageLink clone() {
        SourceImageLink clone = null;
        try {
            // super.clone copies the fields shallowly; frequency is then cloned and the URL
            // rebuilt from its string, so the copy does not share those two objects, while
            // polarization and the strings are still shared.
            clone = (SourceImageLink) super.clone();
            clone.frequency = frequency.clone();
            clone.imageLocation = new URL(imageLocation.toString());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return clone;
    }

    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (o == null) { return false; }
        if (!o.getClass().equals(getClass())) { return false; }

        SourceImageLink other = (SourceImageLink) o;
        // URLs are compared by string form because URL.equals can resolve host names.
        return   other.imageLocation.toString().equals(imageLocation.toString())
              && other.polarization.equals(polarization)
              && other.frequency.equals(frequency);
    }

    public int hashCode() {
        int result = 17;
        // Uses the same three fields as equals, so equal links always hash alike.
        result = 37*result + imageLocation.toString().hashCode();
        result = 37*result + polarization.hashCode();
        result = 37*result + frequency.hashCode();

        return result;
    }

    //
    // Comparable<SourceImageLink> implementation
    //

    public int compareTo(SourceImageLink other) {
        // Links sort by frequency, then polarization, then location text; two links with equal
        // frequency and polarization are ordered alphabetically by URL string.
        int answer = frequency.compareTo(other.frequency);
        if (answer != 0) {
            return answer;
        }

        answer = polarization.compareTo(other.polarization);
        if (answer != 0) {
            return answer;
        }

        return imageLocation.toString().compareTo(other.imageLocation.toString());
    }
}
