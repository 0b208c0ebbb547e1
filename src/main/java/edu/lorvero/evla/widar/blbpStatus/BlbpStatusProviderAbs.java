/*
 * Holds the parsed status document and answers quality queries for four quadrants of sixteen
 * baseline board pairs each, addressed as quadrant 1 to 4 and pair 0 to 15. Each document passed
 * to update is first completed and sorted so that every quadrant list holds entries for all pair
 * numbers in ascending order, which lets the query methods index the lists directly. While no
 * document is held, every query answers as if all 64 pairs were good. Subclasses supply
 * setDataSource and use makeWidarFromXml to turn a reader into a validated document.
 */
package edu.lorvero.evla.widar.blbpStatus;

import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

abstract class BlbpStatusProviderAbs implements BlbpStatusProvider {

    private static final Logger LOG
            = Logger.getLogger(BlbpStatusProviderAbs.class);
    static final PackageProperties PROPS = PackageProperties.INSTANCE;
    /**
     * Four quadrants of sixteen pairs; dividing by QUAD_NUM_HIGH gives the per-quadrant count of
     * 16.
     */
    private static final int TOTAL_BLBP_COUNT = 64;
    private static final int QUAD_NUM_LOW = 1;
    private static final int QUAD_NUM_HIGH = 4;
    private static final int BLBP_NUM_LOW = 0;
    private static final int BLBP_NUM_HIGH = 15;

    /**
     * Null means no data is loaded, and the query methods then report everything as good.
     */
    private Widar xml;
    private String dataSourceName;
    /**
     * Created on the first parse and reused for later ones.
     */
    private JAXBContext jaxb;
    
    BlbpStatusProviderAbs(Widar newConfig) {
        update("unspecified", newConfig);
    }
    
    BlbpStatusProviderAbs(String sourceName, Widar newConfig) {
        update(sourceName, newConfig);
    }
    
    /**
     * Replaces the source name and the document together; a null document is stored as is and
     * skips expansion, which returns the provider to its all-good answers.
     */
    final void update(String srcName, Widar newConfig) {
        dataSourceName = srcName;
        xml = newConfig;
        
        if (xml != null) {
            expand(xml);
        }
    }
    
    /**
     * Ensures that each quadrant element has a BLBP with the appropriate IDs.
     * Any that are missing are added as good, and the internal lists are
     * guaranteed to be in ascending order.
     * 
     * @param wbq a non-null object
     */
    private void expand(Widar wbq) {
        HashSet<Integer> idSet;
        final HashSet<Integer> ID_SET = new HashSet<Integer>();
        
        for (int i = BLBP_NUM_LOW; i <= BLBP_NUM_HIGH; i++) {
            ID_SET.add(i);
        }
        
        // For example, a quadrant listing only pairs 3 and 7 leaves fourteen numbers in idSet, and
        // these are appended as good entries.
        for (Quadrant quad : wbq.getQuadrant()) {
            // A fresh copy for each quadrant, since the removals below consume it.
            idSet = new HashSet<Integer>(ID_SET);
            List<BaselineBoardPair> blbpList = quad.getBlbp();
            
            for (BaselineBoardPair obj : blbpList) {
                idSet.remove(obj.getNumber());
            }
            
            // HashSet order is unspecified, so the appended entries may be out of order until the
            // sort below.
            for (Integer i : idSet) {
                blbpList.add(makeNewGoodBlbp(i));
            }
        }
        
        sortInternals(wbq);
    }
    
    private BaselineBoardPair makeNewGoodBlbp(int number) {
        BaselineBoardPair newBlbp = new BaselineBoardPair();
        
        newBlbp.setNumber(number);
        newBlbp.setQuality(BlbpQuality.GOOD);
        
        return newBlbp;
    }
    
    private void sortInternals(Widar wbq) {
        // The quadrant index used by the query methods, quadNumber minus 1, depends on this
        // ordering.
        Collections.sort(wbq.getQuadrant(), new QuadrantComparator());
        
        BaselineBoardPairComparator blbpComp
                = new BaselineBoardPairComparator();
        
        for (Quadrant quad : wbq.getQuadrant()) {
            // After sorting, a quadrant list in which each of the numbers 0 to 15 appears once has
            // the entry for pair n at index n.
            Collections.sort(quad.getBlbp(), blbpComp);
        }
    }
    
    @Override
    public boolean refresh() {
        // Re-reads from the stored source name through the subclass's setDataSource.
        return setDataSource(getDataSource());
    }
    
    @Override
    public String getDataSource() {
        return dataSourceName;
    }
    
    @Override
    public boolean isGood(int quadNumber, int blbpNumber) {
        return getQuality(quadNumber, blbpNumber).equals(BlbpQuality.GOOD);
    }
    
    @Override
    public boolean isBad(int quadNumber, int blbpNumber) {
        return getQuality(quadNumber, blbpNumber).equals(BlbpQuality.BAD);
    }
    
    @Override
    public int countBlbps(BlbpQuality quality) {
        int count;
        
        // With no document the answer is fixed: 64 for GOOD and 0 for any other quality.
        if (xml == null) {
            count = quality.equals(BlbpQuality.GOOD)
                    ? TOTAL_BLBP_COUNT : 0;
        } else {
            count = 0;
            // Sums the per-quadrant counts; 2 bad pairs in quadrant 1 and 1 in quadrant 3 give 3.
            for (int q = QUAD_NUM_LOW; q <= QUAD_NUM_HIGH; q++) {
                count += countBlbpsInQuad(quality, q);
            }
        }
        
        return count;
    }
    
    @Override
    public int countBlbpsInQuad(BlbpQuality quality, int quadNumber) {
        int count = 0;
        
        if (xml != null) {
            List<Quadrant> quadList = xml.getQuadrant();
            
            // There is no range check here: quadNumber selects list position quadNumber minus 1,
            // so a value outside the held quadrants raises IndexOutOfBoundsException.
            for (BaselineBoardPair blbp
                    : quadList.get(quadNumber - QUAD_NUM_LOW).getBlbp()) {
                if (blbp.getQuality().equals(quality)) {
                    count++;
                }
            }
        } else if (quality.equals(BlbpQuality.GOOD)) {
            // With no document, each quadrant reports 64 / 4 = 16 good pairs.
            count = TOTAL_BLBP_COUNT / QUAD_NUM_HIGH;
        }
        
        return count;
    }
    
    @Override
    public int countBlbpsAcrossQuads(BlbpQuality quality, int blbpNumber) {
        int count = 0;
        
        if (xml != null) {
            for (Quadrant quad : xml.getQuadrant()) {
                // Indexes by position, relying on the expanded and sorted list, and counts over
                // whichever quadrants the document holds.
                if (quad.getBlbp().get(blbpNumber).getQuality().equals(quality)) {
                    count++;
                }
            }
        } else if (quality.equals(BlbpQuality.GOOD)) {
            // With no document, each of the 4 quadrants counts the pair as good.
            count = QUAD_NUM_HIGH;
        }
        
        return count;
    }
    
    @Override
    public BlbpQuality getQuality(int quadNumber, int blbpNumber) {
        // Both numbers are checked before any lookup, so a bad argument fails with a descriptive
        // IllegalArgumentException even when no document is loaded.
        if ((quadNumber < QUAD_NUM_LOW) || (QUAD_NUM_HIGH < quadNumber)) {
            throw new IllegalArgumentException(
                           "quadNumber of '"
                         + quadNumber
                         + "' is illegal.  It must be a value from "
                         + QUAD_NUM_LOW + " through "
                         + QUAD_NUM_HIGH + ".");
        }
        if ((blbpNumber < BLBP_NUM_LOW) || (BLBP_NUM_HIGH < blbpNumber)) {
            throw new IllegalArgumentException(
                           "blbpNumber of '"
                         + blbpNumber
                         + "' is illegal.  It must be a value from "
                         + BLBP_NUM_LOW + " through "
                         + BLBP_NUM_HIGH + ".");
        }
        
        // Quadrant 2, pair 5 reads list position 1 and then entry 5 of that quadrant's list.
        return (xml == null)
                ? BlbpQuality.GOOD
                : xml.getQuadrant()
                     .get(quadNumber - QUAD_NUM_LOW)
                     .getBlbp()
                     .get(blbpNumber)
                     .getQuality();
    }
    
    @Override
    public Properties getBadBlbps() {
        Properties badBlbps = new Properties();
        
        for (int q = QUAD_NUM_LOW; q <= QUAD_NUM_HIGH; q++) {
            StringBuilder value = new StringBuilder();
            
            for (int b = BLBP_NUM_LOW; b <= BLBP_NUM_HIGH; b++) {
                // Goes through getQuality, so a provider with no document yields no bad pairs.
                if (isBad(q, b)) {
                    value.append(b).append(",");
                }
            }
            
            int len = value.length();
            // Drops the trailing comma: bad pairs 3 and 7 build "3,7,", which becomes "3,7", and a
            // quadrant with none keeps the empty string.
            if (value.length() > 0) {
                value.delete(len - 1, len);
            }
            // Keys run from quad1 through quad4, one per quadrant even when its value is empty.
            String key = "quad" + q;
            
            badBlbps.put(key, value.toString());
        }
        
        return badBlbps;
    }
    
    /**
     * Creates a Java object representation of the given XML in the format of
     * an instance of the <code>Widar</code> schema. If the XML does not match
     * the schema, null is returned.
     * 
     * @param reader a reader from a Widar XML configuration document
     * 
     * @return a non-null object if successful
     */
    Widar makeWidarFromXml(Reader reader) {
        Widar widar = null;
        XMLStreamReader xmlReader = null;
        
        try {
            if (jaxb == null) {
                jaxb = JAXBContext.newInstance(Widar.class);
            }
            Unmarshaller xmlInterpreter = jaxb.createUnmarshaller();
            // Validates against the schema supplied by the package properties, so a document that
            // parses but breaks the schema also yields null.
            xmlInterpreter.setSchema(PROPS.getBlbpSchema());
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Turns off external entity resolution in the stream reader before any input is read.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlReader = factory.createXMLStreamReader(reader);
            // Unmarshalling by the declared type Widar binds the root element to that class
            // whatever its element name.
            widar = xmlInterpreter
                .unmarshal(xmlReader, Widar.class)
                .getValue();
        } catch (Exception ex) {
            // Any failure, from context creation to validation, is logged and turned into a null
            // result.
            LOG.warn("Problem converting XML to Widar BlBP Status object.", ex);
        } finally {
            // Closing the stream reader does not close the caller's Reader, so the callers close
            // that themselves.
            if (xmlReader != null) {
                try {
                    xmlReader.close();
                } catch (XMLStreamException e) {}
            }
        }
        
        return widar;
    }
    
}
