package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the scripter for each scan mode, one shared instance per mode, and remembers which
 * modes it was asked for since the last clearState, so that the script can carry just the includes
 * and imports of the scripters it used.
 */
public class ScanScripterFactory {

    /**
     * The constructor fills this map with an entry for every mode, so a lookup by a non-null mode
     * always finds a scripter, and the same instance serves every scan of that mode.
     */
    private final Map<ScanMode, ScanScripter> SCRIPTERS = new EnumMap<>(ScanMode.class);

    /**
     * The modes asked for, in the order first asked; this is the order of the includes and
     * imports.
     */
    private final Set<ScanMode> USED_MODES = new LinkedHashSet<>();

    public ScanScripterFactory() {
        for (ScanMode mode : ScanMode.values()) {
            SCRIPTERS.put(mode, makeScripter(mode));
        }
    }

    /**
     * Modes without a scripter of their own (standard observing, focusing, solar) are scripted as
     * simple scans.
     */
    private static ScanScripter makeScripter(ScanMode mode) {
        ScanScripter scripter;
        switch (mode) {
            case HOLOGRAPHY:
                scripter = new ScanScripterHolography();
                break;
            case INTERFEROMETRIC_POINTING:
                scripter = new ScanScripterPointing();
                break;
            case SINGLE_DISH_POINTING:
                scripter = new ScanScripterSingleDish();
                break;
            case MOSAICKING:
                scripter = new ScanScripterMosaic();
                break;
            case ON_THE_FLY_MOSAICKING:
                scripter = new ScanScripterOtfMosaic();
                break;
            case TIPPING:
                scripter = new ScanScripterTipping();
                break;
            case STATIONARY:
                scripter = new ScanScripterStationary();
                break;
            default:
                scripter = new ScanScripterSimple();
                break;
        }
        return scripter;
    }

    /**
     * A null scan throws a NullPointerException here.
     */
    ScanScripter getScripter(Scan scan) {
        return getScripter(scan.getMode());
    }

    ScanScripter getScripter(ScanMode mode) {
        // Every call marks the mode as used, even a call made only to inspect the scripter. A mode
        // asked for again keeps its first place in the order.
        USED_MODES.add(mode);
        return SCRIPTERS.get(mode);
    }

    /**
     * Whether a scripter for the mode has been handed out since the last clearState.
     */
    boolean isScripter(ScanMode mode) {
        return USED_MODES.contains(mode);
    }

    /**
     * The includes of the scripters used, each once.
     */
    List<String> getIncludes() {
        // A set drops an include that several scripters share, keeping it where it was first seen.
        // For example, if two used scripters both list the same include, it appears once, after
        // the includes of the first scripter.
        Set<String> includes = new LinkedHashSet<>();
        for (ScanMode mode : USED_MODES) {
            includes.addAll(SCRIPTERS.get(mode).getIncludes());
        }
        return new ArrayList<>(includes);
    }

    /**
     * The imports of the scripters used, each once.
     */
    List<String> getImports() {
        Set<String> imports = new LinkedHashSet<>();
        for (ScanMode mode : USED_MODES) {
            imports.addAll(SCRIPTERS.get(mode).getImports());
        }
        return new ArrayList<>(imports);
    }

    /**
     * Only the record of use is cleared; the scripters made in the constructor are kept and handed
     * out again.
     */
    void clearState() {
        USED_MODES.clear();
    }
}
