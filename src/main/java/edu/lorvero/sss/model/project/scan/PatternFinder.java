package edu.lorvero.sss.model.project.scan;

import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the name of every pattern in the pointing pattern file. A pattern without a name
 * attribute is skipped.
 */
class PatternFinder extends DefaultHandler {

    /**
     * The TreeSet keeps the names sorted and holds a name used by several patterns only once.
     */
    SortedSet<String> patternNames = new TreeSet<String>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Matches on the local name, so the parser must be namespace-aware for any pattern to be
        // found.
        if (localName.equals("pattern")) {
            String name = attributes.getValue("name");
            if (name != null) {
                patternNames.add(name);
            }
        }
    }
}
