/*
 * Reads a Vex2Opt XML document and turns each SimpleResource in it into an EVLA Resource with a
 * WIDAR backend. read parses the document and hands each resource to configureResource.
 * configureResource sets the receiver band and picks one of four baseband layouts: two 8-bit, four
 * 3-bit, or a mix of both. The layout method fills in missing basebands, settles each baseband's
 * center, tunes the antenna electronics, then attaches WIDAR subbands and checks the tuning and
 * the baseline board pair counts. Problems are collected as strings, and a resource is kept only
 * if configuring it added none. The per-resource fields below are shared by all helpers, so they
 * hold meaningful values only while configureResource runs.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.Vdif;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandVisitor;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.vex2opt.EightAndThreeBit;
import edu.lorvero.sss.vex2opt.EightBit;
import edu.lorvero.sss.vex2opt.EightBitBaseband;
import edu.lorvero.sss.vex2opt.PolarizationProduct;
import edu.lorvero.sss.vex2opt.SimpleResource;
import edu.lorvero.sss.vex2opt.Subband;
import edu.lorvero.sss.vex2opt.ThreeAndEightBit;
import edu.lorvero.sss.vex2opt.ThreeBit;
import edu.lorvero.sss.vex2opt.ThreeBitBaseband;
import edu.lorvero.sss.vex2opt.Vex2Opt;
import edu.lorvero.sss.vex2opt.Vex2OptUtil;

import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the results of the last read between calls; each read clears them first.
 */
class Vex2OptXmlReader extends Vex2OptReader {

    private static final Logger LOG = LoggerFactory.getLogger(Vex2OptXmlReader.class);

    /**
     * Holds only resources whose configuration added no error.
     */
    private List<Resource> goodResources = new ArrayList<Resource>();
    /**
     * Collects messages from parsing and from every resource of one read.
     */
    private List<String> errors = new ArrayList<String>();
    /**
     * Stays -1 until a document has been parsed.
     */
    private int versionRead = -1;

    /**
     * Set per resource by configureResource; makeSubband reads it to decide on VDIF threads.
     */
    private boolean arraySumming;
    /**
     * Integration time of the current resource; makeSubband copies it into each subband's product
     * group.
     */
    private TimeDuration tInt;
    /**
     * This field and the next are taken from the current Resource by initResource and used by the
     * tuning and subband steps.
     */
    private EvlaAntennaElectronics antElec;
    private EvlaWidarConfiguration widar;
    /**
     * The resource being configured; its name and band code appear in errors and pick the P-band
     * rules.
     */
    private SimpleResource currentVexResource;
    // maps baseband names (A0/C0, B0/D0, ...) to their widar subband objects
    private Map<String, List<WidarSubband>> wsbMap;

    private void reset() {
        fetchResourceList().clear();
        fetchErrorList().clear();
        setVersionRead(-1);
    }

    @Override
    public int getVersionRead() {
        return versionRead;
    }
    private void setVersionRead(int v) {
        versionRead = v;
    }

    private List<Resource> fetchResourceList() {
        return goodResources;
    }

    private List<String> fetchErrorList() {
        return errors;
    }

    @Override
    List<Resource> getResources() {
        // Returns a new list, so a caller changing it leaves the reader's results untouched.
        return new ArrayList<Resource>(fetchResourceList());
    }
    @Override
    List<String> getErrors() {
        return new ArrayList<String>(fetchErrorList());
    }
    @Override
    boolean foundError() {
        return (!fetchErrorList().isEmpty());
    }

    @Override
    boolean read(Reader in) {
        // Clears the previous read's lists, so results never mix across reads.
        reset();
        SimpleResource simpleResource = null;
        Resource resource = null;
        Vex2Opt root = xmlToObject(in);
        // xmlToObject has already recorded why parsing failed.
        if (root == null) {
            return false;
        }
        setVersionRead(root.getVersion());
        for (Iterator sIter = root.getResource().iterator(); sIter.hasNext(); ) {
            simpleResource = (SimpleResource) sIter.next();
            try {
                // An IllegalArgumentException, such as the span check in deduceBasebandCenter,
                // costs only this resource; any other exception leaves read.
                resource = configureResource(simpleResource);
            }
            catch (IllegalArgumentException ex) {
                fetchErrorList().add(ex.getMessage());
                resource = null;
            }
            if (resource != null) {
                fetchResourceList().add(resource);
            }
        }
        // False whenever any error was recorded, even though resources without errors are still
        // kept in the list.
        return (fetchErrorList().isEmpty());
    }

    private Vex2Opt xmlToObject(Reader source) {
        Vex2Opt root = null;
        Vex2OptUtil vexUtil = null;

        // A failure to get the utility is recorded, and root stays null, so read returns false.
        try {
            vexUtil = Vex2OptUtil.getInstance();
        }
        catch (Exception ex) {
            fetchErrorList().add("Could not create Vex2OptUtil.  Msg = " + ex.getMessage());
            LOG.error("Could not create Vex2OptUtil.  Msg = {}", ex);
        }

        if (vexUtil != null) {
            try {
                root = vexUtil.readFrom(source);
            }
            catch (Exception ex) {
                String msg = null;
                // Walks the cause chain to the first throwable that has a message; if none has
                // one, msg stays null.
                for (Throwable t = ex;
                     t != null && (msg = t.getMessage()) == null;
                     t = t.getCause());
                fetchErrorList().add("Problem converting XML to object.  Msg = " + msg);
                LOG.error("Problem converting XML to object.  Msg = {}", ex);
            }
        }

        return root;
    }

    private Resource configureResource(SimpleResource sr) {
        this.currentVexResource = sr;
        // Any error added after this count marks the resource as failed at the return below.
        int errorCount = fetchErrorList().size();

        // A fresh map per resource, so subbands of an earlier resource never reach this one.
        wsbMap = new HashMap<String, List<WidarSubband>>();
        
        // Must run first: it sets widar and antElec, which every later step uses.
        Resource resource = initResource(sr.getName(), sr.getBand());
        arraySumming = sr.isArraySumming();
        Double seconds = sr.getTInt();   // null --> use default
        if (seconds == null) {
            seconds = 1.0d;
        }
        // Set before the layout methods because makeSubband copies it; a missing value gives a
        // 1-second duration.
        tInt = new TimeDuration(BigDecimal.valueOf(seconds), TimeUnits.SECOND);

        // Only the first layout present, in this order, is used.
        if (sr.getEightBit() != null) {
            twoByEight(sr.getEightBit());
        }
        else if (sr.getThreeBit() != null) {
            fourByThree(sr.getThreeBit());
        }
        else if (sr.getEightAndThreeBit() != null) {
            eightAndThree(sr.getEightAndThreeBit());
        }
        else if (sr.getThreeAndEightBit() != null) {
            threeAndEight(sr.getThreeAndEightBit());
        }
        else {
            // The resource is dropped, but the allocation check below still runs on the empty
            // backend.
            fetchErrorList().add("Resource '" + sr.getName() + "' had no child elements. Skipping.");
        }

        // Runs after the layout method has attached all subbands, so it sees the whole allocation.
        testBlbpAllocation();

        // Clears the per-resource state once the resource is finished.
        tInt = null;
        antElec = null;
        widar = null;
        wsbMap = null;
        currentVexResource = null;

        return (fetchErrorList().size() > errorCount) ? null : resource;
    }

    /**
     * Creates the Resource, stores its WIDAR backend and antenna electronics in fields, and looks
     * up the band with "EVLA_" in front of the code.
     */
    private Resource initResource(String name, String bandCode) {
	Resource resource = new Resource(name);
        resource.setTelescope(TelescopeType.EVLA);
        widar = (EvlaWidarConfiguration) resource.getBackend(CorrelatorName.WIDAR);
        antElec = (EvlaAntennaElectronics) resource.getAntennaElectronics();
        ReceiverBand band = ReceiverBand.fromString("EVLA_" + bandCode);
        if (band == null) {
            // An unknown band is recorded and the electronics stay unconfigured; the rest still
            // runs, but the resource will be dropped.
            fetchErrorList()
                .add("Resource '" + currentVexResource.getName() + "': could not find receiver band '" + bandCode + "'.");
        }
        else {
            // Configure the band first so that the frequency
            // tuning/limiting logic is in place.
            antElec.configureFor(band);
        }
            
        return resource;
    }

    /**
     * Builds a filled-in 8-bit baseband with no subbands set, copying bb's center; in P band the
     * center is 0.512 GHz whatever bb holds.
     */
    private EightBitBaseband similarTo(EightBitBaseband bb) {
        EightBitBaseband newBaseband = new EightBitBaseband();

        newBaseband.setCenterGHz(bb.getCenterGHz());
        if ("P".equals(currentVexResource.getBand())) {  // 4P
            newBaseband.setCenterGHz(0.512d);
        }

        return newBaseband;
    }
    /**
     * Builds a filled-in 3-bit baseband from up to three others; unlike the 8-bit form there is no
     * P-band override.
     */
    private ThreeBitBaseband similarTo(ThreeBitBaseband bb, ThreeBitBaseband bb2, ThreeBitBaseband bb3) {
        ThreeBitBaseband newBaseband = new ThreeBitBaseband();

        // Takes the first non-null center in argument order, or none if no baseband has one.
        newBaseband.setCenterGHz((bb != null && bb.getCenterGHz() != null) ? bb.getCenterGHz()
                        : (bb2 != null && bb2.getCenterGHz() != null) ? bb2.getCenterGHz()
                                        : (bb3 != null) ? bb3.getCenterGHz() : null);

        return newBaseband;
    }

    /**
     * Fills in the 8-bit baseband of a mixed layout from its two 3-bit neighbours.
     */
    private EightBitBaseband similarTo(ThreeBitBaseband bb, ThreeBitBaseband bb2) {
        EightBitBaseband newBaseband = new EightBitBaseband();

        // If bb has no center, bb2's is taken. That may be null, or bb2 may be missing, in which
        // case the center is taken later from a baseband with subbands.
        newBaseband.setCenterGHz((bb != null && bb.getCenterGHz() != null) ? bb.getCenterGHz()
                        : (bb2 != null) ? bb2.getCenterGHz() : null);

        return newBaseband;
    }
    /**
     * Fills in a 3-bit baseband of a mixed layout, preferring its 3-bit partner's center over the
     * 8-bit one's.
     */
    private ThreeBitBaseband similarTo(ThreeBitBaseband bb, EightBitBaseband bb2) {
        ThreeBitBaseband newBaseband = new ThreeBitBaseband();

        newBaseband.setCenterGHz((bb != null && bb.getCenterGHz() != null) ? bb.getCenterGHz()
                        : (bb2 != null) ? bb2.getCenterGHz() : null);

        return newBaseband;
    }

    /** The first of the given baseband centers that is known, or null if none is. */
    private static Double firstCenter(Double... centers) {
        for (Double center : centers) {
            if (center != null) {
                return center;
            }
        }
        return null;
    }

    /**
     * Configures the layout with two 8-bit basebands, A0/C0 and B0/D0.
     */
    private void twoByEight(EightBit bbRoot) {
        String[] bbNames = new String[] { "A0/C0", "B0/D0" };

        // Inference runs before the missing test, so a baseband with one subband and no center
        // gets a center and then counts as present.
        tryToInferMissingCenterFrequency(bbRoot.getA0C0());
        tryToInferMissingCenterFrequency(bbRoot.getB0D0());

        // A0/C0 is filled first from B0/D0; B0/D0 is then filled from A0/C0, which may itself be
        // filled in.
        if (isBasebandMissing(bbRoot.getA0C0())) {
            bbRoot.setA0C0(similarTo(bbRoot.getB0D0()));
        }
        if (isBasebandMissing(bbRoot.getB0D0())) {
            bbRoot.setB0D0(similarTo(bbRoot.getA0C0()));
        }

        EightBitBaseband[] bbList = new EightBitBaseband[] 
            { bbRoot.getA0C0(), bbRoot.getB0D0() };
        // Centers are index-aligned with bbNames and bbList.
        Double[] bbCenters = new Double[ bbNames.length ];
        for (int i = 0; i < bbNames.length; i++) {
            EightBitBaseband bb = bbList[i];
            // makeSubbands must come before deduceBasebandCenter, which reads the subbands back
            // from wsbMap.
            makeSubbands(bbNames[i], bb.getSubband());
            bbCenters[i] = bb.getCenterGHz();  // might be null
            if (bbCenters[i] == null) {
                bbCenters[i] = deduceBasebandCenter(wsbMap.get(bbNames[i]));
            }
        }
        // A filled-in baseband with no center takes its partner's deduced center.
        bbCenters[0] = firstCenter(bbCenters[0], bbCenters[1]);
        bbCenters[1] = firstCenter(bbCenters[1], bbCenters[0]);
        Frequency ac0 = new Frequency(BigDecimal.valueOf(bbCenters[0]));
        Frequency bd0 = new Frequency(BigDecimal.valueOf(bbCenters[1]));
        // Tuning comes before the subbands are attached, so addSubbandsToBaseband checks each
        // subband against the tuned baseband.
        antElec.tuneTo(ac0, bd0);
        // Null arguments mark basebands this layout does not use.
        testTuning(ac0, null, null, bd0, null, null);
        for (int i = 0; i < bbNames.length; i++) {
            addSubbandsToBaseband(widar.getWidarBaseband(bbNames[i]), wsbMap.get(bbNames[i]));
        }

    }

    /**
     * Configures the layout with four 3-bit basebands.
     */
    private void fourByThree(ThreeBit bbRoot) {
        String[] bbNames = new String[] { "A1/C1", "A2/C2", "B1/D1", "B2/D2" };

        tryToInferMissingCenterFrequency(bbRoot.getA1C1());
        tryToInferMissingCenterFrequency(bbRoot.getA2C2());
        tryToInferMissingCenterFrequency(bbRoot.getB1D1());
        tryToInferMissingCenterFrequency(bbRoot.getB2D2());

        // Each fill sees basebands filled by the steps before it; for example, a filled A1/C1 with
        // a center can seed A2/C2.
        if (isBasebandMissing(bbRoot.getA1C1())) {
            bbRoot.setA1C1(similarTo(bbRoot.getA2C2(), bbRoot.getB1D1(), bbRoot.getB2D2()));
        }
        if (isBasebandMissing(bbRoot.getA2C2())) {
            bbRoot.setA2C2(similarTo(bbRoot.getA1C1(), bbRoot.getB1D1(), bbRoot.getB2D2()));
        }
        if (isBasebandMissing(bbRoot.getB1D1())) {
            bbRoot.setB1D1(similarTo(bbRoot.getB2D2(), bbRoot.getA1C1(), bbRoot.getA2C2()));
        }
        if (isBasebandMissing(bbRoot.getB2D2())) {
            bbRoot.setB2D2(similarTo(bbRoot.getB1D1(), bbRoot.getA1C1(), bbRoot.getA2C2()));
        }
        
        ThreeBitBaseband[] bbList = new ThreeBitBaseband[]
            { bbRoot.getA1C1(), bbRoot.getA2C2(), bbRoot.getB1D1(), bbRoot.getB2D2() };
        Double[] bbCenters = new Double[ bbNames.length ];
        for (int i = 0; i < bbNames.length; i++) {
            ThreeBitBaseband bb = bbList[i];
            makeSubbands(bbNames[i], bb.getSubband());
            bbCenters[i] = bb.getCenterGHz();  // might be null
            if (bbCenters[i] == null) {
                bbCenters[i] = deduceBasebandCenter(wsbMap.get(bbNames[i]));
            }
        }
        // A filled-in baseband with no center takes a deduced center, in the order of similarTo.
        bbCenters[0] = firstCenter(bbCenters[0], bbCenters[1], bbCenters[2], bbCenters[3]);
        bbCenters[1] = firstCenter(bbCenters[1], bbCenters[0], bbCenters[2], bbCenters[3]);
        // The B pair looks to its partner first, then to the A basebands.
        bbCenters[2] = firstCenter(bbCenters[2], bbCenters[3], bbCenters[0], bbCenters[1]);
        bbCenters[3] = firstCenter(bbCenters[3], bbCenters[2], bbCenters[0], bbCenters[1]);
        Frequency ac1 = new Frequency(BigDecimal.valueOf(bbCenters[0]));
        Frequency ac2 = new Frequency(BigDecimal.valueOf(bbCenters[1]));
        Frequency bd1 = new Frequency(BigDecimal.valueOf(bbCenters[2]));
        Frequency bd2 = new Frequency(BigDecimal.valueOf(bbCenters[3]));
        antElec.tuneTo(ac1, ac2, bd1, bd2);
        testTuning(null, ac1, ac2, null, bd1, bd2);
        for (String bbName : bbNames) {
            addSubbandsToBaseband(widar.getWidarBaseband(bbName), wsbMap.get(bbName));
        }

    }

    /**
     * Configures the mixed layout with 8-bit A0/C0 and 3-bit B1/D1 and B2/D2.
     */
    private void eightAndThree(EightAndThreeBit bbRoot) {
        String name8Bit = "A0/C0";  // make sure this one is 8 bit
        String name3Bit1 = "B1/D1";
        String name3Bit2 = "B2/D2";

        tryToInferMissingCenterFrequency(bbRoot.getA0C0());
        tryToInferMissingCenterFrequency(bbRoot.getB1D1());
        tryToInferMissingCenterFrequency(bbRoot.getB2D2());

        if (isBasebandMissing(bbRoot.getA0C0())) {
            bbRoot.setA0C0(similarTo(bbRoot.getB1D1(), bbRoot.getB2D2()));
        }
        if (isBasebandMissing(bbRoot.getB1D1())) {
            bbRoot.setB1D1(similarTo(bbRoot.getB2D2(), bbRoot.getA0C0()));
        }
        if (isBasebandMissing(bbRoot.getB2D2())) {
            bbRoot.setB2D2(similarTo(bbRoot.getB1D1(), bbRoot.getA0C0()));
        }

        EightBitBaseband vexA0C0 = bbRoot.getA0C0();
        ThreeBitBaseband vexB1D1 = bbRoot.getB1D1();
        ThreeBitBaseband vexB2D2 = bbRoot.getB2D2();
        makeSubbands(name8Bit, vexA0C0.getSubband());
        makeSubbands(name3Bit1, vexB1D1.getSubband());
        makeSubbands(name3Bit2, vexB2D2.getSubband());

        Double centerAC = vexA0C0.getCenterGHz(); 
        Double centerBD1 = vexB1D1.getCenterGHz(); 
        Double centerBD2 = vexB2D2.getCenterGHz(); 
        if (centerAC == null) {
            centerAC = deduceBasebandCenter(wsbMap.get(name8Bit));
        }
        if (centerBD1 == null) {
            centerBD1 = deduceBasebandCenter(wsbMap.get(name3Bit1));
        }
        if (centerBD2 == null) {
            centerBD2 = deduceBasebandCenter(wsbMap.get(name3Bit2));
        }
        // A filled-in baseband with no center takes a deduced center, in the order of similarTo.
        centerBD1 = firstCenter(centerBD1, centerBD2, centerAC);
        centerBD2 = firstCenter(centerBD2, centerBD1, centerAC);
        centerAC = firstCenter(centerAC, centerBD1);
        Frequency ac0 = new Frequency(BigDecimal.valueOf(centerAC));
        Frequency bd1 = new Frequency(BigDecimal.valueOf(centerBD1));
        Frequency bd2 = new Frequency(BigDecimal.valueOf(centerBD2));
        // The 3-bit centers come first here and the 8-bit one last, with true as the flag;
        // threeAndEight passes false.
        antElec.tuneTo(bd1, bd2, ac0, true);

        testTuning(ac0, null, null, null, bd1, bd2);

        addSubbandsToBaseband(widar.getWidarBaseband("A0/C0"), wsbMap.get(name8Bit));
        addSubbandsToBaseband(widar.getWidarBaseband("B1/D1"), wsbMap.get(name3Bit1));
        addSubbandsToBaseband(widar.getWidarBaseband("B2/D2"), wsbMap.get(name3Bit2));

    }

    /**
     * Configures the mixed layout with 3-bit A1/C1 and A2/C2 and 8-bit B0/D0.
     */
    private void threeAndEight(ThreeAndEightBit bbRoot) {
        String name3Bit1 = "A1/C1";
        String name3Bit2 = "A2/C2";
        String name8Bit = "B0/D0"; // make sure this one is 8 bit

        tryToInferMissingCenterFrequency(bbRoot.getA1C1());
        tryToInferMissingCenterFrequency(bbRoot.getA2C2());
        tryToInferMissingCenterFrequency(bbRoot.getB0D0());

        if (isBasebandMissing(bbRoot.getA1C1())) {
            bbRoot.setA1C1(similarTo(bbRoot.getA2C2(), bbRoot.getB0D0()));
        }
        if (isBasebandMissing(bbRoot.getA2C2())) {
            bbRoot.setA2C2(similarTo(bbRoot.getA1C1(), bbRoot.getB0D0()));
        }
        if (isBasebandMissing(bbRoot.getB0D0())) {
            bbRoot.setB0D0(similarTo(bbRoot.getA1C1(), bbRoot.getA2C2()));
        }

        ThreeBitBaseband vexA1C1 = bbRoot.getA1C1();
        ThreeBitBaseband vexA2C2 = bbRoot.getA2C2();
        EightBitBaseband vexB0D0 = bbRoot.getB0D0();
        makeSubbands(name3Bit1, vexA1C1.getSubband());
        makeSubbands(name3Bit2, vexA2C2.getSubband());
        makeSubbands(name8Bit, vexB0D0.getSubband());

        Double centerAC1 = vexA1C1.getCenterGHz(); 
        Double centerAC2 = vexA2C2.getCenterGHz(); 
        Double centerBD = vexB0D0.getCenterGHz(); 
        if (centerAC1 == null) {
            centerAC1 = deduceBasebandCenter(wsbMap.get(name3Bit1));
        }
        if (centerAC2 == null) {
            centerAC2 = deduceBasebandCenter(wsbMap.get(name3Bit2));
        }
        if (centerBD == null) {
            centerBD = deduceBasebandCenter(wsbMap.get(name8Bit));
        }
        // A filled-in baseband with no center takes a deduced center, in the order of similarTo.
        centerAC1 = firstCenter(centerAC1, centerAC2, centerBD);
        centerAC2 = firstCenter(centerAC2, centerAC1, centerBD);
        // A0/C0-side centers are settled first, so B0/D0 can take A1/C1's final center.
        centerBD = firstCenter(centerBD, centerAC1);

        Frequency ac1 = new Frequency(BigDecimal.valueOf(centerAC1));
        Frequency ac2 = new Frequency(BigDecimal.valueOf(centerAC2));
        Frequency bd0 = new Frequency(BigDecimal.valueOf(centerBD));
        antElec.tuneTo(ac1, ac2, bd0, false);

        testTuning(null, ac1, ac2, bd0, null, null);

        addSubbandsToBaseband(widar.getWidarBaseband("A1/C1"), wsbMap.get(name3Bit1));
        addSubbandsToBaseband(widar.getWidarBaseband("A2/C2"), wsbMap.get(name3Bit2));
        addSubbandsToBaseband(widar.getWidarBaseband("B0/D0"), wsbMap.get(name8Bit));
    }

    /**
     * Sets a center for a baseband with exactly one subband and no center or a zero center; other
     * basebands are left as they are.
     */
    private void tryToInferMissingCenterFrequency(EightBitBaseband bb) {
        if (bb == null) {
            return;
        }
        if (bb.getCenterGHz() == null || bb.getCenterGHz() == 0 ) {
            if (bb.getSubband().size() == 1) {
                Subband subband = bb.getSubband().get(0);
                double centerFreq = subband.getCenterGHz();
                if ("P".equals(currentVexResource.getBand())) {  // 4P
                    // P band ignores the subband's center: a 64 MHz subband gives 0.512 + 0.032 +
                    // 0.004 = 0.548 GHz.
                    centerFreq = 512d/1000 + subband.getBwMHz()/2d/1000 + 4d/1000;
                }
                else {
                    // Example: a subband at 5.0 GHz, 128 MHz wide, gives 5.0 + 128/2/1000 = 5.064
                    // GHz.
                    centerFreq = centerFreq + subband.getBwMHz()/2d/1000;
                }
                bb.setCenterGHz(centerFreq);
            }
        }
    }
    /**
     * Same inference for 3-bit basebands, with no P-band branch.
     */
    private void tryToInferMissingCenterFrequency(ThreeBitBaseband bb) {
        if (bb == null) {
            return;
        }
        if (bb.getCenterGHz() == null || bb.getCenterGHz() == 0 ) {
            if (bb.getSubband().size() == 1) {
                Subband subband = bb.getSubband().get(0);
                bb.setCenterGHz(subband.getCenterGHz() + subband.getBwMHz()/2d/1000);
            }
        }
    }

    /**
     * A baseband with two or more subbands is never missing, since its center can be deduced;
     * otherwise it is missing when absent or when it has no center.
     */
    private boolean isBasebandMissing(EightBitBaseband a0C0) {
        if (a0C0 != null && a0C0.getSubband().size() > 1) {
            return false;
        }
        return (a0C0 == null || a0C0.getCenterGHz() == null);
    }
    private boolean isBasebandMissing(ThreeBitBaseband a0C0) {
        if (a0C0 != null && a0C0.getSubband().size() > 1) {
            return false;
        }
        return (a0C0 == null || a0C0.getCenterGHz() == null);
    }

    /**
     * Shifts bbCenter in place, so the caller's Frequency is the result.
     */
    private void deduceBasebandCenterPBand(Frequency bbCenter, Frequency subbandBW) {
        // Moves the center above 512 MHz in steps of twice the subband
        // width, then aligns it to half a subband width.

        FrequencyUnits units = FrequencyUnits.MEGAHERTZ;
        double basebandCenter = 512d;
        // Example: a 400 MHz center with 64 MHz subbands gives diff = -112; one step of 128 MHz
        // makes it 528 MHz with diff = 16.
        double diff = bbCenter.toUnits(units).doubleValue() - basebandCenter;
        Frequency twiceBW = subbandBW.clone().multiplyBy("2");

        // The caller passes only centers below 512 MHz, so this loop always runs at least once; a
        // diff of exactly zero still steps.
        while (diff <= 0) {
            bbCenter.add(twiceBW);
            diff = bbCenter.toUnits(units).doubleValue() - basebandCenter;
        }

        // This is half the subband width in whole MHz. A subband narrower than 2 MHz gives zero
        // here, and then no alignment is made.
        int subbandWidth = subbandBW.toUnits(units).intValue() / 2;
        // Continuing the example, half width 32 and 16 % 32 = 16, so the center moves to 560 MHz;
        // a 512 MHz start would reach 640 MHz and 128 % 32 = 0 leaves it there.
        int remainder = (subbandWidth == 0) ? 0 : ((int) diff) % subbandWidth;
        if (remainder != 0) {
            // shift up by half a subband width
            bbCenter.add(new Frequency(new BigDecimal(subbandWidth), units));
        }
    }

    /**
     * Works out a baseband center from its subbands when the VEX gives none. The span of all
     * subbands must fit within 1 GHz. The center is then moved so that no subband crosses a 128
     * MHz boundary, measured from the baseband's lower edge. The result is in GHz, or null
     * when there are no subbands to work from, as in a filled-in baseband.
     */
    private Double deduceBasebandCenter(List<WidarSubband> subbands) {
        if (subbands.isEmpty()) {
            return null;
        }
        FrequencySpectrum spectrum = new FrequencySpectrum();
        // Each bandwidth is compared with the first subband's; one difference clears the flag.
        boolean uniformWidth = true;
        Frequency subbandBW = null;
        for (WidarSubband subband : subbands) {
            spectrum.addCoveredRange(subband.getFrequencyRange());
            if (subbandBW == null) {
                    subbandBW = subband.getBandwidth();
            }
            else {
                if (!subbandBW.equals(subband.getBandwidth())) {
                    uniformWidth = false;
                }
            }
        }
        FrequencyRange span = spectrum.getSpan();
        // A span wider than 1 GHz throws instead of adding to the error list. read() records it
        // as an error of this resource only.
        if (span.getWidth().compareTo(new Frequency(BigDecimal.ONE)) > 0) {
                throw new IllegalArgumentException(
                        String.format("Resource '%s': the given subbands exceed the supported 1 GHz range",
                                        currentVexResource.getName()));
        }

        // The starting center is the middle of the span from the lowest subband edge to the
        // highest.
        Frequency bbCenter = span.getCenterFrequency();

        double basebandCenter = 512d;
        double diff = bbCenter.toUnits(FrequencyUnits.MEGAHERTZ).doubleValue() - basebandCenter;
        // The P-band stepping applies only to a center below 512 MHz with subbands all of one
        // width.
        if (diff < 0 && uniformWidth && "P".equals(currentVexResource.getBand()) && subbandBW != null) {
            deduceBasebandCenterPBand(bbCenter, subbandBW);
        }
        else {  // non-P-band, non-uniform subband widths, or a center above 512 MHz
            // The center minus 512 MHz, the lower edge of a 1024 MHz window around the center;
            // e.g. a 3000 MHz center gives 2488 MHz.
            Frequency lowerEdge = new Frequency(new BigDecimal(diff), FrequencyUnits.MEGAHERTZ);
            Frequency f128MHz = new Frequency("128", FrequencyUnits.MEGAHERTZ);

            // For every subband that crosses a 128 MHz boundary, collect the
            // shifts of the center (up or down) that would clear that boundary.
            SortedSet<Frequency> remedies = new TreeSet<Frequency>();
            for (WidarSubband subband : subbands) {
                // The subband's lower edge measured from lowerEdge.
                Frequency simplifiedSubbandLowerEdge =
                        subband.getCentralFrequency().clone()
                                .subtract(lowerEdge)
                                .subtract(subband.getBandwidth().clone().divideBy("2"));
                // The remainder modulo 128 MHz gives where the subband's lower edge sits inside
                // its 128 MHz slot.
                Frequency lowerEdgeDistanceToBoundary = new Frequency(
                                simplifiedSubbandLowerEdge.toUnits(FrequencyUnits.MEGAHERTZ)
                                        .divideAndRemainder(f128MHz.toUnits(FrequencyUnits.MEGAHERTZ))[1],
                                                FrequencyUnits.MEGAHERTZ);

                Frequency upperEdgeLocation =
                        lowerEdgeDistanceToBoundary.clone().add(subband.getBandwidth());
                // A crossing shows as an upper edge past 128 MHz within the slot.
                if (upperEdgeLocation.compareTo(f128MHz) > 0) {
                    // need to shift this to avoid a problem
                    Frequency upperRemedy = upperEdgeLocation.subtract(f128MHz);
                    remedies.add(upperRemedy);
                    // the alternative shift in the opposite direction
                    Frequency negative = subband.getBandwidth().clone()
                                                    .subtract(upperRemedy);
                    negative.setAllowNegativeValues(true);
                    negative.negate();
                    remedies.add(negative);
                }
            }
            if (!remedies.isEmpty()) {
                // Example: offset 100 MHz, width 64 MHz gives upper edge 164, remedies +36 and
                // -28; 36 > 28, so the center moves down 28 MHz. A tie moves it up.
                Frequency largestPositiveRemedy = remedies.last();
                Frequency largestNegativeRemedy = remedies.first();       
                largestNegativeRemedy.negate();
                if (largestPositiveRemedy.compareTo(largestNegativeRemedy) <= 0) {
                    bbCenter.add(largestPositiveRemedy);
                }
                else {
                    bbCenter.subtract(largestNegativeRemedy);
                }

            }
        }

        // The result is in GHz, matching the Vex2Opt centers.
        return bbCenter.toUnits(FrequencyUnits.GIGAHERTZ).doubleValue();
    }

    /**
     * Converts one baseband's Vex2Opt subbands and stores them under its name, replacing any
     * earlier list.
     */
    private void makeSubbands(String bbName, List<Subband> vexSubbands) {
        ArrayList<WidarSubband> wsbList = new ArrayList<WidarSubband>();
        for (Subband vexSubband : vexSubbands) {
            wsbList.add(makeSubband(vexSubband));
        }
        wsbMap.put(bbName, wsbList);
    }

    private WidarSubband makeSubband(Subband vexSubband) {
        WidarSubband wsb = new WidarSubband();

        // The bandwidth is read in MHz; the center is read as GHz.
        wsb.setBandwidth(new Frequency(BigDecimal.valueOf(vexSubband.getBwMHz()), FrequencyUnits.MEGAHERTZ));
	wsb.setCentralProxiedFrequency(new Frequency(BigDecimal.valueOf(vexSubband.getCenterGHz())));

        WidarCorrelationProductGroup cpg = 
            (WidarCorrelationProductGroup) wsb.getCorrelationProductGroups().get(0);
        cpg.setTotalIntegrationTime(tInt);
        // The requested count, later compared with what the baseband and the allocation give.
        cpg.setBlbpCount(vexSubband.getBlbps());
        setProducts(cpg, vexSubband.getProducts());
        // With array summing each subband gets a VDIF block; a thread id is set only when the VEX
        // gives one.
        if (arraySumming) {
            Vdif vdif = wsb.overrideDefaultSummedArray(true).getVdif();
	    Integer id = vexSubband.getVdifThreadA();
	    if (id != null) {
                vdif.setAThread(id);
	    }
	    id = vexSubband.getVdifThreadB();
	    if (id != null) {
                vdif.setBThread(id);
	    }
        }
        
        return wsb;
    }

    private void setProducts(CorrelationProductGroup cpg, PolarizationProduct pp) {
        // need to translate between VEX conventions and SSS/OPT model conventions.
        // low bands use linear polarization products
        String currBandStr = currentVexResource.getBand();  // 4P
        // True when the band code is any substring of "4P", such as "4" or "P".
        boolean lowBand = "4P".contains(currBandStr);

        // The low bands turn off the circular default, so their linear products are accepted.
        if (lowBand) {
            if (cpg instanceof WidarCorrelationProductGroup) {
                WidarCorrelationProductGroup wcpg = (WidarCorrelationProductGroup) cpg;
                wcpg.setCircularPolarizationDefault(false);
            }
        }        

        // Example: FULL gives XX, XY, YX, YY on a low band and LL, LR, RL, RR otherwise; DUAL
        // gives the two parallel hands.
        switch (pp) {
        case FULL:
            cpg.addPolarizationProduct(lowBand ? StokesParameter.XX : StokesParameter.LL);
            cpg.addPolarizationProduct(lowBand ? StokesParameter.XY : StokesParameter.LR);
            cpg.addPolarizationProduct(lowBand ? StokesParameter.YX : StokesParameter.RL);
            cpg.addPolarizationProduct(lowBand ? StokesParameter.YY : StokesParameter.RR);
            break;
        case DUAL:
            cpg.addPolarizationProduct(lowBand ? StokesParameter.XX : StokesParameter.LL);
            cpg.addPolarizationProduct(lowBand ? StokesParameter.YY : StokesParameter.RR);
            break;
        default:
            // Other products must match a StokesParameter name; a miss is recorded as an error.
            StokesParameter product = StokesParameter.fromString(pp.name());
            if (product == null) {
                fetchErrorList()
                    .add("Resource '" + currentVexResource.getName()
                         + "': could not find StokesParameter '"
                         + pp.name() + "'.");
            }
            else {
                cpg.addPolarizationProduct(product);
            }
            break;
        }
    }

    /**
     * Attaches each subband and records an error when adding it moves its center or changes its
     * board pair count.
     */
    private void addSubbandsToBaseband(WidarBaseband bb, List<WidarSubband> subbands) {
        int blbpBefore,  blbpAfter;
        Frequency before, after;
        double diff;
        final double ERR = 1.e-5;
        for (WidarSubband wsb : subbands) {
            // Both values are read before adding, since addSubband may change them.
            blbpBefore = wsb.getBlbpCount();
            before = wsb.getProxiedRange().getCenterFrequency();
            bb.addSubband(wsb);
            after = wsb.getProxiedRange().getCenterFrequency();
            diff = Math.abs(after.toStandardUnits().doubleValue() -
                            before.toStandardUnits().doubleValue());
            // A move of 1e-5 or more in Frequency's standard units counts as a change.
            if (diff >= ERR) {
                // Retry with the stage 2 mixer
                bb.removeSubband(wsb);
                // The requested center is restored before the retry, since the first add changed
                // it.
                wsb.setCentralProxiedFrequency(before);
                wsb.setUseStage2Mixer(true);
                bb.addSubband(wsb);
                after = wsb.getProxiedRange().getCenterFrequency();
            }
            diff = Math.abs(after.toStandardUnits().doubleValue() -
                            before.toStandardUnits().doubleValue());
            // Still moved after the stage 2 retry, or moved with no retry needed; either way it is
            // an error.
            if (diff >= ERR) {
                StringBuilder msg = new StringBuilder("Resource '");
                msg.append(currentVexResource.getName());
                msg.append("', baseband ").append(bb.getName());
                msg.append(": subband center moved from ").append(before.normalize());
                msg.append(" to ").append(after.normalize()).append('.');
                fetchErrorList().add(msg.toString());
            }
            blbpAfter = wsb.getBlbpCount();
            // A count changed by addSubband is reported, even if the center held.
            if (blbpAfter != blbpBefore) {
                StringBuilder msg = new StringBuilder("Resource '");
                msg.append(currentVexResource.getName());
                msg.append("', baseband ").append(bb.getName());
                msg.append("', subband with center=").append(wsb.getProxiedRange().getCenterFrequency().normalize());
                msg.append(": requested ").append(blbpBefore);
                msg.append(" baseline board pairs but system assigned ").append(blbpAfter);
                msg.append(" when adding this subband to the baseband.");
                fetchErrorList().add(msg.toString());
            }
        }
    }

    /**
     * Checks each baseband this layout uses; a null argument skips that baseband.
     */
    private void testTuning(Frequency ac0, Frequency ac1, Frequency ac2,
                            Frequency bd0, Frequency bd1, Frequency bd2) {
        if (ac0 != null) {
            testTuning("A0/C0", ac0);
        }
        if (ac1 != null) {
            testTuning("A1/C1", ac1);
        }
        if (ac2 != null) {
            testTuning("A2/C2", ac2);
        }

        if (bd0 != null) {
            testTuning("B0/D0", bd0);
        }
        if (bd1 != null) {
            testTuning("B1/D1", bd1);
        }
        if (bd2 != null) {
            testTuning("B2/D2", bd2);
        }
        
    }

    /**
     * Compares the baseband's tuned center with the requested one at a 1e-6 tolerance, tighter
     * than the subband check.
     */
    private void testTuning(String bbName, Frequency expectedCenter) {
        WidarBaseband bb = widar.getWidarBaseband(bbName);
        Frequency actualCenter = bb.getProxiedRange().getCenterFrequency();
        double diff = Math.abs(actualCenter.toStandardUnits().doubleValue() -
                            expectedCenter.toStandardUnits().doubleValue());
        final double ERR = 1.e-6;
        if (diff >= ERR) {
            StringBuilder msg = new StringBuilder("Resource '");
            msg.append(currentVexResource.getName());
            msg.append("', baseband ").append(bbName);
            msg.append(": attempted to tune center to ").append(expectedCenter.normalize());
            msg.append(" but system tuned it to ").append(actualCenter.normalize());
            msg.append(". This usually means that some aspect of the capabilities of the LO/IF system was violated.");
            fetchErrorList().add(msg.toString());
        }
    }

    private void testBlbpAllocation() {
        // Assigns board pairs across all subbands of the backend at once, then checks each
        // subband's result.
        final BlbpAssignments assignments = widar.getBaselineBoardPool()
                                                   .assignBlbpsAndUpdateThisPool();
        widar.host(new CorrelatorSubbandVisitor() {
            @Override
            public void visit(CorrelatorSubband sb) {
                int requested, assigned;
                WidarSubband wsb = (WidarSubband) sb;
                requested = wsb.getBlbpCount();
                assigned = assignments.getBlbpCountAssigned( wsb );
                // Each subband whose assigned count differs from its requested count adds one
                // error.
                if (assigned != requested) {
                    StringBuilder msg = new StringBuilder("Resource '");
                    msg.append(currentVexResource.getName());
                    msg.append("', baseband ").append(wsb.getBaseband().getName());
                    msg.append("', subband with center=").append(wsb.getProxiedRange().getCenterFrequency().normalize());
                    msg.append(": requested ").append(requested);
                    msg.append(" baseline board pairs but system assigned ").append(assigned);
                    msg.append(" during the allocation process.");
                    fetchErrorList().add(msg.toString());
                }
            }
            @Override
            public boolean isDone() { return false; }
        });
    }
}
