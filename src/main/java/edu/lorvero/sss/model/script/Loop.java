package edu.lorvero.sss.model.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

/**
 * Parameterizes loops in a bracketed section of a scheduling block script.
 */
@SuppressWarnings("unused")
public class Loop {

    /**
     * Loop iteration index. This actually really just means that it has not
     * been closed. Once it is actually closed, the count is reset to -1.
     */
    private int iterationIndex = -1;
    /**
     * Number of iterations in the loop.
     */
    private int iterationTotal = 1;
    /**
     * Number of scans in the loop proper, not counting the iterations.
     */
    private int scanCount;
    /**
     * Count of the number of scripts in this loop.
     */
    private int scriptCount;
    /**
     * Stays -1 until the first setScanNumberLoopStart; later calls do not overwrite it.
     */
    private int scanNumLoopStart;
    private long scriptCountExtra;
    /**
     * The enum value, if any, that the given loop is bracketed by, if any.
     */
    private BracketedElement bracketed;
    /**
     * Whether this loop IS bracketed or not.
     */
    private boolean bracketedScan;
    /**
     * If we have asked to reopen an already created loop.
     */
    private boolean reopened;
    /**
     * Whether the loop is, in fact, still open for business.
     */
    private boolean openLoop;
    /**
     * Is a subarray loop, with presumably increasing subarray numbers in each
     * iteration.
     */
    private boolean subarrayLoop;
    /**
     * The iteration ID of the loop this is a parameterization of.
     */
    private final long id;
    /**
     * The number of scans manufactured from this loop so far, before counting
     * across iterations.
     */
    private int manufacturedCount;
    /**
     * Any nested loops within this loop.
     */
    private final List<Loop> nestedLoops;

    {
        scanCount = 0;
        scriptCount = 0;
        scriptCountExtra = 0;
        bracketed = BracketedElement.NONE;
        nestedLoops = new ArrayList<>();
        bracketedScan = false;
        subarrayLoop = false;
    }

    /**
     * Sets up an open loop with the given ID.
     *
     * @param id The loop iterant's ID.
     */
    public Loop(long id) {
        // A new loop starts open with iteration index 1.
        this.id = id;
        scanNumLoopStart = -1;
        reopened = false;
        manufacturedCount = 0;
        initLoopOpen();
    }//end Loop(id)

    void afterBracketed() {
        if (this.isOpen()) {
            // Clears the bracketed flag here and in every nested loop, not only the innermost.
            nestedLoops.stream().forEach(loop -> loop.afterBracketed());
            bracketedScan = false;
        }//end if - we're open for business.

    }//end afterBracketed

    /**
     * Searches through the nested loop stack for the innermost open loop and
     * flags that one as bracketed.
     *
     * @return true if it was able to bracket a loop.
     */
    boolean beforeBracketed() {
        boolean bracketSet = false;

        if (this.isOpen()) {
            // anyMatch stops at the first child that accepts, so only the innermost open loop is
            // flagged.
            bracketSet = nestedLoops.stream().anyMatch(loop -> loop.beforeBracketed());

            if (!bracketSet) {
                bracketedScan = true;
                bracketSet = true;
            }//end if - we didn't find one so bracket this last one.

        }//end if - we're open for business.

        return bracketSet;
    }//end beforeBracketed

    void beforeBracketedElement(long id, BracketedElement mode) {
        if (this.isOpen()) {
            if (id != this.id) {
                // Passed only to open loops; a closed loop with a matching ID is never updated.
                nestedLoops.stream().forEach(l1 -> l1.beforeBracketedElement(id, mode));
            } else {
                bracketed = mode;
            }//end if - this isn't the one we want yet.

        }//end if - we are open for business.

    }//end beforeBracketedElement

    /**
     * Closes the innermost loop still open for business.
     *
     * @return true if we managed to close something.
     */
    boolean closeLoop() {
        boolean loopClosed = false;

        if (this.isOpen()) {
            // The deepest open loop closes first; this loop closes only when none of its children
            // does.
            loopClosed = nestedLoops.stream().anyMatch(loop -> loop.closeLoop());

            if (!loopClosed) {
                openLoop = false;
                iterationIndex = -1;
                loopClosed = true;
            }//end if - we haven't matched a closed loop stack loop.

        }//end if - we're open for business.

        return loopClosed;
    }//end closeLoop

    boolean incrementManufacturedCount() {
        boolean incremented = false;

        if (this.isOpen()) {
            incremented = nestedLoops.stream().anyMatch(loop -> loop.incrementManufacturedCount());

            if (!incremented) {
                ++manufacturedCount;
                incremented = true;
            }//end we haven't found one open to it.

        }//end if - we are open for business.

        return incremented;
    }//end incrementManufacturedCount

    private long getBracketedCount() {
        long brackCount = 0L;

        // Closed loops, flagged loops and loop-bracketed loops add brackets; a SCAN bracket counts
        // 1 scan and a LOOP bracket counts the first nested loop's expected scans, added once, not
        // per iteration.
        if (!isOpen() || bracketedScan || (bracketed == BracketedElement.LOOP)) {
            if (bracketed == BracketedElement.SCAN) {
                brackCount = 1L;
            } else if (bracketed == BracketedElement.LOOP) {
                if (nestedLoops.size() > 0) {
                    brackCount = nestedLoops.get(0).scanCount;
                }//end if - there's an inner nested loop.

            }//end if - it is a bracketed loop.

        }//end if - either it's a closed loop or is specifying a scan.

        return brackCount;
    }//end getBracketedCount

    /**
     * Traverses the nested loop stack, returning the bracketed mode of a nested
     * loop that is BracketedElement.SCAN or BracketedElement.LOOP, or else this
     * loop's own mode. Returns BracketedElement.NONE if this loop is closed.
     */
    BracketedElement getBracketedMode() {
        BracketedElement be = BracketedElement.NONE;

        if (isOpen()) {
            Optional<BracketedElement> childBE = nestedLoops.stream().map(loop -> loop.getBracketedMode()).
                    filter(bm -> (bm != BracketedElement.NONE)).findAny();

            if (childBE.isPresent()) {
                be = childBE.get();
            } else {
                be = bracketed;
            }//end if - we didn't have a loop/scan value to return.

        }//end if - we're open for business.

        return be;
    }//end getBracketedMode

    /**
     * Measures the nesting depth of the currently open loops.
     *
     * @return The nesting depth required to get to the deepest of the currently
     *         open loops, or 0 if this loop is closed.
     */
    int getDepth() {
        int depth = 0;

        if (this.isOpen()) {
            OptionalInt maxChildDepth = nestedLoops.stream().filter(loop -> (loop.isOpen())).
                    mapToInt(loop -> loop.getDepth()).max();
            int childDepth = 0;

            if (maxChildDepth.isPresent()) {
                childDepth = maxChildDepth.getAsInt();
            }//end if - we have a depth.

            depth = childDepth + 1;
        }//end if - we're open for business.

        return depth;
    }//end getDepth

    /**
     * Finds the expected scan count of the loop at the target nesting index,
     * following the last nested loop at each level.
     *
     * @return The expected scan count, or -1 if no loop was found at that
     *         index.
     */
    int getExpectedScanCount(int targetIndex,
            int index) {
        int count = -1;

        if (index == targetIndex) {
            count = scanCount;
        } else {
            int newIndex = index + 1;
            OptionalInt scanCountOpt = nestedLoops.stream().mapToInt(
                    loop -> loop.getExpectedScanCount(targetIndex, newIndex)).reduce((
                            first,
                            second) -> second);

            if (scanCountOpt.isPresent()) {
                count = scanCountOpt.getAsInt();
            }//end if

        }//end if

        return count;
    }//end getExpectedScanCount

    int getIterationCount(int targetIndex,
            int index) {
        int iterCount = 0;

        if (targetIndex == index) {
            iterCount = iterationTotal;
        } else {
            int newDepth = index + 1;
            OptionalInt childIterCount = nestedLoops.stream().mapToInt(
                    loop -> loop.getIterationCount(targetIndex, newDepth)).reduce((
                            first,
                            second) -> second);

            if (childIterCount.isPresent()) {
                iterCount = childIterCount.getAsInt();
            }//end if - we got a value to go with

        }//end if

        return iterCount;
    }//end getIterationCount(targetIndex, index)

    int getIterationIndex(int targetIndex,
            int index) {
        int iterIndex = -1;

        if (index == targetIndex) {
            iterIndex = iterationIndex;
        } else {
            int newIndex = index + 1;
            OptionalInt iterIndexOpt = nestedLoops.stream().mapToInt(
                    loop -> loop.getIterationIndex(targetIndex, newIndex)).reduce((
                            first,
                            second) -> second);

            if (iterIndexOpt.isPresent()) {
                iterIndex = iterIndexOpt.getAsInt();
            }//end if

        }//end if

        return iterIndex;
    }//end getIterationIndex(targetIndex, index)

    int getManufacturedCountTotal() {
        int count = manufacturedCount;

        count += nestedLoops.stream().mapToInt(loop -> loop.getManufacturedCountTotal()).sum();
        // Nested totals are multiplied too, so a loop of 3 iterations making 2 scans with a child
        // making 4 gives (2+4)*3 = 18.
        count *= iterationTotal;

        return count;
    }//end getManufacturedCountTotal

    long getMaxScriptsPerLoop(int currMax) {
        long maxScriptCount = currMax;

        if (this.isOpen()) {
            OptionalLong childMax = nestedLoops.stream().mapToLong(loop -> loop.getMaxScriptsPerLoop(
                    currMax)).max();

            if (childMax.isPresent()) {
                long childScriptCount = childMax.getAsLong();

                if (childScriptCount > currMax) {
                    maxScriptCount = childScriptCount;
                }//end if - it's higher than those before.

            }//end if - we found a child script count.

            long totalCount = this.scriptCount + this.scriptCountExtra;

            if (totalCount > maxScriptCount) {
                maxScriptCount = totalCount;
            }//end if - this loop's count is higher than highest child max.

        }//end if - we're open for business.

        return maxScriptCount;
    }//end getMaxScriptsPerLoop

    int getScanNumberLoopStart(int targetIndex,
            int index) {
        int scanNum = 0;

        if (this.isOpen()) {
            if (targetIndex == index) {
                scanNum = scanNumLoopStart;
            } else {
                int newIndex = index + 1;
                OptionalInt scanNumOpt = nestedLoops.stream().mapToInt(
                        loop -> loop.getScanNumberLoopStart(targetIndex, newIndex)).reduce((
                                first,
                                second) -> second);

                if (scanNumOpt.isPresent()) {
                    scanNum = scanNumOpt.getAsInt();
                }//end if

            }//end if

        }//end if - we're open for business.

        return scanNum;
    }//end getScanNumberLoopStart

    long getScriptCount() {
        return scriptCount;
    }//end getScriptCount

    long getScriptCountExtra() {
        return scriptCountExtra;
    }//end getScriptCountExtra

    long getTotalScanCount() {

        long childScanCount = nestedLoops.stream().mapToLong(loop -> loop.getTotalScanCount()).sum();
        long currScriptCount = getScriptCount();
        long bracketCount = getBracketedCount();
        long extraCount = getScriptCountExtra();
        // For example 2 child scans, 3 scripts, 1 extra and 4 iterations, plus 1 bracket, gives
        // (2+3+1)*4+1 = 25.
        long count = ((childScanCount + currScriptCount + extraCount) * iterationTotal
                + bracketCount);

        return count;
    }//end getTotalScanCount

    boolean incrementScriptCount(int extraCount) {
        boolean scriptIncremented = false;

        if (this.isOpen()) {
            scriptIncremented = nestedLoops.stream().anyMatch(loop -> loop.incrementScriptCount(
                    extraCount));

            if (!scriptIncremented) {
                ++scriptCount;
                // Extra counts pile up in the same loop whose script count goes up.
                scriptCountExtra += extraCount;
                scriptIncremented = true;
            }//end if

        }//end if - we are open for business.

        return scriptIncremented;
    }//end incrementScriptCount

    private void initLoopOpen() {
        openLoop = true;
        iterationIndex = 1;
    }

    boolean isOpen() {
        return openLoop;
    }//end isOpen

    boolean isReopened(int targetIndex,
            int index) {
        boolean openedAlready;

        if (targetIndex == index) {
            openedAlready = reopened;
        } else {
            int newIndex = index + 1;

            openedAlready = nestedLoops.stream().anyMatch(
                    loop -> loop.isReopened(targetIndex, newIndex));
        }//end if

        return openedAlready;
    }//end isReopened

    boolean isSubarrayLoop() {
        return subarrayLoop;
    }

    /**
     * Opens the specified loop, reopening it if it already exists or adding it
     * as a new nested loop otherwise.
     *
     * @param id             The loop ID.
     * @param iterationCount The number of iterations for a new loop.
     * @param scanCount      The number of scans expected in the loop.
     *
     * @return true if the loop was reopened or opened.
     */
    boolean openLoop(long id,
            int iterationCount,
            int scanCount) {
        // Matching by ID reopens the loop whatever its open state and resets its index to 1; a new
        // loop is created only under an open loop.
        boolean loopOpened = false;

        if (this.id == id) {
            loopOpened = true;
            reopened = true;
            this.scanCount = scanCount;
            initLoopOpen();
        } else {
            if (openLoop) {
                // Searches the children from newest to oldest, so the most recent loop with a
                // given ID is found first.
                for (int i = nestedLoops.size() - 1; i >= 0; --i) {
                    Loop child = nestedLoops.get(i);

                    loopOpened = child.openLoop(id, iterationCount, scanCount);

                    if (loopOpened) {
                        break;
                    }//end if - it's been opened.

                }//end iteration through all the children

                if (!loopOpened) {
                    Loop newChild = new Loop(id);

                    newChild.setIterationCount(iterationCount);
                    // Runs on the new child itself, which is open and has no children, so it sets
                    // that child's scan count.
                    newChild.setExpectedScanCount(scanCount);
                    nestedLoops.add(newChild);

                    loopOpened = true;
                }//end if - we didn't open someone.

            }//end if

        }//end if

        return loopOpened;
    }//end openLoop

    /**
     * Sets the innermost open loop to the given scan count, even if it is
     * already set.
     *
     * @param count The number of scans expected; presumably the same as before.
     *
     * @return true if the loop was set to the given count
     */
    boolean setExpectedScanCount(int count) {
        boolean scanCountSet = false;

        if (this.isOpen()) {
            scanCountSet = nestedLoops.stream().anyMatch(loop -> loop.setExpectedScanCount(count));

            if (!scanCountSet) {
                this.scanCount = count;
                scanCountSet = true;
            }//end if

        }//end if - we're open for business.

        return scanCountSet;
    }//end setExpectedScanCount

    void setIterationCount(int count) {
        // Zero or negative counts are rejected, so the total multipliers above are always at least
        // 1.
        if (count >= 1) {
            iterationTotal = count;
        } else {
            throw new IllegalArgumentException("Invalid loop iteration count=" + count);
        }//end if - they gave us something other than an actual repeated loop.

    }//end setIterationCount

    /**
     * Sets the innermost open loop's iterant index to the number provided.
     *
     * @param loopIndex The index to set.
     *
     * @return true if one was set to this index.
     */
    boolean setIterationIndex(int loopIndex) {
        boolean iterIndexSet = false;

        if (isOpen()) {
            iterIndexSet = nestedLoops.stream().anyMatch(loop -> loop.setIterationIndex(loopIndex));

            if (!iterIndexSet) {
                iterationIndex = loopIndex;
                iterIndexSet = true;
            }//end if - we didn't find one to set.

        }//end if - we're still open for business.

        return iterIndexSet;
    }//end setIterationIndex(int)

    boolean setScanNumberLoopStart(int num) {
        boolean scanNumSet = false;

        if (isOpen()) {
            scanNumSet = nestedLoops.stream().anyMatch(loop -> loop.setScanNumberLoopStart(num));

            if (!scanNumSet) {
                if (scanNumLoopStart < 0) {
                    scanNumLoopStart = num;
                }//end if - we don't have a loop start number yet

                scanNumSet = true;
            }//end if

        }//end if - we are open for business.

        return scanNumSet;
    }//end setScanNumberLoopStart

    boolean setSubarrayLoop() {
        boolean subarraySet = false;

        if (isOpen()) {
            subarraySet = nestedLoops.stream().anyMatch(loop -> loop.setSubarrayLoop());

            if (!subarraySet) {
                this.subarrayLoop = true;
                subarraySet = true;
            }//end we didn't find one down the line

        }//end if - we're open for business.

        return subarraySet;
    }//end setSubarrayLoop

}//end class Loop
