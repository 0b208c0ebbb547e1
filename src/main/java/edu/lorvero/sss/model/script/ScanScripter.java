package edu.lorvero.sss.model.script;

import static edu.lorvero.sss.model.script.ScriptUtility.ADD_INTENT;
import static edu.lorvero.sss.model.script.ScriptUtility.SCAN_DUR_EQ;
import static edu.lorvero.sss.model.script.ScriptUtility.SCAN_NUM;
import static edu.lorvero.sss.model.script.ScriptUtility.SRC_LAST;
import static edu.lorvero.sss.model.script.ScriptUtility.SUB_ARRAY;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.EphemerisTable;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.PolynomialPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.project.scan.ScanTimeSpecification;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the scripters that turn one scan of a given mode into observing-script text. The
 * ScriptHandler calls the steps here in the order of ScanProcess; a subclass overrides the steps
 * its mode writes differently, and always writes the scan's run/skip block in toScriptAfter.
 * Scripters hold no state of their own: what carries over from scan to scan lives in the State*
 * objects handed in.
 */
public abstract class ScanScripter {

    private static final Logger LOG = LoggerFactory.getLogger(ScanScripter.class);

    /**
     * Scripters without includes or imports of their own share this empty list.
     */
    private static final List<String> NONE = Collections.emptyList();

    /**
     * Writes what the scan does once source, resource and start time are set, ending with the
     * director's run/skip test.
     */
    protected abstract void toScriptAfter(ScriptDirector builder,
                                          ObservationIteratorState iterState,
                                          StateScan scriptState,
                                          StateSource sourceState,
                                          StateResource resourceState)
            throws ScheduleIteratorException;

    /**
     * Writes script lines needed ahead of the scan itself. Nothing by default.
     */
    protected void toScriptBefore(ScriptDirector builder, ObservationIteratorState iterState)
            throws ScheduleIteratorException {
        // Nothing to do for most scans.
    }

    /**
     * The convenience scripts (found in the script library) that scans of this mode call.
     */
    protected List<String> getIncludes() {
        return NONE;
    }

    /**
     * The import statements that scans of this mode need.
     */
    protected List<String> getImports() {
        return NONE;
    }

    /**
     * Writes the comment block that heads the scan: number, name and database ID (the ID ends the
     * line, where EvlaScriptReader looks for it), source, resource, approximate length and the
     * user's own comments.
     */
    void appendScanComments(ScriptDirector builder, ObservationIteratorState iterState) {
        Scan scan = iterState.getCurrentScan();
        builder.addScriptLine();
        builder.addScriptLine(SCAN_NUM, builder.getScanNumberText(), " - ", scan.getName(),
                " (", toString(), ") - DB ID ", String.valueOf(scan.getId()));

        Source source = iterState.getCurrentSource();
        Resource resource = iterState.getCurrentResource();
        builder.addScriptLine("# Source: ", (source == null) ? "[None]" : source.getName(),
                "   Resource: ", (resource == null) ? "[None]" : resource.getName());

        TimeDuration duration = iterState.getScanDuration();
        if (duration != null) {
            builder.addScriptLine("# Approx duration = ",
                    StringUtil.getInstance().formatNoScientificNotation(duration.toUnits(TimeUnits.SECOND), 0, 3),
                    "s (SI units)");
        }

        if (scan.hasComments()) {
            // Each line of a multi-line user comment gets its own '#', so none of it reaches the
            // script as code.
            for (String line : scan.getComments().split("\\r?\\n")) {
                builder.addScriptLine("# ", line);
            }
        }
        appendScanCommentsSpecific(builder, iterState);
    }

    /**
     * Mode-specific comment lines, written after the common ones. Nothing by default.
     */
    protected void appendScanCommentsSpecific(ScriptDirector builder, ObservationIteratorState iterState) {
        // Nothing to add for most scans.
    }

    /**
     * Writes the intents of the current scan: its scan intents (only when they differ from the
     * previous scan's), its Doppler intents (only when they differ from the previous scan's) and
     * the VLITE intent.
     */
    protected void appendScanIntents(ScriptDirector builder,
                                     ObservationIteratorState iterState,
                                     StateScan scriptState) throws ScheduleIteratorException {
        Scan scan = iterState.getCurrentScan();
        appendScanIntents(builder, scriptState, scan.getIntents());

        // Doppler intents: the previous scan's move aside, and only a change is written.
        scriptState.resetDopplerIntents();
        for (Map.Entry<String, DopplerSpecification> entry : scan.getDopplerSpecs().entrySet()) {
            DopplerSpecification doppler = entry.getValue();
            // Tunings whose Doppler specification is null add no intents.
            if (doppler != null) {
                for (String intent : makeDopplerIntents(entry.getKey(), doppler)) {
                    scriptState.addDopplerIntentCurrent(intent);
                }
            }
        }
        // A scan with no Doppler intents writes nothing, so the previous scan's intents are not
        // cleared from the script.
        if (!scriptState.isDopplerIntentCurrentEmpty() &&
                !scriptState.getDopplerIntentsCurrent().equals(scriptState.getDopplerIntentsPrevious())) {
            for (String intent : scriptState.getDopplerIntentsCurrent()) {
                String call = ADD_INTENT + intent + "')";
                builder.insertFunctionCall(call, call);
            }
        }

        addVLITEIntents(builder, iterState);
    }

    /**
     * Writes the ScanIntent intent for the given intents, e.g.
     * intents.addIntent('ScanIntent="CALIBRATE_PHASE,OBSERVE_TARGET"'), unless the previous scan
     * already had the same value.
     */
    void appendScanIntents(ScriptDirector builder, StateScan scanState, Set<ScanIntent> intents) {
        // The SDM names, sorted and without repeats, joined by commas.
        SortedSet<String> sdmNames = new TreeSet<>();
        // The sorted set makes the value independent of the set's order and drops repeated SDM
        // names. For example, {OBSERVE_TARGET, CALIBRATE_PHASE} gives
        // "CALIBRATE_PHASE,OBSERVE_TARGET", the same text as the other order, so no repeat call is
        // written.
        for (ScanIntent intent : intents) {
            sdmNames.add(intent.getSdmText());
        }
        String value = String.join(",", sdmNames);

        if (!value.equals(scanState.getPrevScanIntents())) {
            String call = ADD_INTENT + "ScanIntent=\"" + value + "\"')";
            builder.insertFunctionCall(call, call);
            // The previous value changes only when a line is written.
            scanState.setPrevScanIntents(value);
        }
    }

    /**
     * VLITE records commensally from the low-band feeds, which it cannot do while the scan itself
     * observes with a low-band receiver (4 or P band). The intent is written for every scan.
     */
    protected void addVLITEIntents(ScriptDirector builder, ObservationIteratorState iterState) {
        ReceiverBand band = iterState.getCurrentReceiverBand();
        boolean lowBand = ReceiverBand.EVLA_4.equals(band) || ReceiverBand.EVLA_P.equals(band);
        // Unlike the other intents, this one is written for every scan, whatever the previous scan
        // had.
        String call = ADD_INTENT + "VLITE=\"" + (lowBand ? "false" : "true") + "\"')";
        builder.insertFunctionCall(call, call);
    }

    /**
     * Intents naming what the tuning given by key is Doppler tracked to: source, velocity (in
     * km/s), rest frame and velocity convention ('V' radio, 'Z' optical / relativistic).
     */
    private List<String> makeDopplerIntents(String key, DopplerSpecification doppler) {
        List<String> dopplerIntents = new ArrayList<>();
        // Everything but letters and digits is removed from the tuning key, so "A0/C0" gives the
        // prefix "DopplerA0C0".
        String prefix = "Doppler" + key.replaceAll("[^A-Za-z0-9]", "");
        dopplerIntents.add(prefix + "Source=\"" + doppler.getName() + "\"");
        if (doppler.getVelocity() != null) {
            // The velocity is written in km/s with up to 6 decimals and no exponent.
            dopplerIntents.add(prefix + "Velocity=" + StringUtil.getInstance().formatNoScientificNotation(
                    doppler.getVelocity().toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND), 0, 6));
        }
        if (doppler.getRestFrame() != null) {
            dopplerIntents.add(prefix + "Frame=\"" + doppler.getRestFrame().name() + "\"");
        }
        if (doppler.getVelocityConvention() != null) {
            dopplerIntents.add(prefix + "Convention=\"" + ScriptUtility.freqVelSwitch(doppler.getVelocityConvention()) + "\"");
        }
        return dopplerIntents;
    }

    /**
     * Writes the scan length. Scans timed in sidereal units keep their sidereal length and let the
     * script convert it, e.g. "scanDur = 600 * SIDEREAL2SOLAR / SEC_PER_DAY"; others are written as
     * solar seconds, e.g. "scanDur = 600 / SEC_PER_DAY".
     */
    protected void appendScanStartTime(ScriptDirector builder, ObservationIteratorState iterState) {
        StringUtil sUtil = StringUtil.getInstance();
        TimeDuration duration = iterState.getScanDuration();
        ScanTimeSpecification timeSpec =
                iterState.getCurrentScan().getTimeSpecPosition(iterState.isOnLastScan());

        if (timeSpec.isSiderealTime()) {
            // The solar duration is converted to a sidereal length, and the script's
            // SIDEREAL2SOLAR factor turns it back into solar time when it runs.
            TimeDuration siderealDur = LocalSiderealTime.solarToSidereal(duration);
            builder.addScriptLine(SCAN_DUR_EQ,
                    sUtil.formatNoScientificNotation(siderealDur.toUnits(TimeUnits.SECOND), 0, 3),
                    " * SIDEREAL2SOLAR / SEC_PER_DAY");
        } else {
            builder.addScriptLine(SCAN_DUR_EQ,
                    sUtil.formatNoScientificNotation(duration.toUnits(TimeUnits.SECOND), 0, 3),
                    " / SEC_PER_DAY");
        }
    }

    /**
     * Defines (or reuses) the script source of the current scan and returns its variable name.
     * Planets, polynomial positions and ephemeris tables also record the interferometer model the
     * source needs in the source state.
     */
    protected String createSource(ScriptDirector builder,
                                  ObservationIteratorState iterState,
                                  StateSource sourceState,
                                  boolean bogusFinishScan) throws ScheduleIteratorException {
        Source source = iterState.getCurrentSource();
        if (source == null) {
            throw new ScheduleIteratorException("Scan '" + iterState.getCurrentScan().getName()
                    + "' has no source to script.", iterState);
        }
        SkyPosition position = source.getPosition();

        if (position instanceof SolarSystemBodyPosition) {
            String body = ((SolarSystemBodyPosition) position).getBodyName();
            sourceState.setCurrSrcPlanet(true);
            // One model variable is made per body name, and later scans of the same body reuse it.
            if (sourceState.getPlanetModelVar(body) == null) {
                sourceState.addPlanetModelVar(body, makePlanetModelVar(body));
            }
        } else if (position instanceof PolynomialPosition) {
            String polyData = ScriptUtility.makePolyPosData((PolynomialPosition) position);
            sourceState.setCurrSrcPoly(true);
            if (sourceState.getPolyPosRaDecDist(polyData) == null) {
                // A polynomial position is named after the first scan that used it; later scans
                // with the same data reuse that name.
                sourceState.addPolyPosRaDecDist(polyData, "polyPos" + builder.getScanNumberText());
            }
        } else if (position instanceof EphemerisTable) {
            EphemerisTable table = (EphemerisTable) position;
            sourceState.setCurrSrcEphem(true);
            if (!sourceState.isEphemerisTable(table)) {
                sourceState.addEphemerisTable(builder.getScanNumberText(), table);
            }
        }

        // The source itself is defined by its J2000 position at the scan start.
        Date when = iterState.getScanStart();
        Longitude lon;
        Latitude lat;
        try {
            // The position is converted at the scan start from the EVLA location. On failure the
            // error is logged and rethrown, so the scan is never scripted without a position.
            SkyPosition j2000 = position.toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                    TelescopeType.EVLA.getLocation(), new LocalSiderealTime(when));
            lon = j2000.getLongitude(when);
            lat = j2000.getLatitude(when);
        } catch (CoordinateConversionException cce) {
            LOG.error("Could not convert the position of source " + source.getName(), cce);
            throw new ScheduleIteratorException(cce, iterState);
        }

        return makeSrcVarName(builder, sourceState, lon, lat, source.getName(), bogusFinishScan, false);
    }

    /**
     * Returns the script source for the given position and name.
     * <p>
     * With inline false the source is registered in the source state, to be defined in the
     * SOURCES section, and its variable name is returned: a name already defined at the same
     * position reuses its variable, others are named after the scan number (e.g. "src007"), or
     * srcLAST for the finishing scan, whose sources are all named FINISH.
     * <p>
     * With inline true nothing is registered: name is taken as the script expression to assign
     * and the whole definition is returned, e.g. "srcs['src7Slew'] = Source(10.5*pi/180.0,
     * 40.25*pi/180.0)".
     */
    protected String makeSrcVarName(ScriptDirector builder,
                                    StateSource sourceState,
                                    Longitude lon,
                                    Latitude lat,
                                    String name,
                                    boolean bogusFinishScan,
                                    boolean inline) {
        StringUtil sUtil = StringUtil.getInstance();
        // Plain decimal degrees, since the script converts them with *pi/180.0.
        String lonText = sUtil.formatNoScientificNotation(lon.toUnits(ArcUnits.DEGREE), 1, 10);
        String latText = sUtil.formatNoScientificNotation(lat.toUnits(ArcUnits.DEGREE), 1, 10);
        String definition = " = Source(" + lonText + "*pi/180.0, " + latText + "*pi/180.0)";

        if (inline) {
            return name + definition;
        }

        // Every source of the finishing scan is named FINISH and given the srcLAST variable.
        String srcName = bogusFinishScan ? "FINISH" : name;
        String nameRaDec = srcName + lonText + latText;
        String varName = sourceState.getSrcNameRaDec(nameRaDec);
        if (varName == null) {
            varName = bogusFinishScan ? SRC_LAST : "src" + builder.getScanNumberText();
            sourceState.addSrcNameRaDec(nameRaDec, varName);
            sourceState.addSrcName(varName, srcName);
            sourceState.addSrcDef(varName, definition + StringUtil.EOL);
        }
        return varName;
    }

    /**
     * Points the subarray at the interferometer model the current scan needs: the az/el model for
     * stationary scans, the planet, polynomial or ephemeris model for such sources. When none is
     * needed but the previous scan used one, the subarray's own model is restored.
     */
    static void appendInterferometerModel(ScriptDirector builder,
                                          ObservationIteratorState iterState,
                                          StateScan scanState,
                                          StateSource sourceState) {
        String model = null;

        // A stationary scan uses the az/el model whatever its source is.
        if (scanState.isCurrScanStationary()) {
            model = "azElInterferometerModel";
        } else {
            Source source = iterState.getCurrentSource();
            SkyPosition position = (source == null) ? null : source.getPosition();
            // Both the source state's flag and the position type must agree before a
            // source-specific model is chosen.
            if (sourceState.isCurrSrcPlanet() && (position instanceof SolarSystemBodyPosition)) {
                model = sourceState.getPlanetModelVar(((SolarSystemBodyPosition) position).getBodyName());
            } else if (sourceState.isCurrSrcPoly() && (position instanceof PolynomialPosition)) {
                model = sourceState.getPolyPosRaDecDist(ScriptUtility.makePolyPosData((PolynomialPosition) position));
            } else if (sourceState.isCurrSrcEphem() && (position instanceof EphemerisTable)) {
                // The ephemeris model variable is named after the scan number that registered the
                // table, matching the variable defined when the table was added.
                model = "polyFromEphem" + sourceState.getEphemerisTableScan((EphemerisTable) position);
            }
        }

        if (model != null) {
            builder.addScriptLine(SUB_ARRAY, ".setInterferometerModel(", model, ")");
        } else if (sourceState.isPrevSrcPlanet() || sourceState.isPrevSrcPoly()
                || sourceState.isPrevSrcEphem() || scanState.isPrevScanStationary()) {
            builder.addScriptLine(SUB_ARRAY, ".restoreInterferometerModel()");
        }
    }

    /**
     * e.g. "Jupiter" gives "planetJupiter".
     */
    private static String makePlanetModelVar(String bodyName) {
        return "planet" + bodyName.replaceAll("[^A-Za-z0-9]", "");
    }
}
