/*
 * Visits correlator subbands and writes two script lines for each one. In enable mode it registers
 * phasing into an autoph list, and otherwise it disconnects autoph entries. Subbands are numbered
 * per baseband name in visit order, starting at 0. In disable mode a separate running index takes
 * successive autoph entries, two per subband. isDone always returns false, so this visitor never
 * ends a traversal early.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandVisitor;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhasingVisitor implements CorrelatorSubbandVisitor {
    private final Map<String, Integer> counter;
    private final boolean enableMode;
    private int disableCounter;
    private final ScriptDirector builder;

    public RegisterPhasingVisitor(boolean isEnable, ScriptDirector scriptBuilder) {
        counter = new HashMap<>();
        disableCounter = 0;
        enableMode = isEnable;
        this.builder = scriptBuilder;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    // Emits a register (or disconnect) line for each of the two parts of the
    // baseband name, numbered per baseband; a second character of '0' is omitted.
    @Override
    public void visit(CorrelatorSubband subband) {
        String basebandName = subband.getBaseband().getName();
        // Seeding -1 on first sight gives the first subband of a baseband index 0; a third subband
        // on the same baseband gets 2.
        if (!counter.containsKey(basebandName)) counter.put(basebandName, -1);
        int idx = counter.get(basebandName) + 1;
        counter.put(basebandName, idx);
        if(enableMode) {
            StringBuilder autoStr = new StringBuilder();
            // Labels come from characters 0–1 and 3–4, so a name shorter than five characters
            // makes charAt throw. For "A1xB0" at index 0 the lines use "A1-0" and "B-0".
            autoStr.append("autoph.append(subarray.registerPhasing(\"").append(basebandName.charAt(0));
            if (basebandName.charAt(1) != '0') autoStr.append(basebandName.charAt(1));
            autoStr.append("-").append(idx).append("\"))");
            builder.addScriptLine(autoStr.toString());

            StringBuilder autoStr2 = new StringBuilder();
            autoStr2.append("autoph.append(subarray.registerPhasing(\"").append(basebandName.charAt(3));
            if (basebandName.charAt(4) != '0') autoStr2.append(basebandName.charAt(4));
            autoStr2.append("-").append(idx).append("\"))");
            builder.addScriptLine(autoStr2.toString());
        } else {
            StringBuilder disStr = new StringBuilder();
            // disableCounter advances once per line, twice per subband, matching the two lines
            // appended per subband in enable mode.
            disStr.append("subarray").append(".disconnectPhasing(autoph[").append(disableCounter++).append("], \"").append(basebandName.charAt(0));
            if (basebandName.charAt(1) != '0') disStr.append(basebandName.charAt(1));
            disStr.append("-").append(idx).append("\")");
            builder.addScriptLine(disStr.toString());
            StringBuilder disStr2 = new StringBuilder();
            disStr2.append("subarray").append(".disconnectPhasing(autoph[").append(disableCounter++).append("], \"").append(basebandName.charAt(3));
            if (basebandName.charAt(4) != '0') disStr2.append(basebandName.charAt(4));
            disStr2.append("-").append(idx).append("\")");
            builder.addScriptLine(disStr2.toString());
        }
    }
}
