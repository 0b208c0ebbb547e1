/*
 * Provides static helpers that deep-copy, compare and hash objects of the generated VCI JAXB
 * model, decide whether a changed sub-array setup calls for a new message, and build a few default
 * VCI objects. A lazily created instance, held through a SoftReference, owns the JAXB context with
 * its marshaller and unmarshaller, the properties read from a classpath resource, the request
 * schema and the XML date factory. Every method that needs that state reaches it through
 * getInstance, so a reclaimed instance is rebuilt on next use and its lazily filled parts start
 * over. The typed clone, testEquality and makeHashCode overloads call each other down the object
 * tree: SubArray to StationInputOutput, BaseBand and SubBand, then PolProducts and SummedArray,
 * and on to Cc, Vdif, BlbPair and Pp. List comparisons are order-sensitive and, except for Wpp
 * lists, treat null and empty as equal, while the generic clone and hashCode round-trip objects
 * through XML text instead.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.AutoCorrAlgorithmType;
import ca.selmetor.widar.jaxb.vci.AutoCorrSubset;
import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.Baseline;
import ca.selmetor.widar.jaxb.vci.BbParams;
import ca.selmetor.widar.jaxb.vci.BlbPair;
import ca.selmetor.widar.jaxb.vci.BlbProdIntegration;
import ca.selmetor.widar.jaxb.vci.CbeProcessing;
import ca.selmetor.widar.jaxb.vci.Cc;
import ca.selmetor.widar.jaxb.vci.ListOfStations;
import ca.selmetor.widar.jaxb.vci.PolProducts;
import ca.selmetor.widar.jaxb.vci.PolarizationType;
import ca.selmetor.widar.jaxb.vci.Pp;
import ca.selmetor.widar.jaxb.vci.ProductPacking;
import ca.selmetor.widar.jaxb.vci.RadarMode;
import ca.selmetor.widar.jaxb.vci.SbParams;
import ca.selmetor.widar.jaxb.vci.Station;
import ca.selmetor.widar.jaxb.vci.StationInputOutput;
import ca.selmetor.widar.jaxb.vci.StationPacking;
import ca.selmetor.widar.jaxb.vci.SubArray;
import ca.selmetor.widar.jaxb.vci.SubBand;
import ca.selmetor.widar.jaxb.vci.SummedArray;
import ca.selmetor.widar.jaxb.vci.ToneExtraction;
import ca.selmetor.widar.jaxb.vci.Vdif;
import ca.selmetor.widar.jaxb.vci.WideBandCorrelator;
import ca.selmetor.widar.jaxb.vci.Wpp;

import edu.lorvero.sss.util.JaxbUtility;
import edu.lorvero.sss.util.ObjectUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Has only a private constructor, so callers use the static methods and instance state is reached
 * solely through getInstance.
 */
public class VciJaxbUtil {

    private static final Logger LOG = LoggerFactory.getLogger(VciJaxbUtil.class);

    /**
     * Filled from vciJaxbUtil.properties beside this class; the code reads the keys
     * vciProtocolVersion, blbpStatusFile and schemaLocation. It stays empty when the resource is
     * missing or unreadable, and the accessors take empty as a reason to try loading again.
     */
    private Properties vciProperties  = new Properties();
    /**
     * One JAXB context for the whole generated VCI package; the marshaller and unmarshaller made
     * from it are shared by every call to the generic clone and hashCode.
     */
    private JAXBContext jaxb;
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;
    private JaxbUtility jaxbUtil;
    /**
     * Built on first demand by initVciRequestSchema and left null if that attempt fails, so the
     * next getVciRequestSchema call tries again.
     */
    private Schema vciRequestSchema;

    /**
     * Builds the JAXB objects first because the instance cannot work without them: a JAXBException
     * is turned into a RuntimeException, so getInstance fails outright. A missing DatatypeFactory
     * only logs a warning and leaves xmlDateMaker null for getDateMaker to retry later. Properties
     * are loaded last.
     */
    private VciJaxbUtil() {
        try {
            jaxb = JAXBContext.newInstance("ca.selmetor.widar.jaxb.vci");
            marshaller = jaxb.createMarshaller();
            unmarshaller = jaxb.createUnmarshaller();
            jaxbUtil = new JaxbUtility();
            jaxbUtil.setLookForDefaultSchema(false);
        } catch (JAXBException ex) {
            throw new RuntimeException("VciJaxbUtil is crippled.  Msg=" + ex);
        }
        try {
            // Failure here is not fatal; getDateMaker makes a fresh attempt on every call while
            // this field is still null.
            xmlDateMaker = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException ex) {
            LOG.warn("Could not instantiate 'xmlDateMaker', which is used to setEpoch for PulsarGating.", ex);
        }
        loadProperties();
    }

    /**
     * Holds the single instance softly, so the garbage collector may drop it under memory
     * pressure; getInstance then builds a new one, which recreates the JAXB context, reloads the
     * properties and loses any schema already built.
     */
    private static SoftReference<VciJaxbUtil> singleReference = new SoftReference<>(null);

    /**
     * Reads the reference once into a local, so the instance cannot be reclaimed between the null
     * check and the return. When it is gone, a new instance is created and a fresh SoftReference
     * to it is stored.
     */
    private static VciJaxbUtil getInstance() {
        VciJaxbUtil vju = singleReference.get();
        if (null == vju) {
            vju = new VciJaxbUtil();
            singleReference = new SoftReference<>(vju);
        }
        return vju;
    }

    /**
     * Looks the resource up relative to this class's package. A missing resource is logged and the
     * method returns at once; a read error is logged too. Neither case throws, so callers test
     * isEmpty() instead of assuming the load worked.
     */
    private void loadProperties() {
       InputStream file = VciJaxbUtil.class.getResourceAsStream("vciJaxbUtil.properties");
        if (file == null) {
            LOG.warn("Unable to find vciJaxbUtil.properties via class.getResourceAsStream.  This may have a negative impact on finding the VCI schema files and creating VCI messages");
            return;
        }
        try {
            vciProperties.load(file);
        } catch (IOException ex) {
            LOG.warn("Unable to find vciJaxbUtil.properties via class.getResourceAsStream.  This may have a negative impact on finding the VCI schema files and creating VCI messages", ex);
        }
    }

    /**
     * Returns the configured vciProtocolVersion, or a built-in default string when the key is
     * absent. Because properties are reloaded whenever they are empty, a resource that was missing
     * at construction is looked up again on each call.
     */
    static String getVciProtocolVersion() {
        VciJaxbUtil vju = getInstance();
        if (vju.vciProperties.isEmpty()) {
            vju.loadProperties();
        }
        return vju.vciProperties.getProperty("vciProtocolVersion", "3.5");
    }
    
    /**
     * Same reload rule as getVciProtocolVersion but without a default: returns null when
     * blbpStatusFile is not configured.
     */
    static String getBlbpStatusFileName() {
        VciJaxbUtil vju = getInstance();
        if (vju.vciProperties.isEmpty()) {
            vju.loadProperties();
        }
        return vju.vciProperties.getProperty("blbpStatusFile");
    }

    /**
     * Offset added to a summed-array number to form its station id in makeSummedArray, so number 3
     * gives sid 103.
     */
    static final int SUMMED_ARRAY_SID_BASE = 100;

    /**
     * Public entry to the request schema, built lazily on first use. Returns null while the schema
     * cannot be loaded, and each such call repeats the whole attempt, including the fetch.
     */
    public static Schema getVciRequestSchema() {
        VciJaxbUtil vju = getInstance();
        if (vju.vciRequestSchema == null) {
            vju.initVciRequestSchema();
        }
        return vju.vciRequestSchema;
    }

    /**
     * Resolves vci/vciRequest.xsd by plain string concatenation onto the configured
     * schemaLocation, so that value must end with a separator; without the key a built-in location
     * is used. Every failure is only logged, leaving vciRequestSchema null.
     */
    private void initVciRequestSchema() {
        if (vciProperties.isEmpty()) {
            loadProperties();
        }
        String fileDir = vciProperties.getProperty("schemaLocation", "https://schemas.example/widar/3.9.1/");
        String fileName = fileDir + "vci/vciRequest.xsd";
        try {
            URL schemaUrl = new URL(fileName);
            // Opening the connection and reading its content before parsing makes an unreachable
            // location fail in the IOException branch rather than inside the schema factory.
            schemaUrl.openConnection().getContent();
            vciRequestSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
        } catch (MalformedURLException ex1) {
            LOG.warn("Problem making URL for " + fileName, ex1);
        } catch (IOException ex2) {
            LOG.warn("Problem opening " + fileName, ex2);
        } catch (SAXException ex3) {
            LOG.warn("Problem parsing " + fileName, ex3);
        }
    }
    /**
     * Clone the instance of T with jaxb methods (marshal and unmarshal).
     *
     * @param <T> type of object to be cloned
     * @param object an instance of {T} to be cloned.
     * @return a new instance of T with all values cloned from 'object' argument.
     * @throws JAXBException if something goes wrong.
     */
    static <T> T clone(T object) throws JAXBException {
        // A null object is returned as null without touching JAXB.
        if (object == null) {
            return (T) null;
        }
        VciJaxbUtil vju = getInstance();
        // Deep copy by round trip: the object is written to XML text and parsed back with the
        // shared marshaller and unmarshaller, so nothing the schema maps is shared with the
        // original. The object must be something this context can marshal, otherwise the
        // JAXBException reaches the caller.
        StringWriter writer = new StringWriter();
        vju.marshaller.marshal(object, writer);
        StringReader reader = new StringReader(writer.toString());
        Object clone = vju.unmarshaller.unmarshal(reader);
        return (T) clone;
    }

    /**
     * Hash taken from the object's XML form, so two objects that marshal to identical text hash
     * alike whatever their identity. Null gives 0. When marshalling throws JAXBException the
     * object's own hashCode is used instead, which for a class without an override depends on
     * identity.
     */
    static int hashCode(Object object) {
        int hashCode = 0;
        if (object == null) {
            return hashCode;
        }
        try {
            StringWriter writer = new StringWriter();
            getInstance().marshaller.marshal(object, writer);
            final String xml = writer.toString();
            hashCode = xml.hashCode();
        } catch (JAXBException ex) {
            hashCode = object.hashCode();
        }
        return hashCode;
    }

    /**
     * Null-tolerant hashCode for leaf fields: null counts as 0, so makeHashCode(ProductPacking)
     * with a null algorithm yields 17 * 37 + 0 = 629.
     */
    private static int simpleObjectHashCode(Object simpleObject) {
        return simpleObject == null ? 0 : simpleObject.hashCode();
    }

    /**
     * Replaces dest's content with src's elements themselves, not copies, so both collections then
     * share the same element objects; src must not be null.
     */
    private static <T> void copyShallow(Collection<T> src, Collection<T> dest) {
        dest.clear();
        src.forEach((o) -> {
            dest.add(o);
        });
    }

    /**
     * Maps each of the four listed constants to the VCI constant of the same name, and any other
     * constant to null. A null argument throws NullPointerException from the switch.
     */
    static PolarizationType getPolarization(edu.lorvero.sss.astronomy.PolarizationType sssPolarization) {
        switch (sssPolarization) {
            case R:
                return PolarizationType.R;
            case L:
                return PolarizationType.L;
            case X:
                return PolarizationType.X;
            case Y:
                return PolarizationType.Y;
            default:
                return null;
        }
    }

    /**
     * Only the algorithm is set; dwell time and start point keep whatever a new AutoCorrSubset
     * holds.
     */
    static AutoCorrSubset makeAutoCorrSubset() {
        AutoCorrSubset vciObj = new AutoCorrSubset();
        vciObj.setAlgorithm(AutoCorrAlgorithmType.TIME_MUX_HALF_STATIONS_MAX_PROD);
        return vciObj;
    }

    /**
     * Copies algorithm, dwell time and start point field by field. Returns null for null input, as
     * every typed clone in this class does.
     */
    static AutoCorrSubset clone(AutoCorrSubset orig) {
        if (orig == null) {
            return null;
        }
        AutoCorrSubset copy = new AutoCorrSubset();
        copy.setAlgorithm(orig.getAlgorithm());
        copy.setDwellTime(orig.getDwellTime());
        copy.setStartFrom(orig.getStartFrom());
        return copy;
    }

    /**
     * Null convention shared by all typed testEquality methods here: two nulls are equal, exactly
     * one null is not. Dwell time is compared with ==, algorithm and start point through
     * ObjectUtility.objectsAreEqual.
     */
    static boolean testEquality(AutoCorrSubset a, AutoCorrSubset b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return ((a.getDwellTime() == b.getDwellTime())
                && ObjectUtility.objectsAreEqual(a.getAlgorithm(), b.getAlgorithm())
                && ObjectUtility.objectsAreEqual(a.getStartFrom(), b.getStartFrom()));
    }

    /**
     * Classic 17/37 accumulation over the three fields testEquality compares, with null parts
     * counting 0. Example: dwell time 5 with null algorithm and start point gives ((629 + 5) * 37
     * + 0) * 37 + 0 = 867946. int overflow wraps silently, which only changes the hash value.
     */
    static int makeHashCode(AutoCorrSubset o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getDwellTime());
        result = (result * 37) + (simpleObjectHashCode(o.getAlgorithm()));
        result = (result * 37) + (simpleObjectHashCode(o.getStartFrom()));
        return result;
    }    

//============================================================================

    static boolean testEquality(BaseBand a, BaseBand b)  {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // All scalar and simple fields are checked first. inQuant is unboxed with intValue(), so
        // both sides must carry a non-null value; the nested lists are compared below only once
        // these cheap checks pass.
        boolean equal = a.getBbA() == b.getBbA()
                && a.getInQuant().intValue() == b.getInQuant().intValue() 
                && ObjectUtility.objectsAreEqual(a.getBbB(), b.getBbB()) 
                && ObjectUtility.objectsAreEqual(a.getBw(), b.getBw()) 
                && ObjectUtility.objectsAreEqual(a.getDefaultFilterGain(), b.getDefaultFilterGain()) 
                && ObjectUtility.objectsAreEqual(a.getDelayModelsValid(), b.getDelayModelsValid()) 
                && ObjectUtility.objectsAreEqual(a.getName(), b.getName()) 
                && ObjectUtility.objectsAreEqual(a.getRequantRms(), b.getRequantRms()) 
                && ObjectUtility.objectsAreEqual(a.getSid(), b.getSid()) 
                && ObjectUtility.objectsAreEqual(a.getSinglePhaseCenter(), b.getSinglePhaseCenter()) 
                && ObjectUtility.objectsAreEqual(a.getStage1Rms(), b.getStage1Rms()) 
                && ObjectUtility.objectsAreEqual(a.getStage2Rms(), b.getStage2Rms()) 
                && ObjectUtility.objectsAreEqual(a.getStage3Rms(), b.getStage3Rms()) 
                && ObjectUtility.objectsAreEqual(a.getStage4Rms(), b.getStage4Rms()) 
                && ObjectUtility.objectsAreEqual(a.getSwbbName(), b.getSwbbName()) 
                && ObjectUtility.objectsAreEqual(a.getSwPwrEpoch(), b.getSwPwrEpoch()) 
                && ObjectUtility.objectsAreEqual(a.getSwPwrInteg(), b.getSwPwrInteg()) 
                && ObjectUtility.objectsAreEqual(a.getNoWbcProducts(), b.getNoWbcProducts())
                && ObjectUtility.objectsAreEqual(a.getBinMaxHwIntegTime(), b.getBinMaxHwIntegTime())
                ;
        if (equal) {
            // Sub-bands are compared in order by testEqualitySubBands, which treats a null list
            // and an empty list alike.
            equal = testEqualitySubBands(a.getSubBand(), b.getSubBand());
        }
        if (equal) {
            // Wpp lists go through testEqualityWpps, where a null list and an empty list do not
            // match.
            equal = testEqualityWpps(a.getWpp(), b.getWpp());
        }
        return equal;
    }

    /**
     * Order-sensitive list comparison: null and empty count as the same, sizes must match, then
     * elements are compared pairwise by index, stopping at the first mismatch. So [x, y] and [y,
     * x] are unequal unless x equals y. The other list comparisons here, except testEqualityWpps,
     * follow this pattern.
     */
    static boolean testEqualityBaseBands(List<BaseBand> a, List<BaseBand> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Walks from the last index to the first; the direction only changes which mismatch is
        // found first, never the result.
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

//============================================================================
    static boolean testEquality(Baseline a, Baseline b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return ObjectUtility.objectsAreEqual(a.getBbA(), b.getBbA())
                && ObjectUtility.objectsAreEqual(a.getBbB(), b.getBbB())
                && (a.getStationOne() == b.getStationOne())
                && ObjectUtility.objectsAreEqual(a.getStationTwo(), b.getStationTwo())
                && ObjectUtility.objectsAreEqual(a.getStatus(), b.getStatus())
                && ObjectUtility.objectsAreEqual(a.getSubband(), b.getSubband())
                ;
    }

    static boolean testEqualityBaselines(List<Baseline> a, List<Baseline> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

//============================================================================
    static BbParams clone(BbParams orig) {
        if (orig == null) {
            return null;
        }
        // Scalar fields are copied as they are, without cloning the values themselves.
        BbParams copy = new BbParams();
        copy.setBbid(orig.getBbid());
        copy.setPhaseModelInsertion(orig.getPhaseModelInsertion());
        copy.setPolarization(orig.getPolarization());
        copy.setSideband(orig.getSideband());
        copy.setSourceId(orig.getSourceId());
        copy.setSourceType(orig.getSourceType());
        // The copy's sbParams list is filled through its getter rather than set, and every element
        // is a fresh clone(SbParams), so the radar mode and tone extraction inside are new objects
        // too.
        List<SbParams> dest = copy.getSbParams();
        orig.getSbParams().forEach((sbp) -> {
            dest.add(clone(sbp));
        });
        return copy;
    }

    static boolean testEquality(BbParams a, BbParams b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // sourceId is unboxed, so both sides need a non-null source id. SbParams lists are
        // compared only after all scalar fields match.
        boolean equal = a.getBbid() == b.getBbid()
                && a.getSourceId().intValue() == b.getSourceId().intValue() 
                && ObjectUtility.objectsAreEqual(a.getPhaseModelInsertion(), b.getPhaseModelInsertion())
                && ObjectUtility.objectsAreEqual(a.getPolarization(), b.getPolarization())
                && ObjectUtility.objectsAreEqual(a.getSideband(), b.getSideband())
                && ObjectUtility.objectsAreEqual(a.getSourceType(), b.getSourceType())
                ;
        if (equal) {
            equal = testEqualitySbParams(a.getSbParams(), b.getSbParams());
        }
        return equal;
    }
    static boolean needsNewMessage(BbParams a, BbParams b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Same checks as testEquality except that sideband is left out, so two BbParams that
        // differ only in sideband do not call for a new message. The method returns the negation
        // of this match.
        boolean equal = a.getBbid() == b.getBbid()
                && a.getSourceId().intValue() == b.getSourceId().intValue() 
                && ObjectUtility.objectsAreEqual(a.getPhaseModelInsertion(), b.getPhaseModelInsertion())
                && ObjectUtility.objectsAreEqual(a.getPolarization(), b.getPolarization())
                && ObjectUtility.objectsAreEqual(a.getSourceType(), b.getSourceType())
                ;
        if (equal) {
            equal = testEqualitySbParams(a.getSbParams(), b.getSbParams());
        }
        return ! equal;
    }

    static boolean testEqualityBbParams(List<BbParams> a, List<BbParams> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats its arguments asymmetrically: a null or empty current list never asks for a new
     * message, even when previous had entries, while an empty previous with a non-empty current
     * always does, as does any change of size. Otherwise elements are paired by index and the
     * first pair for which needsNewMessage is true decides. Example: previous of 2 entries and
     * current of 3 gives true at the size test.
     */
    static boolean needsNewMessageBbParams(List<BbParams> previous, List<BbParams> current)  {
        if ((current == null) || ( current.isEmpty())) {
            return false;
        }
        if ((previous == null) || (previous.isEmpty())) {
            return true;
        }
        if (previous.size() != current.size()) {
            return true;
        }
        // Sizes are equal at this point, so index i is valid in both lists.
        for (int i = previous.size() - 1; i >= 0; --i) {
            if (needsNewMessage(previous.get(i), current.get(i))) {
                return true;
            }
        }
        return false;
    }
//============================================================================

    static BlbPair clone(BlbPair orig) {
        if (orig == null) {
            return null;
        }
        BlbPair copy = new BlbPair();
        copy.setFirstBlbPair(orig.getFirstBlbPair());
        copy.setIfd(orig.getIfd());
        copy.setIfdRandom(orig.getIfdRandom());
        copy.setNumBlbPairs(orig.getNumBlbPairs());
        copy.setQuadrant(orig.getQuadrant());
        return copy;
    }

    static boolean testEquality(BlbPair a, BlbPair b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return (a.getFirstBlbPair() == b.getFirstBlbPair())
                && ObjectUtility.objectsAreEqual(a.getIfd(), b.getIfd())
                && (a.getIfdRandom() == b.getIfdRandom()) 
                && (a.getNumBlbPairs() == b.getNumBlbPairs())
                && (a.getQuadrant() == b.getQuadrant())
                ;
    }

    /**
     * Hashes the same five fields testEquality compares, in the same 17/37 scheme.
     */
    static int makeHashCode(BlbPair o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getFirstBlbPair());
        result = (result * 37) + (simpleObjectHashCode(o.getIfd()));
        result = (result * 37) + (simpleObjectHashCode(o.getIfdRandom()));
        result = (result * 37) + (o.getNumBlbPairs());
        result = (result * 37) + (o.getQuadrant());
        return result;
    }    

    /**
     * Clears dest and refills it with deep clones of src's elements, so dest ends as an exact copy
     * even if it held entries before; a null element stays null. src must not be null. copyPps and
     * copySummedArrays work the same way.
     */
    static void copyBlbPairs(List<BlbPair> src, List<BlbPair> dest) {
        dest.clear();
        src.forEach((e) -> {
            dest.add(clone(e));
        });
    }  

    static boolean testEqualityBlbPairs(List<BlbPair> a, List<BlbPair> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order-dependent fold of element hashes: a null list gives 0 and an empty list 17. Example: a
     * single pair hashing to h gives 17 * 37 + h = 629 + h.
     */
    static int makeHashCodeBlbPairs(List<BlbPair> o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        for (BlbPair blbp : o) {
            result = (result * 37) + makeHashCode(blbp);
        }
        return result;
    }    

//============================================================================

    static BlbProdIntegration clone(BlbProdIntegration orig) {
        if (orig == null) {
            return null;
        }
        // Copies each of the eleven fields one by one, including the burst timing settings.
        BlbProdIntegration copy = new BlbProdIntegration();
        copy.setCbeIntegFactor(orig.getCbeIntegFactor());
        copy.setCcIntegFactor(orig.getCcIntegFactor());
        copy.setLtaIntegFactor(orig.getLtaIntegFactor());
        copy.setMinIntegTime(orig.getMinIntegTime());
        copy.setRecirculation(orig.getRecirculation());
        copy.setRecPhase(orig.getRecPhase());
        copy.setBurstBlankDuration(orig.getBurstBlankDuration());
        copy.setBurstDuration(orig.getBurstDuration());
        copy.setNumRollingBursts(orig.getNumRollingBursts());
        copy.setPauseBetweenBursts(orig.getPauseBetweenBursts());
        copy.setFirstBurstOffset(orig.getFirstBurstOffset());
        return copy;
    }

    static boolean testEquality(CbeProcessing a, CbeProcessing b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // All four parts are evaluated before they are combined, so each nested comparison runs
        // even after an earlier one fails. Window and average frequency use their own overloads
        // below.
        boolean avgFreqEqual = testEquality(a.getAverageFrequency(), b.getAverageFrequency());
        boolean intStyleEqual = ObjectUtility.objectsAreEqual(a.getIntegrationStyle(), b.getIntegrationStyle());
        boolean nSpectEqual = ObjectUtility.objectsAreEqual(a.getNSpectralWindowChannels(), b.getNSpectralWindowChannels());
        boolean windowsEqual = testEquality(a.getWindow(), b.getWindow());
        return avgFreqEqual && intStyleEqual && nSpectEqual && windowsEqual;
    }
    
    static boolean testEquality(CbeProcessing.Window a, CbeProcessing.Window b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        boolean algEquals = ObjectUtility.objectsAreEqual(a.getAlgorithm(), b.getAlgorithm());
        boolean widthEquals = ObjectUtility.objectsAreEqual(a.getWidth(), b.getWidth());
        return algEquals && widthEquals;
    }

    static boolean testEquality(CbeProcessing.AverageFrequency a, CbeProcessing.AverageFrequency b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        boolean algEquals =  ObjectUtility.objectsAreEqual(a.getAlgorithm(), b.getAlgorithm());
        boolean spanEquals = (a.getSpan() == b.getSpan());
        return algEquals && spanEquals;
    }
    
    static boolean testEquality(BlbProdIntegration a, BlbProdIntegration b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        boolean eqCbe = (a.getCbeIntegFactor() == b.getCbeIntegFactor());
        boolean eqCc = (a.getCcIntegFactor() == b.getCcIntegFactor());
        boolean eqLta = (a.getLtaIntegFactor() == b.getLtaIntegFactor());
        boolean eqMin = ObjectUtility.objectsAreEqual(a.getMinIntegTime(), b.getMinIntegTime());
        boolean eqRecirc = (a.getRecirculation() == b.getRecirculation());
        boolean eqRecPhase = ObjectUtility.objectsAreEqual(a.getRecPhase(), b.getRecPhase());
        boolean eqBlank = ObjectUtility.objectsAreEqual(a.getBurstBlankDuration(), b.getBurstBlankDuration());
        boolean eqDur = ObjectUtility.objectsAreEqual(a.getBurstDuration(), b.getBurstDuration());
        boolean eqRoll = ObjectUtility.objectsAreEqual(a.getNumRollingBursts(), b.getNumRollingBursts());
        boolean eqPause = ObjectUtility.objectsAreEqual(a.getPauseBetweenBursts(), b.getPauseBetweenBursts());
        boolean eqFirst = ObjectUtility.objectsAreEqual(a.getFirstBurstOffset(), b.getFirstBurstOffset());
        return (eqCbe && eqCc && eqLta && eqMin && eqRecirc && eqRecPhase && eqBlank &&
            eqDur && eqRoll && eqPause && eqFirst);
    }    

    /**
     * Nullable numeric fields count as 0 when null and otherwise add their intValue(), so any
     * fractional part does not affect the hash; minIntegTime and recPhase use their hashCode
     * instead.
     */
    static int makeHashCode(BlbProdIntegration o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getCbeIntegFactor());
        result = (result * 37) + (o.getCcIntegFactor());
        result = (result * 37) + (o.getLtaIntegFactor());
        result = (result * 37) + ((o.getMinIntegTime() == null) ? 0 : o.getMinIntegTime().hashCode());
        result = (result * 37) + (o.getRecirculation());
        result = (result * 37) + ((o.getRecPhase() == null) ? 0 : o.getRecPhase().hashCode());
        result = (result * 37) + ((o.getBurstBlankDuration() == null) ? 0 : o.getBurstBlankDuration().intValue());
        result = (result * 37) + ((o.getBurstDuration() == null) ? 0 : o.getBurstDuration().intValue());
        result = (result * 37) + ((o.getNumRollingBursts() == null) ? 0 : o.getNumRollingBursts().intValue());
        result = (result * 37) + ((o.getPauseBetweenBursts() == null) ? 0 : o.getPauseBetweenBursts().intValue());
        result = (result * 37) + ((o.getFirstBurstOffset() == null) ? 0 : o.getFirstBurstOffset().intValue());
        return result;
    }
    
//============================================================================

    static Cc clone(Cc orig) {
        if (orig == null) {
            return null;
        }
        Cc copy = new Cc();
        copy.setAgcEnabled(orig.isAgcEnabled());
        copy.setAgcRms(orig.getAgcRms());
        // The integration settings are cloned separately, and the blbPair and pp lists are then
        // filled by copyBlbPairs and copyPps into the copy's own lists, so no nested object is
        // shared.
        copy.setBlbProdIntegration(clone(orig.getBlbProdIntegration()));
        copy.setRequantGain(orig.getRequantGain());
        copyBlbPairs(orig.getBlbPair(), copy.getBlbPair());
        copyPps(orig.getPp(), copy.getPp());
        return copy;
    }

    static boolean testEquality(Cc a, Cc b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return ObjectUtility.objectsAreEqual(a.isAgcEnabled(), b.isAgcEnabled())
                && ObjectUtility.objectsAreEqual(a.getAgcRms(), b.getAgcRms())
                && ObjectUtility.objectsAreEqual(a.getRequantGain(), b.getRequantGain())
                && testEquality(a.getBlbProdIntegration(), b.getBlbProdIntegration())
                && testEqualityBlbPairs(a.getBlbPair(), b.getBlbPair())
                && testEqualityPps(a.getPp(), b.getPp())
                ;
    }

    /**
     * Covers the same six parts testEquality compares, nesting makeHashCode for the integration
     * settings and the list hashes for the blbPair and pp lists.
     */
    static int makeHashCode(Cc o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (simpleObjectHashCode(o.isAgcEnabled()));
        result = (result * 37) + (simpleObjectHashCode(o.getAgcRms()));
        result = (result * 37) + (simpleObjectHashCode(o.getRequantGain()));
        result = (result * 37) + (makeHashCode(o.getBlbProdIntegration()));
        result = (result * 37) + (makeHashCodeBlbPairs(o.getBlbPair()));
        result = (result * 37) + (makeHashCodePps(o.getPp()));
        return result;
    }
    
//============================================================================

    static boolean testEquality(ListOfStations a, ListOfStations b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Action is checked first, so a differing action returns before the station lists are
        // walked.
        if (! ObjectUtility.objectsAreEqual(a.getAction(), b.getAction())) {
            return false;
        }
        // The station lists are read directly and compared by size, then pairwise from the last
        // index.
        List<Station> stationsA = a.getStation();
        List<Station> stationsB = b.getStation();
        if (stationsA.size() != stationsB.size()) {
            return false;
        }
        for (int i = stationsA.size() - 1; i >= 0; --i) {
            if (! testEquality(stationsA.get(i), stationsB.get(i))) {
                return false;
            }
        }
        return true;
    }

//============================================================================

    static boolean testEquality(PolProducts a, PolProducts b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Packing, auto-correlation, integration and CBE settings are compared first; the blbPair
        // and pp lists only after those all match.
        boolean equal = ObjectUtility.objectsAreEqual(a.getAutoCorrMode(), b.getAutoCorrMode())
                && testEquality(a.getProductPacking(), b.getProductPacking())
                && testEquality(a.getStationPacking(), b.getStationPacking())
                && testEquality(a.getAutoCorrSubset(), b.getAutoCorrSubset())
                && testEquality(a.getBlbProdIntegration(), b.getBlbProdIntegration())
                && testEquality(a.getCbeProcessing(), b.getCbeProcessing())
                ;
        if (equal) {
            equal = testEqualityBlbPairs(a.getBlbPair(), b.getBlbPair())
                    && testEqualityPps(a.getPp(), b.getPp());
        }
        return equal;
    }

//============================================================================  

    static Pp clone(Pp orig) {
        if (orig == null) {
            return null;
        }
        Pp copy = new Pp();
        copy.setCorrelation(orig.getCorrelation());
        copy.setId(orig.getId());
        copy.setSpectralChannels(orig.getSpectralChannels());
        return copy;
    }

    static void copyPps(List<Pp> src, List<Pp> dest) {
        dest.clear();
        src.forEach((e) -> {
            dest.add(clone(e));
        });
    }
    
    static boolean testEquality(Pp a, Pp b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return (a.getId() == b.getId())
                && (a.getSpectralChannels() == b.getSpectralChannels())
                && ObjectUtility.objectsAreEqual(a.getCorrelation(), b.getCorrelation());
    }    

    static boolean testEqualityPps(List<Pp> a, List<Pp> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * id and spectral channel count are added directly as ints. Example: id 2, 64 channels and
     * null correlation give ((629 + 2) * 37 + 64) * 37 + 0 = 866207.
     */
    static int makeHashCode(Pp o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getId());
        result = (result * 37) + (o.getSpectralChannels());
        result = (result * 37) + (simpleObjectHashCode(o.getCorrelation()));
        return result;
    }    

    /**
     * Same fold as makeHashCodeBlbPairs: null gives 0, an empty list 17.
     */
    static int makeHashCodePps(List<Pp> o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        for (Pp pp : o) {
            result = (result * 37) + makeHashCode(pp);
        }
        return result;
    }    
    
//============================================================================  
    
    static ProductPacking clone(ProductPacking orig) {
        if (orig == null) {
            return null;
        }
        ProductPacking copy = new ProductPacking();
        copy.setAlgorithm(orig.getAlgorithm());
        return copy;
    }
    
    static boolean testEquality(ProductPacking a, ProductPacking b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return ObjectUtility.objectsAreEqual(a.getAlgorithm(), b.getAlgorithm());
    }
    
    static int makeHashCode(ProductPacking o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (simpleObjectHashCode(o.getAlgorithm()));
        return result;
    }

//============================================================================  
    
    static RadarMode clone(RadarMode orig) {
        if (orig == null) {
            return null;
        }
        RadarMode copy = new RadarMode();
        copy.setDestination(orig.getDestination());
        copy.setDuration(orig.getDuration());
        copy.setStatus(orig.getStatus());
        return copy;
    }
    
    static boolean testEquality(RadarMode a, RadarMode b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return a.getDuration() == b.getDuration()
                && ObjectUtility.objectsAreEqual(a.getDestination(), b.getDestination())
                && ObjectUtility.objectsAreEqual(a.getStatus(), b.getStatus());

    }

    static int makeHashCode(RadarMode o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getDuration());
        result = (result * 37) + (simpleObjectHashCode(o.getDestination()));
        result = (result * 37) + (simpleObjectHashCode(o.getStatus()));
        return result;
    }    

//============================================================================  

    static SbParams clone(SbParams orig) {
        if (orig == null) {
            return null;
        }
        // Radar mode and tone extraction are cloned, so the copy shares neither with the original;
        // filter and name are copied as they are.
        SbParams copy = new SbParams();
        copy.setSbid(orig.getSbid());
        copy.setFilter(orig.getFilter());
        copy.setName(orig.getName());
        copy.setRadarMode(clone(orig.getRadarMode()));
        copy.setToneExtraction(clone(orig.getToneExtraction()));
        return copy;
    }    
  
    static boolean testEquality(SbParams a, SbParams b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return a.getSbid() == b.getSbid()
                && ObjectUtility.objectsAreEqual(a.getFilter(), b.getFilter())
                && ObjectUtility.objectsAreEqual(a.getName(), b.getName())
                && testEquality(a.getRadarMode(), b.getRadarMode())
                && testEquality(a.getToneExtraction(), b.getToneExtraction())
                ;
    }

    
    static boolean testEqualitySbParams(List<SbParams> a, List<SbParams> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

//============================================================================
    

    static boolean testEquality(Station a, Station b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Stations match on sid and name only.
        return (a.getSid() == b.getSid()) 
                && ObjectUtility.objectsAreEqual(a.getName(), b.getName());
    }    

    static boolean testEqualityStations(List<Station> a, List<Station> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

//============================================================================
    

    static boolean testEquality(StationInputOutput a, StationInputOutput b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Sid and name are checked first; base bands, bbParams and stations are compared only when
        // those match.
        boolean equal = ObjectUtility.objectsAreEqual(a.getSid(), b.getSid())
                && ObjectUtility.objectsAreEqual(a.getName(), b.getName());
        if (equal) {
            equal = testEqualityBaseBands(a.getBaseBand(), b.getBaseBand())
                    && testEqualityBbParams(a.getBbParams(), b.getBbParams())
                    && testEqualityStations(a.getStation(), b.getStation());
        }
        return equal;
    }   
    
    /**
     * Stricter than needsNewMessageBbParams on everything but bbParams: sid, name, base bands and
     * stations must match exactly, while bbParams go through needsNewMessageBbParams, which
     * ignores sideband and an empty current list. A null current never needs a message; a null
     * previous with a non-null current always does.
     */
    static boolean needsNewMessage(StationInputOutput previous, StationInputOutput current) {
        if (current == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        boolean equal = ObjectUtility.objectsAreEqual(previous.getSid(), current.getSid())
                && ObjectUtility.objectsAreEqual(previous.getName(), current.getName())
                && testEqualityBaseBands(previous.getBaseBand(), current.getBaseBand())
                && testEqualityStations(previous.getStation(), current.getStation());
        if (!equal ) {
            return true;
        }
        return needsNewMessageBbParams(previous.getBbParams(), current.getBbParams());        
    }

    static boolean testEqualityStationInputOutput(List<StationInputOutput> a, List<StationInputOutput> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same asymmetric rules as needsNewMessageBbParams, applied per StationInputOutput: an empty
     * current gives false, an empty previous or a size change gives true, otherwise any index pair
     * needing a message decides.
     */
    static boolean needsNewMessageStationInputOutput(List<StationInputOutput> previous, List<StationInputOutput> current)  {
        if ((current == null) || ( current.isEmpty())) {
            return false;
        }
        if ((previous == null) || (previous.isEmpty())) {
            return true;
        }
        if (previous.size() != current.size()) {
            return true;
        }
        for (int i = previous.size() - 1; i >= 0; --i) {
            if (needsNewMessage(previous.get(i), current.get(i))) {
                return true;
            }
        }
        return false;
    }    
   
//============================================================================
    
    static StationPacking clone(StationPacking orig) {
        if (orig == null) {
            return null;
        }
        StationPacking copy = new StationPacking();
        copy.setAlgorithm(orig.getAlgorithm());
        return copy;
    }
    
    static boolean testEquality(StationPacking a, StationPacking b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return ObjectUtility.objectsAreEqual(a.getAlgorithm(), b.getAlgorithm());
    }
    
    static int makeHashCode(StationPacking o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (simpleObjectHashCode(o.getAlgorithm()));
        return result;
    }

//============================================================================    
    
    /**
     * Used to compare vci.SubArray objects.
     * 
     * @param a the first instance of vci.SubArray
     * @param b the second instance of vci.SubArray
     * @return if a and b are 'equal'
     */
    static public boolean testEquality(SubArray a, SubArray b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // Scalar settings come first, then the station list, and only after that the baselines and
        // station input/outputs, so the deepest comparisons run last.
        boolean equal = ObjectUtility.objectsAreEqual(a.getAction(), b.getAction())
                && ObjectUtility.objectsAreEqual(a.getSubarrayId(), b.getSubarrayId())
                && ObjectUtility.objectsAreEqual(a.getDtEpoch(), b.getDtEpoch())
                && ObjectUtility.objectsAreEqual(a.getModelErrorReportingThreshold(), b.getModelErrorReportingThreshold())
                && ObjectUtility.objectsAreEqual(a.isReConfigureCompleteBaselineBoards(), b.isReConfigureCompleteBaselineBoards())
                ;
        if (equal) {
            equal = testEquality(a.getListOfStations(), b.getListOfStations());
            if (equal) {
                equal = testEqualityBaselines(a.getBaseline(), b.getBaseline()) 
                        && testEqualityStationInputOutput(a.getStationInputOutput(), b.getStationInputOutput());
            }
        }
        return equal;
    }
    
    /**
     * Decides whether current differs from previous enough to need a new message. A null current
     * gives false, a null previous true. Action, id, epoch, threshold, reconfigure flag, station
     * list and baselines must all match exactly; when they do, only the station input/outputs are
     * weighed, through needsNewMessageStationInputOutput, which passes over sideband-only changes
     * in bbParams and an empty current list.
     */
    static public boolean needsNewMessage(SubArray previous, SubArray current) {
        if (current == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        boolean equal = ObjectUtility.objectsAreEqual(previous.getAction(), current.getAction())
                && ObjectUtility.objectsAreEqual(previous.getSubarrayId(), current.getSubarrayId())
                && ObjectUtility.objectsAreEqual(previous.getDtEpoch(), current.getDtEpoch())
                && ObjectUtility.objectsAreEqual(previous.getModelErrorReportingThreshold(), current.getModelErrorReportingThreshold())
                && ObjectUtility.objectsAreEqual(previous.isReConfigureCompleteBaselineBoards(), current.isReConfigureCompleteBaselineBoards())
                && testEquality(previous.getListOfStations(), current.getListOfStations())
                && testEqualityBaselines(previous.getBaseline(), current.getBaseline())
                ;
        if (! equal) {
            return true;
        }
        return needsNewMessageStationInputOutput(previous.getStationInputOutput(), current.getStationInputOutput());
    }

    
//============================================================================

    static boolean testEquality(SubBand a, SubBand b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // rqNumBits, sbid and swIndex are compared with == before the long run of object fields;
        // the nested products, radar mode, tone extraction and summed arrays are compared only
        // when all of those match.
        boolean equal = (a.getRqNumBits() == b.getRqNumBits())
                && (a.getSbid() == b.getSbid())
                && (a.getSwIndex() == b.getSwIndex());
        if (equal) {
            equal = ObjectUtility.objectsAreEqual(a.getCentralFreq(), b.getCentralFreq())
                    && ObjectUtility.objectsAreEqual(a.getBw(), b.getBw())
                    && ObjectUtility.objectsAreEqual(a.getMixerPhaseErrorCorr(), b.getMixerPhaseErrorCorr())
                    && ObjectUtility.objectsAreEqual(a.getName(), b.getName())
                    && ObjectUtility.objectsAreEqual(a.getPulsarGatingPhase(), b.getPulsarGatingPhase())
                    && ObjectUtility.objectsAreEqual(a.getRfiBlankingDuration(), b.getRfiBlankingDuration())
                    && ObjectUtility.objectsAreEqual(a.getRfiDetectionLevel(), b.getRfiDetectionLevel())
                    && ObjectUtility.objectsAreEqual(a.getSignalToNoise(), b.getSignalToNoise())
                    && ObjectUtility.objectsAreEqual(a.getUseMixer(), b.getUseMixer())
                    && ObjectUtility.objectsAreEqual(a.getInterFrameDelay(), b.getInterFrameDelay())
                    && ObjectUtility.objectsAreEqual(a.getFrameSchedulingAlgorithm(), b.getFrameSchedulingAlgorithm())
                    && ObjectUtility.objectsAreEqual(a.getRandomizeDelay(), b.getRandomizeDelay())
                    && ObjectUtility.objectsAreEqual(a.getPhaseBinning(), b.getPhaseBinning())
                    && ObjectUtility.objectsAreEqual(a.getBinningOffset(), b.getBinningOffset())
                    && ObjectUtility.objectsAreEqual(a.getGatingPhase(), b.getGatingPhase())
                    ;
            if (equal) {
                equal = testEquality(a.getPolProducts(), b.getPolProducts())
                        && testEquality(a.getRadarMode(), b.getRadarMode())
                        && testEquality(a.getToneExtraction(), b.getToneExtraction())
                        && testEqualitySummedArrays(a.getSummedArray(), b.getSummedArray());
            }
        }
        return equal;
    }
    
    static boolean testEqualitySubBands(List<SubBand> a, List<SubBand> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }    

//============================================================================    
    
    static SummedArray makeSummedArray(int number) {
        // The sid is SUMMED_ARRAY_SID_BASE plus number, so number 0 gives 100, and a fresh default
        // Vdif from makeVdif is attached. Other fields keep whatever a new SummedArray holds.
        SummedArray vciObj = new SummedArray();
        vciObj.setSid(SUMMED_ARRAY_SID_BASE + number);
        vciObj.setVdif(makeVdif());
        return vciObj;
    }
    
    static SummedArray clone(SummedArray orig) {
        if (orig == null) {
            return null;
        }
        SummedArray copy = new SummedArray();
        copy.setSid(orig.getSid());
        copy.setApplyIntegInHw(orig.isApplyIntegInHw());
        copy.setAutoIntegration(orig.isAutoIntegration());
        copy.setContinuousInteg(orig.isContinuousInteg());
        copy.setHeadroom6DB(orig.isHeadroom6DB());
        copy.setIntegTime(orig.getIntegTime());
        copy.setZeroFillInvalidData(orig.isZeroFillInvalidData());
        // excludeStations gets a shallow copy sharing its elements, while the blbPair list, cc and
        // vdif are deep-copied.
        copyShallow(orig.getExcludeStations(), copy.getExcludeStations());
        copyBlbPairs(orig.getBlbPair(), copy.getBlbPair());
        copy.setCc(clone(orig.getCc()));
        copy.setVdif(clone(orig.getVdif()));
        copy.setModifyExcludeStations(orig.isModifyExcludeStations());
        return copy;
    }

    static void copySummedArrays(List<SummedArray> src, List<SummedArray> dest) {
        dest.clear();
        src.forEach((e) -> {
            dest.add(clone(e));
        });
    }    

    static boolean testEquality(SummedArray a, SummedArray b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // excludeStations are compared as whole lists through objectsAreEqual, whereas blbPairs go
        // element by element through testEqualityBlbPairs.
        return (a.getSid() == b.getSid())
                && ObjectUtility.objectsAreEqual(a.isApplyIntegInHw(), b.isApplyIntegInHw())
                && ObjectUtility.objectsAreEqual(a.isAutoIntegration(), b.isAutoIntegration())
                && ObjectUtility.objectsAreEqual(a.isContinuousInteg(), b.isContinuousInteg())
                && ObjectUtility.objectsAreEqual(a.isHeadroom6DB(), b.isHeadroom6DB())
                && ObjectUtility.objectsAreEqual(a.getIntegTime(), b.getIntegTime())
                && ObjectUtility.objectsAreEqual(a.isZeroFillInvalidData(), b.isZeroFillInvalidData())
                && ObjectUtility.objectsAreEqual(a.getExcludeStations(), b.getExcludeStations())
                && ObjectUtility.objectsAreEqual(a.isModifyExcludeStations(), b.isModifyExcludeStations())
                && testEqualityBlbPairs(a.getBlbPair(), b.getBlbPair())
                && testEquality(a.getCc(), b.getCc())
                && testEquality(a.getVdif(), b.getVdif())
                ;
    }

    static boolean testEqualitySummedArrays(List<SummedArray> a, List<SummedArray> b)  {
        if ((a == null) || (a.isEmpty())) {
            return ((b == null) || (b.isEmpty()));
        }
        if ((b == null) || (b.isEmpty())) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = a.size() - 1; i >= 0; --i) {
            if (!testEquality(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same twelve parts testEquality compares; excludeStations contributes the list's
     * own hashCode and the blbPair list is folded in last.
     */
    static int makeHashCode(SummedArray o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getSid());
        result = (result * 37) + (simpleObjectHashCode(o.isApplyIntegInHw()));
        result = (result * 37) + (simpleObjectHashCode(o.isAutoIntegration()));
        result = (result * 37) + (simpleObjectHashCode(o.isContinuousInteg()));
        result = (result * 37) + (simpleObjectHashCode(o.isHeadroom6DB()));
        result = (result * 37) + (simpleObjectHashCode(o.getIntegTime()));
        result = (result * 37) + (simpleObjectHashCode(o.isZeroFillInvalidData()));
        result = (result * 37) + (simpleObjectHashCode(o.getExcludeStations()));
        result = (result * 37) + (simpleObjectHashCode(o.isModifyExcludeStations()));
        result = (result * 37) + (makeHashCode(o.getCc()));
        result = (result * 37) + (makeHashCode(o.getVdif()));
        result = (result * 37) + (makeHashCodeBlbPairs(o.getBlbPair()));
        return result;
    }    
    
    
//============================================================================    

    static ToneExtraction clone(ToneExtraction orig) {
        if (orig == null) {
            return null;
        }
        ToneExtraction copy = new ToneExtraction();
        copy.setDestination(orig.getDestination());
        copy.setDwellTime(orig.getDwellTime());
        copy.setIntegFactor(orig.getIntegFactor());
        copy.setNumTones(orig.getNumTones());
        copy.setStatus(orig.getStatus());
        return copy;
    }

    static boolean testEquality(ToneExtraction a, ToneExtraction b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return (a.getIntegFactor() == b.getIntegFactor()) 
                && (a.getNumTones() == b.getNumTones())
                && ObjectUtility.objectsAreEqual(a.getDestination(), b.getDestination())
                && ObjectUtility.objectsAreEqual(a.getDwellTime(), b.getDwellTime()) 
                && ObjectUtility.objectsAreEqual(a.getStatus(), b.getStatus());
    }

    static int makeHashCode(ToneExtraction o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getIntegFactor());
        result = (result * 37) + (o.getNumTones());
        result = (result * 37) + (simpleObjectHashCode(o.getDestination()));
        result = (result * 37) + (simpleObjectHashCode(o.getDwellTime()));
        result = (result * 37) + (simpleObjectHashCode(o.getStatus()));
        return result;
    }    


//============================================================================

   static Vdif makeVdif() {
        // Sets epoch 0 and fixed epoch offset, frame size and station id; addresses, ports,
        // threads and enable flags keep whatever a new Vdif holds.
        Vdif vciObj = new Vdif();
        vciObj.setEpoch(0);
        vciObj.setEpochOffset(127057024);
        vciObj.setFrameSize(1250);
        vciObj.setStationId(12345);
        return vciObj;
    }

    static Vdif clone(Vdif orig) {
        if (orig == null) {
            return null;
        }
        // Copies the A-side and B-side address, MAC, port, delay and thread settings plus the
        // shared fields, then deep-copies the blbPair list.
        Vdif copy = new Vdif();
        copy.setADestIP(orig.getADestIP());
        copy.setADestMAC(orig.getADestMAC());
        copy.setADestPort(orig.getADestPort());
        copy.setAPacketDelay(orig.getAPacketDelay());
        copy.setAThread(orig.getAThread());
        copy.setBDestIP(orig.getBDestIP());
        copy.setBDestMAC(orig.getBDestMAC());
        copy.setBDestPort(orig.getBDestPort());
        copy.setBPacketDelay(orig.getBPacketDelay());
        copy.setBThread(orig.getBThread());
        copy.setAgcEnabled(orig.isAgcEnabled());
        copy.setAgcRms(orig.getAgcRms());
        copy.setEpoch(orig.getEpoch());
        copy.setEpochOffset(orig.getEpochOffset());
        copy.setFrameSize(orig.getFrameSize());
        copy.setNumBits(orig.getNumBits());
        copy.setRequantGain(orig.getRequantGain());
        copy.setStationId(orig.getStationId());
        copy.setVdifEnableA(orig.isVdifEnableA());
        copy.setVdifEnableB(orig.isVdifEnableB());
        copyBlbPairs(orig.getBlbPair(), copy.getBlbPair());
        return copy;
    }
 
    static boolean testEquality(Vdif a, Vdif b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        // numBits and stationId are compared with ==, every other field through objectsAreEqual,
        // and the blbPair list last.
        return ObjectUtility.objectsAreEqual(a.isAgcEnabled(), b.isAgcEnabled())
                && ObjectUtility.objectsAreEqual(a.isVdifEnableA(), b.isVdifEnableA())
                && ObjectUtility.objectsAreEqual(a.isVdifEnableB(), b.isVdifEnableB())
                && ObjectUtility.objectsAreEqual(a.getEpoch(), b.getEpoch())
                && ObjectUtility.objectsAreEqual(a.getEpochOffset(), b.getEpochOffset())
                && (a.getNumBits() == b.getNumBits())
                && (a.getStationId() == b.getStationId())
                && ObjectUtility.objectsAreEqual(a.getADestIP(), b.getADestIP())
                && ObjectUtility.objectsAreEqual(a.getADestMAC(), b.getADestMAC())
                && ObjectUtility.objectsAreEqual(a.getADestPort(), b.getADestPort())
                && ObjectUtility.objectsAreEqual(a.getAPacketDelay(), b.getAPacketDelay())
                && ObjectUtility.objectsAreEqual(a.getAThread(), b.getAThread())
                && ObjectUtility.objectsAreEqual(a.getBDestIP(), b.getBDestIP())
                && ObjectUtility.objectsAreEqual(a.getBDestMAC(), b.getBDestMAC())
                && ObjectUtility.objectsAreEqual(a.getBDestPort(), b.getBDestPort())
                && ObjectUtility.objectsAreEqual(a.getBPacketDelay(), b.getBPacketDelay())
                && ObjectUtility.objectsAreEqual(a.getBThread(), b.getBThread())                
                && ObjectUtility.objectsAreEqual(a.getAgcRms(), b.getAgcRms())                
                && ObjectUtility.objectsAreEqual(a.getFrameSize(), b.getFrameSize())                
                && ObjectUtility.objectsAreEqual(a.getRequantGain(), b.getRequantGain())
                && testEqualityBlbPairs(a.getBlbPair(), b.getBlbPair())
                ;
    }

    /**
     * Follows testEquality field for field, with the blbPair list hash added last.
     */
    static int makeHashCode(Vdif o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (simpleObjectHashCode(o.isAgcEnabled()));
        result = (result * 37) + (simpleObjectHashCode(o.isVdifEnableA()));
        result = (result * 37) + (simpleObjectHashCode(o.isVdifEnableB()));
        result = (result * 37) + (simpleObjectHashCode(o.getEpoch()));
        result = (result * 37) + (simpleObjectHashCode(o.getEpochOffset()));
        result = (result * 37) + (o.getNumBits());
        result = (result * 37) + (o.getStationId());
        result = (result * 37) + (simpleObjectHashCode(o.getADestIP()));
        result = (result * 37) + (simpleObjectHashCode(o.getADestMAC()));
        result = (result * 37) + (simpleObjectHashCode(o.getADestPort()));
        result = (result * 37) + (simpleObjectHashCode(o.getAPacketDelay()));
        result = (result * 37) + (simpleObjectHashCode(o.getAThread()));
        result = (result * 37) + (simpleObjectHashCode(o.getBDestIP()));
        result = (result * 37) + (simpleObjectHashCode(o.getBDestMAC()));
        result = (result * 37) + (simpleObjectHashCode(o.getBDestPort()));
        result = (result * 37) + (simpleObjectHashCode(o.getBPacketDelay()));
        result = (result * 37) + (simpleObjectHashCode(o.getBThread()));
        result = (result * 37) + (simpleObjectHashCode(o.getAgcRms()));
        result = (result * 37) + (simpleObjectHashCode(o.getFrameSize()));
        result = (result * 37) + (simpleObjectHashCode(o.getRequantGain()));
        result = (result * 37) + (makeHashCodeBlbPairs(o.getBlbPair()));
        return result;
    }

//============================================================================    

    static WideBandCorrelator clone(WideBandCorrelator orig) {
        if (orig == null) {
            return null;
        }
        WideBandCorrelator copy = new WideBandCorrelator();
        // Only the wpp list is copied, element by element through clone(Wpp), into the copy's own
        // list.
        List<Wpp> copiedProducts = copy.getWpp();
        orig.getWpp().forEach((origProduct) -> {
            copiedProducts.add(clone(origProduct));
        });        
        return copy;
    }
    
    static boolean testEquality(WideBandCorrelator a, WideBandCorrelator b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return testEqualityWpps(a.getWpp(), b.getWpp());
    }
    
    /**
     * An empty wpp list hashes to 17, a null correlator to 0.
     */
    static int makeHashCode(WideBandCorrelator o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        for (Wpp p: o.getWpp()) {
            result = (result * 37) + makeHashCode(p);
        }
        return result;
    }

//============================================================================
    
    static Wpp clone(Wpp orig) {
        if (orig == null) {
            return null;
        }
        Wpp copy = new Wpp();
        copy.setCorrelation(orig.getCorrelation());
        copy.setId(orig.getId());
        copy.setIntegFactor(orig.getIntegFactor());
        copy.setSpectralChannels(orig.getSpectralChannels());
        copy.setStatus(orig.getStatus());
        return copy;
    }

    /**
     * Unlike the other list comparisons, null equals only null: a null list against an empty one
     * is unequal, while two empty lists are equal. Elements are compared by index from the first
     * onward.
     */
    static boolean testEqualityWpps(List<Wpp> as, List<Wpp> bs) {
        if (as == null) {
            return (bs == null);
        }
        if (bs == null) {
            return false;
        }
        if (as.size() != bs.size()) {
            return false;
        }
        for (int i = 0; i < as.size(); ++i) {
            if (! testEquality(as.get(i), bs.get(i))) {
                return false;
            }
        }
        return true;
    }
    
    
    static boolean testEquality(Wpp a, Wpp b) {
        if (a == null) {
            return (b == null);
        }
        if (b == null) {
            return false;
        }
        return a.getId() == b.getId() && 
                ObjectUtility.objectsAreEqual(a.getCorrelation(), b.getCorrelation()) &&
                ObjectUtility.objectsAreEqual(a.getIntegFactor(), b.getIntegFactor()) &&
                ObjectUtility.objectsAreEqual(a.getSpectralChannels(), b.getSpectralChannels()) &&
                ObjectUtility.objectsAreEqual(a.getStatus(), b.getStatus());
    }
        
    static int makeHashCode(Wpp o) {
        if (o == null) {
            return 0;
        }
        int result = 17;
        result = (result * 37) + (o.getId());
        result = (result * 37) + (simpleObjectHashCode(o.getCorrelation()));
        result = (result * 37) + (simpleObjectHashCode(o.getIntegFactor()));
        result = (result * 37) + (simpleObjectHashCode(o.getSpectralChannels()));
        result = (result * 37) + (simpleObjectHashCode(o.getStatus()));
        return result;
    }
    
    
    /**
     * XML date factory for the instance, set by the constructor and created again by getDateMaker
     * when that failed.
     */
    private DatatypeFactory xmlDateMaker;

    /**
     * Returns the instance's factory, trying once more to create it while it is still null;
     * returns null, after logging, if that attempt also fails.
     */
    private static DatatypeFactory getDateMaker( ) {
        VciJaxbUtil vju = getInstance();
        if (vju.xmlDateMaker == null) {
            try {
                vju.xmlDateMaker = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException ex) {
                LOG.warn("Trouble making instance of DatatypeFactory.", ex);
            }
        }
        return vju.xmlDateMaker;
    }
 
    /**
     * One calendar reused for every conversion, guarded by synchronizing on itself in
     * getXmlGregorianFor.
     */
    private GregorianCalendar gregCalendar = new GregorianCalendar();
    
    /**
     * Converts a Date by loading it into the shared calendar and building an XMLGregorianCalendar
     * from it. Both steps run under one lock so a concurrent call cannot reset the time in
     * between. Returns null when no DatatypeFactory is available.
     */
    static XMLGregorianCalendar getXmlGregorianFor(Date normalDate) {
        DatatypeFactory dateMaker = getDateMaker();
        if (dateMaker != null) {
            VciJaxbUtil vju = getInstance();
            synchronized (vju.gregCalendar) {
                vju.gregCalendar.setTime(normalDate);
                return dateMaker.newXMLGregorianCalendar(vju.gregCalendar);
            }
        } else {
            return null;
        }
    }
    
}
