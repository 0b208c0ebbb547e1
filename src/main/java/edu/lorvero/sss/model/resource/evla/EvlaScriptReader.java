/*
 * Parses a text script line by line, keeping every line and pulling out string properties,
 * database IDs, per-scan IDs, VCI file names and start/end time text according to how each line
 * begins. Each call to read clears all earlier state first, so one reader can be reused, and
 * anything the script lacks reads back as "Not Specified" or -1. The directory and file objects,
 * start and end Julian dates and duration are built on first request and cached until the next
 * read. Times are read as MJD values only when the first execute line's start text begins with a
 * digit; otherwise the end text holds a day count.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class EvlaScriptReader {
    /**
     * Default for absent text properties; setStartEndDate also compares against it to tell whether
     * a start time has been seen yet.
     */
    private static final String NO_TEXT = "Not Specified";
    /**
     * Default for missing or unparsable IDs, including scan lines whose ID fails to parse.
     */
    private static final Long NO_ID = -1L;

    private List<String> lines = new ArrayList<String>();
    private String projectCode;
    private String observerName;
    private Long dbIdProject;
    private Long dbIdSchedBlock;
    private Long dbIdExecBlock;
    private List<Long> dbIdScans = new ArrayList<Long>();
    private String vciDirName;
    private List<String> vciFileNames = new ArrayList<String>();
    private String startTimeText;
    private String endTimeText;
    private boolean timeIsFixed;
    /**
     * Caches built from the parsed text on first use; reset nulls them so the next script rebuilds
     * them.
     */
    private File vciDirectory;
    private List<File> vciFiles;
    private TimeDuration scriptDuration;
    private JulianDate startTime;
    private JulianDate endTime;

    public EvlaScriptReader() {
        reset();
    }

    /**
     * Called by the constructor and at the start of each read, so no value carries over from an
     * earlier script.
     */
    private void reset() {
        lines.clear();
        dbIdScans.clear();
        vciFileNames.clear();
        projectCode   = NO_TEXT;
        observerName  = NO_TEXT;
        vciDirName    = NO_TEXT;
        startTimeText = NO_TEXT;
        endTimeText   = NO_TEXT;
        timeIsFixed   = false;
        dbIdProject    = NO_ID;
        dbIdSchedBlock = NO_ID;
        dbIdExecBlock  = NO_ID;
        vciDirectory = null;
        vciFiles = null;
        scriptDuration = null;
        startTime = null;
        endTime = null;
    }

    public List<String> getScript() {
        return new ArrayList<String>(lines);
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getObserverName() {
        return observerName;
    }

    public Long getProjectId() {
        return dbIdProject;
    }

    public Long getSchedulingBlockId() {
        return dbIdSchedBlock;
    }

    public Long getExecutionBlockId() {
        return dbIdExecBlock;
    }

    public List<Long> getScanIds() {
        return new ArrayList<Long>(dbIdScans);
    }

    public String getVciDirectoryName() {
        return vciDirName;
    }

    public List<String> getVciFileNames() {
        return new ArrayList<String>(vciFileNames);
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public boolean scriptIsInFixedTime() {
        return timeIsFixed;
    }

    public File getVciDirectory() {
        if (vciDirectory == null) {
            vciDirectory = new File(vciDirName);
        }
        return vciDirectory;
    }

    /**
     * Each name read from a vciFile line is resolved against the directory from getVciDirectory,
     * keeping script order; the cached list itself is returned.
     */
    public List<File> getVciFiles() {
        if (vciFiles == null) {
            vciFiles = new ArrayList<File>(vciFileNames.size());
            File vciDir = getVciDirectory();
            for (String fileName : vciFileNames) {
                vciFiles.add(new File(vciDir, fileName));
            }
        }
        return vciFiles;
    }

    /**
     * Not fixed: the end text from its first digit onward is parsed as days, so "abc2.5" gives 2.5
     * days and text with no digit gives a default TimeDuration. Fixed: the span between the start
     * and end dates. A clone is returned so callers cannot alter the cache.
     */
    public TimeDuration getDuration() {
        if (scriptDuration == null) {
            if (timeIsFixed == false) {
                int index = -1;
                int len   = endTimeText.length();
                for (int i = 0; i < len; i++) {
                    if (Character.isDigit(endTimeText.charAt(i)) == true) {
                        index = i;
                        break;
                    }
                }
                scriptDuration = (index < 0)
                               ? new TimeDuration()
                               : new TimeDuration(endTimeText.substring(index),
                                                  TimeUnits.DAY);
            } else {
                // Both getters are non-null here because timeIsFixed is true on this branch.
                TimeInterval interval = new TimeInterval(getStartTime().toDate(),
                                                         getEndTime().toDate());
                scriptDuration = interval.getDuration();
            }
        }
        return scriptDuration.clone();
    }

    public JulianDate getStartTime() {
        if ((timeIsFixed == true) && (startTime == null)) {
            startTime = JulianDate.makeFromMjd(startTimeText);
        }
        // Null whenever time is not fixed; otherwise a clone of the cached date parsed once from
        // the MJD text.
        return (timeIsFixed == true) ? startTime.clone() : null;
    }

    public JulianDate getEndTime() {
        if ((timeIsFixed == true) && (endTime == null)) {
            endTime = JulianDate.makeFromMjd(endTimeText);
        }
        return (timeIsFixed == true) ? endTime.clone() : null;
    }

    /**
     * Prefixes are tested in this order and only the first match is handled, so a line starting
     * with a property name that also contains subarray.execute sets only the property. "vciFile"
     * also matches any longer name that starts with it.
     */
    public void read(Reader in) throws IOException {
        reset();

        LineNumberReader script = new LineNumberReader(in);
        String line;
        while ((line = script.readLine()) != null) {
            if (line.startsWith("obsCode") == true) {
                setProjectCode(line);
            } else if (line.startsWith("observerName") == true) {
                setObserverName(line);
            } else if (line.startsWith("vciDirectory") == true) {
                setVciDirName(line);
            } else if (line.startsWith("vciFile") == true) {
                addVciFileName(line);
            } else if (line.startsWith("projectDbId") == true) {
                setProjectDbId(line);
            } else if (line.startsWith("schedBlockDbId") == true) {
                setSchedBlockDbId(line);
            } else if (line.startsWith("execBlockDbId") == true) {
                setExecBlockDbId(line);
            } else if (line.contains("subarray.execute") == true) {
                setStartEndDate(line);
            } else if (line.startsWith("# Scan num") == true) {
                setScanDbId(line);
            }

            // Every line is kept, whether or not it matched a prefix.
            lines.add(line);
        }
        // Closing the LineNumberReader also closes the caller's Reader.
        script.close();
    }

    private void setProjectCode(String scriptLine) {
        projectCode = getStringProperty(scriptLine);
    }

    private void setObserverName(String scriptLine) {
        observerName = getStringProperty(scriptLine);
    }

    private void setVciDirName(String scriptLine) {
        vciDirName = getStringProperty(scriptLine);
    }

    private void addVciFileName(String scriptLine) {
        vciFileNames.add(getStringProperty(scriptLine));
    }

    private void setProjectDbId(String scriptLine) {
        dbIdProject = getLongProperty(scriptLine);
    }

    private void setSchedBlockDbId(String scriptLine) {
        dbIdSchedBlock = getLongProperty(scriptLine);
    }

    private void setExecBlockDbId(String scriptLine) {
        dbIdExecBlock = getLongProperty(scriptLine);
    }

    private static final String SCAN_ID_MARKER = "DB ID";
    private void setScanDbId(String scriptLine) {
        // If the marker is absent, i is -1 and the text taken starts at index 4 of the line.
        int i         = scriptLine.indexOf(SCAN_ID_MARKER);
        String idText = scriptLine.substring(i + SCAN_ID_MARKER.length()).trim();
        Long scanId;
        try {
            scanId = Long.parseLong(idText);
        } catch (Exception ex) {
            scanId = NO_ID;
        }
        // Exactly one entry is added per scan line, so list positions follow the order of scan
        // lines.
        dbIdScans.add(scanId);
    }

    /**
     * The text between the first '(' and first ')' becomes the end time on every call where both
     * appear in that order, and the start time only on the first such call. So the start comes
     * from the first execute line and the
     * end from the last. Time counts as fixed when the start text begins with a digit.
     */
    private void setStartEndDate(String scriptLine) {
        int openParenIndex  = scriptLine.indexOf('(');
        int closeParenIndex = scriptLine.indexOf(')');
        if (openParenIndex < 0 || closeParenIndex <= openParenIndex) {
            return;
        }
        endTimeText = scriptLine.substring(openParenIndex + 1, closeParenIndex);
        if (startTimeText.equals(NO_TEXT) == true) {
            startTimeText = endTimeText;
        }
        timeIsFixed = (startTimeText.length() > 0) && Character.isDigit(startTimeText.charAt(0));
    }

    private String getStringProperty(String scriptLine) {
        // Only the text between the first and second '=' is used; "key =" or a line without '='
        // yields NO_TEXT. For vciFile = 'a.vci' the result is a.vci.
        String[] parts    = scriptLine.split("=");
        String property   = NO_TEXT;
        if (parts.length > 1) {
            StringBuilder buff = new StringBuilder(parts[1].trim());
            // Runs backwards so deleting a double quote does not shift characters not yet checked;
            // every double quote is removed, wherever it sits.
            for (int i = buff.length() - 1; i >= 0; i--) {
                if (buff.charAt(i) == '"') {
                    buff.deleteCharAt(i);
                }
            }
            // At most one single quote is stripped from each end, after trimming and removing
            // double quotes.
            if (buff.length() > 0 && buff.charAt(0) == '\'') {
                buff.deleteCharAt(0);
            }
            int lastIndex = buff.length() - 1;
            if (lastIndex >= 0 && buff.charAt(lastIndex) == '\'') {
                buff.deleteCharAt(lastIndex);
            }
            property = buff.toString();
        }
        return property;
    }

    private Long getLongProperty(String scriptLine) {
        // NO_TEXT or any non-numeric text fails to parse and becomes NO_ID.
        String property = getStringProperty(scriptLine);
        try {
            return Long.parseLong(property);
        } catch (Exception ex) {
            return NO_ID;
        }
    }
}
