/*
 * Models the array's antenna pads, which sit on three arms plus a master pad, and keeps their
 * coordinates, distances from centre and occupying antennas current from a ParameterProvider. It
 * also keeps the array configuration history, taken from the provider or from a bundled properties
 * file. Pad data and configuration data each carry their own fetch timestamp, and public getters
 * refresh a set once it is more than a day old, so the first getter call after construction
 * triggers the pad load. When no reachable real provider exists, the private BogusParamProvider
 * supplies pad XYZ values from evlaPadXyz.properties. Shadow queries gather occupied pads, convert
 * the sky position to hour angle and declination, and test pad pairs for one dish blocking
 * another.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.parameter.Parameter;
import edu.lorvero.sss.model.parameter.ParameterFilter;
import edu.lorvero.sss.model.parameter.ParameterProvider;
import edu.lorvero.sss.model.parameter.ParameterRule;
import edu.lorvero.sss.model.resource.AntennaShadow;
import edu.lorvero.sss.model.resource.AntennaSpecifier;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.util.LookupTable;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable pad and configuration caches that most public getters may refresh before
 * answering, so a plain getter call can perform provider or resource I/O.
 */
public class EvlaAntennaArray {
    
    private static final Logger LOG = LoggerFactory.getLogger(EvlaAntennaArray.class);
    
    private static final EarthPosition CENTER_POS         = TelescopeType.EVLA.getLocation();
    static final Set<TelescopeConfiguration> VALID_CONFIGURATIONS = TelescopeConfiguration.getElementsFor(TelescopeType.EVLA);
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, i.e. 24 hours; data fetched exactly this long ago still
     * counts as fresh because the staleness checks use a strict greater-than.
     */
    private static final long SHELF_LIFE            = 1000 * 60 * 60 * 24;
    /**
     * Matches four-character entity names starting with EA, such as "EA05"; selects the
     * antenna-location parameters.
     */
    private static final Pattern ANT_NAME_ENTITY_PATTERN = Pattern.compile("^EA..$");
    private static final Pattern ANT_LOC_PARAM_PATTERN   = Pattern.compile("^" + ParameterRule.LOCATION.getName() + "$");
    /**
     * Matches three-character names starting with E, N or W, such as "N12", or exactly "MAS".
     */
    private static final Pattern PAD_NAME_ENTITY_PATTERN = Pattern.compile("^([ENW]..|MAS)$");
    /**
     * The three rule names are concatenated inside one character class, so this matches a
     * parameter name of exactly one character drawn from any of them; updatePadData then picks the
     * coordinate by that character, uppercased, being X, Y or Z.
     */
    private static final Pattern PAD_XYZ_PARAM_PATTERN   = Pattern.compile("^[" 
                                                                         + ParameterRule.PADX.getName() 
                                                                         + ParameterRule.PADY.getName() 
                                                                         + ParameterRule.PADZ.getName() + "]$");
    
    /**
     * Null until setParameterProvider is called or updatePadData installs a BogusParamProvider.
     */
    private ParameterProvider paramProvider;
    /**
     * Null means never fetched, which padDataIsStale reports as stale; it is set only when
     * updatePadData runs to its end, so a fetch that throws is retried on the next access.
     */
    private Date mostRecentFetchOfPadData;
    
    /**
     * Maps each effective date to the configuration taking effect then; refilled by
     * updateCfgDataReal or updateCfgDataBogus.
     */
    private LookupTable<Date, TelescopeConfiguration> arrayCfgHist;
    /**
     * Set after every updateCfgData, whether or not the load worked, so the next reload waits a
     * full SHELF_LIFE.
     */
    private Date mostRecentFetchOfCfgData;
    
    /**
     * Checked at the end of updatePadData; while false, each completed pad fetch reloads the pad
     * distances from the properties file.
     */
    private boolean haveDistances;
    
    /**
     * The arm objects and master pad are built once and updated in place by refreshes, so
     * references already handed to callers see later updates.
     */
    private EvlaAntennaArrayArm       armNorth;
    private EvlaAntennaArrayArm       armEast;
    private EvlaAntennaArrayArm       armWest;
    private EvlaAntennaPad            masterPad;
    
        
    public EvlaAntennaArray() {
        super();
        
        // The master pad and all three arms must exist before initDistances runs, because it reads
        // their names and padsAll.
        masterPad  = new EvlaAntennaPad("MAS");
        
        armNorth = new EvlaAntennaArrayArmNorth(this);
        armEast  = new EvlaAntennaArrayArm("East", this);
        armWest  = new EvlaAntennaArrayArm("West", this);
        
        haveDistances = false;
        
        // Only distances are loaded here; coordinates and antenna assignments wait for the first
        // getter call, since the pad timestamp is still null.
        initDistances();
        
        arrayCfgHist = new LookupTable<>();
    }
    

    /**
     * Reads metersFromCenter for the master pad and every pad on each arm, keyed by pad name.
     * Every pad name must be a key: Properties.get returns null for a missing one and toString
     * then throws NullPointerException, while a non-numeric value throws NumberFormatException. A
     * missing resource is only logged and leaves the distances unchanged.
     */
    private void initDistances() {
        Properties propFile = new Properties();
        try {
            propFile.load(EvlaAntennaArray.class.getResourceAsStream("evlaPadDist.properties"));
        }
        catch (IOException | NullPointerException ex) {
            LOG.warn("Problem loading evlaPadDist.properties.", ex);
            return;
        }
        masterPad.metersFromCenter = Double.parseDouble(propFile.get(masterPad.getName()).toString());
        for (EvlaAntennaPad pad: armNorth.padsAll) {
            pad.metersFromCenter = Double.parseDouble(propFile.get(pad.getName()).toString());
        }
        for (EvlaAntennaPad pad: armEast.padsAll) {
            pad.metersFromCenter = Double.parseDouble(propFile.get(pad.getName()).toString());
        }
        for (EvlaAntennaPad pad: armWest.padsAll) {
            pad.metersFromCenter = Double.parseDouble(propFile.get(pad.getName()).toString());
        }
    }

    
    public static Distance getAntennaRadius() {
        return new Distance("12.5", DistanceUnits.METER);
    }
    
    
    /**
     * CENTER_POS is shared static state; callers receive the result of clonePosition rather than
     * the field itself.
     */
    public EarthPosition getArrayCenter() {
        return CENTER_POS.clonePosition();
    }
    
    
    /**
     * Refreshes stale pad data first, then returns the shared arm object; the east and west
     * getters follow the same steps.
     */
    public EvlaAntennaArrayArm getNorthArm() {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        return armNorth;
    }
    
    
    public EvlaAntennaArrayArm getEastArm() {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        return armEast;
    }
    
    
    public EvlaAntennaArrayArm getWestArm() {
        if (padDataIsStale()) {
        updatePadData();
        }
        
        return armWest;
    }
    
    
    /**
     * A new list on each call, always in north, east, west order; the arms inside are the shared
     * objects.
     */
    public List<EvlaAntennaArrayArm> getArms() {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        List<EvlaAntennaArrayArm> arms = new ArrayList<>();
        arms.add(armNorth);
        arms.add(armEast);
        arms.add(armWest);
        
        return arms;
    }
    
    
    /**
     * Regroups pads into the three physical lines: the first pad of both the east and west arms
     * joins the north line, and the master pad joins the west line.
     */
    public List<List<EvlaAntennaPad>> getPhysicalArms() {
        if (padDataIsStale()) {
            updatePadData();
        }
            
        List<List<EvlaAntennaPad>> arms = new ArrayList<>();
        
        List<EvlaAntennaPad> north = armNorth.getPads();
        List<EvlaAntennaPad> east  = armEast.getPads();
        List<EvlaAntennaPad> west  = armWest.getPads();
        
        // The first west pad is inserted at index 0 and then the first east pad ahead of it, so
        // the north list begins [east0, west0, north pads...]; east and west must be non-empty, or
        // remove(0) throws.
        north.add(0, west.remove(0));
        north.add(0, east.remove(0));
        // Index 10 of the shortened west list places the master pad eleventh; the west list must
        // still hold at least 10 pads, or add throws IndexOutOfBoundsException.
        west.add(10, masterPad);
        
        arms.add(north);
        arms.add(east);
        arms.add(west);
        
        return arms;
    }
    
    
    public SortedMap<String, EvlaAntennaPad> getPads() {
        if (padDataIsStale()) {
            updatePadData();
        }
        return getAllPads();
    }
    
    
    /**
     * Does no staleness check, which lets updatePadData call it mid-refresh; going through getPads
     * there would find the timestamp still stale and re-enter updatePadData. Keys are pad names in
     * sorted order, and a name repeated across arms keeps the later pad, west over east over
     * north.
     */
    private SortedMap<String, EvlaAntennaPad> getAllPads() {
        SortedMap<String, EvlaAntennaPad> pads = new TreeMap<>();
        
        pads.put(masterPad.getName(), masterPad);
        for (EvlaAntennaPad pad: armNorth.padsAll) {
            pads.put(pad.getName(), pad);
        }
        for (EvlaAntennaPad pad: armEast.padsAll) {
            pads.put(pad.getName(), pad);
        }
        for (EvlaAntennaPad pad: armWest.padsAll) {
            pads.put(pad.getName(), pad);
        }
        
        return pads;
    }
    
    
    /**
     * Lookup precedence is master pad, then north, east and west arms; returns null when no arm
     * knows the name. padName must be non-null, since equals is called on it.
     */
    public EvlaAntennaPad getPad(String padName) {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        EvlaAntennaPad pad = padName.equals(masterPad.getName()) ? masterPad : null;
        
        if (pad == null) {
            pad = armNorth.getPad(padName);
        }
            
        if (pad == null) {
            pad = armEast.getPad(padName);
        }
            
        if (pad == null) {
            pad = armWest.getPad(padName);
        }
        
        return pad;
    }
    
    
    public EvlaAntennaPad getMasterPad() {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        return masterPad;
    }
    
    
    /**
     * Compares by identity, not by name, so a different pad object with the same name is not
     * matched; returns the first arm whose padsAll holds the object, or null.
     */
    public EvlaAntennaArrayArm findPad(EvlaAntennaPad pad) {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        for (EvlaAntennaPad p: armNorth.padsAll) {
            if (p == pad) {
                return armNorth;
            }
        }
        for (EvlaAntennaPad p: armEast.padsAll) {
            if (p == pad) {
                return armEast;
            }
        }
        for (EvlaAntennaPad p: armWest.padsAll) {
            if (p == pad) {
                return armWest;
            }
        }
        return null;
    }
    
    
    /**
     * Searches only the three arms, in north, east, west order, and never consults the master pad;
     * null when no arm reports the antenna.
     */
    public EvlaAntennaPad findAntenna(String antennaName) {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        EvlaAntennaPad pad = armNorth.findAntenna(antennaName);
        if (pad == null) {
            pad = armEast.findAntenna(antennaName);
        }
        if (pad == null) {
            pad = armWest.findAntenna(antennaName);
        }
        
        return pad;
    }
    
    
    /**
     * Falls back to TelescopeConfiguration.ANY both when the history is empty and when the lookup
     * for the current moment yields null.
     */
    public TelescopeConfiguration getCurrentConfiguration() {
        if (cfgDataIsStale()) {
            updateCfgData();
        }
        
        TelescopeConfiguration cfg = null;
        
        if (arrayCfgHist.size() > 0) {
            cfg = arrayCfgHist.get(new Date());
        }
        
        return (cfg == null) ? TelescopeConfiguration.ANY : cfg;
    }
    
    /**
     * Finds the latest date strictly before now at which the current configuration took effect.
     * With keys d1 < d2 < d3 for that configuration and d3 in the future, the filter keeps d1 and
     * d2, and the reduce keeps the later element each time, giving d2; the SortedSet stream
     * supplies them in ascending order. Empty when the configuration is absent from the history,
     * as with the ANY fallback.
     */
    public Optional<Date> getCurrentConfigurationStart() {
        TelescopeConfiguration cfg = getCurrentConfiguration();

        Optional<Date> configStartDate = Optional.empty();
        Date currentDate = new Date();
        
        if (arrayCfgHist.containsValue(cfg)) {
            SortedSet<Date> dates = arrayCfgHist.getKeySetFor(cfg);            
            configStartDate = dates.stream().filter( configDate -> configDate.before(currentDate) ).reduce( ( first, second ) -> second );            
        } 
        
        return configStartDate;        
    }
    
    /**
     * Returns a new table filled from arrayCfgHist's entries, so puts or clears on the result
     * leave the cached table object alone.
     */
    public LookupTable<Date, TelescopeConfiguration> getConfigurationHistoryAndPlan() {
        if (cfgDataIsStale()) {
            updateCfgData();
        }
        
        LookupTable<Date, TelescopeConfiguration> hist = new LookupTable<>();
        hist.putAll(arrayCfgHist.toMap());
        return hist;
    }
    
    
    /**
     * Stale when never fetched or when more than SHELF_LIFE milliseconds have passed since the
     * last reload.
     */
    private boolean cfgDataIsStale() {
        if (mostRecentFetchOfCfgData == null) {
            return true;
        }
        
        long msElapsed = (new Date()).getTime() - mostRecentFetchOfCfgData.getTime();
        
        return (msElapsed > SHELF_LIFE);
    }
    
    
    /**
     * Uses the provider only when it is non-null, is not the BogusParamProvider and answers ping;
     * otherwise it reads the properties file.
     */
    private void updateCfgData() {
        boolean haveRealProvider = ( (paramProvider != null) 
                                  && (!paramProvider.getClass().equals(BogusParamProvider.class)) );
        
        // A ping is attempted only for a real provider; a missing or bogus provider counts as
        // contactable, but is still routed to the properties file by the condition below.
        boolean canContactProvider = (haveRealProvider) ? paramProvider.ping(10) : true;
        
        if ((haveRealProvider) && (canContactProvider)) {
            updateCfgDataReal();
        }
        else {
            updateCfgDataBogus();
        }
        
        mostRecentFetchOfCfgData = new Date();
    }
    
    
    /**
     * Clears the history, then adds one entry per ARRAYCONFIG parameter keyed by its effective
     * date, so a later parameter with the same date overwrites an earlier one. Any exception falls
     * back to the properties file, then rolls back and closes the session, ignoring errors from
     * those two calls.
     */
    private void updateCfgDataReal() {
        arrayCfgHist.clear();
        
        try {
            for (Parameter p: this.paramProvider.findParameterByName("ARRAYCONFIG")) {
                TelescopeConfiguration tc = TelescopeConfiguration.fromString(p.getValue());
                arrayCfgHist.put(p.getEffectiveDate(), tc);
            }
            
            paramProvider.commitTransaction();
            paramProvider.closeSession();
        }
        catch (Exception ex) {
            LOG.warn("Could not get current array cfg from params DB; "
                   + "using properties file instead.", ex);
            updateCfgDataBogus();
            try {
                paramProvider.rollbackTransaction();
                paramProvider.closeSession();
            }
            catch (Exception e) {}
        }
    }
    
    
    /**
     * Expects keys in yyyy-MM-dd form and configuration names as values. It is all-or-nothing: the
     * entries are collected into a separate map, and the history is replaced only if every entry
     * parses; a bad date, an unknown configuration or a missing resource returns with arrayCfgHist
     * untouched.
     */
    private void updateCfgDataBogus() {
        Properties propFile = new Properties();
        try {
            propFile.load(EvlaAntennaArray.class.getResourceAsStream("arrayCfgHist.properties"));
        }
        catch (IOException | NullPointerException ex) {
            LOG.error("Problem loading arrayCfgHist.properties.", ex);
            return;
        }
        
        // SimpleDateFormat is lenient by default, so out-of-range day or month fields roll over
        // into a later date instead of raising ParseException.
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
        Map<Date, TelescopeConfiguration> map = new HashMap<>();
        
        for (Map.Entry<Object, Object> property: propFile.entrySet()) {        
            try {
                Date d = dateParser.parse((String)property.getKey());
                TelescopeConfiguration t = TelescopeConfiguration.fromString((String)property.getValue());
                if (t != null) {
                    map.put(d, t);
                }
                else {
                    LOG.error("In arrayCfgHist.properties could not interpret '" + (String)property.getValue() 
                            + "' as a telescope configuration");
                    return;
                }
            }
            catch (ParseException pe) {
                LOG.error("In arrayCfgHist.properties problem parsing date", pe);
                return;
            }
        }
        
        arrayCfgHist.clear();
        arrayCfgHist.putAll(map);
    }
    
    
    /**
     * Commits and closes the previous provider's session, ignoring any failure, before switching;
     * the new provider is then used straight away to refresh the pad data.
     */
    public void setParameterProvider(ParameterProvider infoSource) {
        if (paramProvider != null) {
            try {
                paramProvider.commitTransaction();
                paramProvider.closeSession();
            }
            catch (Exception ex) {}
        }
        
        paramProvider = infoSource;
        
        updatePadData();
    }
    

    /**
     * Pulls antenna-to-pad assignments and pad X/Y/Z coordinates from the provider and writes them
     * into the shared pad objects. It also reloads distances while haveDistances is false, then
     * stamps the fetch time.
     */
    void updatePadData() {
        
        if (paramProvider==null) {
            // From here on a provider always exists; a null one is replaced by a
            // BogusParamProvider, which reads the properties file.
            paramProvider = new BogusParamProvider();
        }
        
        System.out.println("updatePadData paramProvider=" + paramProvider);
               
        if (paramProvider == null) {
            LOG.warn("ParameterProvider is NULL.  The shadowing algorithms will not be correct.");
            return;
        }
        
        boolean haveRealProvider = ( !paramProvider.getClass().equals(BogusParamProvider.class) );
        boolean canContactProvider = (haveRealProvider) ? paramProvider.ping(10) : true;
        
        System.out.println("haveRealProvider=" + haveRealProvider + " canContactProvider=" + canContactProvider);  
        
        ParameterFilter antLocFilter = new ParameterFilter(); 
        ParameterFilter padXyzFilter = new ParameterFilter();
        
        antLocFilter.setEntityPattern(ANT_NAME_ENTITY_PATTERN);
        antLocFilter.setParameterPattern(ANT_LOC_PARAM_PATTERN);
        
        padXyzFilter.setEntityPattern(PAD_NAME_ENTITY_PATTERN);
        padXyzFilter.setParameterPattern(PAD_XYZ_PARAM_PATTERN);
                
        // For an unreachable real provider, it nulls the field and recurses: the inner call
        // installs a fresh BogusParamProvider, loads the file-based coordinates and sets the
        // timestamp. The real provider is then restored, so the next refresh, one shelf life
        // later, tries it again.
        if ((haveRealProvider) && (!canContactProvider)) {
            LOG.warn("Could not fetch antenna pad information from genuine param provider. ");
            ParameterProvider realProvider = paramProvider;
            paramProvider = null;
            updatePadData();
            paramProvider = realProvider;
            return;
        }
        
        List<Parameter> resultsAntLoc;
        List<Parameter> resultsPadXyz;
        try {
            System.out.println("haveRealProvide=" + haveRealProvider);
            // Antenna assignments come only from a real provider; the BogusParamProvider ignores
            // the filter and returns all its XYZ entries, so the list below can include entries
            // for any entity in the file.
            resultsAntLoc = (haveRealProvider) ? paramProvider.getParameters(antLocFilter, true) : new ArrayList<Parameter>(); 
            resultsPadXyz = paramProvider.getParameters(padXyzFilter, true);
            paramProvider.commitTransaction();
            paramProvider.closeSession();
        }
        catch (Exception ex) {
            LOG.warn("Unable to fetch antenna pad information from parameters database or bogus provider. "
                   + "This means shadowing algorithm will not work correctly.", ex);
            try {
                paramProvider.rollbackTransaction();
                paramProvider.closeSession();
            }
            catch (Exception e) {}
            return;
        }
        
        // Uses getAllPads rather than getPads, which would re-enter this method because the
        // timestamp is still stale.
        SortedMap<String, EvlaAntennaPad> padMap = getAllPads();
        
        // A location parameter's value is a pad name and its entity the antenna name; only pads
        // named in the results change, and other pads keep whatever antenna they had.
        for (Parameter p: resultsAntLoc) {
            EvlaAntennaPad pad = padMap.get(p.getValue());
            if (pad != null) {
                pad.antennaName = p.getEntity();
            }
        }
        
        for (Parameter p: resultsPadXyz) {
            // A pad XYZ entry whose entity is not in padMap is ignored.
            EvlaAntennaPad pad = padMap.get(p.getEntity());
            if (pad == null) {
                continue;
            }
            double value = p.getValueAsDouble();
            // The parameter name's first character, uppercased, chooses the coordinate; any other
            // character leaves the pad unchanged.
            char dimension = p.getParameterName().toUpperCase().charAt(0);
            if (dimension == 'X') {
                pad.xMeters = value;
            }
            else if (dimension == 'Y') {
                pad.yMeters = value;
            }
            else if (dimension == 'Z') {
                pad.zMeters = value;
            }
        }
        
        if (!haveDistances) {
            initDistances();
        }
        
        // Set only after coordinates and distances are in place, so a getter sees either the
        // previous complete data or a new fetch attempt.
        mostRecentFetchOfPadData = new Date();
    }
    
    
    boolean padDataIsStale() {
        if (mostRecentFetchOfPadData == null) {
            return true;
        }
        
        long msElapsed = (new Date()).getTime() - mostRecentFetchOfPadData.getTime();
        
        return (msElapsed > SHELF_LIFE);
    }
    
    
    /** 
     * Configurations for which no shadowing is computed.
     */      
    private static final Set<TelescopeConfiguration> SHADOWLESS_CONFIGURATIONS = new HashSet<>();
    
    /**
     * The shadow size is this value minus the projected separation of two dishes, clipped at zero:
     * a 15 m separation gives 10 m, and 30 m gives 0.
     */
    private static final double SHADOW_LIMIT = 25; //meters
    /**
     * The array centre's longitude is the rotation applied to pad X/Y in calcShadowSizeInMeters;
     * its cosine and sine are computed once when the class loads.
     */
    private static final Angle ROTATION_ANGLE = CENTER_POS.getLongitude().toAngle();
    private static final double VLA_LON_COS   = ROTATION_ANGLE.cosine();
    private static final double VLA_LON_SIN   = ROTATION_ANGLE.sine();
    
    static {
        // For these four configurations the configuration-taking overloads report no shadows
        // without fetching pads or doing any geometry.
        SHADOWLESS_CONFIGURATIONS.add(TelescopeConfiguration.VLA_B);
        SHADOWLESS_CONFIGURATIONS.add(TelescopeConfiguration.VLA_BnA);
        SHADOWLESS_CONFIGURATIONS.add(TelescopeConfiguration.VLA_BnAtoA);
        SHADOWLESS_CONFIGURATIONS.add(TelescopeConfiguration.VLA_A);
    }
    
    
    /**
     * A threshold of 0 means any positive shadow counts.
     */
    public boolean hasShadowedAntennas(TelescopeConfiguration cfg, SkyPosition skyPos, LocalSiderealTime lst) {
        return hasShadowedAntennas(cfg, skyPos, lst, 0d);
    }
    
    
    /**
     * Passes failFast = true, so the search stops at the first shadow found.
     */
    public boolean hasShadowedAntennas(TelescopeConfiguration cfg, SkyPosition skyPos, LocalSiderealTime lst,
                                       double shadowThresholdInMeters) {
        boolean hasShadows = false;
        
        if (!SHADOWLESS_CONFIGURATIONS.contains(cfg)) {
            hasShadows = getShadows(getOccupiedPads(cfg), skyPos, lst, shadowThresholdInMeters, true).size() > 0;
        }

        return hasShadows;
    }
    
    
    /**
     * Without a configuration, the pads holding antennas now are used, including the master pad
     * when it is occupied.
     */
    public boolean hasShadowedAntennas(SkyPosition skyPos, LocalSiderealTime lst) {
        return hasShadowedAntennas(skyPos, lst, 0d);
    }
    
    
    public boolean hasShadowedAntennas(SkyPosition skyPos, LocalSiderealTime lst, double shadowThresholdInMeters) {        
        return getShadows(getOccupiedPads(), skyPos, lst, shadowThresholdInMeters, true).size() > 0;
    }
    
    
    public List<AntennaShadow> getShadowedAntennas(TelescopeConfiguration cfg, SkyPosition skyPos,
                                                              LocalSiderealTime lst) {
        return getShadowedAntennas(cfg, skyPos, lst, 0d);                                                    
    }
    
    
    /**
     * Returns every shadowing pair above the threshold, or an empty list for shadowless
     * configurations.
     */
    public List<AntennaShadow> getShadowedAntennas(TelescopeConfiguration cfg, SkyPosition skyPos,
                                                              LocalSiderealTime lst, double shadowThresholdInMeters) {
        if (!SHADOWLESS_CONFIGURATIONS.contains(cfg)) {
            return getShadows(getOccupiedPads(cfg), skyPos, lst, shadowThresholdInMeters, false);
        }
        
        return new ArrayList<AntennaShadow>();
    }
    
    
    public List<AntennaShadow> getShadowedAntennas(SkyPosition skyPos,
                                                              LocalSiderealTime lst) {
        return getShadowedAntennas(skyPos, lst, 0d);                                                    
    }
    
    
    public List<AntennaShadow> getShadowedAntennas(SkyPosition skyPos,
                                                              LocalSiderealTime lst, double shadowThresholdInMeters) {
        return getShadows(getOccupiedPads(), skyPos, lst, shadowThresholdInMeters, false);
    }
    
    
    /**
     * Collects each arm's occupied pads for cfg in north, east, west order; the master pad is not
     * added here, unlike in the no-argument overload.
     */
    public List<EvlaAntennaPad> getOccupiedPads(TelescopeConfiguration cfg) {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        List<EvlaAntennaPad> occupied = new ArrayList<EvlaAntennaPad>();
        
        occupied.addAll(armNorth.getOccupiedPads(cfg));
        occupied.addAll(armEast.getOccupiedPads(cfg));
        occupied.addAll(armWest.getOccupiedPads(cfg));
        
        return occupied;
    }
    
    
    /**
     * Uses current occupancy from hasAntenna, in the order master pad, then north, east and west
     * arm pads.
     */
    public List<EvlaAntennaPad> getOccupiedPads() {
        if (padDataIsStale()) {
            updatePadData();
        }
        
        List<EvlaAntennaPad> occupied = new ArrayList<EvlaAntennaPad>();
        
        if (masterPad.hasAntenna()){
            occupied.add(masterPad);
        }
        
        for (EvlaAntennaPad pad: armNorth.padsAll) {
            if (pad.hasAntenna()) {
                occupied.add(pad);
            }
        }
        
        for (EvlaAntennaPad pad: armEast.padsAll) {
            if (pad.hasAntenna()) {
                occupied.add(pad);
            }
        }
        
        for (EvlaAntennaPad pad: armWest.padsAll) { 
            if (pad.hasAntenna()) {
                occupied.add(pad);
            }
        }
        
        return occupied;
    }
    
    
    /**
     * Returns the pairs in which one occupied pad blocks another, with sizes above the threshold;
     * with failFast it holds at most one entry.
     */
    private List<AntennaShadow> getShadows(List<EvlaAntennaPad> occupiedPads,
                                                           SkyPosition skyPos,
                                                           LocalSiderealTime lst, double shadowThresholdInMeters,
                                                           boolean failFast) {
        
        List<AntennaShadow> shadows = new ArrayList<AntennaShadow>();
        
        double hourAngleRadians = 0d;
        double declinationRadians = 0d;
        try {
            // Converts the target to J2000 equatorial coordinates at the array's location and the
            // given sidereal time, so that right ascension can become an hour angle.
            SkyPosition eqPos = skyPos.toPosition(CelestialCoordinateSystem.EQUATORIAL, 
                                                  Epoch.J2000, 
                                                  TelescopeType.EVLA.getLocation(), 
                                                  lst);
            Longitude ra = eqPos.getLongitude();
            hourAngleRadians = lst.getHourAngle(ra).toAngle().toUnits(ArcUnits.RADIAN).doubleValue();
            declinationRadians = eqPos.getLatitude().toAngle().toUnits(ArcUnits.RADIAN).doubleValue();            
        }
        catch (CoordinateConversionException ex) {
            // A failed conversion yields an empty list, which callers read as no shadowing.
            LOG.warn("Problem converting position info to RA/DEC.  "
                   + "Shadowing algorithm did not complete.", ex);
            return shadows;
        }
        
        int padCount = occupiedPads.size();
        // The i < j loops visit each unordered pair once; both directions are handled inside.
        for (int i = 0; i < padCount; ++i) {
            EvlaAntennaPad outerLoopPad = occupiedPads.get(i);
            for (int j = i + 1; j < padCount; ++j) {
                EvlaAntennaPad innerLoopPad = occupiedPads.get(j);

                // The outer pad is tested as the looking pad and the inner one as the shadowing
                // pad; names go into AntennaShadow looking pad first, shadowing pad second.
                double shadowSize = calcShadowSizeInMeters(outerLoopPad, innerLoopPad, hourAngleRadians, declinationRadians);
                if (shadowSize > shadowThresholdInMeters) {
                    Distance shadowSizeDistance = new Distance(BigDecimal.valueOf(shadowSize), DistanceUnits.METER);
                    shadows.add(new AntennaShadow(AntennaSpecifier.PAD_ID,
                                                           shadowSizeDistance,
                                                           outerLoopPad.getName(),
                                                           innerLoopPad.getName()));
                    // Leaving the inner loop here also skips the reverse check; the check after
                    // the inner loop then returns the single shadow.
                    if (failFast) { break; }
                }
                
                // Swapping the pads negates dW, so when the first direction had dW > 0 the reverse
                // always gives 0; only a zero first result can hide a shadow the other way.
                if (shadowSize <= 0d) {
                    //check the other direction: the inner pad may be shadowing the outer pad
                    shadowSize = calcShadowSizeInMeters(innerLoopPad, outerLoopPad, hourAngleRadians, declinationRadians);
                    if (shadowSize > shadowThresholdInMeters) {
                        Distance shadowSizeDistance = new Distance(BigDecimal.valueOf(shadowSize), DistanceUnits.METER);
                        shadows.add(new AntennaShadow(AntennaSpecifier.PAD_ID,
                                                           shadowSizeDistance,
                                                           innerLoopPad.getName(),
                                                           outerLoopPad.getName()));
                        if (failFast) { break; }
                    }
                }
            }
            // Reached in fail-fast mode after a break from the inner loop; without failFast every
            // pair is examined.
            if ((failFast) && (shadows.size() > 0)) { return shadows; } 
        }
        
        return shadows;
    }
    
        
    /**
     * Returns the shadow size in meters that shadowingPad casts on lookingPad, or 0 when the
     * shadowing pad is not nearer the source.
     */
    private double calcShadowSizeInMeters(EvlaAntennaPad lookingPad, 
                                          EvlaAntennaPad shadowingPad,
                                          double hourAngleInRadians,
                                          double declinationInRadians) {

        double sinHa  = Math.sin(hourAngleInRadians);
        double cosHa  = Math.cos(hourAngleInRadians);
        double sinDec = Math.sin(declinationInRadians);
        double cosDec = Math.cos(declinationInRadians);
        double sMx    = shadowingPad.xMeters;
        double sMy    = shadowingPad.yMeters;
        double lMx    = lookingPad.xMeters;
        double lMy    = lookingPad.yMeters;
        
        //compensate for the fact that +Y axis doesn't point due north at VLA
        //this is rotating around the polar axis geo-centrically
        double shadowingL0 = (sMy * VLA_LON_SIN) + (sMx * VLA_LON_COS);
        double shadowingL1 = (sMy * VLA_LON_COS) - (sMx * VLA_LON_SIN);
        double lookingL0   = (lMy * VLA_LON_SIN) + (lMx * VLA_LON_COS);
        double lookingL1   = (lMy * VLA_LON_COS) - (lMx * VLA_LON_SIN);

        //get position delta in telescope terms
        double dX = shadowingL0 - lookingL0;
        double dY = shadowingL1 - lookingL1;
        double dZ = shadowingPad.zMeters - lookingPad.zMeters;

        // dW is the separation projected onto the source direction; it is positive only when the
        // shadowing pad lies nearer the source. Example, HA = 0 and Dec = 0: dX = 10, dY = 15, dZ
        // = 0 gives dW = 10.
        double dW = (dX * cosDec * cosHa) - (dY * cosDec * sinHa) + (dZ * sinDec);
        double dUV = 0d;
        double answer = 0d;
            
        if (dW > 0d) {
            // dUV is the separation across the line of sight. For the example above it is sqrt((0
            // + 15)^2 + 0^2) = 15, so the shadow is 25 - 15 = 10 m.
            dUV = Math.pow((dX * sinHa) + (dY * cosHa), 2)
                + Math.pow((dX * sinDec * cosHa) - (dY * sinDec * sinHa) - (dZ * cosDec), 2);
            dUV = Math.sqrt(dUV);
            double shadowSize = SHADOW_LIMIT - dUV;
            answer = Math.max(0d, shadowSize);
        }                                              
                
        // The long message is built only when trace logging is enabled, so normal runs skip the
        // string work for every pad pair.
        if (LOG.isTraceEnabled()) {
            StringBuilder msg = new StringBuilder("\nDEBUG calcShadowSizeInMeters:");
            msg.append("\n  lookingPad = " + lookingPad.getName());
            msg.append(", shadowingPad = " + shadowingPad.getName());
            msg.append("\n  ha = " + hourAngleInRadians);
            msg.append(", dec = " + declinationInRadians);
            msg.append("\n  shadowingPad: ");
            msg.append("x = " + sMx);
            msg.append(", y = " + sMy);
            msg.append(", z = " + shadowingPad.zMeters);
            msg.append(", x-rot = " + shadowingL0);
            msg.append(", y-rot = " + shadowingL1);
            msg.append("\n  lookingPad: ");
            msg.append("x = " + lMx);
            msg.append(", y = " + lMy);
            msg.append(", z = " + lookingPad.zMeters);
            msg.append(", x-rot = " + lookingL0);
            msg.append(", y-rot = " + lookingL1);
            msg.append("\n  dX = " + dX);
            msg.append(", dY = " + dY);
            msg.append(", dZ = " + dZ);
            msg.append("\n  sinHa = " + sinHa);
            msg.append(", cosHa = " + cosHa);
            msg.append(", sinDec = " + sinDec);
            msg.append(", cosDec = " + cosDec);
            msg.append("\n  dW = " + dW);
            msg.append(", dUV = " + dUV);
            msg.append(", ANSWER = " + answer);
            LOG.trace(msg.toString());
        }
        
        return answer;
    }
    
    
    /**
     * Inner class, so it can use the enclosing class's logger. It serves pad coordinates from
     * evlaPadXyz.properties in place of a parameters database.
     */
    private class BogusParamProvider implements ParameterProvider {
                
        private List<Parameter> xyzParams = null;
        
        
        BogusParamProvider() {
            initXyzParams();
        }
        
        
        private void initXyzParams() {
            Properties propFile = new Properties();
            try { 
                propFile.load(EvlaAntennaArray.class.getResourceAsStream("evlaPadXyz.properties"));
            }
            catch (IOException | NullPointerException ex) {
                LOG.warn("Problem loading evlaPadXyz.properties.", ex);
                return;
            }
            
            xyzParams = new ArrayList<>();
            Date now = new Date();
            // Each key is split at its first dot into entity and parameter name, so "N12.X" gives
            // entity N12 and name X; a key without a dot gives indexOf -1 and substring throws
            // StringIndexOutOfBoundsException.
            for (Map.Entry<Object, Object> property: propFile.entrySet()) { 
                String propKey = (String)property.getKey();
                int dotIndex = propKey.indexOf('.');
                Parameter antennaPad = new Parameter();
                antennaPad.setEntity(propKey.substring(0, dotIndex));
                antennaPad.setParameterName(propKey.substring(dotIndex + 1));
                antennaPad.setValue(property.getValue().toString());
                // All entries share one effective date, the moment of loading.
                antennaPad.setEffectiveDate(now);
                xyzParams.add(antennaPad);
            }
        }

        
        @Override
        public List<Parameter> getParameters(ParameterFilter filter) throws RepositoryException {
            return getParameters(filter, true);
        }


        /**
         * Ignores both the filter and mostRecentOnly and returns the internal list itself. A
         * failed earlier load is retried on each call, and the result is an empty list while the
         * file stays unreadable.
         */
        @Override
        public List<Parameter> getParameters(ParameterFilter filter, boolean mostRecentOnly) throws RepositoryException {
            if (xyzParams == null) {
                initXyzParams();
            }
            
            return (xyzParams == null) ? new ArrayList<Parameter>() : xyzParams;
                    
        }


        /**
         * The remaining queries return empty results or null, so nothing beyond pad coordinates
         * can be read through this provider.
         */
        @Override
        public List<Parameter> getParameters() throws RepositoryException {
            return new ArrayList<Parameter>();
        }


        @Override
        public List<Parameter> getParameters(boolean mostRecentOnly) throws RepositoryException {
            return new ArrayList<Parameter>();
        }


        @Override
        public Parameter findParameterById(long id) throws RepositoryException {
            return null;
        }


        @Override
        public List<Parameter> findParameterByName(String name) throws RepositoryException {
            return new ArrayList<Parameter>();
        }


        @Override
        public List<Parameter> findParameters(String entity, String parameterName, String band) throws RepositoryException {
            return new ArrayList<Parameter>();
        }


        /**
         * Always reports reachable, and the transaction methods below do nothing, so
         * updatePadData's commit and close sequence runs unchanged against it.
         */
        @Override
        public boolean ping(int timeoutSeconds) {
            return true;
        }


        @Override
        public void commitTransaction() throws RepositoryException {
        }


        @Override
        public void rollbackTransaction() throws RepositoryException {
        }


        @Override
        public void closeSession() throws RepositoryException {
        }
    }
}
