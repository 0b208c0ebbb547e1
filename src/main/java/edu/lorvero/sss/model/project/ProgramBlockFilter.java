/*
 * Selects program blocks by telescope configuration. A block passes when at least one of its
 * acceptable configurations is in the filter's allowed set. That set starts with every
 * configuration and can be narrowed with setTelescopeConfigurations.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.util.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class ProgramBlockFilter implements Filter<ProgramBlock> {
    private final EnumSet<TelescopeConfiguration> teleCfgs = EnumSet.noneOf(TelescopeConfiguration.class);

    public ProgramBlockFilter() {
        // A new filter allows every configuration, so it blocks nothing except null or blocks with
        // no acceptable configurations.
        teleCfgs.addAll(Arrays.asList(TelescopeConfiguration.values()));
    }

    public void clearAll() {
        clearTelescopeConfigurations();
    }

    public void clearTelescopeConfigurations() {
        // Restores the set to every configuration, which is the no-restriction state, rather than
        // emptying it.
        teleCfgs.addAll(Arrays.asList(TelescopeConfiguration.values()));
    }

    public void setTelescopeConfigurations(TelescopeConfiguration ... goodCfgs) {
        // Replaces the allowed set; calling this with no arguments leaves it empty, so every block
        // is then blocked.
        teleCfgs.clear();
        teleCfgs.addAll(Arrays.asList(goodCfgs));
    }

    @Override
    public boolean blocks(ProgramBlock pb) {
        if (pb == null) {
            return true;
        }

        // A block is blocked unless it has an overlapping configuration, so a block with an empty
        // acceptable list is blocked.
        boolean blockPb = true;
        for (TelescopeConfiguration pbCfg : pb.getAcceptableConfigurations()) {
            if (teleCfgs.contains(pbCfg)) {
               blockPb = false;
               break;
            }
        }

        return blockPb;
    }

    @Override
    public boolean allows(ProgramBlock pb) {
        return !blocks(pb);
    }

    /**
     * Objects that are not ProgramBlocks are skipped silently, and the order of the source
     * collection is kept.
     */
    public Collection<ProgramBlock> selectFrom(final Collection<?> bag) {
        Collection<ProgramBlock> selection = new ArrayList<ProgramBlock>();

        for (Object candidate : bag) {
            if (candidate instanceof ProgramBlock) {
                ProgramBlock pb = (ProgramBlock) candidate;
                if (allows(pb)) {
                    selection.add(pb);
                }
            }
        }

        return selection;
    }
}
