/*
 * Parses a line-oriented observing-schedule text into a NormalSchedBlock and a tree of
 * ScanLoopElement objects, and writes scans and loops back to that text through the static toText
 * methods. The text starts with a VERSION line, then SRC-CAT and HDWR-CAT lines, an optional
 * SCHED-BLOCK line, and then scan and loop lines, as the SYNTAX constants show. read drives the
 * pass. It resets state, creates a ParsingHelper that pulls data lines from the LineNumberReader,
 * and hands each line to a reader chosen by its leading keyword. Catalog lines come first because
 * findSource and findResource search only the catalogs resolved from them. Errors are collected in
 * the ParsingHelper rather than thrown, and nesting is tracked by loopStack, whose top is
 * currentLoop.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.HorizontalDirection;
import edu.lorvero.sss.geom.VerticalDirection;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeOfDayInterval;
import edu.lorvero.sss.model.ParsingHelper;
import edu.lorvero.sss.model.ParsingHelperClient;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.project.EnvironmentalConstraints;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.SchedulingType;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaPointingPosition;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceCatalogProvider;
import edu.lorvero.sss.util.CollectionsUtility;
import edu.lorvero.sss.util.StringUtil;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ParsingHelperClient so the ParsingHelper built in read can ask for the latest version
 * and for the reader to pull lines from. An instance can be reused, because read calls reset first
 * and the setters can change the providers or the owner between reads.
 */
public class ScanTextReader implements ParsingHelperClient {

    private static final Logger LOG = LoggerFactory.getLogger(ScanTextReader.class);

    private static final String SUBARRAY_START = "SUBARRAY-LOOP-START";
    private static final String SUBARRAY_END = "SUBARRAY-LOOP-END";
    
    /**
     * Looks up the catalogs named on the SRC-CAT line. When it is null, readSourceCatalogs reports
     * a software error unless testing is set, and no source is ever found.
     */
    private SourceCatalogProvider srcCatFinder;
    /**
     * Looks up the catalogs named on the HDWR-CAT line. When it is null, readResourceCatalogs
     * reports a software error unless testing is set.
     */
    private ResourceCatalogProvider rsrcCatFinder;
    /**
     * Source catalogs resolved from the SRC-CAT line, in the order the names were listed.
     * findSource searches them in this order and stops at the first catalog that has the name.
     */
    private final List<SourceCatalog> srcCats;
    /**
     * Hardware catalogs resolved from the HDWR-CAT line, searched in order by findResource.
     */
    private final List<ResourceCatalog> rsrcCats;
    /**
     * True once a SRC-CAT line has been consumed, even when none of its catalogs resolved.
     * readCatalogs uses it to detect a duplicate line, and read uses it to report a missing line
     * when scans are present.
     */
    private boolean foundSrcCatLine;
    private boolean foundRsrcCatLine;
    /**
     * True when the SRC-CAT line resolved at least one catalog. findSource searches, and reports
     * unknown names, only when this is set.
     */
    private boolean foundSrcCat;
    private boolean foundRsrcCat;
    /**
     * Set by every scan reader. The missing SRC-CAT and HDWR-CAT errors at the end of read are
     * reported only when at least one scan line was seen.
     */
    private boolean foundScan;
    /**
     * Id passed to findCatalogsOwnedBy. Catalogs owned by this id are searched together with the
     * public catalogs.
     */
    private long ownerId;
    /**
     * Top-level elements in input order. Scans and loops written inside a loop are held by that
     * ScanLoop instead of being stored here.
     */
    private final List<ScanLoopElement> results;
    /**
     * Assigned only when the SCHED-BLOCK line parsed without trouble in any column, so it stays
     * null when the line is absent or had an error.
     */
    private NormalSchedBlock schedBlock;

    /**
     * Open loops with the innermost on top. currentLoop always equals loopStack.peek() and is null
     * when the stack is empty, because addLoop, endLoop and endLoopSubarray update the two
     * together.
     */
    private final ArrayDeque<ScanLoop> loopStack;
    private ScanLoop currentLoop;

    /**
     * Held only while read runs, so the ParsingHelper can fetch it through getLineNumberReader;
     * read closes it and clears it at the end.
     */
    private LineNumberReader lineReader;
    /**
     * When true, a missing catalog provider is not reported and fixed start times in the past are
     * accepted.
     */
    private boolean testing;

    /**
     * Column counts for STD, PTG, OTFM, SOL and the flag columns change at versions 2 and 4, and
     * the toText writers always produce the version 4 layout.
     */
    public static final int LATEST_VERSION = 4;
    
    /**
     * @param scp SourceCatalogProvider for finding sources; may be null for testing
     * @param rcp ResourceCatalogProvider for finding resources; may be null for testing
     * @param globalUserId for finding catalogs
     */
    public ScanTextReader(SourceCatalogProvider scp, ResourceCatalogProvider rcp,
            long globalUserId) {

        // The setters are final, so calling them here cannot run code from a subclass.
        setSourceCatalogProvider(scp);
        setResourceCatalogProvider(rcp);
        setOwnerId(globalUserId);

        srcCats = new ArrayList<>();
        rsrcCats = new ArrayList<>();
        results = new ArrayList<>();
        loopStack = new ArrayDeque<>();

        testing = false;
    }

    /**
     * Clears the collected catalogs, the results, the loop state and the line flags before each
     * read, so that elements from an earlier input are not returned with the new ones.
     */
    private void reset() {
        srcCats.clear();
        rsrcCats.clear();
        results.clear();
        loopStack.clear();
        schedBlock = null;
        currentLoop = null;
        foundSrcCatLine = false;
        foundRsrcCatLine = false;
        foundScan = false;
    }
    
    /**
     * Handed to the ParsingHelper through ParsingHelperClient, which uses it when checking the
     * VERSION line.
     */
    @Override
    public int getVersionLatest() { return LATEST_VERSION; }
    
    /**
     * Valid only after read has created ph. It reports the version taken from the input, which
     * decides how many columns the scan readers expect.
     */
    public int getVersionRead() { return ph.getVersion(); }

    public final void setSourceCatalogProvider(SourceCatalogProvider newProvider) {
        srcCatFinder = newProvider;
    }
    
    public final void setResourceCatalogProvider(ResourceCatalogProvider newProvider) {
        rsrcCatFinder = newProvider;
    }
    
    public final void setOwnerId(long globalUserId) {
        ownerId = globalUserId;
    }

    /**
     * True only when a SCHED-BLOCK line was read and none of its columns raised trouble.
     */
    public boolean foundSchedulingBlock() {
        return schedBlock != null;
    }
    
    public NormalSchedBlock getSchedulingBlock() {
        return schedBlock;
    }
    
    /**
     * Returns a new list, so callers can add or remove entries without changing results; the
     * elements in it are the same objects.
     */
    public List<ScanLoopElement> getScanLoopElements() {
        return new ArrayList<>(results);
    }

    /**
     * Needs read to have run, since ph is created there. When there are messages, a note naming
     * the applied version is added last, because text written for another version can fail the
     * column checks.
     */
    public List<String> getErrors() {
        List<String> returnedErrors = new ArrayList<>(ph.getErrors());
        if (!returnedErrors.isEmpty())
            returnedErrors.add("Version " + ph.getVersion() + " syntax was applied to your input.  " +
                    "It might be that your text conforms to a different version.");
        return returnedErrors;
    }

    /**
     * Appends a clone of each parsed element, so repeated calls add independent copies and later
     * edits in dest do not reach results.
     */
    public void addElementsTo(ScanLoop dest) {
        for (ScanLoopElement e : results)
            dest.add(e.clone());
    }

    /**
     * Inserts clones in input order starting at index. With three results and index 2, they land
     * at positions 2, 3 and 4. An index at or past the end appends, and a negative index is
     * treated as 0.
     */
    public void addElementsTo(int index, ScanLoop dest) {
        if (index >= dest.size())
            addElementsTo(dest);
        else {
            if (index < 0)
                index = 0;
            for (ScanLoopElement e : results)
                dest.add(index++, e.clone());
        }
    }

    /**
     * Checks only the catalogs resolved from the SRC-CAT line, by exact, case-sensitive name.
     */
    public boolean containsSourceCatalog(String sourceCatalogName) {
        for (SourceCatalog srcCat : srcCats)
            if (srcCat.getName().equals(sourceCatalogName))
                return true;
        return false;
    }

    /**
     * Checks only the catalogs resolved from the HDWR-CAT line, by exact, case-sensitive name.
     */
    public boolean containsResourceCatalog(String resourceCatalogName) {
        for (ResourceCatalog rsrcCat : rsrcCats)
            if (rsrcCat.getName().equals(resourceCatalogName))
                return true;
        return false;
    }

    /**
     * Created anew by each read. getErrors and getVersionRead use it, so they must be called after
     * read.
     */
    private ParsingHelper ph = null;

    @Override
    public LineNumberReader getLineNumberReader() { return lineReader; }

    /**
     * Parses the input in a fixed order: the VERSION line, the catalog lines, an optional
     * SCHED-BLOCK line, then scan and loop lines until the input ends. Each step returns the first
     * line it did not consume, and the next step starts from that line. Returns true only when no
     * error was recorded, but the block and the elements parsed so far remain available either
     * way.
     */
    public boolean read(Reader in) {
        reset();
        lineReader = new LineNumberReader(in);
        ph = new ParsingHelper(this);
        
        // The returned line is handed to readCatalogs as its first candidate line.
        String line = ph.readVersion(true);
        line = readCatalogs(line);
        line = readSchedBlock(line);
        
        if (line == null)
            line = ph.getNextDataLine();
        // Chooses the error text for an unrecognized line. readSchedBlock leaves any line that
        // does not start with SCHED-BLOCK for this loop, so on the first line without a block the
        // message also lists SCHED-BLOCK.
        boolean firstIteration = true;
        
        while (line != null) {
            // Each keyword differs from the others at its start, and the SUBARRAY keywords do not
            // begin with LOOP-, so the order of these tests never lets one keyword take another's
            // line.
            if (line.startsWith("STD"))
                readScanStd(line);
            else if (line.startsWith("OTFM"))
                readScanOtfM(line);
            else if (line.startsWith("PTG"))
                readScanPtg(line);
            else if (line.startsWith("TIP"))
                readScanTip(line);
            else if (line.startsWith("HOLO"))
                readScanHolo(line);
            else if (line.startsWith("STAT"))
                readScanStat(line);
            else if (line.startsWith("SOL"))
                readScanSolar(line);
            else if (line.startsWith("LOOP-START"))
                readLoop(line);
            else if (line.startsWith("LOOP-END"))
                endLoop(line);
            else if (line.startsWith(SUBARRAY_START))
                readLoopSubarray(line);
            else if (line.startsWith(SUBARRAY_END))
                endLoopSubarray(line);
            else if (!foundSchedulingBlock() && firstIteration)
                ph.putLineError("Expected line to start with one of: " +
                        "SCHED-BLOCK, " +
                        "STD, " +
                        "OTFM, " +
                        "PTG, " +
                        "TIP, " +
                        "HOLO, " +
                        "STAT, " +
                        "LOOP-START" + "," +
                        "LOOP-END" + "," +
                        SUBARRAY_START + ", or " +
                        SUBARRAY_END
                             );
            else
                ph.putLineError("Expected line to start with one of: " +
                        "STD, " +
                        "OTFM, " +
                        "PTG, " +
                        "TIP, " +
                        "HOLO, " +
                        "STAT, " +
                        "LOOP-START" + "," +
                        "LOOP-END" + "," + SUBARRAY_START + ", or " +
                        SUBARRAY_END
                             );
            
            // Advances after every line, including lines that produced errors, so one bad line
            // does not stop the remaining lines being checked.
            line = ph.getNextDataLine();
            if (firstIteration) firstIteration = false;
        }
        
        // Loops still open mean LOOP-END lines are missing. The stack size gives the count, so two
        // unclosed nested loops report 2.
        if (currentLoop != null)
            ph.putError("Missing " + loopStack.size() + " LOOP-END line(s).");
        // The catalog lines are needed only when there are scans, so an input holding just a
        // scheduling block does not trigger these errors.
        if (foundScan) {
            if (!foundSrcCatLine)
                ph.putError("Did not find SRC-CAT line in its expected location.");
            if (!foundRsrcCatLine)
                ph.putError("Did not find HDWR-CAT line in its expected location.");
        }
        // Closing the LineNumberReader also closes the Reader passed in. A failure to close is
        // only logged and does not change the result.
        try {
            lineReader.close();
        } catch (IOException ex) {
            LOG.warn("Trouble closing lineReader.", ex);
        }
        boolean success = !ph.foundError();
        // After this, getLineNumberReader returns null until the next read.
        lineReader = null;   // free memory
        return success;
    }

    /**
     * Consumes SRC-CAT and HDWR-CAT lines in either order until both have been seen or a line of
     * another kind appears, and returns that line unconsumed. A repeated catalog line is caught
     * here only while the other catalog line is still missing. Once both are seen the loop stops,
     * and a later repeat goes on to readSchedBlock and then to the scan dispatch in read.
     */
    private String readCatalogs(String line) {
        while (line != null && (!foundSrcCatLine || !foundRsrcCatLine)) {
            if (line.startsWith("SRC-CAT")) {
                if (!foundSrcCatLine) {
                    foundSrcCatLine = true;
                    foundSrcCat = readSourceCatalogs(line);
                } else
                    ph.putLineError("Found duplicate SRC-CAT line.");
            } else if (line.startsWith("HDWR-CAT")) {
                if (!foundRsrcCatLine) {
                    foundRsrcCatLine = true;
                    foundRsrcCat = readResourceCatalogs(line);
                } else
                    ph.putLineError("Found duplicate HDWR-CAT line.");
            } else
                return line;   // we found a line that isn't src-cat or hdwr-cat, so return.
            
            line = ph.getNextDataLine();
        }
        return line;
    }

    /**
     * Resolves each name on the SRC-CAT line against the owner's catalogs plus the public ones,
     * and adds every catalog whose name matches exactly. Returns whether any catalog was resolved,
     * which becomes foundSrcCat. A line without a second column returns false without any lookup.
     */
    private boolean readSourceCatalogs(String line) {
        String columns[] = ph.checkHeadAndCount(line, "SRC-CAT", 2);
        if (columns.length < 2)
            return false;

        List<String> catNames = parseCatalogNames(columns[1]);
        if (srcCatFinder != null) {

            try {
                List<SourceCatalog> allCats = srcCatFinder.findCatalogsOwnedBy(ownerId);
                // The owner's catalogs come first in allCats. When a name appears in both lists,
                // the owner's catalog is added first and is searched first by findSource.
                allCats.addAll(srcCatFinder.findPublicCatalogs());

                for (String catName : catNames) {
                    boolean foundCatName = false;
                    for (SourceCatalog catalog : allCats) {
                        if (catalog.getName().equals(catName)) {
                            foundCatName = true;
                            srcCats.add(catalog);
                        }
                    }
                    // An unknown name is reported, but the remaining names are still resolved.
                    if (!foundCatName)
                        ph.putLineError("Could not find source catalog named '" + catName +
                                "' owned by this user or by NRAO.");
                }
            } catch (RepositoryException ex) {
                // A repository failure stops resolution of the remaining names. Catalogs already
                // added stay in srcCats.
                ph.putError("PROBLEM FINDING ANY SOURCE CATALOGS.  Message from system: " +
                        ex.getMessage());
            }
        } else if (!testing)
            ph.putError("SOFTWARE ERROR: ScanTextReader has no SourceCatalogProvider and " +
                    "will not search for sources.");
        return srcCats.size() > 0;
    }

    /**
     * Same procedure as readSourceCatalogs, applied to the HDWR-CAT line and the resource
     * provider; the result becomes foundRsrcCat.
     */
    private boolean readResourceCatalogs(String line) {
        String columns[] = ph.checkHeadAndCount(line, "HDWR-CAT", 2);
        if (columns.length < 2)
            return false;

        List<String> catNames = parseCatalogNames(columns[1]);
        if (rsrcCatFinder != null) {

            try {
                List<ResourceCatalog> allCats = rsrcCatFinder.findCatalogsOwnedBy(ownerId);
                allCats.addAll(rsrcCatFinder.findPublicCatalogs());

                for (String catName : catNames) {
                    boolean foundCatName = false;
                    for (ResourceCatalog catalog : allCats) {
                        if (catalog.getName().equals(catName)) {
                            foundCatName = true;
                            rsrcCats.add(catalog);
                        }
                    }
                    // An unknown name is reported, but the remaining names are still resolved.
                    if (!foundCatName)
                        ph.putLineError("Could not find hardware catalog named '" + catName +
                                "' owned by this user or by NRAO.");
                }
            } catch (RepositoryException ex) {
                ph.putError("PROBLEM FINDING ANY HARDWARE CATALOGS.  Message from system: " +
                        ex.getMessage());
            }
        } else if (!testing)
            ph.putError("SOFTWARE ERROR: ScanTextReader has no ResourceCatalogProvider and " +
                    "will not search for hardware configurations.");
        return rsrcCats.size() > 0;
    }

    /**
     * Splits on commas, trims each piece and drops empty pieces, so " A , ,B," yields [A, B]. An
     * empty column gives an empty list, which means no lookup and no per-name error.
     */
    private List<String> parseCatalogNames(String nameColumn) {
        ArrayList<String> catalogNames = new ArrayList<>();
        for (String name : nameColumn.split(",")) {
            name = name.trim();
            if (name.length() > 0)
                catalogNames.add(name);
        }
        return catalogNames;
    }

    /**
     * Returns the first match from the first catalog in srcCats that has the name, or null. An
     * empty name is an error. When no catalog was resolved, a non-empty name returns null with no
     * message from this method.
     */
    private Source findSource(String name) {
        Source source = null;

        if (name.length() == 0)
            ph.putLineError("Found no source name.");
        else if (foundSrcCat) {
            for (SourceCatalog catalog : srcCats) {
                try {
                    List<Source> entries = catalog.findSourceByName(name);
                    int count = entries.size();
                    if (count > 0) {
                        source = entries.get(0);

                        // Summarize the positions of the found sources.
                        Set<SkyPosition> positions = entries.stream()
                                .map(e -> e.getCentralSubsource().getPosition())
                                .collect(Collectors.toSet());
                        final int differentPositions = positions.size();
                        if (differentPositions > 1) {
                            ph.putLineError(String.format("Catalog '%s' had %d sources named '%s' " +
                                    "with different source positions. Correct the catalog so that " +
                                    "there are no duplicate names with different positions and try again.",
                                    catalog.getName(), differentPositions, name));
                        }

                        // Stops at the first catalog with any entry, so catalogs listed earlier on
                        // the SRC-CAT line take precedence.
                        break;
                    }
                } catch (RepositoryException ex) {
                    // A failing catalog is reported and the search moves on to the next catalog.
                    ph.putError("SOFTWARE ERROR trying to fetch source '" + name +
                            "' from catalog '" + catalog.getName() + "'. " +
                            "System message: " + ex.getMessage());
                }
            }
            if (source == null)
                ph.putLineError("Could not find source named '" + name + "'.");
        }

        return source;
    }

    /**
     * Works like findSource but for hardware configurations. With allowPrev set, the word PREV in
     * any letter case is accepted and yields null, which readResource turns into reuse of the
     * prior scan's resource. Unlike sources, any duplicate name within a catalog is an error. A
     * found resource is returned through cloneItem.
     */
    private Resource findResource(String name, String colName, boolean allowPrev) {
        Resource resource = null;

        if (name.length() == 0)
            ph.putLineError("Found no " + colName + " name.");
        else {
            if (allowPrev && name.equalsIgnoreCase("prev"))
                ;   // perfectly ok; don't search
            else if (foundRsrcCat) {
                for (ResourceCatalog catalog : rsrcCats) {
                    try {
                        List<Resource> entries = catalog.findResourceByName(name);
                        int count = entries.size();
                        if (count > 0) {
                            resource = entries.get(0);
                            if (count > 1)
                                ph.putLineError("Catalog '" + catalog.getName() + "' had " +
                                        count + " resources named '" + name +
                                        "'. Correct the catalog so that there are no duplicate " +
                                        "names and try again.");
                            break;
                        }
                    } catch (RepositoryException ex) {
                        ph.putError("SOFTWARE ERROR trying to fetch hardware configuration '" +
                                name + "' from catalog '" + catalog.getName() + "'. " +
                                "System message: " + ex.getMessage());
                    }
                }
                if (resource == null)
                    ph.putLineError("Could not find hardware configuration named '" + name + "'.");
                else
                    resource = resource.cloneItem();
            }
        }

        return resource;
    }

    /**
     * Reads an optional SCHED-BLOCK line into a new block and assigns it to schedBlock only when
     * no column raised trouble, then returns the next line. A line with another keyword is
     * returned untouched so that read handles it. Columns are read by position, and columns[2]
     * (the scheduling type) decides how columns[3], columns[4], columns[5] and columns[12] are
     * handled.
     */
    private String readSchedBlock(String line) {
        // SCHED-BLOCK; {schedBlockName}; schedulingType; {iterationCount}; {date};
        //              {timeOfDay}; {shadowLimit}; {shadowCfg}; {initTeleAz}; {initTeleEl};
        //              {avoidSunrise?}; {avoidSunset?}; windApi; {commentsToOperator};

        boolean foundTrouble = false;
        // Stays true for an empty, Dynamic or unrecognized type, so after an unrecognized type the
        // later columns are still checked by the dynamic rules.
        boolean isDynamic = true;   // assume this until scheduling type column is read
        NormalSchedBlock newSb = new NormalSchedBlock();
        
        // Reaching the end of the input before any block or scan line is an error. null is
        // returned, so read ends without scanning.
        if (line == null)
            ph.putError("Unexpected end of file.  Expected at least one " +
                    "scheduling block or scan line.");
        else if (line.startsWith("SCHED-BLOCK")) {
            String[] columns = ph.checkHeadAndCount(line, "SCHED-BLOCK", 14);
            final int cols = columns.length;
            int c = 0;
            
            // `cols > ++c` increments c before the test, so c advances by one for each column
            // whether or not the column is present. The c+1 passed in messages therefore counts
            // the keyword as column 1.
            if (cols > ++c && columns[c].length() > 0)
                newSb.setName(columns[c]);
            if (cols > ++c) {
                String t = columns[c];
                if (t.length() == 0 || t.equalsIgnoreCase("Dynamic"))
                    newSb.setType(SchedulingType.DYNAMIC);
                else if (t.equalsIgnoreCase("Fixed")) {
                    isDynamic = false;
                    newSb.setType(SchedulingType.FIXED_DATE);
                } else {
                    foundTrouble = true;
                    ph.putLineError("Did not recognize '" + t + "' as a scheduling type.  " +
                            "Expected 'Fixed' or 'Dynamic'.");
                }
            }
            // An iteration count of 1 is accepted for either type, larger counts only for dynamic
            // blocks, and zero or less never. For example, 3 on a Fixed block is rejected.
            if (cols > ++c && !columns[c].trim().isEmpty()) {
                int i = ph.textToInteger(columns[c], c+1, "iteration count", true, 1);
                
                foundTrouble |= ph.hadProblemParsingMostRecentValue();
                if (i == 1)
                    newSb.setAuthorizedCount(i);
                else if (i < 1) {
                    foundTrouble = true;
                    ph.putLineError("Iteration count of '" + i + "' is not valid.  " +
                            "Number must be positive.");
                } else if (isDynamic)
                    newSb.setAuthorizedCount(i);
                else {
                    foundTrouble = true;
                    ph.putLineError("Iteration count of '" + i + "' is not valid " +
                            "for fixed-time scheduling blocks.  It must be one " +
                            "or left unspecified.");
                }
            }
            // Dynamic blocks read a preferred date range here. Fixed blocks read a fixed date or
            // an LST day number into fixedDate or fixedLstDay, which the next column needs.
            if (cols > ++c) {
                foundTrouble |= isDynamic ? setPreferredRange(columns[c], newSb):
                        setFixedDate(columns[c]);
            }
            // Must come after the date column, because setFixedTimeOfDay combines this time with
            // the date that setFixedDate stored.
            if (cols > ++c) {
                foundTrouble |= isDynamic ? setLstRanges(columns[c], newSb):
                        setFixedTimeOfDay(columns[c], newSb);
            }
            // Shadow length is accepted from 0.0 through 25.0 inclusive. A value such as 30 is
            // reported, and the whole block is dropped.
            if (cols > ++c && !columns[c].trim().isEmpty()) {
                double shadow = ph.textToReal(columns[c], c+1, "shadow length", true, 0.0);
                
                foundTrouble |= ph.hadProblemParsingMostRecentValue();
                if (shadow < 0 || shadow > 25.0) {
                    foundTrouble = true;
                    ph.putLineError("Found illegal value of '" + shadow + "' for shadow length.  " +
                            "Value must be >= 0.0 and <= dish diameter of 25.0.");
                } else
                    newSb.setAntennaShadowThreshold(shadow);
            }
            if (cols > ++c) {
                foundTrouble |= setShadowCfg(columns[c], newSb);
            }
            // Accepts azimuth from -85 to 445 degrees. The pointing is fetched, its longitude
            // changed and then set back, so the elevation step below starts from the updated
            // pointing.
            if (cols > ++c && !columns[c].trim().isEmpty()) {
                double az = ph.textToReal(columns[c], c+1, "initial telescope azimuth", true, 225.0);
                
                foundTrouble |= ph.hadProblemParsingMostRecentValue();
                if (az < -85.0 || az > 445.0) {
                    foundTrouble = true;
                    ph.putLineError("Found illegal value of '" + az + "' for initial telescope " +
                            "azimuth.  Value must be >= -85.0 and <= 445.0.");
                } else {
                    EvlaPointingPosition epp = newSb.getAssumedTelescopePointing();
                    epp.setLongitude(new Angle(BigDecimal.valueOf(az)));
                    newSb.setAssumedTelescopePointing(epp);
                }
            }
            // Accepts elevation from 8 to 90 degrees, stored as the latitude of the same assumed
            // pointing.
            if (cols > ++c && !columns[c].trim().isEmpty()) {
                double el = ph.textToReal(columns[c], c+1, "initial telescope elevation", true, 35.0);
                
                foundTrouble |= ph.hadProblemParsingMostRecentValue();
                if (el < 8.0 || el > 90.0) {
                    foundTrouble = true;
                    ph.putLineError("Found illegal value of '" + el + "' for initial telescope " +
                            "elevation.  Value must be >= 8.0 and <= 90.0.");
                } else {
                    EvlaPointingPosition epp = newSb.getAssumedTelescopePointing();
                    epp.setLatitude(new Angle(BigDecimal.valueOf(el)));
                    newSb.setAssumedTelescopePointing(epp);
                }
            }
            // Blank sunrise and sunset columns are read as false, since false is passed as the
            // default.
            if (cols > ++c) {
                newSb.getEnvironmentalConstraints().setAvoidSunrise(
                        ph.textToBoolean(columns[c], c+1, "avoid sunrise", true, false));
            }
            if (cols > ++c) {
                newSb.getEnvironmentalConstraints().setAvoidSunset(
                        ph.textToBoolean(columns[c], c+1, "avoid sunset", true, false));
            }
            // Dynamic blocks always pass this column to setWindApi, so a blank value is rejected
            // there. Fixed blocks skip a blank column and keep the block's existing limits.
            if (cols > ++c) {   // wind & api
                if (isDynamic)
                    foundTrouble |= setWindApi(columns[c], newSb);
                else if (!columns[c].isEmpty())
                    foundTrouble |= setWindApi(columns[c], newSb);
            }
            if (cols > ++c && columns[c].length() > 0)
                newSb.setCommentsToOperator(columns[c]);

            // Any trouble discards the whole block, and the messages are already recorded in ph.
            if (!foundTrouble)
                schedBlock = newSb;
            
            // Only a consumed SCHED-BLOCK line advances the input here. Any other line is returned
            // unchanged.
            line = ph.getNextDataLine();
        }

        return line;
    }
    /**
     * Accepted shadow configurations, compared against the upper-cased input.
     */
    private static final List<String> GOOD_CFG_LIST = Arrays.asList(new String[]{"A", "BNA", "B", "CNB", "C", "DNC", "D"});
    /**
     * Set by setFixedDate, which clears the other one first. setFixedTimeOfDay reads them when it
     * handles the next column of the same line.
     */
    private Integer fixedLstDay;
    private Date fixedDate;

    /**
     * A blank input leaves the block's configuration unchanged. Like the other set* helpers, it
     * returns true on trouble, and the caller ORs the result into foundTrouble.
     */
    private boolean setShadowCfg(String input, NormalSchedBlock newSb) {
        boolean trouble = false;
        input = input.trim();
        if (!input.isEmpty()) {
            if (!GOOD_CFG_LIST.contains(input.toUpperCase())) {
                trouble = true;
                ph.putLineError("Shadow array configuration of '" + input +
                        "' is not one of valid options: " + GOOD_CFG_LIST);
            } else {
                TelescopeConfiguration tc = TelescopeConfiguration.fromString(input);
                if (tc == null) {
                    trouble = true;
                    ph.putError("PROGRAMMER ERROR: null TelescopeConfiguration for " +
                            "input " + input);
                } else
                    newSb.setAntennaShadowConfigurationChoice(tc);
            }
        }
        return trouble;
    }

    /**
     * Takes up to two comma-separated dates. The first replaces the start of the preferred range
     * and the second replaces its end, with times defaulting to 00:00:00 and 23:59:59, so a single
     * date changes only the start. Any exception, including the one thrown for three or more
     * dates, is reported using its own message.
     */
    private boolean setPreferredRange(String input, NormalSchedBlock newSb) {
        boolean trouble = false;
        input = input.trim();
        if (!input.isEmpty()) {
            try {
                String []dates = input.split(",");
                if (dates.length > 2)
                    throw new IllegalStateException("The preferred date range can only " +
                            "contain a start and end date with a ~ separator.");
                String[] labels = {"UTC earliest date", "UTC latest date"};
                String[] timeDefaults = {"00:00:00", "23:59:59"};
                for (int i=0; i < dates.length; ++i) {
                    Date d = ph.textToDate(dates[i].trim(), 5,
                            labels[i], timeDefaults[i]);
                    // The range is fetched, changed and set back on each pass, so the end written
                    // on the second pass keeps the start written on the first.
                    TimeInterval t = newSb.getPreferredDateRange();
                    if (i == 0)
                        t.set(d, t.getEnd());
                    else
                        t.set(t.getStart(), d);
                    newSb.setPreferredDateRange(t);
                }
            } catch (Exception ex) {   // catch all
                trouble = true;
                ph.putLineError(ex.getMessage());   // Deliver specific message to user
            }
        }
        return trouble;
    }

    /**
     * Text containing '-' is taken as a calendar date, and anything else must be an integer LST
     * day number. A blank column has no '-' and fails the integer parse, so fixed blocks need this
     * column.
     */
    private boolean setFixedDate(String input) {
        boolean trouble = false;
        input = input.trim();
        if (input.contains("-")) {
            fixedLstDay = null;
            try {
                fixedDate = ph.textToDate(input, 5,
                        "UTC fixed date", "");
            } catch (Exception ex) {   // catch all
                trouble = true;
                ph.putLineError(ex.getMessage());   // Deliver specific message to user
            }
        } else {
            fixedDate = null;
            try {
                fixedLstDay = Integer.parseInt(input);
                // Day numbers at or after the LST day of SchedulingBlock.APOCALYPSE_DATE are
                // rejected. Today's day number is computed only so it can appear in the message.
                int today = new LocalSiderealTime().getDayNumber();
                LocalSiderealTime lateLST = new LocalSiderealTime(new Date(
                        SchedulingBlock.APOCALYPSE_DATE.toInstant().toEpochMilli()));
                int lateDate = lateLST.getDayNumber();
                trouble = fixedLstDay.intValue() >= lateDate;
                if (trouble)
                    ph.putLineError("LST fixed date is too far into the future.  " +
                            "Current LST day is " + today + ".");
            } catch (Exception ex) {   // catch all
                trouble = true;
                ph.putLineError("Could not parse '" + input + "' " +
                        "as an integral VLA LST Day Number.");
            }
        }
        return trouble;
    }
    /**
     * Allowed minute values for either end of an LST range: the multiples of 5 from 0 to 55, plus
     * 60.
     */
    private static final List<Integer> GOOD_LST_MINUTES =
            Arrays.asList(new Integer[] { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60 });

    /**
     * Parses comma-separated LST start ranges, each split at '-' by TimeOfDayInterval.parse. Both
     * ends need a minute from GOOD_LST_MINUTES and zero seconds. The list is stored only when no
     * range failed, so one bad range rejects them all. A blank input leaves the block's ranges
     * unchanged.
     */
    private boolean setLstRanges(String input, NormalSchedBlock newSb) {
        boolean trouble = false;
        if (input.trim().isEmpty())
            return trouble;
        String[] ranges = input.split(",");
        ArrayList<TimeOfDayInterval> goodRanges = new ArrayList<>();
        
        for (String range : ranges) {
            range = range.trim();
            try {
                TimeOfDayInterval todInt = TimeOfDayInterval.parse(range, "-");
                TimeOfDay lstStart = todInt.getStart();
                TimeOfDay lstEnd = todInt.getEnd();
                int minuteStart = lstStart.getMinuteOfHour();
                double secondStart = lstStart.getSecondOfMinute().doubleValue();
                int minuteEnd = lstEnd.getMinuteOfHour();
                double secondEnd = lstEnd.getSecondOfMinute().doubleValue();
                
                // For example, a range with an end at minute 17, or with 30 seconds, is reported
                // together with its text.
                if (secondStart != 0.0 || secondEnd != 0.0 ||
                        !GOOD_LST_MINUTES.contains(minuteStart) ||
                        !GOOD_LST_MINUTES.contains(minuteEnd)) {
                    trouble = true;
                    ph.putLineError("The minute part of LST start and end times must be a " +
                            "multiple of 5, and non-zero seconds are not allowed. " +
                            "Found '" + range + "'.");
                } else
                    goodRanges.add(todInt);
            } catch (Exception ex) {   // catch all
                trouble = true;
                ph.putLineError("Could not parse '" + range + "' " +
                        "as an LST start range.");
            }
        }
        if (!trouble)
            newSb.setLstStartRanges(goodRanges);
        return trouble;
    }

    /**
     * Requires a non-blank time. The time is combined with fixedDate, or with fixedLstDay as an
     * LST day, to get the fixed start instant. A start earlier than the current time is rejected
     * unless testing is set, and any parse failure is reported as a bad hh:mm:ss value.
     */
    private boolean setFixedTimeOfDay(String input, NormalSchedBlock newSb) {
        boolean trouble = false;
        input = input.trim();
        if (input.isEmpty()) {
            trouble = true;
            ph.putLineError("When the scheduling type is 'Fixed' you " + "must provide a time " +
                    "of day in column 6.");
        } else {
            try {
                TimeOfDay tod = TimeOfDay.parse(input);
                Date d = null;
                if (fixedDate != null)
                    d = tod.toDate(fixedDate);
                else if (fixedLstDay != null) {
                    LocalSiderealTime lst = new LocalSiderealTime(fixedLstDay, tod);
                    d = lst.toDate();
                }
                if (d == null) {
                    trouble = true;
                    ph.putError("PROGRAMMER ERROR: both fixedDate and fixedLstDay are NULL.");
                } else if (d.before(new Date()) && !testing) {
                    // Allow scheduling blocks to be entered in the past ONLY when testing.
                    trouble = true;
                    ph.putLineError("The fixed date/time combination, " + d
                            + ", is in the past.");
                } else
                    newSb.setFixedStartTime(d);
            } catch (Exception ex) {   // catch all
                trouble = true;
                ph.putLineError("Could not parse '" + input + "' " +
                        "as a fixed time of day of form hh:mm:ss.");
            }
        }
        return trouble;
    }

    /**
     * Codes accepted in the wind/API column. They are matched case-sensitively through
     * List.contains, and their limits are looked up in EnvironmentalConstraints.
     */
    private static final List<String> WIND_API_CODES =
            Arrays.asList(new String[]{"Q", "Ka", "K", "Ku", "X", "C", "S", "L", "Any"});
    /**
     * Shared start of the wind/API error message. Callers append the offending input and a closing
     * quote.
     */
    private static final String WIND_API_MSG_BASE_1 = "For wind/api expected " +
            "either form 'w=#,p=#' or one of the following codes: " +
            WIND_API_CODES + ".  Found '";
    /**
     * Commented syntax lines returned by the getters and by getSyntaxSamples, where braces mark
     * optional columns.
     */
    private static final String SYNTAX_SCHED_BLOCK = "# SCHED-BLOCK; {schedBlockName}; schedulingType; {iterationCount}; {date}; {timeOfDay}; {shadowLimit}; {shadowCfg}; {initTeleAz}; {initTeleEl}; {avoidSunrise?}; {avoidSunset?}; windApi; {commentsToOperator};";
    private static final String SYNTAX_LOOP_START = "# LOOP-START; {loopName}; iterationCount; {bracketed?}; {comments};";
    private static final String SYNTAX_LOOP_END = "# LOOP-END;";
    private static final String SYNTAX_SUBARRAY_START = "# SUBARRAY-LOOP-START; {loopName}; iterationCount; {bracketed?}; {comments};list of antennas?;";
    private static final String SYNTAX_SUBARRAY_END = "# SUBARRAY-LOOP-END;";
    private static final String SYNTAX_SCAN_STD = "#   STD; {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap}; applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; scanIntents; {comments};";
    private static final String SYNTAX_SCAN_PTG = "#   PTG; {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap}; applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; {comments};";
    private static final String SYNTAX_SCAN_TIP = "#   TIP; {scanName}; azimuth; hardwareCfgName; tippingOrder; {comments};";
    private static final String SYNTAX_SCAN_STAT = "#   STAT; {scanName}; azimuth; elevation; hardwareCfgName; timeType; time; {antennaWrap}; applyRefPtg?; {allowPhase?}; {allowOverTop?}; {comments};";
    private static final String SYNTAX_SCAN_HOLO = "#   HOLO; {scanName}; sourceName; hardwareCfgName; maxHrs; refAnts; dwellSec; initDir; azPts; elPts; azOff; elOff; azSamp; elSamp; initAzDir; initElDir; calInt; calSec; ptgRsrcName; ptgInt; ptgSec; {comments};";
    private static final String SYNTAX_SCAN_OTFM = "#   OTFM; {scanName}; sourceStartName; sourceEndName; hardwareCfgName; timeType; time; numberOfSteps; integrationsPerStep; raDirection ; {antennaWrap}; applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; {comments};";

    /**
     * Accepts either "w=#,p=#" in any order and letter case, giving maximum wind in m/s and
     * atmospheric phase in degrees, or one of WIND_API_CODES. Both values must be present, given
     * once and positive. For example, "w=5,p=10" sets 5 m/s and 10 degrees, while "w=5" fails
     * because p is missing. The limits are written to the block only when no trouble was found.
     */
    private boolean setWindApi(String input, NormalSchedBlock newSb) {
        boolean trouble = false;
        Double wind = null;
        Double api = null;
        input = input.trim();

        if (input.contains("=")) {
            // Expect form 'w=#,p=#'.
            boolean foundWind = false;
            boolean foundApi = false;
            String variables[] = input.split(",");
            for (String variable : variables) {
                variable = variable.trim();
                if (!variable.isEmpty()) {
                    // A term without exactly two sides, such as "w=", which splits into just
                    // ["w"], is skipped. Skipping it then trips the missing-value check after the
                    // loop.
                    String sides[] = variable.split("=");
                    if (sides.length == 2) {
                        String lhs = sides[0].trim();
                        String rhs = sides[1].trim();
                        if (lhs.equalsIgnoreCase("w")) {
                            if (!foundWind) {
                                foundWind = true;
                                wind = ph.textToReal(rhs, 11, "wind (m/s)", false, 99.0);
                                trouble |= ph.hadProblemParsingMostRecentValue();
                                if (wind <= 0.0) {
                                    trouble = true;
                                    ph.putLineError("Maximum permitted wind speed should " +
                                            "be greater than 0.0 m/s.  Found: '" + variable + "'.");
                                }
                            } else {
                                trouble = true;
                                ph.putLineError("Found wind speed specified more than once: " +
                                        input + ".  Expected form 'w=#,p=#'.");
                            }
                        } else if (lhs.equalsIgnoreCase("p")) {
                            if (!foundApi) {
                                foundApi = true;
                                api = ph.textToReal(rhs, 11, "atmospheric phase " +
                                        "(degrees)", false, 99.0);
                                trouble |= ph.hadProblemParsingMostRecentValue();
                                if (api <= 0.0) {
                                    trouble = true;
                                    ph.putLineError("Maximum permitted atmospheric phase should " +
                                            "be greater than 0.0 degrees.  Found: '" + variable + "'.");
                                }
                            } else {
                                trouble = true;
                                ph.putLineError("Found API specified more than once: " +
                                        input + ".  Expected form 'w=#,p=#'.");
                            }
                        } else {
                            trouble = true;
                            ph.putLineError(WIND_API_MSG_BASE_1 + input + "'.");
                        }
                    }
                }
            }
            if (!foundWind || !foundApi) {
                trouble = true;
                ph.putLineError(WIND_API_MSG_BASE_1 + input + "'.");
            }
        } else if (WIND_API_CODES.contains(input)) {
            // User entered a VLA wind/API code.  Map this to the appropriate wind/API values.
            wind = EnvironmentalConstraints.getMaxWindForEvlaReceiver(input)
                    .toUnits(LinearVelocityUnits.METERS_PER_SECOND).doubleValue();
            api = EnvironmentalConstraints.getMaxApiForEvlaReceiver(input)
                    .toUnits(ArcUnits.DEGREE).doubleValue();
        } else {
            trouble = true;
            ph.putLineError(WIND_API_MSG_BASE_1 + input + "'.");
        }
        if (!trouble) {
            EnvironmentalConstraints ec = newSb.getEnvironmentalConstraints();
            ec.getMaxAllowableApi().set(BigDecimal.valueOf(api), ArcUnits.DEGREE);
            ec.getMaxAllowableWindSpeed().set(BigDecimal.valueOf(wind), LinearVelocityUnits.METERS_PER_SECOND);
        }
        return trouble;
    }

    /**
     * Creates a plain loop from its columns and makes it the current loop, so the following scans
     * nest inside it until its end line.
     */
    private void readLoop(String line) {
        // LOOP-START; {loopName}; iterationCount; {bracketed?}; {comments};
        ScanLoop newLoop = new ScanLoop();
        String columns[] = ph.checkHeadAndCount(line, "LOOP-START", 5);
        readLoopDetails(newLoop, columns);
        addLoop(newLoop);
    }

    /**
     * Works like readLoop but creates a SubarrayLoop and reads a sixth column of comma-separated
     * antenna names, which are kept as written without trimming.
     */
    private void readLoopSubarray(String line) {
        // SUBARRAY-LOOP-START; {loopName}; iterationCount; {bracketed?}; {comments};list of antennas?;
        SubarrayLoop subLoop = new SubarrayLoop();
        String columns[] = ph.checkHeadAndCount(line, SUBARRAY_START, 6);
        readLoopDetails(subLoop, columns);
        addLoop(subLoop);
        final int ANTENNA_INDEX = 5;
        if (columns.length > ANTENNA_INDEX) {
            String ants[] = columns[ANTENNA_INDEX].split(",");
            subLoop.setSubarrayAntennas(Arrays.asList(ants));
        }
    }

    /**
     * Shared by both loop kinds. An iteration count below 1 is reported and replaced by 1 so the
     * loop stays usable, and a missing count column also gives 1. Bracketed defaults to false when
     * blank.
     */
    private void readLoopDetails(ScanLoop newLoop, String[] columns) {
        final int cols = columns.length;
        
        if (cols > 1 && columns[1].length() > 0)
            newLoop.setName(columns[1]);

        int iterCount = cols > 2 ? ph.textToInteger(columns[2], 3, "iteration count", false, 1) : 1;
        if (iterCount < 1) {
            ph.putLineError("Found illegal value of '" + iterCount + "' for loop iteration count." +
                    "Number must be positive.");
            iterCount = 1;
        }
        newLoop.setIterationCount(iterCount);
        
        if (cols > 3)
            newLoop.setBracketed(ph.textToBoolean(columns[3], 4, "bracketed loop", true, false));
        
        if (cols > 4 && columns[4].length() > 0)
            newLoop.setComments(columns[4]);
    }

    /**
     * LOOP-END closes the innermost loop whether it is plain or subarray. peek then makes the
     * enclosing loop current, or null when the top level is reached.
     */
    private void endLoop(String line) {
        ph.checkHeadAndCount(line, "LOOP-END", 1);
        if (currentLoop == null)
            ph.putLineError("No corresponding LOOP-START line.");
        else {
            loopStack.pop();
            currentLoop = loopStack.peek();
        }
    }

    /**
     * Pops only when the innermost loop is a SubarrayLoop. Otherwise it reports an error and pops
     * nothing, so a mismatched end leaves the plain loop open.
     */
    private void endLoopSubarray(String line) {
        ph.checkHeadAndCount(line, SUBARRAY_END, 1);
        if (currentLoop == null || !(currentLoop instanceof SubarrayLoop))
            ph.putLineError("No corresponding " + SUBARRAY_START + " line.");
        else {
            loopStack.pop();
            currentLoop = loopStack.peek();
        }
    }

    /**
     * A new loop is attached to its parent before it is pushed, so it appears in the tree even if
     * its end line never comes.
     */
    private void addLoop(ScanLoop newLoop) {
        if (currentLoop != null)
            currentLoop.add(newLoop);
        else
            results.add(newLoop);
        loopStack.push(newLoop);
        currentLoop = newLoop;
    }

    /**
     * Reads an STD scan. It expects 11 columns before version 2, 13 from version 2 with the phase
     * and recording flags, and 14 from version 4 with the switched-power flag. These counts come
     * from the keyword, six common columns, the flags, the intents and the comments. The intents
     * list is emptied first, so only intents named in the column remain.
     */
    private void readScanStd(String line) {
        // STD; {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap};
        //      applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; scanIntents; {comments};
        foundScan = true;
        Scan scan = Scan.createFor(ScanMode.STANDARD_OBSERVING);
        scan.getIntents().clear();
        int columnCount = 11;
        int version = ph.getVersion();
        if (version >= 4) columnCount = 14;
        else if (version >= 2) columnCount = 13;
        String columns[] = ph.checkHeadAndCount(line, "STD", columnCount);
        int c = readCommonScanColumns(columns, scan);

        // Intents are comma-separated and trimmed, and empty pieces are ignored, such as the one
        // after the trailing comma that toText writes. Each unknown intent is reported on its own,
        // and a column with no intent at all is an error.
        if (columns.length > ++c) {
            boolean foundIntent = false;
            String intentTextArray[] = columns[c].split(",");
            for (String intentText : intentTextArray) {
                intentText = intentText.trim();
                if (intentText.length() > 0) {
                    foundIntent = true;
                    ScanIntent intent = ScanIntent.fromString(intentText);
                    if (intent != null)
                        scan.getIntents().add(intent);
                    else
                        ph.putLineError("'" + intentText + "' is not a valid scan intent.");
                }
            }
            if (!foundIntent)
                ph.putLineError("At least one scan intent must be specified.");
        }

        if (columns.length > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Always expects 14 columns. The solar hardware column exists only from version 4, and because
     * the version test short-circuits before ++c, older versions read the comments right after the
     * flags. The default passed for the configuration is SolarScan.getDefaultHardwareCfg().
     */
    private void readScanSolar(String line) {
        // SOL; {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap};
        //      applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; solarHardwareCfg; {comments};
        foundScan = true;
        Scan scan = Scan.createFor(ScanMode.SOLAR);
        scan.getIntents().clear();
        int columnCount = 14;
        String columns[] = ph.checkHeadAndCount(line, "SOL", columnCount);
        int c = readCommonScanColumns(columns, scan);

        if (ph.getVersion() >= 4 && columns.length > ++c) {
            int cfg = ph.textToInteger(columns[c], c+1, "Solar Hardware Configuration", true,
                    SolarScan.getDefaultHardwareCfg());
            ((SolarScan)scan).setSolarHardwareCfg(cfg);
        }

        if (columns.length > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Same layout as STD without the intents column, giving 10, 12 or 13 columns for version 1,
     * versions 2 and 3, and version 4 onward.
     */
    private void readScanPtg(String line) {
        // PTG; {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap};
        //      applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; {comments};
        foundScan = true;
        Scan scan = Scan.createFor(ScanMode.INTERFEROMETRIC_POINTING);
        int columnCount = 10;
        int version = ph.getVersion();
        if (version >= 4) columnCount = 13;
        else if (version >= 2) columnCount = 12;
        String columns[] = ph.checkHeadAndCount(line, "PTG", columnCount);
        int c = readCommonScanColumns(columns, scan);
        if (columns.length > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Reads a TIP scan from nine columns: keyword, name, azimuth, resource, time type, time, wrap,
     * order and comments. Azimuth is accepted from -85 to 445 degrees.
     */
    private void readScanTip(String line) {
        // TIP; {scanName}; azimuth; hardwareCfgName; timeType; time; {antennaWrap};
        //      tippingOrder; {comments};
        foundScan = true;
        TippingScan scan = (TippingScan) Scan.createFor(ScanMode.TIPPING);
        String columns[] = ph.checkHeadAndCount(line, "TIP", 9);
        final int cols = columns.length;
        int c = 0;
        
        if (cols > ++c && columns[c].length() > 0)
            scan.setName(columns[c]);

        if (cols > ++c) {
            BigDecimal degrees = readDegrees(columns[c], "Azimuth", -85.0, 445.0);
            scan.setAzimuth(new Angle(degrees));
        }

        // An absent column passes null, so readResource reports a missing name and falls back to
        // the prior scan's resource.
        readResource(cols > ++c ? columns[c] : null, scan);

        // Time type and time take two columns. The else branch advances c once more, so later
        // columns keep their positions: starting from c at 3, c ends at 5 whether or not the type
        // column exists.
        if (cols > ++c)
            readTimeSpec(columns[c], cols > ++c ? columns[c] : "", scan);
        else
            ++c;

        if (cols > ++c)
            readAntennaWrap(columns[c], scan);

        // Tries the enum text first, then UP and DOWN. Anything else is reported and replaced by
        // the default order.
        if (cols > ++c) {
            TippingOrder order = TippingOrder.fromString(columns[c]);
            if (order == null) {
                // Map 'Up' to LOW_TO_HIGH, and similarly 'Down' to HIGH_TO_LOW.
                if ("UP".equalsIgnoreCase(columns[c]))
                    order = TippingOrder.LOW_TO_HIGH;
                else if ("DOWN".equalsIgnoreCase(columns[c]))
                    order = TippingOrder.HIGH_TO_LOW;
                else {
                    ph.putLineError("Did not recognize '" + columns[c] + "' as a tipping order.");
                    order = TippingOrder.getDefault();
                }
            }
            scan.setOrder(order);
        }
        
        if (cols > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Reads an OTFM scan, which has two sources and three extra columns before the wrap. It
     * therefore cannot use readCommonScanColumns and calls readCommonScanFlags after the wrap
     * instead. It expects 16 columns, or 17 from version 4 with the switched-power flag.
     */
    private void readScanOtfM(String line) {
        // OTFM; {scanName}; sourceStartName; sourceEndName; hardwareCfgName; timeType;
        //   time; numberOfSteps; integrationsPerStep; raDirection ; {antennaWrap};
        //   applyRefPtg?; {allowPhase?}; {recordOnMark5?}; {allowOverTop?}; {comments};
        foundScan = true;
        OtfMosaicScan scan = (OtfMosaicScan) Scan.createFor(ScanMode.ON_THE_FLY_MOSAICKING);
        int columnCount = 16;
        if (getVersionRead() >= 4)
            columnCount = 17;
        String columns[] = ph.checkHeadAndCount(line, "OTFM", columnCount);
        final int cols = columns.length;
        int c = 0;
        
        if (cols > ++c && columns[c].length() > 0)
            scan.setName(columns[c]);

        // A missing column is passed as an empty name, which findSource reports as an error.
        Source source = findSource(cols > ++c ? columns[c] : "");
        if (source != null)
            scan.setSourceStart(source);

        source = findSource(cols > ++c ? columns[c] : "");
        if (source != null)
            scan.setSourceEnd(source);

        readResource(cols > ++c ? columns[c] : null, scan);

        if (cols > ++c)
            readTimeSpec(columns[c], cols > ++c ? columns[c] : "", scan);
        else
            ++c;

        // Steps and integrations per step must be at least 1. A bad value is reported, and the
        // scan keeps its current value.
        if (cols > ++c) {
            int stepCount = ph.textToInteger(columns[c], c+1, "number of steps", false, 1);
            if (stepCount < 1)
                ph.putLineError("Found illegal value of '" + stepCount +
                        "' for number of steps.  Value must be positive.");
            else
                scan.setNumberOfSteps(stepCount);
        }

        if (cols > ++c) {
            int intsPerStep = ph.textToInteger(columns[c], c+1, "integrations per step", false, 1);
            if (intsPerStep < 1)
                ph.putLineError("Found illegal value of '" + intsPerStep +
                        "' for integrations per step.  Value must be positive.");
            else
                scan.setIntegrationsPerStep(intsPerStep);
        }

        // The RA direction is stored as written, with no check here.
        if (cols > ++c) {
            String direction = columns[c];
            scan.setRaDirection(direction);
        }
        
        if (cols > ++c)
            readAntennaWrap(columns[c], scan);
            
        c = readCommonScanFlags(columns, c, scan);

        if (cols > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Reads a HOLO scan from 22 fixed-position columns that do not depend on the version. c starts
     * at 1, so the name is read without a pre-increment, and every later column uses ++c. Each
     * out-of-range number is reported and leaves the scan's existing value unchanged.
     */
    private void readScanHolo(String line) {
        // HOLO; {scanName}; sourceName; hardwareCfgName; maxHrs; refAnts; dwellSec;
        //      initDir; azPts; elPts; azOff; elOff; azSamp; elSamp; initAzDir; initElDir;
        //      calInt; calSec; ptgRsrcName; ptgInt; ptgSec; {comments};
        foundScan = true;
        HolographyScan scan = (HolographyScan) Scan.createFor(ScanMode.HOLOGRAPHY);
        HolographyGrid grid = scan.getGrid();
        HolographyGridLineAz azLine = grid.getAzimuthLine();
        HolographyGridLineEl elLine = grid.getElevationLine();
        String columns[] = ph.checkHeadAndCount(line, "HOLO", 22);
        final int cols = columns.length;
        int c = 1;

        if (cols > c && columns[c].length() > 0)
            scan.setName(columns[c]);

        Source source = findSource(cols > ++c ? columns[c] : "");
        if (source != null)
            scan.setSource(source);

        readResource(cols > ++c ? columns[c] : null, scan);

        if (cols > ++c) {
            double maxHrs = ph.textToReal(columns[c], c+1, "maximum hours", false, 8.0);
            if (maxHrs <= 0.0)
                ph.putLineError("Found illegal value of '" + maxHrs +
                        "' for maximum hours.  Value must be positive.");
            else
                scan.setMaximumHours(maxHrs);
        }

        // The reference antenna list is parsed and validated by readReferenceAntennas, which adds
        // each accepted antenna to the scan.
        if (cols > ++c)
            readReferenceAntennas(columns[c], scan);

        if (cols > ++c) {
            double dwellSec = ph.textToReal(columns[c], c+1, "dwell seconds", false, 10.0);
            if (dwellSec <= 0.0)
                ph.putLineError("Found illegal value of '" + dwellSec +
                        "' for dwell seconds.  Value must be positive.");
            else
                grid.setDwellTimeInSeconds(dwellSec);
        }

        // AZ or EL in any letter case. AZ makes the grid move in azimuth first.
        if (cols > ++c) {
            if (columns[c].equalsIgnoreCase("AZ"))
                grid.setToMoveInAzimuthFirst(true);
            else if (columns[c].equalsIgnoreCase("EL"))
                grid.setToMoveInAzimuthFirst(false);
            else
                ph.putLineError("Found illegal value of '" + columns[c] +
                        "' for initial direction.  Expected 'AZ' or 'EL'.");
        }

        if (cols > ++c) {
            int azPts = ph.textToInteger(columns[c], c+1, "azimuth points", false, 41);
            if (azPts < 1)
                ph.putLineError("Found illegal value of '" + azPts +
                        "' for azimuth points.  Value must be positive.");
            else
                azLine.setPointsPerLine(azPts);
        }

        if (cols > ++c) {
            int elPts = ph.textToInteger(columns[c], c+1, "elevation points", false, 41);
            if (elPts < 1)
                ph.putLineError("Found illegal value of '" + elPts +
                        "' for elevation points.  Value must be positive.");
            else
                elLine.setPointsPerLine(elPts);
        }

        // The offsets have no range check, so zero and negative values are stored as given.
        if (cols > ++c) {
            int azOff = ph.textToInteger(columns[c], c+1, "azimuth offset", false, 0);
            azLine.setOffset(azOff);
        }

        if (cols > ++c) {
            int elOff = ph.textToInteger(columns[c], c+1, "elevation offset", false, 0);
            elLine.setOffset(elOff);
        }

        if (cols > ++c) {
            double azSamp = ph.textToReal(columns[c], c+1, "azimuth oversampling", false, 1.0);
            if (azSamp <= 0.0)
                ph.putLineError("Found illegal value of '" + azSamp +
                        "' for azimuth oversampling.  Value must be positive.");
            else
                azLine.setOversamplingFactor(azSamp);
        }

        if (cols > ++c) {
            double elSamp = ph.textToReal(columns[c], c+1, "elevation oversampling", false, 1.0);
            if (elSamp <= 0.0)
                ph.putLineError("Found illegal value of '" + elSamp +
                        "' for elevation oversampling.  Value must be positive.");
            else
                elLine.setOversamplingFactor(elSamp);
        }

        // Accepts the enum text, or L and R. An unrecognized value is reported, and LEFT is used
        // instead.
        if (cols > ++c) {
            HorizontalDirection azDir = HorizontalDirection.fromString(columns[c]);
            if (azDir == null) {
                if ("L".equalsIgnoreCase(columns[c]))
                    azDir = HorizontalDirection.LEFT;
                else if ("R".equalsIgnoreCase(columns[c]))
                    azDir = HorizontalDirection.RIGHT;
                else {
                    ph.putLineError("Did not recognize '" + columns[c] +
                            "' as an initial azimuth direction.  Expected one of: "
                            + "LEFT, L, RIGHT, R.");
                    azDir = HorizontalDirection.LEFT;
                }
            }
            azLine.setInitialDirection(azDir);
        }

        // Accepts the enum text, or D and U. An unrecognized value is reported, and DOWN is used
        // instead.
        if (cols > ++c) {
            VerticalDirection elDir = VerticalDirection.fromString(columns[c]);
            if (elDir == null) {
                if ("D".equalsIgnoreCase(columns[c]))
                    elDir = VerticalDirection.DOWN;
                else if ("U".equalsIgnoreCase(columns[c]))
                    elDir = VerticalDirection.UP;
                else {
                    ph.putLineError("Did not recognize '" + columns[c] +
                            "' as an initial elevation direction.  Expected one of: "
                            + "DOWN, D, UP, U.");
                    elDir = VerticalDirection.DOWN;
                }
            }
            elLine.setInitialDirection(elDir);
        }

        if (cols > ++c) {
            int calInt = ph.textToInteger(columns[c], c+1, "calibration interval", false, 3);
            if (calInt < 1)
                ph.putLineError("Found illegal value of '" + calInt +
                        "' for calibration interval.  Value must be positive.");
            else
                scan.setRasterLinesBetweenCalibrations(calInt);
        }

        if (cols > ++c) {
            double calSec = ph.textToReal(columns[c], c+1, "calibration seconds", false, 20.0);
            if (calSec <= 0.0)
                ph.putLineError("Found illegal value of '" + calSec +
                        "' for calibration seconds.  Value must be positive.");
            else
                scan.setSecondsPerCalibration(calSec);
        }

        // allowPrev is false here, so PREV is searched for as an ordinary name. A missing or
        // unknown name is reported, and the pointing resource is left unset.
        if (cols > ++c) {
            String name = columns[c] != null ? columns[c] : "";
            Resource resource = findResource(name, "pointing resource", false);
            if (resource != null)
                scan.setPointingResource(resource);
        }

        if (cols > ++c) {
            int ptgInt = ph.textToInteger(columns[c], c+1, "pointing interval", false, 3);
            if (ptgInt < 1)
                ph.putLineError("Found illegal value of '" + ptgInt +
                        "' for pointing interval.  Value must be positive.");
            else
                scan.setRasterLinesBetweenPointings(ptgInt);
        }

        if (cols > ++c) {
            double ptgSec = ph.textToReal(columns[c], c+1, "pointing seconds", false, 1.0);
            if (ptgSec <= 0.0)
                ph.putLineError("Found illegal value of '" + ptgSec +
                        "' for pointing seconds.  Value must be positive.");
            else
                scan.setSecondsPerPointing(ptgSec);
        }

        if (cols > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Reads a STAT scan. Azimuth is accepted from 0 to 360, a narrower range than for TIP, and
     * elevation from 8 to 90. Only the apply-pointing flag is read, plus the apply-phase flag from
     * version 2, giving 10 or 11 columns.
     */
    private void readScanStat(String line) {
        // STAT; {scanName}; azimuth; elevation; hardwareCfgName; timeType;
        //      time; {antennaWrap}; applyRefPtg?; {allowPhase?}; {comments};
        foundScan = true;
        StationaryScan scan = (StationaryScan) Scan.createFor(ScanMode.STATIONARY);

        ph.getVersion();
        int columnCount = (ph.getVersion() >= 2) ? 11 : 10;
        String columns[] = ph.checkHeadAndCount(line, "STAT", columnCount);
        
        final int cols = columns.length;
        int c = 0;
        
        if (cols > ++c && columns[c].length() > 0)
            scan.setName(columns[c]);

        if (cols > ++c) {
            BigDecimal degrees = readDegrees(columns[c], "Azimuth", 0.0, 360.0);
            scan.setAzimuth(new Longitude(degrees));
        }

        if (cols > ++c) {
            BigDecimal degrees = readDegrees(columns[c], "Elevation", 8.0, 90.0);
            scan.setElevation(new Latitude(degrees));
        }

        readResource(cols > ++c ? columns[c] : null, scan);

        if (cols > ++c)
            readTimeSpec(columns[c], cols > ++c ? columns[c] : "", scan);
        else
            ++c;

        if (cols > ++c)
            readAntennaWrap(columns[c], scan);

        // Like readCommonScanFlags, apply-reference-pointing is read with BOOL_NO_DEFAULT rather
        // than a fallback value.
        if (cols > ++c)
            scan.setApplyLastReferencePointing(ph.textToBoolean(columns[c], c+1,
                    "apply last reference pointing", false ,ParsingHelper.BOOL_NO_DEFAULT));

        if (ph.getVersion() >= 2) {
            if (cols > ++c)
                scan.setApplyLastPhase(ph.textToBoolean(columns[c], c+1,
                        "apply last phase & delay calibration", true, false));
        }

        if (cols > ++c && columns[c].length() > 0)
            scan.setComments(columns[c]);
        addScan(scan);
    }

    /**
     * Reads the name, source, resource, time type, time and wrap, then the flags. It returns the
     * index of the last column consumed, so the caller's next ++c lands on its own first extra
     * column. For version 4 STD, the wrap is at 6 and the flags at 7 to 11, so it returns 11, the
     * intents are at 12 and the comments at 13.
     */
    private int readCommonScanColumns(String columns[], Scan scan) {
        // ... {scanName}; sourceName; hardwareCfgName; timeType; time; {antennaWrap};
        //     followed by the common flags
        final int cols = columns.length;
        int c = 0;
        
        if (cols > ++c && columns[c].length() > 0)
            scan.setName(columns[c]);

        Source source = findSource(cols > ++c ? columns[c] : "");
        if (source != null)
            scan.setSource(source);
        // A scan still carrying its default name takes the source's name, so a blank name column
        // shows the source.
        if (scan.getSource() != null && scan.getName().equals(scan.getDefaultName()))
            scan.setName(scan.getSource().getName());

        readResource(cols > ++c ? columns[c] : null, scan);

        if (cols > ++c)
            readTimeSpec(columns[c], cols > ++c ? columns[c] : "", scan);
        else
            ++c;

        if (cols > ++c)
            readAntennaWrap(columns[c], scan);

        return readCommonScanFlags(columns, c, scan);
    }

    /**
     * Reads the flags in a fixed order: apply-reference-pointing always, apply-phase and recording
     * from version 2, allow-over-the-top always, and switched power from version 4. It starts
     * after prevIndex and returns the last index used. The later flags default to false except
     * switched power, which defaults to true.
     */
    private int readCommonScanFlags(String columns[], int prevIndex, Scan scan) {
        final int cols = columns.length;
        int c = prevIndex;
        if (cols > ++c)
            scan.setApplyLastReferencePointing(ph.textToBoolean(columns[c], c+1,
                    "apply last reference pointing", false, ParsingHelper.BOOL_NO_DEFAULT));

        if (ph.getVersion() >= 2) {
            if (cols > ++c)
                scan.setApplyLastPhase(ph.textToBoolean(columns[c], c+1, 
                        "apply last phase & delay calibration", true, false));

            if (cols > ++c)
                scan.setRecordOnMark5(ph.textToBoolean(columns[c], c+1,
                        "record on Mark5", true, false));
        }

        if (cols > ++c)
            scan.setAllowOverTheTop(ph.textToBoolean(columns[c], c+1,
                    "allow over the top", true, false));
        
        if (getVersionRead() >= 4) {
            if (cols > ++c)
                scan.setTenHertzSwitchedPower(ph.textToBoolean(columns[c], c+1,
                        "10 Hz switched power signal", true, true));
        }
            
        return c;
    }

    /**
     * An empty or missing name is reported by findResource. Whenever no resource comes back,
     * including for PREV, the scan is told to reuse the prior scan's resource.
     */
    private void readResource(String resourceName, Scan scan) {
        String name = resourceName != null ? resourceName : "";
        Resource resource = findResource(name, "resource", true);
        if (resource != null)
            scan.setResource(resource);
        else
            scan.setUseResourceOfPriorScan(true);
    }

    /**
     * When parsing fails, the error is recorded and zero is returned. Zero is then range-checked
     * as well, so unreadable elevation text also gets an out-of-range message against the minimum
     * of 8.
     */
    private BigDecimal readDegrees(String text, String colName, double min, double max) {
        BigDecimal degrees = BigDecimal.ZERO;
        try {
            degrees = new BigDecimal(text);
        } catch (NumberFormatException ex) {
            ph.putLineError("Could not interpret '" + text + "' as a real number.");
        }
        double d = degrees.doubleValue();
        if (d < min || d > max)
            ph.putLineError(colName + " of '" + text + "' is outside the legal range of [" +
                    min + ", " + max + "].");
        return degrees;
    }
    /**
     * Abbreviations used in the time-type column. The static block builds the reverse map, so
     * reading and writing use the same codes.
     */
    private static final HashMap<ScanTimeType, String> TIME_TYPE_TO_TEXT = new HashMap<>();
    private static final HashMap<String, ScanTimeType> TEXT_TO_TIME_TYPE = new HashMap<>();

    static {
        TIME_TYPE_TO_TEXT.put(ScanTimeType.ON_SOURCE_SIDEREAL, "SRC");  // onsrc
        TIME_TYPE_TO_TEXT.put(ScanTimeType.DURATION_SIDEREAL, "DUR");   // dur
        TIME_TYPE_TO_TEXT.put(ScanTimeType.STOP_LST, "END");            // stime
        TIME_TYPE_TO_TEXT.put(ScanTimeType.ON_SOURCE_UT, "UTS");        // onsrc
        TIME_TYPE_TO_TEXT.put(ScanTimeType.DURATION_UT, "UTD");         // dur
        TIME_TYPE_TO_TEXT.put(ScanTimeType.STOP_UT, "UTE");             // stime

        for (ScanTimeType key : TIME_TYPE_TO_TEXT.keySet())
            TEXT_TO_TIME_TYPE.put(TIME_TYPE_TO_TEXT.get(key), key);
    }

    /**
     * Looks up the upper-cased text in the abbreviation map first, so "utd" becomes DURATION_UT,
     * and then tries ScanTimeType.fromString. An unrecognized type is reported and
     * DURATION_SIDEREAL is used, and a blank type gives DURATION_SIDEREAL without a message.
     * Start-time types are reported but still applied. Time text rejected by the time spec with
     * IllegalArgumentException becomes a line error.
     */
    private void readTimeSpec(String typeText, String timeText, Scan scan) {
        ScanTimeType timeType = null;
        
        if (typeText != null && !typeText.isEmpty()) {
            String tt = typeText.toUpperCase();
            timeType = TEXT_TO_TIME_TYPE.get(tt);
            if (timeType == null) {
                timeType = ScanTimeType.fromString(tt);
                if (timeType == null) {
                    ph.putLineError("Could not interpret '" + typeText + "' as a time type.");
                    timeType = ScanTimeType.DURATION_SIDEREAL;
                }
            }
            if (timeType.isStartTime())
                ph.putLineError("Start times are not allowed.");
        }
        
        if (timeType == null)
            timeType = ScanTimeType.DURATION_SIDEREAL;
        
        try {
            scan.getTimeSpec().set(timeType, timeText);
        } catch (IllegalArgumentException ex) {
            ph.putLineError("Trouble setting time specification.  Message from system: " +
                    ex.getMessage());
        }
    }

    /**
     * Upper-cases the text and tries AntennaWrap.fromString, then CW or R for clockwise and CCW or
     * L for counterclockwise. Blank means no preference, and anything else is reported and treated
     * as no preference.
     */
    private void readAntennaWrap(String wrapText, Scan scan) {
        String w = wrapText != null ? wrapText.toUpperCase() : "";
        AntennaWrap wrap = w.length() > 0 ? AntennaWrap.fromString(w) : AntennaWrap.NO_PREFERENCE;

        if (wrap == null) {
            if ("CW".equals(w) || "R".equals(w))
                wrap = AntennaWrap.CLOCKWISE;
            else if ("CCW".equals(w) || "L".equals(w))
                wrap = AntennaWrap.COUNTERCLOCKWISE;
            else if (w.isEmpty())
                wrap = AntennaWrap.NO_PREFERENCE;
            else {
                ph.putLineError("Could not interpret '" + wrapText + "' as an antenna wrap.  " +
                        "Expected one of: CW, CCW, R, L.");
                wrap = AntennaWrap.NO_PREFERENCE;
            }
        }
        scan.setAntennaWrap(wrap);
    }

    /**
     * Takes comma-separated antenna numbers from 1 to 28, optionally prefixed by "ea". Each is
     * stored as "ea" plus a two-digit number, so "3, EA12" adds "ea03" and "ea12". A repeated
     * number is reported and not added again, and at least one entry is required.
     */
    private void readReferenceAntennas(String refAntListText, Scan scan) {
        boolean foundAntenna = false;
        String refAntTextArray[] = refAntListText.split(",");
        Set<Integer> refAntNums = new HashSet<>();

        for (String refAntText : refAntTextArray) {
            refAntText = refAntText.trim();
            if (refAntText.length() > 0) {
                foundAntenna = true;
                Integer antNum = getAntennaNumber(refAntText);
                if (antNum == null || antNum < 1 || antNum > 28)
                    ph.putLineError("'" + refAntText + "' is not a valid antenna number.  " +
                            "Expecting a value from 1 through 28.");
                else {
                    if (refAntNums.contains(antNum))
                        ph.putLineError("Antenna number '" + antNum +
                                "' was specified too many times.");
                    else {
                        refAntNums.add(antNum);
                        scan.getReferenceAntennas().add((antNum < 10 ? "ea0" : "ea") + antNum);
                    }
                }
            }
        }
        if (!foundAntenna)
            ph.putLineError("At least one reference antenna must be specified.");
    }

    /**
     * A leading "ea" in any letter case is removed only when the text has two or more characters
     * and starts with a letter. Other letters stay and make the parse fail, so "x7" gives null
     * while "Ea7" gives 7.
     */
    private Integer getAntennaNumber(String text) {
        String s = text;
        if (text.length() >= 2 && Character.isLetter(text.charAt(0))) {
            // First two characters should be "ea" to indicate VLA antenna.
            String antPrefix = text.substring(0, 2);
            if (antPrefix.equalsIgnoreCase("ea"))
                s = text.substring(2);
        }
        Integer antNum;
        try {
            antNum = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            antNum = null;
        }
        return antNum;
    }

    /**
     * Scans go to the innermost open loop, or to results when no loop is open.
     */
    private void addScan(Scan newScan) {
        if (currentLoop != null)
            currentLoop.add(newScan);
        else
            results.add(newScan);
    }

    public static String getSyntaxSchedBlock() {
        return SYNTAX_SCHED_BLOCK;
    }

    public static String getSyntaxLoopStart() {
        return SYNTAX_LOOP_START;
    }

    public static String getSyntaxLoopEnd() {
        return SYNTAX_LOOP_END;
    }

    public static String getSyntaxScanStd() {
        return SYNTAX_SCAN_STD;
    }
    
    public static String getSyntaxScanPtg() {
        return SYNTAX_SCAN_PTG;
    }
    
    public static String getSyntaxScanTip() {
        return SYNTAX_SCAN_TIP;
    }
    
    public static String getSyntaxScanStat() {
        return SYNTAX_SCAN_STAT;
    }
    
    public static String getSyntaxScanHolo() {
        return SYNTAX_SCAN_HOLO;
    }
    
    /**
     * Builds the commented sample listing in the order the reader expects lines. The SUBARRAY and
     * OTFM lines come straight from their constants.
     */
    public static List<String> getSyntaxSamples() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add("# Sample Syntax.  ({xxx} indicates that this column is optional.)");
        lines.add("#");
        lines.add("# VERSION; " + LATEST_VERSION + ";");
        lines.add("#");
        lines.add("# SRC-CAT; nameCat1,..., nameCatN;");
        lines.add("# HDWR-CAT; nameCat1,..., nameCatN;");
        lines.add("#");
        lines.add(getSyntaxSchedBlock());
        lines.add("#");
        lines.add(getSyntaxLoopStart());
        lines.add(SYNTAX_SUBARRAY_START);
        lines.add(getSyntaxScanStd());
        lines.add(getSyntaxScanPtg());
        lines.add(SYNTAX_SCAN_OTFM);
        lines.add(getSyntaxScanTip());
        lines.add(getSyntaxScanHolo());
        lines.add(getSyntaxScanStat());
        lines.add(SYNTAX_SUBARRAY_END);
        lines.add(getSyntaxLoopEnd());
        return lines;
    }

    /**
     * Dispatches on the element's type to the matching writer. The checks run in the listed order,
     * and an element matching none of them falls back to its summary string.
     */
    static String toText(ScanLoopElement e) {
        if (e.isLoop())
            return toText((ScanLoop) e);
        if (e instanceof SimpleScan)
            return toText((SimpleScan) e);
        if (e instanceof OtfMosaicScan)
            return toText((OtfMosaicScan) e);
        if (e instanceof PointingScan)
            return toText((PointingScan) e);
        if (e instanceof TippingScan)
            return toText((TippingScan) e);
        if (e instanceof HolographyScan)
            return toText((HolographyScan) e);
        if (e instanceof StationaryScan)
            return toText((StationaryScan)e);
        if (e instanceof SolarScan)
            return toText((SolarScan)e);

        return e.toSummaryString();
    }

    /**
     * Writes the whole loop at indent level 0, including its start and end lines.
     */
    static String toText(ScanLoop loop) {
        return toText(loop, false, 0);
    }

    /**
     * Indents with two spaces per level: the loop's own start and end lines use level, and its
     * direct scans use level+1. Nested loops recurse with level+1, so at level 0 a scan inside a
     * nested loop gets four spaces. With contentsOnly set, the start and end lines are left out,
     * but the scans are still indented one level.
     */
    static String toText(ScanLoop loop, boolean contentsOnly, int level) {
        StringBuilder text = new StringBuilder();
        char[] outerPad = new char[2*level];
        char[] innerPad = new char[2*(level+1)];

        // The arrays are filled with spaces and later appended as char arrays through
        // StringBuilder.append.
        for (int i=outerPad.length-1; i >= 0; --i)
            outerPad[i] = ' ';
        for (int i=innerPad.length-1; i >= 0; --i)
            innerPad[i] = ' ';

        if (!contentsOnly) {
            text.append(outerPad).append(loop.isSubarray() ? SUBARRAY_START : "LOOP-START").
                    append(";").append(' ');
            String name = loop.getName();
            // A loop with its default name gets a blank name column.
            if (!name.equals(loop.getDefaultName()))
                text.append(name);
            text.append(";").append(' ');
            text.append(loop.getIterationCount()).append(";").append(' ');
            text.append(loop.getBracketed() ? "Y":"N").append(";").append(' ');
            text.append(loop.getComments()).append(";");
            if (loop.isSubarray())
                text.append(' ').append(String.join(",", ((SubarrayLoop) loop).getSubarrayAntennas())).append(";");
            text.append(StringUtil.EOL);
        }

        for (ScanLoopElement e : loop.getElements()) {
            if (e.isLoop())
                text.append(toText((ScanLoop) e, false, level+1));
            else
                text.append(innerPad).append(toText(e));
        }

        if (!contentsOnly)
            text.append(outerPad).append(loop.isSubarray() ? SUBARRAY_END : "LOOP-END").
                    append(";").append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Writes the common columns in the version 4 layout, then each intent's abbreviation followed
     * by a comma. The trailing comma is harmless because the reader drops empty intent pieces.
     */
    static String toText(SimpleScan s) {
        StringBuilder text = new StringBuilder();
        text.append("STD").append(";").append(' ');
        commonToText(s, text, COM_1ST_11);
        for (ScanIntent si : s.getIntents())
            text.append(si.getAbbreviation()).append(",");
        text.append(";").append(' ');
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Writes the solar hardware configuration between the flags and the comments, matching the
     * version 4 order in readScanSolar.
     */
    static String toText(SolarScan s) {
        StringBuilder text = new StringBuilder();
        text.append("SOL").append(";").append(' ');
        commonToText(s, text, COM_1ST_11);
        text.append(s.getSolarHardwareCfg()).append(";").append(' ');

        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    static String toText(PointingScan s) {
        StringBuilder text = new StringBuilder();
        text.append("PTG").append(";").append(' ');
        commonToText(s, text, COM_1ST_11);
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Writes the azimuth in degrees without trailing zeros after the name, followed by the
     * resource, time type, time and wrap, in the order readScanTip reads them. The order is
     * written using its string form.
     */
    static String toText(TippingScan s) {
        StringBuilder text = new StringBuilder();
        text.append("TIP").append(";").append(' ');
        commonToText(s, text, COM_SCAN_NAME);
        text.append(s.getAzimuth().toUnits(ArcUnits.DEGREE).stripTrailingZeros()).
                append(";").append(' ');
        commonToText(s, text, COM_RESOURCE);
        commonToText(s, text, COM_TIME_TYPE);
        commonToText(s, text, COM_TIME);
        commonToText(s, text, COM_WRAP);
        text.append(s.getOrder()).append(";").append(' ');
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * The end source is written by hand between the start source and the resource, because
     * commonToText has only one source column.
     */
    static String toText(OtfMosaicScan s) {
        StringBuilder text = new StringBuilder();
        text.append("OTFM").append(";").append(' ');
        commonToText(s, text, COM_SCAN_NAME | COM_SOURCE);
        Source src = s.getSourceEnd();
        if (src != null)
            text.append(src.getName());
        text.append(";").append(' ');
        commonToText(s, text, COM_RESOURCE | COM_TIME_TYPE | COM_TIME);
        text.append(s.getNumberOfSteps()).append(";").append(' ');
        text.append(s.getIntegrationsPerStep()).append(";").append(' ');
        text.append(s.getRaDirection()).append(";").append(' ');
        commonToText(s, text, COM_WRAP);
        commonToText(s, text, COM_FLAGS);
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Fields here are separated by ";" without the space used elsewhere. A missing pointing
     * resource is written as a single space.
     */
    static String toText(HolographyScan s) {
        StringBuilder text = new StringBuilder();
        HolographyGrid grid = s.getGrid();
        HolographyGridLineAz azLine = grid.getAzimuthLine();
        HolographyGridLineEl elLine = grid.getElevationLine();
        text.append("HOLO").append(";").append(' ');
        commonToText(s, text, COM_SCAN_NAME | COM_SOURCE | COM_RESOURCE);
        text.append(s.getMaximumHours()).append(";");
        text.append(CollectionsUtility.toString(s.getReferenceAntennas(), null, null, ",", null)).
                append(";");
        text.append(grid.getDwellTimeInSeconds()).append(";");
        text.append(grid.isToMoveInAzimuthFirst() ? "AZ":"EL").append(";");
        text.append(azLine.getPointsPerLine()).append(";");
        text.append(elLine.getPointsPerLine()).append(";");
        text.append(azLine.getOffset()).append(";");
        text.append(elLine.getOffset()).append(";");
        text.append(azLine.getOversamplingFactor()).append(";");
        text.append(elLine.getOversamplingFactor()).append(";");
        text.append(azLine.getInitialDirection()).append(";");
        text.append(elLine.getInitialDirection()).append(";");
        text.append(s.getRasterLinesBetweenCalibrations()).append(";");
        text.append(s.getSecondsPerCalibration()).append(";");
        Resource ptgRsrc = s.getPointingResource();
        text.append(ptgRsrc != null ? ptgRsrc.getName() : " ").append(";");
        text.append(s.getRasterLinesBetweenPointings()).append(";");
        text.append(s.getSecondsPerPointing()).append(";");
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Writes the azimuth and elevation in degrees without trailing zeros, then only the
     * apply-pointing and apply-phase flags, matching the columns of readScanStat.
     */
    static String toText(StationaryScan s) {
        StringBuilder text = new StringBuilder();
        text.append("STAT").append(";").append(' ');
        commonToText(s, text, COM_SCAN_NAME);
        text.append(s.getAzimuth().toUnits(ArcUnits.DEGREE).stripTrailingZeros()).
                append(";").append(' ');
        text.append(s.getElevation().toUnits(ArcUnits.DEGREE).stripTrailingZeros()).
                append(";").append(' ');

        commonToText(s, text, COM_RESOURCE | COM_TIME_TYPE | COM_TIME | COM_WRAP
                | COM_APPLY_PTG | COM_APPLY_PHASE);
        text.append(s.getComments()).append(";");
        text.append(StringUtil.EOL);
        return text.toString();
    }

    /**
     * Bit flags that choose which common columns commonToText writes. For example, COM_RESOURCE |
     * COM_TIME_TYPE | COM_TIME is 4 + 8 + 16 = 28.
     */
    private static final int COM_SCAN_NAME = 1;
    private static final int COM_SOURCE = 2;
    private static final int COM_RESOURCE = 4;
    private static final int COM_TIME_TYPE = 8;
    private static final int COM_TIME = 16;
    private static final int COM_WRAP = 32;
    private static final int COM_APPLY_PTG = 64;
    private static final int COM_APPLY_PHASE = 128;
    private static final int COM_MARK5 = 256;
    private static final int COM_OVER_TOP = 512;
    private static final int COM_TEN_HZ_PWR = 1024;
    /**
     * All five flag columns, used after the wrap column by the OTFM writer.
     */
    private static final int COM_FLAGS = COM_APPLY_PTG | COM_APPLY_PHASE | COM_MARK5 | COM_OVER_TOP |
            COM_TEN_HZ_PWR;
    private static final int COM_1ST_11 = COM_SCAN_NAME | COM_SOURCE | COM_RESOURCE | COM_TIME_TYPE
            | COM_TIME | COM_WRAP | COM_APPLY_PTG | COM_APPLY_PHASE | COM_MARK5 | COM_OVER_TOP |
            COM_TEN_HZ_PWR;   // does not include ph.getVersion() test

    /**
     * Writes each selected column followed by "; ", even when its value is blank, so the columns
     * stay where the reader expects them. The output order is set by the order of these tests, not
     * by how the bits are combined.
     */
    private static void commonToText(Scan s, StringBuilder buff, int colBitField) {
        if ((colBitField & COM_SCAN_NAME) != 0) {
            // A name that may be auto-updated is written blank, so the reader can derive it from
            // the source again.
            if (!s.nameMayBeAutoUpdated())
                buff.append(s.getName());
            buff.append(";").append(' ');
        }
        if ((colBitField & COM_SOURCE) != 0) {
            Source src = s.getSource();
            if (src != null)
                buff.append(src.getName());
            buff.append(";").append(' ');
        }
        if ((colBitField & COM_RESOURCE) != 0) {
            // PREV is written for a scan that reuses the prior scan's resource, and findResource
            // accepts it in any letter case.
            if (s.getUseResourceOfPriorScan())
                buff.append("PREV");
            else {
                Resource rsrc = s.getResource();
                if (rsrc != null)
                    buff.append(rsrc.getName());
            }
            buff.append(";").append(' ');
        }
        if ((colBitField & COM_TIME_TYPE) != 0) {
            // A time type with no abbreviation is written blank, and the reader turns a blank type
            // into DURATION_SIDEREAL.
            String tt = TIME_TYPE_TO_TEXT.get(s.getTimeSpec().getTimeType());
            if (tt != null)
                buff.append(tt);
            buff.append(";").append(' ');
        }
        if ((colBitField & COM_TIME) != 0)
            buff.append(s.getTimeSpec().getTimeText()).append(";").append(' ');
        if ((colBitField & COM_WRAP) != 0) {
            AntennaWrap w = s.getAntennaWrap();
            // Writes CW or CCW, or nothing for no preference; readAntennaWrap accepts all three.
            if (!w.equals(AntennaWrap.NO_PREFERENCE))
                buff.append(w.equals(AntennaWrap.CLOCKWISE) ? "CW" : "CCW");
            buff.append(";").append(' ');
        }
        if ((colBitField & COM_APPLY_PTG) != 0)
            buff.append(s.getApplyLastReferencePointing() ? "Y":"N").append(";").append(' ');

        if ((colBitField & COM_APPLY_PHASE) != 0)
            buff.append(s.getApplyLastPhase() ? "Y":"N").append(";").append(' ');

        if ((colBitField & COM_MARK5) != 0)
            buff.append(s.getRecordOnMark5() ? "Y":"N").append(";").append(' ');

        if ((colBitField & COM_OVER_TOP) != 0)
            buff.append(s.getAllowOverTheTop() ? "Y":"N").append(";").append(' ');

        if ((colBitField & COM_TEN_HZ_PWR) != 0) 
            buff.append(s.isTenHertzSwitchedPower() ? "Y":"N").append(";").append(' ');
    }

    /**
     * Must be set before read for it to take effect. It suppresses the missing-provider errors and
     * allows fixed start times in the past.
     */
    public void setTesting(boolean test) {
        testing = test;
    }
}
