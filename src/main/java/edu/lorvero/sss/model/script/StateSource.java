/*
 * Collects source bookkeeping while a script is generated, then writes it out as sections of
 * script text. Callers register source variables, planet models, polynomial positions and
 * ephemeris tables in keyed maps. They flag the kind of each source through the setCurrSrc* calls,
 * which also set found flags that stay true until clearState. reset shifts the current step's kind
 * into the previous one, so consecutive sources can be compared. The insert* methods turn the
 * collected state into StringBuilders through ScriptDirector; the models section refers to ephem
 * variables defined by the ephemeris tables section, so the tables must come first in the
 * assembled script.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.astronomy.EphemerisTable;
import edu.lorvero.sss.astronomy.EphemerisTableEntry;
import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.model.source.Source;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateSource {

    private final static Logger LOG = LoggerFactory.getLogger(StateSource.class);

    /**
     * Sticky flag: setCurrSrcPlanet(true) sets it, but setCurrSrcPlanet(false) never clears it;
     * only clearState does. The polynomial and ephemeris flags work the same way.
     */
    private boolean foundPlanet;

    private boolean foundPolynomial;

    private boolean foundEphemeris;

    /**
     * Keyed by script variable name and sorted, so source lines come out in name order. Its keys
     * drive insertSrcVars, which looks up SRC_DEFS with the same key.
     */
    private final SortedMap<String, String> SRC_NAMES = new TreeMap<String, String>();

    private final SortedMap<String, String> SRC_DEFS = new TreeMap<String, String>();

    private final Map<String, String> SRC_NAME_RA_DEC = new HashMap<>();

    private final SortedMap<String, String> PLANET_MODEL_VARS = new TreeMap<String, String>();

    /**
     * toScriptPolyPos passes each key and then its value to a model line, after inverting this
     * map.
     */
    private final Map<String, String> POLY_POS_RA_DEC_DIST = new HashMap<>();

    /**
     * Each key becomes the suffix of the ephem<key> and polyFromEphem<key> script variables, which
     * are emitted in sorted key order.
     */
    private final SortedMap<String, EphemerisTable> EPHEM_TABLES = new TreeMap<String, EphemerisTable>();

    private String prevSourceVar;

    private Source prevPtgSrc;

    /**
     * Both step objects are final and reused: reset copies CURR_STEP's flags into PREV_STEP rather
     * than swapping the objects.
     */
    private final StateSourceStep PREV_STEP = new StateSourceStep();

    private final StateSourceStep CURR_STEP = new StateSourceStep();

    public StateSource(){
        init();
    }

    void addEphemerisTable(String key, EphemerisTable et){
        this.EPHEM_TABLES.put(key, et);
    }

    void addPlanetModelVar(String key, String model){
        this.PLANET_MODEL_VARS.put(key, model);
    }

    void addPolyPosRaDecDist(String pos, String dist){
        this.POLY_POS_RA_DEC_DIST.put(pos, dist);
    }

    void addSrcDef(String varName, String def){
        this.SRC_DEFS.put(varName, def);
    }

    void addSrcName(String varName, String name){
        this.SRC_NAMES.put(varName, name);
    }

    void addSrcNameRaDec(String nameRaDec, String varName){
        this.SRC_NAME_RA_DEC.put(nameRaDec, varName);
    }

    /**
     * insertEphemerisTables has already scaled the value to 15 decimal places; the ", " separator
     * passed here is what finishEphemData trims after the last value.
     */
    private void appendEphemData(ScriptDirector builder, StringBuilder buffer, BigDecimal value) {
        final String SEP = ", ";
        MathUtil.setSignificantDigits(value,16);
        builder.addScript(buffer, value.toString(), SEP);
    }

    void clearState(){
        this.foundPlanet = false;
        this.foundPolynomial = false;
        this.foundEphemeris = false;
        this.prevSourceVar = "";
        this.prevPtgSrc = null;
        this.PREV_STEP.clearState();
        this.CURR_STEP.clearState();
        this.SRC_NAMES.clear();
        this.SRC_DEFS.clear();
        this.SRC_NAME_RA_DEC.clear();
        this.PLANET_MODEL_VARS.clear();
        this.POLY_POS_RA_DEC_DIST.clear();
        this.EPHEM_TABLES.clear();
    }

    /**
     * Called once per table after all entries are appended. lastIndexOf finds the comma after the
     * final value, because BigDecimal strings never contain commas.
     */
    private void finishEphemData(ScriptDirector builder, StringBuilder... buffer){
        for (StringBuilder b : buffer){
            // drop the trailing separator before closing the list
            int lastCommaIndex = b.lastIndexOf(",");
            b.delete(lastCommaIndex, lastCommaIndex + 1);
            builder.addScriptLine(b, "]");
        }
    }

    private void init(){
        clearState();
    }

    /**
     * Each call ends the current line in all four buffers and indents the next one, so the time,
     * ra, dec and dist lists stay aligned row by row.
     */
    private void indentEphemData(ScriptDirector builder, StringBuilder... buffer){
        final String INDENT = "  ";
        for (StringBuilder b : buffer){
            builder.addScriptLine(b);
            b.append(INDENT);
        }
    }

    /**
     * Returns an empty builder when no ephemeris source was flagged. Otherwise it writes one block
     * per table, in sorted key order: the time, ra, dec and dist lists, then an ephem<key> fit
     * call. Each table's fit runs right after its lists, so later tables reusing those list names
     * do not disturb earlier fits. The fit also uses schedBlockStart and schedBlockEnd, which this
     * section does not define.
     */
    StringBuilder insertEphemerisTables(ScriptDirector builder){
        StringBuilder buff = new StringBuilder();
        if (isFoundEphemeris()){
            builder.addScriptLine(buff);
            builder.addScriptLine(buff);
            builder.addScriptLine(buff, "#############################");
            builder.addScriptLine(buff, "# EPHEMERIS TABLES");
            builder.addScriptLine(buff, "#############################");

            builder.addScriptLine(buff, "ephemArcSecTolerance = 0.01");

            // One JulianDate is reused for every entry; set overwrites its value each time.
            JulianDate jd = new JulianDate();

            Map<String, EphemerisTable> ephemTables = getEphemerisTables();
            for (Map.Entry<String, EphemerisTable> mapEntry : ephemTables.entrySet()) {

                StringBuilder timeBuff = new StringBuilder("time = [");
                StringBuilder raBuff = new StringBuilder("ra = [");
                StringBuilder decBuff = new StringBuilder("dec = [");
                StringBuilder distBuff = new StringBuilder("dist = [");

                // i++ % 5 == 0 starts a new indented row before entries 0, 5, 10 and so on; for
                // example, 12 entries give rows of 5, 5 and 2 values.
                int i = 0;
                for (EphemerisTableEntry etEntry : mapEntry.getValue().getEntries()) {
                    if (((i++) % 5) == 0) {
                        this.indentEphemData(builder, timeBuff, raBuff, decBuff, distBuff);
                    }

                    jd.set(etEntry.getTime());
                    // Times are written as modified Julian date values, angles in radians and
                    // distances in astronomical units, each rounded half up to 15 decimal places.
                    this.appendEphemData(builder, timeBuff, jd.modifiedValue().setScale(15, RoundingMode.HALF_UP));
                    this.appendEphemData(builder, raBuff, etEntry.getLongitude().toUnits(ArcUnits.RADIAN).setScale(15, RoundingMode.HALF_UP));
                    this.appendEphemData(builder, decBuff, etEntry.getLatitude().toUnits(ArcUnits.RADIAN).setScale(15, RoundingMode.HALF_UP));
                    this.appendEphemData(builder, distBuff, etEntry.getDistance().toUnits(DistanceUnits.ASTRONOMICAL_UNIT).setScale(15, RoundingMode.HALF_UP));
                }
                this.finishEphemData(builder, timeBuff, raBuff, decBuff, distBuff);

                builder.addScriptLine(buff);
                builder.addScriptLine(buff, timeBuff.toString(), raBuff.toString(),
                        decBuff.toString(), distBuff.toString());
                builder.addScriptLine(buff, "ephem", mapEntry.getKey(),
                        " = fit_planet_positions(time, ra, dec, dist, schedBlockStart, schedBlockEnd, ephemArcSecTolerance)");
                builder.addScriptLine(buff);
            }
        }

        return buff;
    }

    /**
     * Returns an empty builder unless a planet, polynomial or ephemeris source was flagged or the
     * caller reports a stationary scan. The parts follow a fixed order: planet models, polynomial
     * models, models from the ephemeris fits, then the azimuth-elevation model.
     */
    StringBuilder insertInterferometerModels(ScriptDirector builder, boolean stationaryScan){
        StringBuilder buff = new StringBuilder();
        if (isFoundPlanet() || isFoundPolynomial() || isFoundEphemeris() || stationaryScan){
            builder.addScriptLine(buff);
            builder.addScriptLine(buff);
            builder.addScriptLine(buff, "#############################");
            builder.addScriptLine(buff, "# INTERFEROMETER MODELS");
            builder.addScriptLine(buff, "#############################");

            if (isFoundPlanet()){
                this.toScriptPlanetModelVars(builder, buff);
                builder.addScriptLine(buff);
            }

            // No blank line is added here, because toScriptPolyPos already writes one after each
            // model.
            if (isFoundPolynomial()){
                this.toScriptPolyPos(builder, buff);
            }

            if (isFoundEphemeris()){
                this.toScriptPolyFromEphem(builder, buff);
                builder.addScriptLine(buff);
            }

            if (stationaryScan){
                builder.addScriptLine(buff, "azElInterferometerModel = AzElInterferometerModel()");
            }
        }

        return buff;
    }

    boolean isEphemerisTable(EphemerisTable et){
        return EPHEM_TABLES.containsValue(et);
    }

    Map<String, EphemerisTable> getEphemerisTables() {
        return EPHEM_TABLES;
    }

    /**
     * Reverse lookup by equals: scans entries in sorted key order and returns the first matching
     * key, or null if the table was never added.
     */
    String getEphemerisTableScan(EphemerisTable et){
        Optional<String> scanText = EPHEM_TABLES.entrySet().stream().filter(entry -> entry.getValue().equals(et)).map(entry -> entry.getKey()).findFirst();
        String text = null;
        if (scanText.isPresent()) {
            text = scanText.get();
        }
        return text;
    }

    String getPlanetModelVar(String key){
        return PLANET_MODEL_VARS.get(key);
    }

    String getPolyPosRaDecDist(String key){
        return POLY_POS_RA_DEC_DIST.get(key);
    }

    Source getPrevPtgSrc() {
        return prevPtgSrc;
    }

    String getPrevSourceVar() {
        return prevSourceVar;
    }

    String getSrcNameRaDec(String nameRaDec){
        return this.SRC_NAME_RA_DEC.get(nameRaDec);
    }

    /**
     * Always emits this section, even when no sources were added. Both the definitions and the
     * names iterate over SRC_NAMES keys, so a variable added only through addSrcDef is never
     * written.
     */
    StringBuilder insertSrcVars(ScriptDirector builder){
        StringBuilder buff = new StringBuilder();
        builder.addScriptLine(buff);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "#############################");
        builder.addScriptLine(buff, "# SOURCES");
        builder.addScriptLine(buff, "#############################");
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "srcs = {}");
        builder.addScriptLine(buff, "srcNamePrev = ''");

        builder.addScriptLine(buff);
        SRC_NAMES.keySet().stream().forEach(v -> builder.addScriptLine(buff, "srcs['", v, "']", SRC_DEFS.get(v)));

        builder.addScriptLine(buff);

        SRC_NAMES.keySet().stream().forEach(varName -> {
            String srcName = SRC_NAMES.get(varName);
            // Names longer than 14 characters keep only their first 14; for example, a
            // 20-character name is cut to 14, and the line ends with a comment holding the full
            // name.
            boolean tooLong = srcName.length() > 14;
            if (tooLong){
                srcName = srcName.substring(0, 14);
            }
            StringBuilder nameBuild = new StringBuilder();
            nameBuild.append("srcs['").append(varName).append("']").append(".setName(\"").append(srcName).append("\")");

            if (tooLong){
                nameBuild.append("   # Truncated from ").append(SRC_NAMES.get(varName));
            }
            builder.addScriptLine(buff, nameBuild.toString());
        });

        builder.addScriptLine(buff);
        // Sets the intents on every entry except 'srcLAST'; intents must be defined elsewhere in
        // the generated script.
        builder.addScriptLine(buff, "for key in srcs:\n", "  if key != 'srcLAST':\n", "    srcs[key].setIntention(intents)");
        builder.addScriptLine(buff);
        
        // The assignment inside the function only rebinds a local name, so the function returns
        // the new previous name and the caller must store it.
        builder.addScriptLine(buff, "def callSetSource( srcName, srcNamePrev ):");
        builder.addScriptLine(buff, "  ", "\"\"\"Call setSource if the source name has changed\"\"\"");
        builder.addScriptLine(buff, "  ", "if srcName != srcNamePrev:");
        builder.addScriptLine(buff, "  ", "  ", "srcNamePrev = srcName");
        builder.addScriptLine(buff, "  ", "  ", "subarray.setSource( srcs[srcName] )");
        builder.addScriptLine(buff, "  ", "return srcNamePrev");

        
        return buff;
    }

    boolean isCurrSrcEphem(){
        return CURR_STEP.isEphemeris();
    }

    boolean isCurrSrcPlanet(){
        return CURR_STEP.isPlanet();
    }

    boolean isCurrSrcPoly(){
        return CURR_STEP.isPolynomial();
    }

    boolean isFoundEphemeris() {
        return foundEphemeris;
    }

    boolean isFoundPlanet() {
        return foundPlanet;
    }

    boolean isFoundPolynomial() {
        return foundPolynomial;
    }

    boolean isPrevSrcPlanet(){
        return PREV_STEP.isPlanet();
    }

    boolean isPrevSrcPoly(){
        return PREV_STEP.isPolynomial();
    }

    boolean isPrevSrcEphem(){
        return PREV_STEP.isEphemeris();
    }

    /**
     * Call between steps. For example, if the current step is flagged planet, afterwards
     * isPrevSrcPlanet is true and all current flags are false. The found flags are untouched.
     */
    void reset(){
        this.PREV_STEP.reset(CURR_STEP.isPlanet(), CURR_STEP.isPolynomial(), CURR_STEP.isEphemeris());
        this.CURR_STEP.reset(false, false, false);
    }

    void setPrevPtgSrc(Source src) {
        this.prevPtgSrc = src;
    }

    void setPrevSourceVar(String var) {
        this.prevSourceVar = var;
    }

    /**
     * Passing false clears only the current-step flag; foundEphemeris stays true once set.
     */
    void setCurrSrcEphem(boolean ephem){
        CURR_STEP.setEphemeris(ephem);
        if (ephem){
            setFoundEphemeris(true);
        }
    }

    void setCurrSrcPlanet(boolean planet){
        CURR_STEP.setPlanet(planet);
        if (planet){
            setFoundPlanet(true);
        }
    }

    void setCurrSrcPoly(boolean poly){
        this.CURR_STEP.setPolynomial(poly);
        if (poly){
            setFoundPolynomial(true);
        }
    }

    private void setFoundEphemeris(boolean ephem) {
        this.foundEphemeris = ephem;
    }

    private void setFoundPlanet(boolean b) {
        this.foundPlanet = b;
    }

    private void setFoundPolynomial(boolean b) {
        this.foundPolynomial = b;
    }

    @Override
    public String toString(){
        final String EOL = "\n";
        StringBuilder build = new StringBuilder();
        build.append("Found planet=").append(foundPlanet).append(EOL);
        build.append("Found poly=").append(foundPolynomial).append(EOL);
        build.append("Found emphem=").append(foundEphemeris).append(EOL);
        build.append("PrevSourceVar=").append(prevSourceVar).append(EOL);
        build.append("PrevPtgSrc=").append(prevPtgSrc).append(EOL);

        build.append("Previous step ").append(EOL);
        build.append(PREV_STEP.toString());

        build.append("Next step ").append(EOL);
        build.append(CURR_STEP.toString());

        return build.toString();
    }

    void toScriptPlanetModelVars(ScriptDirector builder, StringBuilder buff){
        PLANET_MODEL_VARS.keySet().stream().forEach(k -> builder.addScriptLine(buff, PLANET_MODEL_VARS.get(k), " = PlanetInterferometerModel(\"", k, "\")"));
    }

    /**
     * For key "3" this writes polyFromEphem3 = PolynomialInterferometerModel(ephem3[1], ephem3[2],
     * ephem3[3], ephem3[4]), using elements 1 to 4 of that table's fit result.
     */
    void toScriptPolyFromEphem(ScriptDirector builder, StringBuilder buff){
        EPHEM_TABLES.keySet().stream().forEach((scanNum) -> {
            StringBuilder poly = new StringBuilder();
            poly.append("polyFromEphem").append(scanNum);
            poly.append(" = PolynomialInterferometerModel(");
            poly.append("ephem").append(scanNum).append("[1], ");
            poly.append("ephem").append(scanNum).append("[2], ");
            poly.append("ephem").append(scanNum).append("[3], ");
            poly.append("ephem").append(scanNum).append("[4])");
            builder.addScriptLine(buff, poly.toString());
        });
    }

    /**
     * Inverts the map into a TreeMap, so lines come out sorted by the original values. If two keys
     * share a value, only one line survives, and which one depends on HashMap iteration order.
     */
    void toScriptPolyPos(ScriptDirector builder, StringBuilder buff){
        SortedMap<String, String> variables = new TreeMap<String, String>();
        POLY_POS_RA_DEC_DIST.entrySet().stream().forEach(entry -> {
            String s = variables.put(entry.getValue(), entry.getKey());
        });

        variables.entrySet().stream().forEach(scriptVar -> {
            builder.addScriptLine(buff, scriptVar.getValue(), scriptVar.getKey(), " = PolynomialInterferometerModel(refTime, ra, dec, dist)");
            builder.addScriptLine(buff);
        });
    }
}
