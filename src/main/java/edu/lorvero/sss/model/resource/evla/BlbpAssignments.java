package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.BlbPair;
import ca.selmetor.widar.jaxb.vci.SubBand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The result of giving the baseline board pairs (BLBPs) of a {@link BlbpPool} to the subbands of
 * the pool's configuration. The correlator has 4 quadrants of 16 BLBPs each; a BLBP id stands for
 * the four boards of that id, one per quadrant. Each subband gets the number of boards its
 * correlation product groups own, from one or more ids (up to four boards per id), and no two
 * subbands in the same half (subband ids below 16, or from 16 up) of a baseband share an id.
 * Boards that are out of service are never given. A way to satisfy every subband is searched for
 * first; failing that, the subbands are served one by one in order of priority, so the subbands
 * that would be sacrificed first are the ones that go short.
 */
public class BlbpAssignments {
    private static final int QUADRANTS = 4;
    private static final int BLBP_IDS = 16;
    private static final int SUBBANDS_PER_HALF = 16;
    private static final int SEARCH_STEP_LIMIT = 100000;

    private List<Assignment> assignments;
    private List<WidarSubband> unsatisfied;
    private List<String> messages;

    /**
     * Without a pool owner nothing is assigned: no subband is unsatisfied and every count reads 0.
     */
    BlbpAssignments(BlbpPool pool) {
        assignments = new ArrayList<Assignment>();
        unsatisfied = new ArrayList<WidarSubband>();
        messages = new ArrayList<String>();
        if (pool.getPoolOwner() != null) {
            assign(pool);
        }
    }

    /**
     * Board arrays are copied per assignment; the subband objects themselves are shared with the
     * original.
     */
    private BlbpAssignments(BlbpAssignments original) {
        assignments = new ArrayList<Assignment>();
        for (Assignment a : original.assignments) {
            assignments.add(a.copy());
        }
        unsatisfied = new ArrayList<WidarSubband>(original.unsatisfied);
        messages = new ArrayList<String>(original.messages);
    }

    /**
     * A copy of this result, whose lists and board maps are its own.
     */
    BlbpAssignments cloneResult() {
        return new BlbpAssignments(this);
    }

    private void assign(BlbpPool pool) {
        // Subbands in the order they are served: by priority, then size, baseband and subband id.
        // Serving larger requests first, among equal priorities, leaves fewer stray boards.
        List<Assignment> requests = new ArrayList<Assignment>();
        for (WidarBaseband bb : pool.getPoolOwner().getWidarBasebands()) {
            List<Assignment> bbRequests = new ArrayList<Assignment>();
            for (WidarSubband sb : bb.getWidarSubbands()) {
                bbRequests.add(new Assignment(sb, sb.getBlbpCount()));
            }
            // The later sort is stable, so this ordering by subband id, with basebands in the
            // owner's order, settles ties of priority and size.
            bbRequests.sort(Comparator.comparingInt(a -> a.subband.getSbId()));
            requests.addAll(bbRequests);
        }
        // Lower priority values are served first; among equals, larger requests come first.
        requests.sort(Comparator.<Assignment>comparingInt(a -> a.subband.getPriority())
                .thenComparing(Comparator.<Assignment>comparingInt(a -> a.wanted).reversed()));

        // One table for both strategies; the search writes to it only when it succeeds, so the
        // greedy pass starts from an empty table.
        boolean[][] taken = new boolean[QUADRANTS][BLBP_IDS];
        if (!assignBySearch(pool, requests, taken)) {
            assignGreedily(pool, requests, taken);
        }

        for (Assignment a : requests) {
            assignments.add(a);
            // Every subband keeps an entry, even with no boards; one asking for 0 is never
            // unsatisfied.
            if (a.count() < a.wanted) {
                WidarSubband sb = a.subband;
                unsatisfied.add(sb);
                messages.add("Subband " + sb.getSbId() + " of baseband " + sb.getBaseband().getName()
                        + " needs " + a.wanted + " baseline board pairs but only " + a.count()
                        + " could be assigned.");
            }
        }

        // The out-of-service note is added only when some subband went short.
        if (!unsatisfied.isEmpty() && pool.getNonOperationalBlbpCount() > 0) {
            List<Integer> oddBads = new ArrayList<Integer>();
            List<Integer> evenBads = new ArrayList<Integer>();
            pool.fillBadBoards(oddBads, evenBads);
            messages.add(pool.getNonOperationalBlbpCount() + " baseline board pairs are out of service"
                    + " (even ids " + evenBads + ", odd ids " + oddBads + ").");
        }
    }

    /**
     * Looks for a way to give every subband all it asks for; only the number of free boards in
     * service per id matters, since any of them will do. The search gives up after
     * SEARCH_STEP_LIMIT steps.
     *
     * @return true, with the boards given, if such a way was found; false, with nothing given,
     *     otherwise
     */
    private boolean assignBySearch(BlbpPool pool, List<Assignment> requests, boolean[][] taken) {
        int wantedTotal = 0;
        for (Assignment a : requests) {
            wantedTotal += a.wanted;
        }
        Search search = new Search(pool, requests);
        // If more boards are wanted than are in service, no full assignment exists, so the search
        // is skipped.
        if (wantedTotal > pool.getOperationalBlbpCount() || !search.run(0)) {
            return false;
        }
        for (int i = 0; i < requests.size(); i++) {
            Assignment a = requests.get(i);
            for (int id = 0; id < BLBP_IDS; id++) {
                int toTake = search.takes[i][id];
                // Any free board in service of the id will do; the search counted only such
                // boards, so toTake always reaches 0.
                for (int q = 0; q < QUADRANTS && toTake > 0; q++) {
                    if (!taken[q][id] && pool.blbpIsOperational(q, id)) {
                        taken[q][id] = true;
                        a.boards[q][id] = true;
                        toTake--;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Serves the subbands one by one, each getting what is left. Used when not every subband can
     * have all it asks for.
     */
    private void assignGreedily(BlbpPool pool, List<Assignment> requests, boolean[][] taken) {
        List<IdsInUse> idsInUse = new ArrayList<IdsInUse>();

        for (Assignment a : requests) {
            WidarSubband sb = a.subband;
            int wanted = a.wanted;
            boolean[] halfIds = findIdsInUse(idsInUse, sb).ids;

            while (a.count() < wanted) {
                int id = pickId(pool, taken, halfIds, wanted - a.count());
                if (id < 0) {
                    break;
                }
                // The id stays marked for this half even if it yields fewer boards than hoped.
                halfIds[id] = true;
                int remaining = wanted - a.count();
                int idsNeeded = (remaining + QUADRANTS - 1) / QUADRANTS;
                // Takes an even share from this id, e.g. 5 remaining gives 2 ids needed and a
                // target of 3 more now, 2 later; an id with fewer free boards gives what it has.
                int target = a.count() + (remaining + idsNeeded - 1) / idsNeeded;
                for (int q = 0; q < QUADRANTS && a.count() < target; q++) {
                    if (!taken[q][id] && pool.blbpIsOperational(q, id)) {
                        taken[q][id] = true;
                        a.boards[q][id] = true;
                    }
                }
            }

            // A short subband keeps only a valid count, a multiple of its increment.
            int increment = pool.getBlbpIncrement(sb);
            // The increment must be positive, since a % 0 throws. Boards are dropped from the
            // highest id and quadrant down, e.g. 7 boards with increment 2 drop one to leave 6.
            for (int id = BLBP_IDS - 1; id >= 0 && a.count() % increment != 0; id--) {
                for (int q = QUADRANTS - 1; q >= 0 && a.count() % increment != 0; q--) {
                    if (a.boards[q][id]) {
                        a.boards[q][id] = false;
                        taken[q][id] = false;
                    }
                }
            }
        }
    }

    /**
     * An id, unused in this half of the baseband, for the given number of boards still needed: the
     * one with the fewest free boards in service that still covers the need, so that whole ids
     * stay free for larger needs; failing that, the one with the most free boards. Ties go to the
     * lowest id; -1 when no such id has a free board.
     */
    private int pickId(BlbpPool pool, boolean[][] taken, boolean[] halfIds, int needed) {
        // The need is spread evenly over the fewest ids that can hold it, e.g. 5 as 3 and 2.
        int idsNeeded = (needed + QUADRANTS - 1) / QUADRANTS;
        int share = (needed + idsNeeded - 1) / idsNeeded;
        int bestFit = -1;
        // Starts above any possible free count, so the first fitting id always wins.
        int bestFitFree = QUADRANTS + 1;
        int mostFree = -1;
        int mostFreeCount = 0;
        for (int id = 0; id < BLBP_IDS; id++) {
            if (halfIds[id] || !pool.blbpIdIsOperational(id)) {
                continue;
            }
            int free = 0;
            for (int q = 0; q < QUADRANTS; q++) {
                if (!taken[q][id] && pool.blbpIsOperational(q, id)) {
                    free++;
                }
            }
            // Strict comparisons keep the lowest id on ties.
            if (free >= share && free < bestFitFree) {
                bestFitFree = free;
                bestFit = id;
            }
            // Starting at 0 means an id with no free board is never picked, which yields -1.
            if (free > mostFreeCount) {
                mostFreeCount = free;
                mostFree = id;
            }
        }
        return (bestFit >= 0) ? bestFit : mostFree;
    }

    private IdsInUse findIdsInUse(List<IdsInUse> idsInUse, WidarSubband sb) {
        // Subband ids 0 to 15 form the lower half, 16 and up the upper half.
        boolean upper = sb.getSbId() >= SUBBANDS_PER_HALF;
        for (IdsInUse half : idsInUse) {
            // Basebands are matched by identity, not equals.
            if (half.baseband == sb.getBaseband() && half.upper == upper) {
                return half;
            }
        }
        IdsInUse half = new IdsInUse(sb.getBaseband(), upper);
        idsInUse.add(half);
        return half;
    }

    /**
     * The subbands that got fewer boards than their product groups own.
     */
    public List<WidarSubband> getUnsatisfiedSubbands() {
        return new ArrayList<WidarSubband>(unsatisfied);
    }

    /**
     * The number of boards given to the subband; 0 for a subband this result does not know.
     */
    public int getBlbpCountAssigned(WidarSubband sb) {
        Assignment a = findAssignment(sb);
        return (a == null) ? 0 : a.count();
    }

    /**
     * One message for each subband that went short, and one about the boards out of service if
     * that may be why; empty when every subband got all it asked for.
     */
    public List<String> getMessages() {
        return new ArrayList<String>(messages);
    }

    /**
     * Appends the boards of the subband that the VCI subband was made from: one pair element for
     * each run of consecutive ids in a quadrant. The subband is found by baseband name and subband
     * id; subbands from both halves of a baseband are told apart by the VCI baseband ids.
     *
     * @return false, with nothing appended, if the subband got no boards
     */
    boolean appendTo(List<BlbPair> pairs, BaseBand vciBB, SubBand vciSB) {
        List<Assignment> candidates = new ArrayList<Assignment>();
        for (Assignment a : assignments) {
            WidarBaseband bb = a.subband.getBaseband();
            if (bb != null && bb.getName().equals(vciBB.getName())
                    && a.subband.getSbId() % SUBBANDS_PER_HALF == vciSB.getSbid()) {
                candidates.add(a);
            }
        }

        Assignment found = null;
        if (candidates.size() == 1) {
            found = candidates.get(0);
        } else if (candidates.size() > 1) {
            // Subbands of the lower half go to the VCI baseband with the primary ids.
            BaseBand primary = new BaseBand();
            candidates.get(0).subband.getBaseband().setWidarBbIds(primary, true);
            // A VCI baseband whose A id differs from the primary one stands for the upper half.
            boolean upper = (primary.getBbA() != vciBB.getBbA());
            for (Assignment a : candidates) {
                if ((a.subband.getSbId() >= SUBBANDS_PER_HALF) == upper) {
                    found = a;
                }
            }
        }

        if (found == null || found.count() == 0) {
            return false;
        }
        // Quadrants are numbered from 1 in VCI, ids from 0. E.g. ids 2, 3, 4 and 7 taken in the
        // first quadrant give two pairs: quadrant 1, first 2, count 3, and quadrant 1, first 7,
        // count 1.
        for (int q = 0; q < QUADRANTS; q++) {
            int id = 0;
            while (id < BLBP_IDS) {
                if (found.boards[q][id]) {
                    int first = id;
                    while (id < BLBP_IDS && found.boards[q][id]) {
                        id++;
                    }
                    BlbPair pair = new BlbPair();
                    pair.setQuadrant(q + 1);
                    pair.setFirstBlbPair(first);
                    pair.setNumBlbPairs(id - first);
                    pairs.add(pair);
                } else {
                    id++;
                }
            }
        }
        return true;
    }

    /**
     * Identity first, then equals, so an equal subband that is not the same object still finds its
     * result.
     */
    private Assignment findAssignment(WidarSubband sb) {
        for (Assignment a : assignments) {
            if (a.subband == sb) {
                return a;
            }
        }
        for (Assignment a : assignments) {
            if (a.subband.equals(sb)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The boards of one subband, [quadrant index][BLBP id], and how many it asked for.
     */
    private static class Assignment {
        private final WidarSubband subband;
        private final int wanted;
        private final boolean[][] boards;

        Assignment(WidarSubband sb, int blbpsWanted) {
            subband = sb;
            wanted = blbpsWanted;
            boards = new boolean[QUADRANTS][BLBP_IDS];
        }

        int count() {
            int n = 0;
            for (boolean[] quadrant : boards) {
                for (boolean board : quadrant) {
                    if (board) n++;
                }
            }
            return n;
        }

        Assignment copy() {
            Assignment c = new Assignment(subband, wanted);
            for (int q = 0; q < QUADRANTS; q++) {
                System.arraycopy(boards[q], 0, c.boards[q], 0, BLBP_IDS);
            }
            return c;
        }
    }

    /**
     * A depth-first search over the number of boards each subband takes from each id. Subbands
     * are tried in order; the ids open to a subband are tried with the most free boards first,
     * and ids that are alike (same free boards, same halves using them) only once.
     */
    private class Search {
        private final List<Assignment> requests;
        private final int[] group;
        private final int groupCount;
        /**
         * Counts boards in service per id; the search always starts with nothing taken.
         */
        private final int[] free;
        private final boolean[][] groupUsed;
        private final int[][] takes;
        private int steps;

        Search(BlbpPool pool, List<Assignment> requestList) {
            requests = requestList;
            group = new int[requests.size()];
            List<IdsInUse> halves = new ArrayList<IdsInUse>();
            for (int i = 0; i < requests.size(); i++) {
                IdsInUse half = findIdsInUse(halves, requests.get(i).subband);
                group[i] = halves.indexOf(half);
            }
            groupCount = halves.size();
            free = new int[BLBP_IDS];
            for (int id = 0; id < BLBP_IDS; id++) {
                for (int q = 0; q < QUADRANTS; q++) {
                    if (pool.blbpIsOperational(q, id)) {
                        free[id]++;
                    }
                }
            }
            groupUsed = new boolean[groupCount][BLBP_IDS];
            takes = new int[requests.size()][BLBP_IDS];
            steps = 0;
        }

        boolean run(int i) {
            // Steps count across the whole search; going over the limit unwinds every level with
            // false.
            if (++steps > SEARCH_STEP_LIMIT) {
                return false;
            }
            if (i == requests.size()) {
                return true;
            }
            int g = group[i];
            List<Integer> candidates = new ArrayList<Integer>();
            for (int id = 0; id < BLBP_IDS; id++) {
                // Ids this half already uses are left out, which keeps two subbands of one half
                // off the same id.
                if (!groupUsed[g][id] && free[id] > 0) {
                    candidates.add(id);
                }
            }
            // The stable sort keeps lower ids first among equal free counts.
            candidates.sort(Comparator.<Integer>comparingInt(id -> free[id]).reversed());
            return pick(i, candidates, 0, requests.get(i).wanted);
        }

        private boolean pick(int i, List<Integer> candidates, int start, int needed) {
            if (needed == 0) {
                return run(i + 1);
            }
            if (steps > SEARCH_STEP_LIMIT) {
                return false;
            }
            int capacity = 0;
            for (int j = start; j < candidates.size(); j++) {
                // Each remaining id can give at most the need, e.g. need 6 with 4 and 1 free gives
                // capacity 5, so this branch cannot succeed and is cut.
                capacity += Math.min(free[candidates.get(j)], needed);
            }
            if (capacity < needed) {
                return false;
            }
            int g = group[i];
            List<Long> tried = new ArrayList<Long>();
            for (int j = start; j < candidates.size(); j++) {
                int id = candidates.get(j);
                Long likeness = likeness(id);
                // Ids with equal free boards and equal halves using them are interchangeable, so
                // only the first is tried.
                if (tried.contains(likeness)) {
                    continue;
                }
                tried.add(likeness);
                // Tries the largest share from this id first, down to one board.
                for (int t = Math.min(free[id], needed); t > 0; t--) {
                    free[id] -= t;
                    groupUsed[g][id] = true;
                    takes[i][id] = t;
                    if (pick(i, candidates, j + 1, needed - t)) {
                        return true;
                    }
                    free[id] += t;
                    // Resetting to false is right because only ids unused by this half were
                    // candidates.
                    groupUsed[g][id] = false;
                    takes[i][id] = 0;
                }
            }
            return false;
        }

        /**
         * Free boards and the halves using the id, packed in one number.
         */
        private Long likeness(int id) {
            // Free boards shifted left by one bit per half, e.g. 3 free, 2 halves, used by the
            // second only: 3*4 + 0*2 + 1 = 13.
            long value = free[id];
            for (int g = 0; g < groupCount; g++) {
                value = value * 2 + (groupUsed[g][id] ? 1 : 0);
            }
            return value;
        }
    }

    /**
     * The ids taken by the subbands of one half of one baseband.
     */
    private static class IdsInUse {
        private final WidarBaseband baseband;
        private final boolean upper;
        private final boolean[] ids;

        IdsInUse(WidarBaseband bb, boolean upperHalf) {
            baseband = bb;
            upper = upperHalf;
            ids = new boolean[BLBP_IDS];
        }
    }
}
